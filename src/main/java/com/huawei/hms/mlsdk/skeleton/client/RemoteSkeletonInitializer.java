/*
 * Supplies the module name, creator class and minimum APK version that AbstractInitializer asks
 * for, and turns the loaded binder into a skeleton delegate through IRemoteSkeletonCreator. One
 * lazily created instance is shared. getDynamicDelegate is overridden only to add synchronization,
 * and release does nothing, so RemoteOnDeviceSkeleton.release leaves this object's state
 * unchanged.
 */
package com.huawei.hms.mlsdk.skeleton.client;

import android.os.IBinder;
import android.os.IInterface;

import com.huawei.hms.mlkit.skeleton.common.IRemoteSkeletonCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

public class RemoteSkeletonInitializer extends AbstractInitializer {
    private static final String MODULE_NAME = "huawei_module_mlkit_skeleton";

    private static final String CREATOR_CLASS = "com.huawei.hms.mlkit.skeleton.SkeletonCreator";

    private RemoteSkeletonInitializer() {
    }

    private static final class Holder {
        static final RemoteSkeletonInitializer INSTANCE = new RemoteSkeletonInitializer();
    }

    public static RemoteSkeletonInitializer getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getCreatorClass() {
        return CREATOR_CLASS;
    }

    @Override
    protected String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public synchronized IInterface getDynamicDelegate() {
        return super.getDynamicDelegate();
    }


    /**
     * Builds the skeleton delegate by asking the binder's creator interface for a new remote
     * delegate; any exception passes through to the caller.
     */
    @Override
    protected IInterface generateDynamicDelegateBridge(IBinder binder) throws Exception {
        return IRemoteSkeletonCreator.Stub.asInterface(binder).newRemoteSkeletonDelegate();
    }


    @Override
    protected int getMinApkVersion() {
        return 10000300;
    }

    @Override
    public void release() {

    }
}
