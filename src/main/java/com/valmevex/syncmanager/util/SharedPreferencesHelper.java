package com.valmevex.syncmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file, chosen by init, read and written by value type.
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

    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
