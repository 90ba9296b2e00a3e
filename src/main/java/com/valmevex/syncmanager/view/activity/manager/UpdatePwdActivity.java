/*
 * Changes the login password by loading a fixed web page into a WebView; the page itself handles
 * the whole flow, and the activity only closes on title_back.
 */
package com.valmevex.syncmanager.view.activity.manager;

import android.view.View;
import android.webkit.WebView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.view.base.BaseActivity;

/**
 * Description: 更改登录密码
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView ;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_update_pwd;
    }

    @Override
    public void initView() {
        mWebView = findViewById(R.id.m_webView);
        // No WebView settings are changed before loading, so the page runs with the WebView
        // defaults.
        mWebView.loadUrl("https://wap.cmpassport.com/xfm?optype=10&sourceid=6&backurl=&check=YOUR_CHECK_VALUE");
    }

    @Override
    public void initData() {

    }
}
