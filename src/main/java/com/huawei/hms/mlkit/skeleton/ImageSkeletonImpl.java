/*
 * Serves skeleton detection to remote callers through a single lazily created instance that shares
 * one static native wrapper. initialize unwraps a Context and has the native layer load the model
 * from its assets. detect turns either a bitmap or raw NV21 bytes into ImageData, runs native
 * detection into a reused MultiObjectPosture and converts the postures it holds into parcels.
 * calcSimilarity rebuilds postures from parcels and asks the native code for a score. destroy
 * releases the native instance and drops the context, so initialize is expected before detect and
 * after any destroy.
 */
package com.huawei.hms.mlkit.skeleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.utils.ImageConvertUtils;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlkit.skeleton.common.IRemoteSkeletonDelegate;
import com.huawei.hms.mlkit.skeleton.common.JointParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonFrameParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonOptionsParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonParcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * skeleton delegate support image detect Impl Class.
 */
public final class ImageSkeletonImpl extends IRemoteSkeletonDelegate.Stub {

    private static final String TAG = "ImageSkeletonImpl";

    private Context context;

    /**
     * Created empty on the first detect and passed unchanged to every native detection call.
     */
    private Map<String, String> detectOptions;

    /**
     * The same object is handed to each native detect call and read straight afterwards, so
     * detection results travel through it and are overwritten on the next call.
     */
    private MultiObjectPosture multiObjectPosture;

    /**
     * Static so the native wrapper is shared and built only once, even though the instance is also
     * a singleton.
     */
    private static SkeletonDetectionJNI skeletonJni;

    /**
     * Holds degrees for byte frames and -1 for bitmap frames.
     */
    private int rotation; // Framing current frame Angle,clockwise

    /**
     * Both logging fields are set by beginLog and read by detect when it closes its record.
     */
    private HianalyticsLogProvider logProvider = null;

    private HianalyticsLog logRecord = null;

    /**
     * Runs only once through InstanceHolder; the library is loaded here, before any native call.
     */
    private ImageSkeletonImpl() {
        if (skeletonJni == null) {
            skeletonJni = new SkeletonDetectionJNI();
        }
        skeletonJni.loadLibrary();
    }

