/*
 * Gives every screen a fixed start-up sequence and a shared flow for the contacts permissions.
 * Subclasses supply the layout id and the two init hooks, and override permissionSuccess to act
 * once access is held. requestPermission and onRequestPermissionsResult both lead to that same
 * hook. Both check the same permissions array, so a subclass that replaces it changes what is
 * asked for and what counts as success.
 */
package com.valmevex.syncmanager.view.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every screen: onCreate sets initLayout()'s layout, then runs initData() and initView().
 * requestPermission() asks for the contacts permissions and calls permissionSuccess once all
 * are granted.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The request code goes both to the system request and to permissionSuccess on the
     * already-granted path, so an override sees the same code 1 either way.
     */
    private static final int PERMISSION_REQUEST = 1;
    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    protected Map<String, Object> params;
    /**
     * Both requestPermission and the result callback read this field; a subclass can assign
     * another array before requesting.
     */
    protected String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    public abstract int initLayout();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the hooks run, so initData and initView can already use it.
        context = this;
        // The layout is set before initData and initView, so either hook can look up views.
        setContentView(initLayout());
        initData();
        initView();
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission() {
        // Only the permissions not yet granted are requested, so the system is not asked again for
        // ones already held.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, the success hook runs at once, without any system dialog.
        if (missing.isEmpty()) {
            permissionSuccess(PERMISSION_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hook's own permissions and grantResults are ignored; the field's whole set is
        // checked again. Success therefore needs every listed permission held, so a partial grant
        // gives no callback.
        if (checkPermissions(this.permissions)) {
            permissionSuccess(requestCode);
        }
    }

    /**
     * Empty by default; a denial never reaches it.
     */
    public void permissionSuccess(int requestCode) {
    }
}
