/*
 * Polls on a background Timer and, based on the stored sync_freq setting, decides whether to run
 * an upload that covers the remote contacts. In instant mode it uploads only when a hash of all
 * raw-contact versions differs from the hash saved on the previous check. Daily and weekly modes
 * compare the current time with the last stored upload time. start creates the timer once; stop
 * cancels it so that start can create a new one. The setting, the hash and the time all live in
 * shared preferences.
 */
package com.valmevex.syncmanager.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.valmevex.myapi.util.MD5Utils;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.myapi.util.ViLogger;
import com.valmevex.syncmanager.application.BaseApplication;
import com.valmevex.syncmanager.handler.UploadHandler;
import com.valmevex.syncmanager.model.SyncType;

import java.util.Timer;
import java.util.TimerTask;

public class SyncCore {
    private Timer timer;
    /**
     * This is the period between checks, 10,000 ms or 10 seconds. The first check runs at once
     * because the delay is 0.
     */
    private int interval = 10000;
    private final Context mContext;

    public SyncCore(Context mContext) {
        this.mContext=mContext;
    }


    // 将所有联系人的版本号拼接后取MD5，与上次保存的值比较判断通讯录是否有变化
    private Boolean isContactUpdate(){
        // When no hash has been saved yet, the old value is "first", and the first computed hash
        // is compared against it.
        String oldVersion = SharedPreferencesUtils.getString(mContext,"contact_version","first");
        StringBuffer contactBuffer = new StringBuffer();

        Cursor rawContactsCursor = null;
        try {
            // This query returns one row per raw contact. The platform updates each row's VERSION
            // whenever that row or its data changes.
            rawContactsCursor = mContext.getContentResolver().query(ContactsContract.
                    RawContacts.CONTENT_URI, null, null, null, null);
            // If the query returns null, moveToNext throws, and the catch reports no change
            // without saving a hash of what was appended.
            while (rawContactsCursor.moveToNext()) {
                String contactVersion = rawContactsCursor.
                        getString(rawContactsCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                contactBuffer.append(contactVersion);

            }

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if(rawContactsCursor != null ) rawContactsCursor.close();
        }
        String newVersion = MD5Utils.md5(contactBuffer.toString());
        // The new hash is saved before the comparison, so each call measures change since the
        // previous call. An edit is therefore reported on one tick only.
        SharedPreferencesUtils.saveString(mContext,"contact_version",newVersion);
        ViLogger.d("version old version---"+oldVersion);
        ViLogger.d("version new version---"+newVersion);
        // A null hash counts as no change.
        if(newVersion == null) return false;
        if(!newVersion.equals(oldVersion)) return true;
        return false;
    }

    public void start() {
        // A running timer is kept as it is, so calling start again does not stack a second timer.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The default of SYNC_CLOSE means no upload happens until a frequency has been
                // saved.
                int currentSyncFreq= SharedPreferencesUtils.getInt(BaseApplication.getInstance(),
                        "sync_freq",SyncType.SYNC_CLOSE);
                switch ( currentSyncFreq){
                    case SyncType.SYNC_WHEN_CHANGED:
                        ViLogger.e("SYNC_WHEN_CHANGED");
                        boolean isContactUpdate =isContactUpdate();
                        // This return ends only the current tick; the timer keeps firing.
                        if(!isContactUpdate) return;
                        new UploadHandler().uploadContactAndCoverRemote();
                        break;
                    case SyncType.SYNC_EVERY_DAY: //每天同步一次
                        ViLogger.e("SYNC_EVERY_DAY");
                        long lastSyncTime = SharedPreferencesUtils.getLong(BaseApplication.getInstance(), "last_sync_time", 0);
                        long  currentTime = System.currentTimeMillis();
                        // 24*60*60*1000 = 86,400,000 ms. With no stored time, currentTime - 0 is far
                        // over a day and an upload starts at once; each upload stores its tick's time.
                        if(currentTime- lastSyncTime >= 24*60*60*1000){
                            SharedPreferencesUtils.saveLong(BaseApplication.getInstance(),"last_sync_time",currentTime);
                            new UploadHandler().uploadContactAndCoverRemote();
                        }
                        break;
                    case SyncType.SYNC_EVERY_WEEK: //每周同步一次
                        ViLogger.e("SYNC_EVERY_WEEK");
                        // The daily and weekly modes share the same last_sync_time key.
                        long lastSync_Time = SharedPreferencesUtils.getLong(BaseApplication.getInstance(), "last_sync_time", 0);
                        long  current_Time = System.currentTimeMillis();
                        // 7*24*60*60*1000 = 604,800,000, which still fits in an int before it is
                        // compared with the long difference.
                        if(current_Time- lastSync_Time >= 7*24*60*60*1000){
                            SharedPreferencesUtils.saveLong(BaseApplication.getInstance(),"last_sync_time",current_Time);
                            new UploadHandler().uploadContactAndCoverRemote();
                        }
                        break;
                    case SyncType.SYNC_CLOSE:
                        ViLogger.e("SYNC_CLOSE");
                        break;
                    default:
                }
            }
        },0,interval);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared to let start build a
     * fresh one.
     */
    public void stop(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