    public static ImageSkeletonImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public final int destroy() throws RemoteException {
        // Any failure, including one from the native release, is rethrown as a RemoteException
        // carrying only the message.
        try {
            HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitSkeleton");
            SmartLog.d(TAG, "unloadModel 00");
            skeletonJni.destroyInstance();
            SmartLog.d(TAG, "unloadModel 11");
            this.context = null;
            return 0;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public final int initialize(IObjectWrapper contextWrapper, SkeletonOptionsParcel optionsParcel)
        throws RemoteException {
        HianalyticsLogProvider.getInstance().initTimer("MLKitSkeleton");
        // contextWrapper must wrap a Context, because its assets are read on the next line.
        this.context = (Context) ObjectWrapper.unwrap(contextWrapper);

        SmartLog.d(TAG, "loadModelFromFile begin");
        // The native result code is returned to the caller unchanged.
        int dynamicLoadResult = skeletonJni.createInstance(context.getAssets(), "SkeletonDetection.dm");
        // Logging starts here only when an options parcel is given.
        if (optionsParcel != null) {
            beginLog(context, optionsParcel.bundle);
        }
        SmartLog.d(TAG, "loadModelFromFile loadResult:" + dynamicLoadResult);
        return dynamicLoadResult;
    }

    /**
     * Each call replaces logRecord with a new record, so only the latest one is closed by logEnd.
     */
    private void beginLog(Context appContext, Bundle options) {
        logProvider = HianalyticsLogProvider.getInstance();
        logRecord = logProvider.logBegin(appContext, options).setModuleName("MLKitSkeleton")
            .setApiName("MLKitSkeleton").setApkVersion("2.0.1.300");
    }

    @Override
    public final List<SkeletonParcel> detect(Bundle options, SkeletonFrameParcel frame,
        SkeletonOptionsParcel optionsParcel) throws RemoteException {
        try {
            if (options == null) {
                throw new RemoteException("Argument:bundle must be mandatory");
            }
            if (frame == null) {
                throw new RemoteException("Argument:frame must be mandatory");
            }
            SmartLog.d(TAG, "readYUV420SP2Rgb 00");
            Bitmap bitmap = frame.bitmap;
            if (detectOptions == null) {
                detectOptions = new HashMap<>(2);
            }
            ImageData data;
            if (bitmap == null) {
                // Codes 0 to 3 are mapped to degrees, so 1 becomes 90; any other value is taken as
                // degrees already, so 270 stays 270.
                switch (frame.rotation) {
                    case 0: // 0
                        rotation = 0;
                        break;
                    case 1: // 90
                        rotation = 90;
                        break;
                    case 2: // 180
                        rotation = 180;
                        break;
                    case 3: // 270
                        rotation = 270;
                        break;
                    default:
                        rotation = frame.rotation;
                        break;
                }
                // Raw bytes are always tagged as NV21; a null byte array yields null data, which
                // is still passed to native detection.
                data = ImageData.createFromByteArray(frame.bytes, frame.width, frame.height, rotation,
                    ImageFormat.NV21);
            } else {
                // Bitmaps are converted to NV21 at their own size and stored with rotation 0,
                // while the field is set to -1 to mark the bitmap path.
                rotation = -1;
                data = ImageData.createFromByteArray(
                    ImageConvertUtils.bitmapToNv21(bitmap, bitmap.getWidth(), bitmap.getHeight()), bitmap.getWidth(),
                    bitmap.getHeight(), 0, ImageFormat.NV21);
            }
            if (multiObjectPosture == null) {
                multiObjectPosture = new MultiObjectPosture();
            }
            // Starts a fresh log record for this call, replacing any record opened by initialize.
            beginLog(context, options);
            // A null optionsParcel fails here and surfaces as a RemoteException through the catch
            // below.
            skeletonJni.skeletonDetect(detectOptions, data, multiObjectPosture, optionsParcel.isStablefiltering);
            List<SkeletonParcel> parcels = toSkeletonParcels(multiObjectPosture);
            logProvider.logEnd(logRecord);
            return parcels;
        } catch (Exception e) {
            SmartLog.e(TAG, "ProcessImage failed: " + e.getMessage());
            throw new RemoteException("ProcessImage failed: " + e.getMessage());
        }
    }

    /**
     * Copies each posture's points into joint parcels in order, giving one SkeletonParcel per
     * posture. A point whose x and y both truncate to zero or below is reported as (0, 0); for
     * example (0.9, -2.0) truncates to (0, -2) and is zeroed, while (5.0, -1.0) is kept as is.
     */
    private static List<SkeletonParcel> toSkeletonParcels(final MultiObjectPosture multiObjectPosture) {
        List<SkeletonParcel> parcels = new ArrayList<>();
        for (Posture posture : multiObjectPosture.getPostures()) {
            List<JointParcel> points = new ArrayList<>();
            for (PosturePoint point : posture.getPoints()) {
                if ((int) point.getPoint().x <= 0 && (int) point.getPoint().y <= 0) {
                    points.add(new JointParcel(0.0f, 0.0f, point.getType()));
                } else {
                    points.add(new JointParcel(point.getPoint().x, point.getPoint().y, point.getType()));
                }
            }
            parcels.add(new SkeletonParcel(points));
        }
        return parcels;
    }

    @Override
    public final float calcSimilarity(List<SkeletonParcel> origin, List<SkeletonParcel> target,
        SkeletonOptionsParcel optionsParcel) throws RemoteException {

        // Parcels are rebuilt into mutable postures, each joint keeping its type and x, y, because
        // the native scorer takes posture objects rather than parcels.
        MultiObjectPosture originPostures = new MultiObjectPosture(new ArrayList<>());
        MultiObjectPosture targetPostures = new MultiObjectPosture(new ArrayList<>());
        for (SkeletonParcel ori : origin) {
            Posture posture = new Posture(new ArrayList<>());
            for (JointParcel joint : ori.joints) {
                posture.getPoints()
                    .add(new PosturePoint(joint.type, new PointF(joint.x.floatValue(), joint.y.floatValue())));
            }
            originPostures.getPostures().add(posture);
        }
        for (SkeletonParcel tar : target) {
            Posture posture = new Posture(new ArrayList<>());
            for (JointParcel joint : tar.joints) {
                posture.getPoints()
                    .add(new PosturePoint(joint.type, new PointF(joint.x.floatValue(), joint.y.floatValue())));
            }
            targetPostures.getPostures().add(posture);
        }
        // Strategy 0 is used when no options parcel is given.
        int strategy = optionsParcel == null ? 0 : optionsParcel.similarityStrategy;
        return skeletonJni.calcSkeletonSimilarity(originPostures, targetPostures, strategy);
    }

    /**
     * The instance is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    static final class InstanceHolder {
        private static ImageSkeletonImpl instance = new ImageSkeletonImpl();
    }
}
