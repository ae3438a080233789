package com.huawei.hms.mlkit.skeleton.common;

import android.os.Bundle;

/**
 * Options passed to the module: the similarity strategy, whether joints are smoothed from frame to
 * frame, and the app's settings bundle.
 */
public class SkeletonOptionsParcel {
    public int similarityStrategy;

    public boolean isStablefiltering;

    public Bundle bundle;

    public SkeletonOptionsParcel(int similarityStrategy, boolean isStablefiltering, Bundle bundle) {
        this.similarityStrategy = similarityStrategy;
        this.isStablefiltering = isStablefiltering;
        this.bundle = bundle;
    }
}
