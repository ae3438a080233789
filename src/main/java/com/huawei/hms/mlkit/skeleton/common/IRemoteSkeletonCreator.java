package com.huawei.hms.mlkit.skeleton.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the module's creator, which hands out the skeleton delegate.
 */
public interface IRemoteSkeletonCreator extends IInterface {
    IRemoteSkeletonDelegate newRemoteSkeletonDelegate() throws RemoteException;

    /**
     * Local side of the binder. The module runs in this app's process, so the creator is reached
     * through its own Stub.
     */
    abstract class Stub extends Binder implements IRemoteSkeletonCreator {
        private static final String DESCRIPTOR = "com.huawei.hms.mlkit.skeleton.common.IRemoteSkeletonCreator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the creator behind a binder of this process; a binder of another process has no
         * local creator and gives null.
         */
        public static IRemoteSkeletonCreator asInterface(IBinder binder) {
            return (IRemoteSkeletonCreator) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
