/*
 * Shows the phone's contacts in a vertical list, grouped under their first letter, with the groups
 * in key order. initData fills the groups field and initView hands that same list to
 * GroupContactAdapter. Adding to the list is therefore how data reaches the adapter.
 */
package com.valmevex.syncmanager.view.activity.manager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.syncmanager.model.ContactGroup;
import com.valmevex.syncmanager.model.ContactGroupItem;
import com.valmevex.syncmanager.model.ContactItem;
import com.valmevex.syncmanager.view.adapter.GroupContactAdapter;
import com.valmevex.syncmanager.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description: 联系人排序，按首字母分组
 */
public class ContactSortActivity extends BaseActivity implements View.OnClickListener {

    private List<ContactGroupItem> groups = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Only the title back button is handled here, and it closes the screen.
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_contact_sort;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(R.id.contact_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new GroupContactAdapter(this, groups));
    }

    @Override
    public void initData() {
        // Copying into a TreeMap sorts the groups by the natural order of their letter keys, for
        // example A before B before Z, whatever order groupByFirstLetter returns.
        Map<String, List<ContactInfo>> sorted = new TreeMap<>(ContactManager.getInstance(getApplicationContext()).groupByFirstLetter());
        for (Map.Entry<String, List<ContactInfo>> entry : sorted.entrySet()) {
            List<ContactItem> items = new ArrayList<>();
            for (ContactInfo info : entry.getValue()) {
                // Each row is built from its ContactInfo, with an empty string, zero and false for
                // the remaining ContactItem arguments.
                items.add(new ContactItem(info, "", 0, false));
            }
            // New groups start collapsed, because ContactGroupItem's isExpanded defaults to false.
            groups.add(new ContactGroupItem(new ContactGroup(entry.getKey(), items)));
        }
    }
}
