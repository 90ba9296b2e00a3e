/*
 * First registration step: it collects a phone number and an SMS verification code, and asks the
 * server to send that code. Two text watchers set up in initView copy the latest text of each
 * input into the phone and token fields, so onClick reads these fields instead of querying the
 * views. The get-code button calls RegisterService, and a reply with no "error" object starts a
 * 30-second countdown that keeps the button disabled. The title-right button validates both values
 * and passes them to RegisterStepTwoActivity as the verify_code and username extras.
 */
package com.valmevex.syncmanager.view.activity.register;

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
import com.valmevex.myapi.service.RegisterService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.PhoneFormatCheckUtils;
import com.valmevex.myapi.util.RegexUtils;
import com.valmevex.syncmanager.util.ToastUtils;
import com.valmevex.syncmanager.view.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/*
    注册第一步：获取手机验证码
 */
public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Latest phone text, copied by the watcher in initView; it is null until the user first types,
     * and StringUtils.isEmpty treats that null as empty.
     */
    private String phone;
    /**
     * Latest verification-code text, kept the same way as phone and null until the first edit.
     */
    private String token;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_back :
                finish();
                break;

            case R.id.getTokenBtn:
                // The phone value is sent as it stands, with no local format check, so an empty or
                // null number is left to the server to reject.
                RegisterService.getInstance(this).getAuthVerifyCode(phone, new INetCallback() {
                    @Override
                    public void onError(int ret, String msg) {
                        // Transport-level failure: the service's message is shown unchanged, and
                        // the button stays enabled.
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onResponse(int code, boolean success, String data) {
                        try {
                            // The body is parsed as JSON. A top-level "error" object marks a
                            // rejected request: its message is shown and the countdown is not
                            // started. A parse failure or a non-object body falls into the catch
                            // and is only logged, so the user sees nothing.
                            JSONObject jsonObject = (JSONObject) JSON.parse(data);
                            JSONObject errorJsonObject = (JSONObject) jsonObject.get("error");
                            if (errorJsonObject != null) {
                                String errorCode = errorJsonObject.getString("code");
                                String errorMessage = errorJsonObject.getString("message");
                                ToastUtils.showToast(context, errorMessage);
                            } else {
                                ToastUtils.showToast(context, String.format("%s,验证码已发送，请注意短信消息", phone));

                                // Only a successful send locks the button for the countdown.
                                bindTimerTaskOnBtn();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;

            case R.id.title_right_tv:
                // Checks run in order and stop at the first failure: missing input, then the phone
                // format, then the shape of the code.
                if(StringUtils.isEmpty(phone) || StringUtils.isEmpty(token)){
                    ToastUtils.showToast(this, "请输入完整的信息");
                    break;
                }
                if(!PhoneFormatCheckUtils.isPhoneLegal(phone)){
                    ToastUtils.showToast(this, "手机号码有误");
                    break;
                }
                // The code is accepted only when RegexUtils.isNumeric agrees and it is exactly 6
                // characters long. For example, "123456" passes, while "12345" fails on its
                // length.
                if(!RegexUtils.isNumeric(token) || token.length() != 6){
                    ToastUtils.showToast(this, "验证码输入有误");
                    break;
                }

                Intent intent = new Intent(this, RegisterStepTwoActivity.class);
                // These extra keys are the ones RegisterStepTwoActivity reads in initData, so both
                // sides must change together.
                intent.putExtra("verify_code", token);
                intent.putExtra("username", phone);
                startActivity(intent);
                break;

            default:
                break;

        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_register_step_one;
    }

    @Override
    public void initView() {
        Button getTokenBtn = findViewById(R.id.getTokenBtn);
        final EditText phoneEditView = findViewById(R.id.editTextPhone);
        final EditText tokenEditView = findViewById(R.id.editTextToken);
        findViewById(R.id.title_right_tv).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        getTokenBtn.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.c3);
        // The bounds run from left 20 to right 80 and from top 0 to bottom 60, giving a 60x60 icon
        // shifted 20 pixels in. setCompoundDrawables uses these bounds exactly as set.
        drawable.setBounds(20,0,80,60);
        phoneEditView.setCompoundDrawables(drawable, null ,null ,null);//左上右下
        phoneEditView.setCompoundDrawablePadding(20);//图片和文字之间的间距
        phoneEditView.setInputType(InputType.TYPE_CLASS_PHONE);

        drawable = getResources().getDrawable(R.drawable.c1);
        drawable.setBounds(20,0,80,60);
        tokenEditView.setCompoundDrawables(drawable, null ,null ,null);//左上右下
        tokenEditView.setCompoundDrawablePadding(20);//图片和文字之间的间距
        // The code field also uses the phone keypad, which suits a code made only of digits.
        tokenEditView.setInputType(InputType.TYPE_CLASS_PHONE);

        //延迟开启手机号输入状态
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                phoneEditView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEditView, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        // Focus and the soft keyboard are requested 500 ms later through a main-thread Handler,
        // not immediately inside initView.
        handler.postDelayed(runnable, 500);

        phoneEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString();
            }
        });
        tokenEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                token = s.toString();
            }
        });
    }

    @Override
    public void initData() {    }

    /**
     * 将获取验证码按钮变换状态
     */
    private void bindTimerTaskOnBtn(){
        Button btn = findViewById(R.id.getTokenBtn);
        // Disabling the button first blocks a second code request while the countdown runs.
        btn.setEnabled(false);
        //启动timer进行30秒倒计时
        class ShowClock extends TimerTask {
            //定义变量用来记录剩余时间
            int i = 30;

            /**
             * Runs once on the Timer's own background thread and blocks that thread for about 30
             * seconds. Every change to the button is posted to the button, so it runs on the UI
             * thread.
             */
            public void run() { // 调度任务

                // Counts from 30 down to 1, one label per second: the button first reads 重新发送(30)
                // and last reads 重新发送(1), then the loop ends.
                for (i = 30; i > 0 ; i--){
                    // A final copy is needed because the posted Runnable runs later, after i has
                    // moved on, and an anonymous class may only capture effectively final locals.
                    final int finalI = i;
                    btn.post(new Runnable(){//在UI线程更新
                        @Override
                        public void run() {
                            String buttonText = "重新发送(" + finalI + ")";
                            btn.setText(buttonText);
                        }
                    });

                    try {
                        //等待一秒
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interruption is only logged, and the loop moves on to the next number
                        // early.
                        e.printStackTrace();
                    }
                }

                // Once the loop ends, the button is re-enabled and its label restored, so another
                // code can be requested.
                btn.post(new Runnable(){//在UI线程更新
                    @Override
                    public void run() {
                        btn.setEnabled(true);
                        btn.setText("获取验证码");
                    }
                });
            }
        }

        ShowClock timerTask = new ShowClock();
        final Timer timer = new Timer();
        // A delay of 0 with no period runs the task once, right away; it does not repeat.
        timer.schedule(timerTask, 0);// 立即执行
    }
}
