package com.valmevex.syncmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file, chosen by init: any value is read back as stored, flags are written.
 */
public class SharedPreferencesHelper {
    private static SharedPreferences prefs;

    public static void init(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, T defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        return (T) prefs.getAll().get(key);
    }

    /**
     * Only flags are kept here, so the value is written as a boolean.
     */
    public static void putValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
