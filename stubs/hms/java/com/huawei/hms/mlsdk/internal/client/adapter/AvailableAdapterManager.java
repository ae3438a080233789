// Stands in for com.huawei.hms.mlsdk.internal.client.adapter.AvailableAdapterManager of the vendor ML SDK the kit was written against (not served here): tells whether a kit's module can be used; here the modules are part of this app.
package com.huawei.hms.mlsdk.internal.client.adapter;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

import java.util.HashMap;
import java.util.Map;

public class AvailableAdapterManager {
    private static final String TAG = "AvailableAdapterManager";

    private static final AvailableAdapterManager INSTANCE = new AvailableAdapterManager();

    private final Map<String, Boolean> available = new HashMap<>();

    public static AvailableAdapterManager getInstance() {
        return INSTANCE;
    }

    /**
     * A module is available when the app's class loader finds its creator class. The answer is kept
     * until release.
     */
    public synchronized boolean isAvailable(Context context, AbstractInitializer initializer) {
        String creator = initializer.getCreatorClass();
        if (!available.containsKey(creator)) {
            boolean found;
            try {
                Class.forName(creator, false, context.getClassLoader());
                found = true;
            } catch (ClassNotFoundException e) {
                found = false;
            }
            available.put(creator, found);
        }
        return available.get(creator);
    }

    /**
     * There is no module store to download from here, so a missing module is only reported.
     */
    public void notifyDownloadIfNeeded(Context context, AbstractInitializer initializer) {
        if (!isAvailable(context, initializer)) {
            Log.w(TAG, "Module " + initializer.getCreatorClass() + " is not part of this app and cannot be downloaded");
        }
    }

    public synchronized void release(Context context) {
        available.clear();
    }
}
