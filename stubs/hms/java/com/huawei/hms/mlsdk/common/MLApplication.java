// Stands in for com.huawei.hms.mlsdk.common.MLApplication of the vendor ML SDK the kit was written against (not served here): the app the kits work for.
package com.huawei.hms.mlsdk.common;

import android.content.Context;
import android.os.Bundle;

public class MLApplication {
    /**
     * Key of the app's name in toBundle.
     */
    public static final String KEY_APP_NAME = "appName";

    private static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static MLApplication defaultApp;

    private final Context appContext;

    private final String appName;

    private MLApplication(Context appContext, String appName) {
        this.appContext = appContext;
        this.appName = appName;
    }

    /**
     * The default instance works for the running application. The app hands the kit no context, so
     * it is taken from the process's ActivityThread when first asked for.
     */
    public static synchronized MLApplication getInstance() {
        if (defaultApp == null) {
            try {
                Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
                defaultApp = new MLApplication(application, DEFAULT_APP_NAME);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No running application", e);
            }
        }
        return defaultApp;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Tells apart the analyzers cached for different apps: the app's name and package.
     */
    public String getUniqueKey() {
        return appName + "+" + appContext.getPackageName();
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_APP_NAME, appName);
        return bundle;
    }
}
