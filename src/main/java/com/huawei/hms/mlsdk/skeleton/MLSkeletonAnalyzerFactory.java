/*
 * Hands out MLSkeletonAnalyzer instances bound to one MLApplication, either with a default setting
 * built once from MLSkeletonAnalyzerSetting.Factory or with a setting the caller supplies. The
 * public getInstance builds a new factory on each call, while the analyzers come from the cache in
 * MLSkeletonAnalyzer.create.
 */
package com.huawei.hms.mlsdk.skeleton;

import com.huawei.hms.mlsdk.common.MLApplication;

public class MLSkeletonAnalyzerFactory {
    private static MLSkeletonAnalyzerSetting skeletonSetting =
            new MLSkeletonAnalyzerSetting.Factory().create();

    public static MLSkeletonAnalyzerFactory getInstance() {
        return getInstance(MLApplication.getInstance());
    }

    private static MLSkeletonAnalyzerFactory getInstance(MLApplication app) {
        return new MLSkeletonAnalyzerFactory(app);
    }

    private final MLApplication application;

    public MLSkeletonAnalyzerFactory(MLApplication application) {
        this.application = application;
    }

    public MLSkeletonAnalyzer getSkeletonAnalyzer() {
        return MLSkeletonAnalyzer.create(application, skeletonSetting);
    }

    public MLSkeletonAnalyzer getSkeletonAnalyzer(MLSkeletonAnalyzerSetting setting) {
        return MLSkeletonAnalyzer.create(application, setting);
    }
}
