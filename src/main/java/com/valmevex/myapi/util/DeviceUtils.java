package com.valmevex.myapi.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {
    /**
     * The device's ANDROID_ID; where it has none, an id made once and kept in the preferences.
     * Never null.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        id = SharedPreferencesUtils.getString(context, "device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtils.saveString(context, "device_id", id);
        }
        return id;
    }
}
