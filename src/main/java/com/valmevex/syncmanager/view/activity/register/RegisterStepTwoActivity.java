/*
 * Second registration step: the user sets a password, which is registered on the server together
 * with the phone number and verification code passed in from RegisterStepOneActivity. initData
 * reads those two values from the starting intent and gets the RegisterService. initView attaches
 * text watchers that keep password and passwordConfirm equal to the latest text in each field.
 * Clicking the title-right button runs verifyPassword and sends the DESUtils-encrypted password. A
 * response with no "error" object moves on to RegisterStepThreeActivity. initData must run before
 * the first click, because onClick uses mRegisterService.
 */
package com.valmevex.syncmanager.view.activity.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.myapplication.R;
import com.valmevex.myapi.service.RegisterService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.DESUtils;
import com.valmevex.myapi.util.IntentUtils;
import com.valmevex.myapi.util.ViLogger;
import com.valmevex.syncmanager.application.BaseApplication;
import com.valmevex.syncmanager.util.DialogUtils;
import com.valmevex.syncmanager.view.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;

/*
    注册第二步：设置密码
 */
public class RegisterStepTwoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set from the verify_code and username extras in initData; both stay null if the intent
     * carried no parameters.
     */
    private String verifyCode;
    private String phone;

    /**
     * These two fields hold the latest text of the two password inputs; each is null until the
     * user types, and verifyPassword treats null as empty.
     */
    private String password;
    private String passwordConfirm;
    private RegisterService mRegisterService;


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_back:
                finish();
                break;

            case R.id.title_right_tv:
                if(verifyPassword()) {
                    // Only the output of DESUtils.encryptDES is passed to the service, not the
                    // password as typed.
                    String encodedPwd = DESUtils.encryptDES(password,"CHANGEME");

                    mRegisterService.registerWithPhone(phone, encodedPwd, verifyCode, new INetCallback() {
                        @Override
                        public void onError(int ret, String msg) {
                            Toast.makeText(RegisterStepTwoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(int code, boolean success, String data) {
                            try {
                                // The same JSON convention as step one applies: an "error" object
                                // means the request was rejected and its message is shown. A parse
                                // failure is only logged, and the screen stays as it is.
                                JSONObject jsonObject = (JSONObject) JSON.parse(data);
                                JSONObject errorJsonObject = (JSONObject) jsonObject.get("error");
                                if (errorJsonObject != null) {
                                    String errorCode = errorJsonObject.getString("code");
                                    String errorMessage = errorJsonObject.getString("message");
                                    Toast.makeText(RegisterStepTwoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterStepTwoActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                    // Step three is opened on top of this screen; that screen
                                    // clears the task itself when its dialog is confirmed.
                                    Intent intent = new Intent(RegisterStepTwoActivity.this, RegisterStepThreeActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;
            default:
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_register_step_two;
    }

    @Override
    public void initView() {
        final EditText passwordEditView = findViewById(R.id.editTextPassword);
        final EditText passwordConfirmEditView = findViewById(R.id.editTextPasswordConfirm);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_right_tv).setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.c1);
        // The same 60x60 icon bounds as in step one, placed 20 pixels in from the left.
        drawable.setBounds(20,0,80,60);
        passwordEditView.setCompoundDrawables(drawable, null ,null ,null);
        passwordEditView.setCompoundDrawablePadding(20);

        drawable = getResources().getDrawable(R.drawable.c1);
        drawable.setBounds(20,0,80,60);
        passwordConfirmEditView.setCompoundDrawables(drawable, null ,null ,null);
        passwordConfirmEditView.setCompoundDrawablePadding(20);

        passwordEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
            }
        });

        passwordConfirmEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                passwordConfirm = s.toString();
            }
        });
    }

    @Override
    public void initData() {
        // params is inherited from BaseActivity. When handleIntentData returns null, verifyCode
        // and phone keep their null defaults.
        params = IntentUtils.handleIntentData(this);
        if(params!=null){
            verifyCode = (String)params.get("verify_code");
            phone = (String)params.get("username");
            ViLogger.i("verify code:"+verifyCode+", username:username");
        }

        // The service singleton is obtained with the application instance rather than this
        // activity.
        mRegisterService = RegisterService.getInstance(BaseApplication.getInstance());

    }

    /**
     * Checks run in order, and the first failure shows a hint dialog and returns false, so each
     * click shows at most one message. Example: "abc12345" typed twice passes; "12345678" fails as
     * all digits; "abc123" fails for being shorter than 8 characters.
     */
    private boolean verifyPassword() {
        if(StringUtils.isEmpty(password)||StringUtils.isEmpty(passwordConfirm)) {
            DialogUtils.buildDialog(this, DialogUtils.HINT, "密码不能为空", null).show();
            return false;
        }
        // Only the first field's length is checked; the confirmation is held to it by the equality
        // test at the end.
        if(password.length() < 8) {
            DialogUtils.buildDialog(this, DialogUtils.HINT, "密码长度不能低于8位", null).show();
            return false;
        }
        if(StringUtils.isNumeric(password)) {
            DialogUtils.buildDialog(this, DialogUtils.HINT, "密码不能为纯数字", null).show();

            return false;
        }
        // This comparison runs last, so a short or all-digit password gets those messages first,
        // even when the confirmation also differs.
        if(!password.equals(passwordConfirm)) {
            DialogUtils.buildDialog(this, DialogUtils.HINT, "密码输入不一致", null).show();
            return false;
        }
        return true;
    }
}
