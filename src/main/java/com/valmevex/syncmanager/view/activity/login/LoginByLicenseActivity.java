/*
 * Logs in with a user name and password and, on success, keeps the server's result and opens the
 * main screen. Text watchers keep the username and password fields in step with the two inputs.
 * Clicking the title bar's right text view sends those values through
 * LoginService.loginWithLicense. The callback treats a JSON "error" object as failure and shows
 * its message in a HINT dialog. Otherwise it stores the "result" object and the user name in
 * shared preferences and sets loginState on the service that initData fetched. initView also
 * prefills the last saved user name and brings up the keyboard on that field.
 */
package com.valmevex.syncmanager.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.myapplication.R;
import com.valmevex.myapi.service.LoginService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.syncmanager.util.DialogUtils;
import com.valmevex.syncmanager.util.ToastUtils;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;
import com.valmevex.syncmanager.view.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class LoginByLicenseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the matching input's watcher fires, so a login sent before any typing passes
     * null.
     */
    private String username;
    private String password;
    private LoginService mLoginService;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_tv: {
                // Two failure paths end in the same HINT dialog: onError with its message, and a
                // response body that carries an "error" object.
                LoginService.getInstance(this).loginWithLicense(username, password, new INetCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        // HINT with a null event gives a dialog whose confirm button only
                        // dismisses it.
                        SweetAlertDialog dialog = DialogUtils.buildDialog(LoginByLicenseActivity.this, DialogUtils.HINT, message, null);
                        dialog.show();
                    }
                    @Override
                    public void onResponse(int stateCode, boolean success, String body) {
                        try {
                            // Any exception in this block is only printed, so the user gets no
                            // message and stays on this screen. Examples are a body that is not a
                            // JSON object, or a reply with neither "error" nor "result", which
                            // makes result.toString() throw.
                            JSONObject jsonObject = (JSONObject) JSON.parse(body);
                            JSONObject errorDict = (JSONObject) jsonObject.get("error");
                            if (errorDict != null) {
                                String code = errorDict.getString("code");
                                String message = errorDict.getString("message");
                                SweetAlertDialog dialog = DialogUtils.buildDialog(LoginByLicenseActivity.this, DialogUtils.HINT, message, null);
                                dialog.show();
                            } else {
                                JSONObject result = (JSONObject) jsonObject.get("result");
                                // The result object is stored as JSON text under "kLoginEvidence".
                                // The name is stored under "username" and also under
                                // "login_username", the key initView reads to prefill the field
                                // next time.
                                SharedPreferencesUtils.saveString(LoginByLicenseActivity.this, "kLoginEvidence", result.toString());
                                SharedPreferencesUtils.saveString(LoginByLicenseActivity.this, "username", username);
                                SharedPreferencesUtils.saveString(LoginByLicenseActivity.this, "login_username", username);
                                // Relies on initData having assigned mLoginService before the user
                                // could click.
                                mLoginService.loginState = true;
                                ToastUtils.showToast(LoginByLicenseActivity.this, "登陆成功");
                                // Clearing the task removes the login screens in it, so Back from
                                // MainActivity does not lead back here.
                                Intent intent = new Intent(LoginByLicenseActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
            case R.id.title_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_login_license;
    }

    @Override
    public void initView() {
        EditText usernameEditView = findViewById(R.id.editTextTextPersonName);
        EditText passwordEditView = findViewById(R.id.editTextTextPassword);
        findViewById(R.id.title_right_tv).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        usernameEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                username = editable.toString();
            }
        });
        passwordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString();
            }
        });
        // setCompoundDrawables uses the bounds given here rather than the icon's intrinsic size.
        // With bounds 20,0,80,60 the icon is 60 by 60 px, shifted 20 px right, with 20 px of
        // padding before the text.
        Drawable drawable = getResources().getDrawable(R.drawable.c2);
        drawable.setBounds(20, 0, 80, 60);
        usernameEditView.setCompoundDrawables(drawable, null, null, null);//图标放在左侧
        usernameEditView.setCompoundDrawablePadding(20);

        drawable = getResources().getDrawable(R.drawable.c1);
        drawable.setBounds(20, 0, 80, 60);
        passwordEditView.setCompoundDrawables(drawable, null, null, null);//图标放在左侧
        passwordEditView.setCompoundDrawablePadding(20);
        usernameEditView.setFocusable(true);
        usernameEditView.setFocusableInTouchMode(true);
        // The Handler is created on the UI thread, so after 500 ms the field takes focus and the
        // soft keyboard is requested on that thread. SHOW_IMPLICIT is only a request, which the
        // system may decline.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                usernameEditView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(usernameEditView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
        // This setText runs after the watcher is attached, so it also fills username, and a saved
        // name can be submitted without retyping.
        String loginUsername = SharedPreferencesUtils.getString(context, "login_username", "");
        if (!StringUtils.isEmpty(loginUsername)) {
            usernameEditView.setText(loginUsername);
        }
    }

    @Override
    public void initData() {
        mLoginService = LoginService.getInstance(getApplicationContext());
    }
}
