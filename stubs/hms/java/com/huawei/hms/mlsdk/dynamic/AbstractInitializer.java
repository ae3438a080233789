// Stands in for com.huawei.hms.mlsdk.dynamic.AbstractInitializer of the vendor ML SDK the kit was written against (not served here): makes a kit's module delegate; here the module is part of this app, not loaded from a separately installed service.
package com.huawei.hms.mlsdk.dynamic;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

public abstract class AbstractInitializer {
    private static final String TAG = "AbstractInitializer";

    private Context context;

    private IInterface delegate;

    /**
     * Keeps the app's context. The module lives in this app, so it is also the module's context.
     */
    public synchronized void initial(Context context) {
        this.context = context;
    }

    public synchronized Context getDynamicContext() {
        return context;
    }

    /**
     * Loads the creator class named by getCreatorClass through this app's class loader, makes it through its public
     * no-argument constructor and turns its binder into the delegate, which is kept. Null when initial
     * has not run or the module cannot be made.
     */
    public synchronized IInterface getDynamicDelegate() {
        if (delegate == null && context != null) {
            try {
                Object creator = context.getClassLoader().loadClass(getCreatorClass()).getDeclaredConstructor().newInstance();
                delegate = generateDynamicDelegateBridge(((IInterface) creator).asBinder());
            } catch (Exception e) {
                Log.e(TAG, "Module " + getModuleName() + " (version " + getMinApkVersion() + " or later) failed: " + e);
            }
        }
        return delegate;
    }

    public abstract String getCreatorClass();

    protected abstract String getModuleName();

    protected abstract IInterface generateDynamicDelegateBridge(IBinder binder) throws Exception;

    protected abstract int getMinApkVersion();

    public abstract void release();
}
