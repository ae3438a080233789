// Stands in for com.huawei.hms.ml.common.utils.ImageConvertUtils of the vendor ML SDK the kit was written against (not served here): converts a Bitmap to NV21 bytes.
package com.huawei.hms.ml.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class ImageConvertUtils {
    private ImageConvertUtils() {
    }

    /**
     * Converts the bitmap, scaled to width x height when its size differs, to NV21: a full-size Y
     * plane, then V and U interleaved for each 2x2 block (BT.601, video range).
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int chromaWidth = (width + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaWidth * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = argb[y * width + x];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int at = width * height + (y / 2) * 2 * chromaWidth + x;
                    nv21[at] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[at + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
