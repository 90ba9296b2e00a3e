/*
 * Each helper opens the private preferences file named by NAME and reads or writes one key; reads
 * return the given default when the key is absent.
 */
package com.valmevex.myapi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the library's own preferences file.
 */
public class SharedPreferencesUtils {
    /**
     * Changing this name points every reader and writer, such as the stored login evidence and
     * device id, at a new, empty file.
     */
    private static final String NAME = "myapi_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background and returns at once; a read right after it
        // still sees the new value, because it comes from the same in-memory preferences.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key that was stored with a different type throws ClassCastException, so each
        // key must be read with the type it was saved as.
        return prefs(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
