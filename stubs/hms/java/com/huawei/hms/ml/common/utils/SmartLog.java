// Stands in for com.huawei.hms.ml.common.utils.SmartLog of the vendor ML SDK the kit was written against (not served here): the kits' logging, written to android.util.Log.
package com.huawei.hms.ml.common.utils;

import android.util.Log;

public final class SmartLog {
    private SmartLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
