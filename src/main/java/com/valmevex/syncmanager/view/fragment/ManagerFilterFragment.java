/*
 * Lists the view model's filtered contacts and deletes all of them after a confirmation.
 * onCreateView refreshes the filter list and binds an adapter to whatever getFiltered returns. The
 * delete button collects the listed ids and shows a confirm dialog through DialogUtils. On confirm
 * it deletes through ContactManager, rebuilds the view model and redraws the list. The view model
 * and adapter are fields because the dialog callback still needs them after onCreateView returns.
 */
package com.valmevex.syncmanager.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.syncmanager.model.ContactItem;
import com.valmevex.syncmanager.util.DialogUtils;
import com.valmevex.syncmanager.util.ToastUtils;
import com.valmevex.syncmanager.view.adapter.ContactAdapter;
import com.valmevex.syncmanager.view.base.BaseFragment;
import com.valmevex.syncmanager.view.viewmodel.ManagerContactViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts selected in the other tabs, and the batch delete of them.
 */
public class ManagerFilterFragment extends BaseFragment {

    public static final String tag = ManagerFilterFragment.class.getSimpleName();
    private ManagerContactViewModel mManagerContactVM;
    private ContactAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        mManagerContactVM = ManagerContactViewModel.getInstance(getActivity().getApplicationContext());
        // Refreshed before getFiltered is read, so the adapter starts from the current selection.
        mManagerContactVM.refreshFilterList();
        mAdapter = new ContactAdapter(getActivity(), mManagerContactVM.getFiltered());
        RecyclerView recyclerView = view.findViewById(R.id.contact_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        return view;
    }

    private void confirmDelete() {
        // Declared final because the anonymous dialog callback captures it.
        final List<Integer> ids = new ArrayList<>();
        for (ContactItem item : mManagerContactVM.getFiltered()) {
            ids.add(item.id);
        }
        // With no selection, only a toast shows and no dialog opens.
        if (ids.isEmpty()) {
            ToastUtils.showToast(getActivity(), "请先选择联系人");
            return;
        }
        DialogUtils.buildDialog(getActivity(), DialogUtils.REQUEST, "是否删除选中的" + ids.size() + "个联系人?", new DialogUtils.DialogEvent() {
            @Override
            public void onConfirm() {
                // The list form of delete returns the ids it actually removed. The count in the
                // toast can therefore be lower than the count the dialog asked about.
                List<Integer> deleted = ContactManager.getInstance(getActivity().getApplicationContext()).delete(ids);
                // The model is rebuilt after the delete; the whole adapter is then told its data
                // changed, since any number of rows may be gone.
                mManagerContactVM.init();
                mAdapter.notifyDataSetChanged();
                ToastUtils.showToast(getActivity(), "已删除" + deleted.size() + "个联系人");
            }

            // Cancelling leaves the contacts and the list as they were.
            @Override
            public void onCancel() {
            }
        }).show();
    }
}
