package com.huawei.hms.mlkit.skeleton.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

import java.util.List;

/**
 * Binder interface of the skeleton delegate: load the model, detect skeletons in a frame, compare
 * two skeleton lists, unload.
 */
public interface IRemoteSkeletonDelegate extends IInterface {
    int initialize(IObjectWrapper context, SkeletonOptionsParcel options) throws RemoteException;

    List<SkeletonParcel> detect(Bundle options, SkeletonFrameParcel frame, SkeletonOptionsParcel optionsParcel)
        throws RemoteException;

    float calcSimilarity(List<SkeletonParcel> origin, List<SkeletonParcel> target,
        SkeletonOptionsParcel optionsParcel) throws RemoteException;

    int destroy() throws RemoteException;

    /**
     * Local side of the binder, which the module's ImageSkeletonImpl extends.
     */
    abstract class Stub extends Binder implements IRemoteSkeletonDelegate {
        private static final String DESCRIPTOR = "com.huawei.hms.mlkit.skeleton.common.IRemoteSkeletonDelegate";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
