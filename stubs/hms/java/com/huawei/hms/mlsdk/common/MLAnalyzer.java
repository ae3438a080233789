// Stands in for com.huawei.hms.mlsdk.common.MLAnalyzer of the vendor ML SDK the kit was written against (not served here): the base of the kits' analyzers.
package com.huawei.hms.mlsdk.common;

import android.util.SparseArray;

public abstract class MLAnalyzer<T> {
    /**
     * Analyses one frame on the caller's thread and gives the results keyed by their index.
     */
    public abstract SparseArray<T> analyseFrame(MLFrame frame);
}
