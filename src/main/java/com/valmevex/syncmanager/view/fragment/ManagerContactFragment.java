/*
 * Shows the contact list in a vertical RecyclerView, with a select-all checkbox above it.
 * onCreateView inflates the layout, fetches the shared view model and then wires the views. The
 * checkbox handler sets isSelected on every item the adapter returns from getList. It then has the
 * view model rebuild its selected list and redraws all rows.
 */
package com.valmevex.syncmanager.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.model.ContactItem;
import com.valmevex.syncmanager.view.adapter.ContactAdapter;
import com.valmevex.syncmanager.view.base.BaseFragment;
import com.valmevex.syncmanager.view.viewmodel.ManagerContactViewModel;

import java.util.List;

public class ManagerContactFragment extends BaseFragment {

    public static final String tag = ManagerContactFragment.class.getSimpleName();
    RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    ContactAdapter mAdapter;
    private ManagerContactViewModel mManagerContactVM;

    private CheckBox selectAllCheckbox;

    public ManagerContactFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment1_layout, container, false);
        // initData must run before initView, because initView reads mManagerContactVM, which stays
        // null until initData assigns it.
        initData();
        initView(view);
        return view;
    }

    public void initView(View view) {
        selectAllCheckbox = view.findViewById(R.id.select_all_checkbox);
        mRecyclerView = view.findViewById(R.id.contact_recyclerview);
        // The adapter is built from the view model's contact list as it stands at this moment.
        mAdapter = new ContactAdapter(getActivity(), mManagerContactVM.getContacts());
        mLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);

        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Only ticking or unticking the box itself fires this. Selecting every row one by one
        // never updates the checkbox.
        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mAdapter != null) {
                    List<ContactItem> items = mAdapter.getList();
                    for (ContactItem item : items) {
                        item.isSelected = isChecked;
                    }
                    // The view model rebuilds its selected list from its own contacts' flags.
                    // notifyDataSetChanged then rebinds every row so each checkbox shows the new
                    // state.
                    mManagerContactVM.refreshFilterList();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void initData() {
        // getInstance returns one static instance built from the application context, so the
        // contact and selection lists outlive this fragment.
        mManagerContactVM = ManagerContactViewModel.getInstance(getActivity().getApplicationContext());
    }
}
