// Stands in for com.huawei.hms.mlkit.common.ha.HianalyticsLog of the vendor ML SDK the kit was written against (not served here): the usage record of one module call.
package com.huawei.hms.mlkit.common.ha;

/**
 * Made by HianalyticsLogProvider.logBegin, named through the setters, and closed by logEnd.
 */
public class HianalyticsLog {
    private final String appName;

    private final String packageName;

    private final long startTime;

    private String moduleName;

    private String apiName;

    private String apkVersion;

    HianalyticsLog(String appName, String packageName, long startTime) {
        this.appName = appName;
        this.packageName = packageName;
        this.startTime = startTime;
    }

    public HianalyticsLog setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public HianalyticsLog setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public HianalyticsLog setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
        return this;
    }

    String describe(long endTime) {
        return moduleName + " " + apiName + " " + apkVersion + " for " + appName + " (" + packageName + "): "
            + (endTime - startTime) + " ms";
    }
}
