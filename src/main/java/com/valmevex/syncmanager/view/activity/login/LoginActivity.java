/*
 * Entry screen that routes the user to a login flow, to registration, or back to the main screen.
 * initView registers this activity as the click listener on four views. onClick maps each view id
 * to the activity it starts.
 */
package com.valmevex.syncmanager.view.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;
import com.valmevex.syncmanager.view.activity.register.RegisterStepOneActivity;
import com.valmevex.syncmanager.view.base.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_cancel: {
                // NEW_TASK together with CLEAR_TASK discards the current task, this screen
                // included. MainActivity becomes the root, so Back does not return to login.
                Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }
            case R.id.btn_login_license: {
                // The license, phone and register screens are started on top of this one, so
                // finishing any of them comes back here.
                Intent intent = new Intent(this, LoginByLicenseActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_login_phone: {
                Intent intent = new Intent(this, LoginByPhoneActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_login_register: {
                Intent intent = new Intent(this, RegisterStepOneActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        Button btnLoginByLicense = findViewById(R.id.btn_login_license);
        Button btnLoginByPhone = findViewById(R.id.btn_login_phone);
        Button btnRegister = findViewById(R.id.btn_login_register);
        // The cancel control is an ImageView rather than a Button. It shares the same listener and
        // is told apart by its id.
        ImageView btnLoginCancel = findViewById(R.id.btn_login_cancel);
        btnLoginByLicense.setOnClickListener(this);
        btnLoginByPhone.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnLoginCancel.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }
}
