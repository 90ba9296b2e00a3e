/*
 * Hosts the batch contact delete screen, where a three-tab TabLayout switches one fragment
 * container between a filter page, a contact list and a contact group list. Each tab selection
 * builds a fresh fragment and replaces whatever the container held, so nothing from the previous
 * tab's fragment is kept. initView shows the filter page first, and initData prepares the shared
 * contact view model for the fragments.
 */
package com.valmevex.syncmanager.view.activity.manager;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.example.myapplication.R;
import com.google.android.material.tabs.TabLayout;
import com.valmevex.syncmanager.view.base.BaseActivity;
import com.valmevex.syncmanager.view.fragment.ManagerContactFragment;
import com.valmevex.syncmanager.view.fragment.ManagerContactGroupFragment;
import com.valmevex.syncmanager.view.fragment.ManagerFilterFragment;
import com.valmevex.syncmanager.view.viewmodel.ManagerContactViewModel;

/**
 * Uses platform fragments from getFragmentManager, not support-library fragments.
 */
public class ContactDeleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared view model instance obtained from getInstance with the application context, so it is
     * not tied to this activity's context.
     */
    private ManagerContactViewModel managerContactVM;
    private FragmentManager mFragmentManager;
    /**
     * Tab positions in the TabLayout's order. They are final fields with constant initialisers,
     * which lets them serve as case labels.
     */
    private final int TAB_FILTER = 0;
    private final int TAB_CONTACTS = 1;
    private final int TAB_GROUPS = 2;
    private TabLayout tabLayout;
    @Override
    public void onClick(View v) {
        // Both the back icon and the left title text close the screen.
        switch (v.getId()) {
            case R.id.title_back:
            case R.id.title_left_tv:
                finish();
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_delete_batch;
    }

    @Override
    public void initView() {
        // Tabs come from the layout; their order must match the TAB_ position constants.
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The index is zero-based, so the first tab, 0, opens the filter page and the
                // third, 2, opens the groups page.
                int position = tab.getPosition();
                Log.d(TAG, "onTabSelected: position" + position);
                // Any position outside 0 to 2 falls to default and leaves the current fragment in
                // place.
                switch (position){
                    case TAB_FILTER:
                        //筛选界面
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();

                        ManagerFilterFragment managerFilterFragment = new ManagerFilterFragment();
                        // replace removes every fragment in the container before adding the new
                        // one, and tags it with the fragment's own tag field.
                        transaction.replace(R.id.fragment_container, managerFilterFragment, managerFilterFragment.tag);
                        // 设置过渡效果
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // The commit is asynchronous, so the fragment appears after the main
                        // thread finishes the current work.
                        transaction.commit();
                        break;
                    case TAB_CONTACTS:
                        //联系人列表界面
                        transaction = getFragmentManager().beginTransaction();

                        ManagerContactFragment managerContactFragment = new ManagerContactFragment();
                        transaction.replace(R.id.fragment_container, managerContactFragment, managerContactFragment.tag);
                        // 设置过渡效果
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
                        break;
                    case TAB_GROUPS:
                        transaction = getFragmentManager().beginTransaction();
                        // Unlike the other two tabs, this one has no transition comment, but it
                        // still opens with the same transition.
                        ManagerContactGroupFragment managerContactGroupFragment=new ManagerContactGroupFragment();
                        transaction.replace(R.id.fragment_container, managerContactGroupFragment, managerContactGroupFragment.tag);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabUnselected: ");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab only logs, so the fragment on screen is not rebuilt.
                Log.d(TAG, "onTabReselected: ");
            }
        });

        // The listener fires only when the selection changes, so the filter page for the first,
        // already selected tab is placed here directly.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        ManagerFilterFragment managerFilterFragment = new ManagerFilterFragment();
        transaction.replace(R.id.fragment_container, managerFilterFragment, managerFilterFragment.tag);
        // 设置过渡效果
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void initData() {
        // Obtains the view model and runs init before the fragments use it.
        managerContactVM = ManagerContactViewModel.getInstance(getApplicationContext());
        managerContactVM.init();
        mFragmentManager = getFragmentManager();
    }
}
