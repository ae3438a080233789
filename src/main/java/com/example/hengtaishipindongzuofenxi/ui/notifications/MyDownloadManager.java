/*
 * Hands one URL per call to the system download service and returns once the request is queued,
 * discarding the id that enqueue gives back.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/*用系统下载管理器把网页里的图片下载到相册(Pictures目录)*/
public class MyDownloadManager {

    public void addDownloadTask(Context context, String url) {
        String fileName = URLUtil.guessFileName(url, null, "image/*");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
