/*
 * Shows the time machine history as a vertical RecyclerView timeline, read from
 * TimeLineViewModel.fakeHistories through TimeLineAdapter. A saved boolean switch, read in
 * initData, decides whether initView also puts up a hint dialog whose confirm button closes the
 * screen. The list is built either way and stays under the dialog.
 */
package com.valmevex.syncmanager.view.activity.manager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.syncmanager.util.DialogUtils;
import com.valmevex.syncmanager.view.adapter.TimeLineAdapter;
import com.valmevex.syncmanager.view.base.BaseActivity;
import com.valmevex.syncmanager.view.viewmodel.TimeLineViewModel;

public class TimeMachineActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private TimeLineAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts false, so the hint dialog shows unless initData has set it to true before initView
     * runs.
     */
    private boolean isOpen = false;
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
        return R.layout.activity_time_machine;
    }

    @Override
    public void initView() {
        if (!isOpen) {
            // Confirming the hint closes the screen; cancelling only closes the dialog and leaves
            // the list visible.
            DialogUtils.buildDialog(context, DialogUtils.HINT, "时光机未开启", new DialogUtils.DialogEvent() {
                @Override
                public void onConfirm() {
                    TimeMachineActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }

        mRecyclerView = findViewById(R.id.content_recylerview);
        mAdapter = new TimeLineAdapter(this, TimeLineViewModel.fakeHistories());

        // The third argument false keeps items in top to bottom order.
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Reads the "kTimeMachineSwitch" preference and uses false when it has never been saved.
        isOpen = SharedPreferencesUtils.getBoolean(this,"kTimeMachineSwitch",false);
    }
}
