package com.valmevex.syncmanager.application;

import android.app.Application;

/**
 * The app's Application; getInstance() hands its context to code that has none.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
