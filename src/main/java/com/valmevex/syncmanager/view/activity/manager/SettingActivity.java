/*
 * Shows the app settings screen: two menu entries open the introduction and feedback screens, and
 * the user agreement text opens a web page in an outside browser. The toolbar navigation icon and
 * title_back both close the screen.
 */
package com.valmevex.syncmanager.view.activity.manager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.myapplication.R;
import com.valmevex.syncmanager.view.activity.other.FeedbackActivity;
import com.valmevex.syncmanager.view.activity.other.IntroduceActivity;
import com.valmevex.syncmanager.view.base.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introduce:
                Intent intent = new Intent(this, IntroduceActivity.class);
                startActivity(intent);
                break;
            case R.id.talk_to_us:
                 intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        // The agreement link gets its own listener here rather than going through onClick.
        TextView user_agree_textView = findViewById(R.id.user_agreement_tv);
        user_agree_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The page address comes from a string resource, so it can change without code
                // changes.
                String strUrl = getString(R.string.licenceWeb);
                Uri uri = Uri.parse(strUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // BROWSABLE limits the match to activities that accept links opened from a
                // browser, so the ACTION_VIEW request goes to an app that can show a web address.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

    }
}
