/*
 * Starts a SyncCore when the service is created and stops it when the service is destroyed; onBind
 * returns null, so the service cannot be bound and runs only as a started service.
 */
package com.valmevex.syncmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background sync: runs SyncCore while the service lives.
 */
public class SyncService extends Service {
    private SyncCore syncCore;

    @Override
    public void onCreate() {
        super.onCreate();
        syncCore = new SyncCore(this);
        syncCore.start();
    }

    @Override
    public void onDestroy() {
        syncCore.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
