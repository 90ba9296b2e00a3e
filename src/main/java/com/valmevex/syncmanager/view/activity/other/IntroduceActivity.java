/*
 * Shows the feature introduction screen: it inflates activity_introduce, fills introduce_tv with
 * the introduce_function string, and calls finish() when a click on the title_back view reaches
 * onClick.
 */
package com.valmevex.syncmanager.view.activity.other;

import android.view.View;
import android.widget.TextView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.view.base.BaseActivity;

public class IntroduceActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_back){
            finish();
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_introduce;
    }

    @Override
    public void initView() {
        TextView introduceTv = findViewById(R.id.introduce_tv);
        introduceTv.setText(R.string.introduce_function);
    }

    @Override
    public void initData() {

    }
}
