/*
 * Holds one image frame for skeleton detection as a byte buffer with its width, height, rotation
 * and format. The private constructor is reached only through createFromByteArray, which rejects a
 * null array. The buffer is copied both when stored and when read, so neither the caller's array
 * nor a returned array can change the held bytes.
 */
package com.huawei.hms.mlkit.skeleton;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;

/**
 * Detect image object.
 *
 */
public class ImageData {

    private static final String TAG = "ImageData";

    private Bitmap bitmap;

    private byte[] buffer;

    private int width;

    private int height;

    private int rotation;

    private int format;

    private ImageData(byte[] buffer, int width, int height, int rotation, int format) {
        if (buffer != null) {
            this.buffer = Arrays.copyOf(buffer, buffer.length);
        }
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
    }

    public static ImageData createFromByteArray(byte[] bytes, int width, int height, int rotationDegrees,
                                                int format) {
        if (bytes == null) {
            // A null array is logged and turned into a null result rather than an exception, so
            // callers must check for null.
            Log.e(TAG, "Create ImageData failed, byte array is null!");
            return null;
        }
        return new ImageData(bytes, width, height, rotationDegrees, format);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getBuffer() {
        // Returns a new copy on every call; an absent buffer reads as an empty array rather than
        // null.
        return buffer == null ? new byte[0] : Arrays.copyOf(buffer, buffer.length);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFormat() {
        return format;
    }
}
