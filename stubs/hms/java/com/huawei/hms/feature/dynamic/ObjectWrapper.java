// Stands in for com.huawei.hms.feature.dynamic.ObjectWrapper of the vendor ML SDK the kit was written against (not served here): wraps an object in a binder and unwraps it.
package com.huawei.hms.feature.dynamic;

import android.os.Binder;
import android.os.IBinder;

public final class ObjectWrapper extends Binder implements IObjectWrapper {
    private final Object object;

    private ObjectWrapper(Object object) {
        this.object = object;
    }

    public static IObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }

    /**
     * The modules run in this process, so the wrapper's binder is the ObjectWrapper that wrap made.
     */
    public static Object unwrap(IObjectWrapper wrapper) {
        return ((ObjectWrapper) wrapper.asBinder()).object;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
