/*
 * Logs in with a phone number and an SMS verification code. The get-code button sends the number
 * through LoginService.getVerifyToken. When the reply has no "error" object, the screen shows a
 * notice and locks the button for a 30-second countdown. The title bar's right text view then
 * sends the number and the typed code through loginWithPhone. A successful login stores the server
 * result and the number in shared preferences, sets loginState on the service from initData, and
 * opens the main screen in a cleared task. Both requests read the number straight from the input,
 * while the code comes from the field kept by the code input's watcher.
 */
package com.valmevex.syncmanager.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class LoginByPhoneActivity extends BaseActivity implements View.OnClickListener {
    private LoginService mLoginService;
    private String phone;
    /**
     * Set only by the code input's watcher, so it is null if the user never typed a code.
     */
    private String token;
    /**
     * Kept as fields because onClick reads the phone input directly.
     */
    EditText phoneEditView;
    EditText tokenEditView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getTokenBtn: {
                // Read from the view rather than from phone, because the number prefilled in
                // initView is set before the watcher is attached and never reaches phone through
                // it.
                phone = phoneEditView.getText().toString();
                mLoginService.getVerifyToken(phone, new INetCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        // Failures of this request are shown as toasts, while the login request
                        // below uses HINT dialogs.
                        ToastUtils.showToast(LoginByPhoneActivity.this, message);
                    }

                    @Override
                    public void onResponse(int stateCode, boolean success, String body) {
                        try {
                            JSONObject jsonObject = (JSONObject) JSON.parse(body);
                            JSONObject errorDict = (JSONObject) jsonObject.get("error");
                            // An "error" object means no code was sent, and the button stays
                            // enabled so the user can try again.
                            if (errorDict != null) {
                                String code = errorDict.getString("code");
                                String message = errorDict.getString("message");
                                ToastUtils.showToast(LoginByPhoneActivity.this, message);
                            } else {
                                SweetAlertDialog dialog = DialogUtils.buildDialog(LoginByPhoneActivity.this, DialogUtils.HINT, "验证码已发送，请注意短信消息", null);
                                dialog.show();
                                // The countdown starts only after a reply without an "error"
                                // object.
                                bindTimerTaskOnBtn();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
            case R.id.title_right_tv: {
                phone = phoneEditView.getText().toString();
                // token holds whatever the code input last contained, or null if nothing was
                // typed.
                mLoginService.loginWithPhone(phone, token, new INetCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        SweetAlertDialog dialog = DialogUtils.buildDialog(LoginByPhoneActivity.this, DialogUtils.HINT, message, null);
                        dialog.show();
                    }

                    @Override
                    public void onResponse(int stateCode, boolean success, String body) {
                        // As in the code request, a malformed body or a reply with neither "error"
                        // nor "result" throws here. The exception is only printed, so the user
                        // sees nothing.
                        try {
                            JSONObject jsonObject = (JSONObject) JSON.parse(body);
                            JSONObject errorDict = (JSONObject) jsonObject.get("error");
                            if (errorDict != null) {
                                String code = errorDict.getString("code");
                                String message = errorDict.getString("message");
                                SweetAlertDialog dialog = DialogUtils.buildDialog(LoginByPhoneActivity.this, DialogUtils.HINT, message, null);
                                dialog.show();
                            } else {
                                JSONObject result = (JSONObject) jsonObject.get("result");
                                // The result and "username" use the same keys as the license
                                // login. The number also goes under "login_mobile", which initView
                                // reads to prefill the phone input.
                                SharedPreferencesUtils.saveString(LoginByPhoneActivity.this, "kLoginEvidence", result.toString());
                                SharedPreferencesUtils.saveString(LoginByPhoneActivity.this, "username", phone);
                                SharedPreferencesUtils.saveString(LoginByPhoneActivity.this, "login_mobile", phone);
                                mLoginService.loginState = true;
                                ToastUtils.showToast(LoginByPhoneActivity.this, "登陆成功");
                                Intent intent = new Intent(LoginByPhoneActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        return R.layout.activity_login_phone;
    }

    @Override
    public void initView() {
        Button getTokenBtn = findViewById(R.id.getTokenBtn);
        phoneEditView = findViewById(R.id.editTextTextPersonPhone);
        tokenEditView = findViewById(R.id.editTextTextPersonToken);
        findViewById(R.id.title_right_tv).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        getTokenBtn.setOnClickListener(this);

        // The number is prefilled before the watchers below are attached, so this setText does not
        // update phone.
        String loginMobile = SharedPreferencesUtils.getString(context, "login_mobile", "");
        if (!StringUtils.isEmpty(loginMobile)) {
            phoneEditView.setText(loginMobile);
        }

        Drawable drawable = getResources().getDrawable(R.drawable.c3);
        drawable.setBounds(20, 0, 80, 60);
        phoneEditView.setCompoundDrawables(drawable, null, null, null);//图标放在左侧
        phoneEditView.setCompoundDrawablePadding(20);
        // Both inputs use the phone keypad, so the verification code is also typed with digits.
        phoneEditView.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEditView.setFocusable(true);
        phoneEditView.setFocusableInTouchMode(true);

        drawable = getResources().getDrawable(R.drawable.c1);
        drawable.setBounds(20, 0, 80, 60);
        tokenEditView.setCompoundDrawables(drawable, null, null, null);//图标放在左侧
        tokenEditView.setCompoundDrawablePadding(20);
        tokenEditView.setInputType(InputType.TYPE_CLASS_PHONE);

        // After 500 ms, on the UI thread's handler, the phone input takes focus and the soft
        // keyboard is requested.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                phoneEditView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEditView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);

        phoneEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phone = editable.toString();
            }
        });
        tokenEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                token = editable.toString();
            }
        });
    }

    @Override
    public void initData() {
        mLoginService = LoginService.getInstance(getApplicationContext());
    }

    /**
     * Disables the get-code button and counts down on a Timer background thread, so the one-second
     * sleeps never block the UI. Each label change and the final re-enable are posted to the
     * button, which runs them on the UI thread.
     */
    private void bindTimerTaskOnBtn() {
        Button btn = findViewById(R.id.getTokenBtn);
        btn.setEnabled(false);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Counts from 30 down to 1. The label shows "(30)" at once and then steps once a
                // second down to "(1)". About 30 seconds after the start, the button is enabled
                // again and relabelled for a new request.
                int counter = 30;
                while (counter > 0) {
                    // counter changes on each pass, so the posted Runnable captures this final
                    // copy instead.
                    int finalCounter = counter;
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = "重新发送(" + finalCounter + ")";
                            btn.setText(msg);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    counter -= 1;
                }

                btn.post(new Runnable() {
                    @Override
                    public void run() {
                        btn.setEnabled(true);
                        btn.setText("获取验证码");
                    }
                });

            }
        };
        // A new Timer is created for each countdown, and the task is scheduled with zero delay so
        // it starts at once.
        Timer timer = new Timer();
        timer.schedule(task, 0);
    }
}
