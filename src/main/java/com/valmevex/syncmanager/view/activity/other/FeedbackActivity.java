/*
 * Shows the contact screen: it inflates activity_contact_us, fills contact_to_us_tv with the
 * contact_to_us string, and calls finish() when a click on the title_back view reaches onClick.
 */
package com.valmevex.syncmanager.view.activity.other;

import android.view.View;
import android.widget.TextView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.view.base.BaseActivity;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_back){
            finish();
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_contact_us;
    }

    @Override
    public void initView() {
        TextView titleTv = findViewById(R.id.contact_to_us_tv);
        titleTv.setText(R.string.contact_to_us);
    }

    @Override
    public void initData() {

    }
}
