// Stands in for com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider of the vendor ML SDK the kit was written against (not served here): times module calls; with no analytics service here, it writes the records to the log.
package com.huawei.hms.mlkit.common.ha;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.huawei.hms.mlsdk.common.MLApplication;

import java.util.HashMap;
import java.util.Map;

public class HianalyticsLogProvider {
    private static final String TAG = "HianalyticsLogProvider";

    private static final HianalyticsLogProvider INSTANCE = new HianalyticsLogProvider();

    private final Map<String, Long> timers = new HashMap<>();

    public static HianalyticsLogProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Starts (or restarts) the timer of a module, such as "MLKitSkeleton".
     */
    public synchronized void initTimer(String key) {
        timers.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * Logs how long the module's timer ran and drops it; a timer never started logs nothing.
     */
    public synchronized void reportAndCancelTimer(String key) {
        Long start = timers.remove(key);
        if (start != null) {
            Log.i(TAG, key + " was loaded for " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /**
     * Opens the record of one call for the app of the context, named as the options bundle (made by
     * MLApplication.toBundle) names it.
     */
    public HianalyticsLog logBegin(Context context, Bundle options) {
        return new HianalyticsLog(options.getString(MLApplication.KEY_APP_NAME), context.getPackageName(),
            SystemClock.elapsedRealtime());
    }

    public void logEnd(HianalyticsLog log) {
        Log.i(TAG, log.describe(SystemClock.elapsedRealtime()));
    }
}
