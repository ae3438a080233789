package com.huawei.hms.mlkit.skeleton.common;

import android.graphics.Bitmap;

/**
 * One frame passed to the module: a bitmap, or NV21 bytes of the given size whose rotation code
 * (0 to 3, quarter turns clockwise) says how the picture must turn to stand upright.
 */
public class SkeletonFrameParcel {
    public byte[] bytes;

    public Bitmap bitmap;

    public int width;

    public int height;

    public int format;

    public int rotation;
}
