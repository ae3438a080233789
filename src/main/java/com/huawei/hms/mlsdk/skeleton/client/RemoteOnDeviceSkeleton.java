/*
 * Wraps the dynamically loaded skeleton module in one process-wide singleton. prepare loads the
 * module and may ask for its download. initialize hands the options to the remote delegate and
 * records success in isInitialed. detectWithBitmap and getSimilarity check availability,
 * initialize lazily, then call the delegate. Exceptions from the delegate are logged and turned
 * into -1, an empty list or 0.0f. release destroys the delegate state, clears the flag, and
 * releases the adapter and the initializer.
 */
package com.huawei.hms.mlsdk.skeleton.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.skeleton.common.IRemoteSkeletonDelegate;
import com.huawei.hms.mlkit.skeleton.common.SkeletonFrameParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonOptionsParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonParcel;
import com.huawei.hms.mlsdk.internal.client.adapter.AvailableAdapterManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteOnDeviceSkeleton {
    private static final String TAG = "remoteOnDeviceSkeleton";

    private static final int DEFAULT_ERROR_CODE = -1;

    /**
     * Read and written only in synchronized methods, and set only after a non-negative result from
     * the remote initialize.
     */
    private boolean isInitialed = false;

    private RemoteOnDeviceSkeleton() {}

    private static final class Holder {
        /**
         * The nested holder class defers creating the singleton until the first getInstance call,
         * and class initialization makes that creation thread-safe.
         */
        static final RemoteOnDeviceSkeleton INSTANCE = new RemoteOnDeviceSkeleton();
    }

    public static RemoteOnDeviceSkeleton getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Once initialized it returns 0 straight away, so options passed later are ignored until
     * release clears the flag. A null delegate, a delegate of another type, a negative remote
     * result or an exception all give -1; otherwise the remote result comes back unchanged.
     */
    public synchronized int initialize(SkeletonOptionsParcel optionsParcel) {
        if (isInitialed) return 0;
        RemoteSkeletonInitializer initializer =
                RemoteSkeletonInitializer.getInstance();

        IInterface delegate = initializer.getDynamicDelegate();
        if (delegate == null) {
            return DEFAULT_ERROR_CODE;
        }

        int res;
        try {
            IObjectWrapper wrapper = ObjectWrapper.wrap(initializer.getDynamicContext());

            if (delegate instanceof IRemoteSkeletonDelegate) {
                res = ((IRemoteSkeletonDelegate)delegate).initialize(wrapper, optionsParcel);
            } else {
                res = DEFAULT_ERROR_CODE;
            }
            if (res < 0) return DEFAULT_ERROR_CODE;

            isInitialed = true;
            return res;
        } catch (Exception e) {
            SmartLog.e(TAG, "initialize Exception e: " + e);
            return DEFAULT_ERROR_CODE;
        }
    }

    public synchronized List<SkeletonParcel> detectWithBitmap(
            Context context, Bundle optionsBundle,
            SkeletonFrameParcel frameParcel, SkeletonOptionsParcel optionsParcel
    ) {
        if (!isAvailable(context)) {
            return new ArrayList<>();
        }

        // Calling the synchronized initialize from this synchronized method is safe because Java
        // monitors are reentrant for the thread that already holds the lock.
        if (!isInitialed && initialize(optionsParcel) >= 0) {
            isInitialed = true;
        }
        if (!isInitialed) return new ArrayList<>();

        IInterface delegate = RemoteSkeletonInitializer
                .getInstance().getDynamicDelegate();

        if (delegate == null) {
            return new ArrayList<>();
        }
        try {
            if (delegate instanceof IRemoteSkeletonDelegate) {
                return ((IRemoteSkeletonDelegate)delegate).detect(
                        optionsBundle, frameParcel, optionsParcel
                );
            }
        } catch (Exception e) {
            SmartLog.e(TAG, "detect Exception e: " + e);
        }
        return new ArrayList<>();
    }

    /**
     * Follows the same steps as detectWithBitmap but falls back to 0.0f, so a score of 0.0f can
     * mean either no similarity or a call that did not reach the delegate.
     */
    public synchronized float getSimilarity(Context context,
        List<SkeletonParcel> baseSkeleton,
        List<SkeletonParcel> targetSkeleton, SkeletonOptionsParcel optionsParcel
    ) {
        if (!isAvailable(context)) {
            return 0.0f;
        }

        if (!isInitialed && initialize(optionsParcel) >= 0) {
            isInitialed = true;
        }
        if (!isInitialed) return 0.0f;

        IInterface delegate = RemoteSkeletonInitializer
                .getInstance().getDynamicDelegate();

        if (delegate == null) {
            return 0.0f;
        }
        try {
            if (delegate instanceof IRemoteSkeletonDelegate) {
                return ((IRemoteSkeletonDelegate)delegate).calcSimilarity(
                        baseSkeleton, targetSkeleton, optionsParcel
                );
            }
        } catch (Exception e) {
            SmartLog.e(TAG, "detect Exception e: " + e);
        }
        return 0.0f;
    }

    /**
     * Asks the delegate to free its state but leaves isInitialed alone; release clears the flag
     * after calling this.
     */
    public synchronized void destroy() {
        RemoteSkeletonInitializer initializer =
                RemoteSkeletonInitializer.getInstance();

        IInterface delegate = initializer.getDynamicDelegate();
        if (delegate == null) { return; }

        try {
            if (delegate instanceof IRemoteSkeletonDelegate) {
                ((IRemoteSkeletonDelegate)delegate).destroy();
            }
        } catch (Exception e) {
            SmartLog.e(TAG, "destroy Exception e: " + e);
        }
    }

    public synchronized void prepare(Context context) {
        RemoteSkeletonInitializer.getInstance().initial(context);
        notifyDownloadIfNeeded(context);
    }

    public boolean isAvailable(Context context) {
        return AvailableAdapterManager.getInstance().isAvailable(context, RemoteSkeletonInitializer.getInstance());
    }

    private void notifyDownloadIfNeeded(Context context) {
        AvailableAdapterManager.getInstance().notifyDownloadIfNeeded(context, RemoteSkeletonInitializer.getInstance());
    }

    /**
     * Destroys the delegate only when initialization succeeded, then always releases the adapter
     * manager and the initializer.
     */
    public synchronized void release(Context context) {
        if (isInitialed) {
            destroy();
            isInitialed = false;
        }
        AvailableAdapterManager.getInstance().release(context);
        RemoteSkeletonInitializer.getInstance().release();
    }
}
