// Stands in for com.huawei.hms.mlsdk.common.AppSettingHolder of the vendor ML SDK the kit was written against (not served here): an app's key paired with an analyzer setting, as a cache key.
package com.huawei.hms.mlsdk.common;

import com.huawei.hms.common.util.Objects;

/**
 * Two holders are equal when both the app keys and the settings are equal.
 */
public final class AppSettingHolder<T> {
    private final String appKey;

    private final T setting;

    private AppSettingHolder(String appKey, T setting) {
        this.appKey = appKey;
        this.setting = setting;
    }

    public static <T> AppSettingHolder<T> create(String appKey, T setting) {
        return new AppSettingHolder<>(appKey, setting);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppSettingHolder)) {
            return false;
        }
        AppSettingHolder<?> other = (AppSettingHolder<?>) o;
        return Objects.equal(appKey, other.appKey) && Objects.equal(setting, other.setting);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(appKey, setting);
    }
}
