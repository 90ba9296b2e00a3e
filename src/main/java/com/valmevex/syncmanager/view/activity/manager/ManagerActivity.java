/*
 * Serves as the settings home page, routing each menu click to password change, contact sort,
 * batch delete or time machine screens. Logout runs behind a confirmation dialog: confirming calls
 * LoginService.logout, and its callback reads the JSON reply to decide between showing a server
 * error and clearing login state. On success the app restarts at MainActivity in a new task. When
 * the user is not logged in, initView hides the menu group with the account entries.
 */
package com.valmevex.syncmanager.view.activity.manager;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.myapplication.R;
import com.valmevex.myapi.service.LoginService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.syncmanager.application.BaseApplication;
import com.valmevex.syncmanager.util.DialogUtils;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;
import com.valmevex.syncmanager.view.base.BaseActivity;

/**
 * Description: 设置首页
 */
public class ManagerActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                // The dialog's confirm callback carries the whole logout flow; cancel does nothing
                // beyond closing the dialog.
                DialogUtils.buildDialog(context, DialogUtils.REQUEST, "是否退出登录?", new DialogUtils.DialogEvent() {
                    @Override
                    public void onConfirm() {
                        LoginService mLoginService = LoginService.getInstance(getApplicationContext());
                        mLoginService.logout(new INetCallback() {
                            @Override
                            public void onError(int code, String error) {
                                // Network failures show the error text from the callback as a
                                // toast and leave the login state unchanged.
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(int code, boolean success, String body) {
                                try {
                                    // A body that does not parse to a JSON object makes the cast
                                    // or the get throw, and the catch only prints the stack trace,
                                    // so no toast appears.
                                    JSONObject jo = (JSONObject) JSON.parse(body);
                                    JSONObject error = (JSONObject) jo.get("error");
                                    // Success is decided only by the absence of an "error" object,
                                    // not by the code or success arguments.
                                    if (error != null) {
                                        String errorId = error.getString("code");
                                        String errorMsg = error.getString("message");
                                        // Only the message is shown; the error code is read but
                                        // not used.
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "退出登陆成功", Toast.LENGTH_SHORT).show();

                                        // Login state is cleared before MainActivity starts, so
                                        // the new screen sees the user as logged out.
                                        mLoginService.clearLoginState();
                                        Intent intent = new Intent(context, MainActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();

                break;
            case R.id.update_pwd:
                Intent intent = new Intent(this,UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.contact_sort:
                 intent = new Intent(this, ContactSortActivity.class);
                startActivity(intent);
                break;
            case R.id.contact_delete_batch:
                intent = new Intent(this, ContactDeleteActivity.class);
                startActivity(intent);
                break;
            case R.id.time_machine:
                intent = new Intent(this,TimeMachineActivity.class);
                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_manager;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon closes the screen, like the title_back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagerActivity.this.finish();
            }
        });

        LoginService mLoginService = LoginService.getInstance(BaseApplication.getInstance());
        // Reads the service's public loginState field directly; INVISIBLE hides the menu but keeps
        // its space in the layout.
        if(mLoginService.loginState == false){
            findViewById(R.id.log_menu).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {

    }
}
