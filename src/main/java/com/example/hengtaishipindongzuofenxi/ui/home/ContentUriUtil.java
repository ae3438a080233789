/*
 * Turns a file or content Uri into a file-system path. getPath chooses a branch by scheme and, for
 * document Uris, by provider authority. Every branch that needs the media database goes through
 * getDataColumn, which reads the _data column of the first row. Any case it cannot map gives null.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把 file: 或 content: 的 Uri 转为文件路径,转不了时返回 null
 */
public class ContentUriUtil {

    public static String getPath(final Context context, final Uri uri) {
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // 如 "primary:DCIM/a.mp4"
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // Only the primary volume is mapped; other volumes fall through to the null below.
                // An id with nothing after the colon gives the storage root followed by "/".
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" id holds the path itself, and substring(4) drops that four-character
                // prefix.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                try {
                    // Other download ids must be numeric; anything else gives null.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 如 "video:1234"
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown media type, or an id with no part after the colon, gives null.
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * MediaStore 的 _data 列
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // No row, a missing column (getColumnIndexOrThrow throws and the catch below takes it)
            // or a failed query all give null; the cursor is closed in every case.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
