package com.huawei.hms.mlkit.skeleton;

import com.huawei.hms.mlkit.skeleton.common.IRemoteSkeletonCreator;
import com.huawei.hms.mlkit.skeleton.common.IRemoteSkeletonDelegate;

/**
 * The module's creator, named by RemoteSkeletonInitializer. The initializer makes it through this
 * public no-argument constructor and asks its binder for the delegate, the shared ImageSkeletonImpl.
 */
public class SkeletonCreator extends IRemoteSkeletonCreator.Stub {
    @Override
    public IRemoteSkeletonDelegate newRemoteSkeletonDelegate() {
        return ImageSkeletonImpl.getInstance();
    }
}
