/*
 * Holds the server base URL, read once from the manifest's meta-data, plus the platform and
 * version values. The getInstance method builds a single process-wide instance on its first call
 * and returns that same instance afterwards, ignoring the context passed on later calls.
 */
package com.valmevex.myapi.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings sent with every sync call, and the server's address, read from the "server_url"
 * meta-data that the app's manifest ships.
 */
public class CommonConfig {
    public static String platform = "android";
    public static String version_name = "1.0";
    private static CommonConfig instance;
    private String serverURL;

    private CommonConfig(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest declares no meta-data at all, info.metaData is null and this line
            // throws; if only the key is absent, serverURL stays null.
            serverURL = info.metaData.getString("server_url");
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; the exception is rethrown
            // unchecked so that getInstance needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static synchronized CommonConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CommonConfig(context.getApplicationContext());
        }
        return instance;
    }

    public String getServerURL() {
        return serverURL;
    }
}
