/*
 * Binds Java to the native skeleton library. loadLibrary only logs a link failure, so if loading
 * fails the native methods later throw UnsatisfiedLinkError when called. createInstance loads a
 * model through an asset manager, skeletonDetect takes an output posture object, and
 * calcSkeletonSimilarity scores two posture sets.
 */
package com.huawei.hms.mlkit.skeleton;

import android.content.res.AssetManager;
import android.util.Log;

import java.util.Map;

public class SkeletonDetectionJNI {

    private static final String TAG = "SkeletonDetectionJNI";

    /**
     * load necessary libraries.
     */
    public void loadLibrary() {
        try {
            System.loadLibrary("skeleton_detection_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "loadLibrary failed. UnsatisfiedLinkError e: " + e);
        }
    }

    public native int createInstance(AssetManager assetManager, String modelFile);

    public native int destroyInstance();

    /**
     * multiPosture is an output argument: the caller reads its postures after this returns.
     */
    public native int skeletonDetect(Map<String, String> option, ImageData imData, MultiObjectPosture multiPosture,
                                     boolean isStableFiltering);

    public native float calcSkeletonSimilarity(MultiObjectPosture multiObjectPosture,
                                               MultiObjectPosture targetMultiObjectPosture, int similarityStrategy);
}
