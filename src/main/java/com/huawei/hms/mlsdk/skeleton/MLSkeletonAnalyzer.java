/*
 * Detects skeletons in image frames and scores the similarity of skeleton lists, delegating both
 * jobs to the process-wide RemoteOnDeviceSkeleton singleton. create caches one analyzer per app
 * key and setting pair. A frame is normalised with getFrame, packed by convert into a
 * SkeletonFrameParcel, and sent to the remote module; getSkeletons then maps the returned parcels
 * to MLSkeleton objects. stop releases the shared remote state, not just this analyzer's.
 */
package com.huawei.hms.mlsdk.skeleton;

import android.os.Bundle;
import android.util.SparseArray;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.skeleton.common.JointParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonFrameParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonOptionsParcel;
import com.huawei.hms.mlkit.skeleton.common.SkeletonParcel;
import com.huawei.hms.mlsdk.common.AppSettingHolder;
import com.huawei.hms.mlsdk.common.MLAnalyzer;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.skeleton.client.RemoteOnDeviceSkeleton;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MLSkeletonAnalyzer extends MLAnalyzer<MLSkeleton> {
    private static final String TAG = "MLSkeletonAnalyzer";
    private SkeletonOptionsParcel optionsParcel;
    private MLApplication app;

    /**
     * Shared by all callers and accessed only inside the static synchronized create, which guards
     * it with the class lock.
     */
    private static Map<AppSettingHolder<MLSkeletonAnalyzerSetting>, MLSkeletonAnalyzer> localSkeletonMap =
            new HashMap<>();

    private MLSkeletonAnalyzer(MLApplication app, MLSkeletonAnalyzerSetting setting) {
        this.app = app;
        this.optionsParcel = new SkeletonOptionsParcel(setting.getSimilarityStrategy(), true, app.toBundle());
    }

    /**
     * Looks up the analyzer for this app key and setting, building and caching one on the first
     * request; later calls with an equal key get the same instance.
     */
    protected static synchronized MLSkeletonAnalyzer create(MLApplication app, MLSkeletonAnalyzerSetting setting) {
        AppSettingHolder<MLSkeletonAnalyzerSetting> key = AppSettingHolder.create(app.getUniqueKey(), setting);
        MLSkeletonAnalyzer analyzer = localSkeletonMap.get(key);
        if (analyzer == null) {
            analyzer = new MLSkeletonAnalyzer(app, setting);
            localSkeletonMap.put(key, analyzer);
        }

        // Runs on every call, cached analyzer or not, so the module is prepared again and
        // initialization is retried while it has not yet succeeded.
        RemoteOnDeviceSkeleton.getInstance().prepare(app.getAppContext());

        SkeletonOptionsParcel optionsParcel =
                new SkeletonOptionsParcel(setting.getSimilarityStrategy(), true, app.toBundle());

        // A negative result is only logged and the analyzer is still returned; detectWithBitmap
        // and getSimilarity retry initialization lazily.
        if (RemoteOnDeviceSkeleton.getInstance().initialize(optionsParcel) < 0) {
            SmartLog.w(TAG, "Initial failed.");
        }

        return analyzer;
    }

    /**
     * A null frame is rejected at once. initialize and getFrame run on the caller's thread, and
     * only getSkeletons runs in the background task.
     */
    public Task<List<MLSkeleton>> asyncAnalyseFrame(final MLFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Missing frame.");
        }
        frame.initialize();
        final MLFrame mlFrame = frame.getFrame(false, true);
        return Tasks.callInBackground(new Callable<List<MLSkeleton>>() {
            @Override
            public List<MLSkeleton> call() throws Exception {
                return getSkeletons(mlFrame);
            }
        });
    }

    /**
     * The options bundle comes from the default MLApplication instance, not from the app this
     * analyzer was created with. A null remote result becomes an empty list. Each SkeletonParcel
     * becomes one MLSkeleton whose joints keep the parcel's order, with x and y unboxed through
     * floatValue.
     */
    private List<MLSkeleton> getSkeletons(MLFrame frame) {
        Bundle bundle = MLApplication.getInstance().toBundle();

        List<SkeletonParcel> rst = RemoteOnDeviceSkeleton.getInstance().detectWithBitmap(app.getAppContext(), bundle,
                convert(frame), optionsParcel
        );

        if (rst == null) return new ArrayList<>();
        List<MLSkeleton> skeletons = new ArrayList<>();

        for (int i = 0; i < rst.size(); i++) {
            SkeletonParcel parcel = rst.get(i);

            List<MLJoint> joints = new ArrayList<>();
            for (JointParcel jp : parcel.joints) {
                joints.add(new MLJoint(jp.x.floatValue(), jp.y.floatValue(), jp.type));
            }
            skeletons.add(new MLSkeleton(joints));
        }
        return skeletons;
    }

    /**
     * Copies the frame's width, height, format and quadrant rotation. bytes is filled only when
     * getByteBuffer is non-null, and then holds the buffer's whole backing array. The bitmap is
     * read in every case, so the parcel can carry both pixel forms.
     */
    private SkeletonFrameParcel convert(MLFrame frame) {
        SkeletonFrameParcel sp = new SkeletonFrameParcel();
        MLFrame.Property property = frame.acquireProperty();
        sp.width = property.getWidth();
        sp.height = property.getHeight();
        sp.format = property.getFormatType();
        sp.rotation = property.getQuadrant();

        ByteBuffer buffer = frame.getByteBuffer();
        if (buffer != null) sp.bytes = buffer.array();

        sp.bitmap = frame.readBitmap();

        return sp;
    }

    /**
     * Converts both skeleton lists into parcels joint by joint and asks the remote module for a
     * single score. It gets 0.0f when the module is unavailable, cannot initialize, or throws.
     */
    public float caluteSimilarity(List<MLSkeleton> skeletons1, List<MLSkeleton> skeletons2) {
        List<SkeletonParcel> baseSk = new ArrayList<>();
        for (MLSkeleton sk : skeletons1) {
            List<JointParcel> baseJ = new ArrayList<>();
            for (MLJoint j : sk.getJoints()) {
                baseJ.add(new JointParcel(j.getPointX(), j.getPointY(), j.getType()));
            }
            baseSk.add(new SkeletonParcel(baseJ));
        }

        List<SkeletonParcel> targetSk = new ArrayList<>();
        for (MLSkeleton sk : skeletons2) {
            List<JointParcel> targetJ = new ArrayList<>();
            for (MLJoint j : sk.getJoints()) {
                targetJ.add(new JointParcel(j.getPointX(), j.getPointY(), j.getType()));
            }
            targetSk.add(new SkeletonParcel(targetJ));
        }

        return RemoteOnDeviceSkeleton.getInstance().getSimilarity(app.getAppContext(),
                baseSk, targetSk, optionsParcel
        );
    }

    /**
     * Synchronous form of asyncAnalyseFrame. SparseArray keys are list positions, so three
     * detected people give keys 0, 1 and 2.
     */
    @Override
    public SparseArray<MLSkeleton> analyseFrame(MLFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("Missing frame.");
        }
        frame.initialize();
        frame = frame.getFrame(false, true);

        SparseArray<MLSkeleton> data = new SparseArray<>();
        List<MLSkeleton> skeletons = getSkeletons(frame);

        for (int i = 0; i < skeletons.size(); i++) {
            data.put(i, skeletons.get(i));
        }

        return data;
    }

    /**
     * Clears the shared initialized flag, so a later detect or similarity call from any analyzer
     * initializes the module again.
     */
    public void stop() throws IOException {
        RemoteOnDeviceSkeleton.getInstance().release(app.getAppContext());
    }
}
