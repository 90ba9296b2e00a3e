/*
 * Builds one vertical RecyclerView of contact groups from the shared ManagerContactViewModel. The
 * groups are refreshed each time the view is created, so a newly shown tab lists the model's
 * current groups.
 */
package com.valmevex.syncmanager.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.view.adapter.GroupContactAdapter;
import com.valmevex.syncmanager.view.base.BaseFragment;
import com.valmevex.syncmanager.view.viewmodel.ManagerContactViewModel;

/**
 * The contacts grouped by first letter; ticking a group selects all its contacts.
 */
public class ManagerContactGroupFragment extends BaseFragment {

    public static final String tag = ManagerContactGroupFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated layout's root must itself be a RecyclerView, or this cast fails.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_group, container, false);
        // The view model is fetched with the application context rather than the activity.
        ManagerContactViewModel managerContactVM = ManagerContactViewModel.getInstance(getActivity().getApplicationContext());
        // refreshGroup runs before getGroups, so the adapter receives freshly built groups.
        managerContactVM.refreshGroup();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new GroupContactAdapter(getActivity(), managerContactVM.getGroups()));
        return recyclerView;
    }
}
