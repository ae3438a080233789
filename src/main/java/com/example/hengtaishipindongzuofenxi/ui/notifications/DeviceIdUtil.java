/*
 * Returns one string id for this device: the system ANDROID_ID when it is non-empty, and otherwise
 * a random UUID kept in the app's preferences, so later calls get back the same value.
 */
package com.example.hengtaishipindongzuofenxi.ui.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 本机的固定编号
 */
public class DeviceIdUtil {

    /**
     * ANDROID_ID;取不到时用第一次生成并保存下来的 UUID
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences("sp_ht_fenxi_config", Context.MODE_PRIVATE);
        String uuid = preferences.getString("device_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            // Removing the dashes leaves 32 hex characters, and apply() writes to disk in the
            // background while the new value is returned at once.
            uuid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }
}
