/*
 * Final registration step: once the view is set up, it shows a hint dialog saying registration
 * succeeded. Confirming the dialog opens MainActivity with FLAG_ACTIVITY_NEW_TASK and
 * FLAG_ACTIVITY_CLEAR_TASK, which clears the registration screens from the task before the main
 * page starts.
 */
package com.valmevex.syncmanager.view.activity.register;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.example.myapplication.R;
import com.valmevex.syncmanager.util.DialogUtils;
import com.valmevex.syncmanager.view.activity.mainpage.MainActivity;
import com.valmevex.syncmanager.view.base.BaseActivity;

public class RegisterStepThreeActivity extends BaseActivity implements View.OnClickListener{

    private Dialog mDialog;

    @Override
    public void onClick(View v) {
    }

    @Override
    public int initLayout() {
        return R.layout.activity_register_step_three;
    }

    @Override
    public void initView() {
        // Any earlier dialog is dismissed before the reference is replaced, so running initView
        // again does not leave a stale dialog showing.
        if(mDialog != null){
            mDialog.dismiss();
        }
        mDialog = DialogUtils.buildDialog(context, DialogUtils.HINT, "注册成功", new DialogUtils.DialogEvent() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(RegisterStepThreeActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
        mDialog.show();
    }

    @Override
    public void initData() {

    }
}
