/*
 * Carries the similarity strategy passed to the remote module. The constructor is private, so
 * instances come only from Factory, which has no setter and therefore always uses ATHM_ANGLES, 0.
 */
package com.huawei.hms.mlsdk.skeleton;

public class MLSkeletonAnalyzerSetting {
    public static class Factory {
        private int similarityStrategy  = MLSkeletonAnalyzerSetting.ATHM_ANGLES;


        public MLSkeletonAnalyzerSetting create() {
            return new MLSkeletonAnalyzerSetting(similarityStrategy);
        }
    }

    private static final int ATHM_ANGLES = 0;

    private int similarityStrategy;

    private MLSkeletonAnalyzerSetting(int strategy) {
        this.similarityStrategy = strategy;
    }

    public int getSimilarityStrategy() { return similarityStrategy; }
}
