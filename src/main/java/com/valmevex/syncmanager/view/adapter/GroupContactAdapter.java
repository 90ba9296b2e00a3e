/*
 * Shows contact groups as expandable rows, each with a header holding the group name, an arrow
 * icon and a checkbox. When a group is expanded, its row also shows a nested RecyclerView that
 * lists the group's contacts through a fresh ContactAdapter. Tapping the row flips the group's
 * isExpanded flag and rebinds all rows. Checking the header box sets isSelected on every contact
 * in that group and rebinds all rows, which rebuilds the nested lists so their check marks follow.
 * The header box state is stored nowhere and is recomputed from the contacts on every bind.
 */
package com.valmevex.syncmanager.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.model.ContactGroupItem;
import com.valmevex.syncmanager.model.ContactItem;

import java.util.List;

public class GroupContactAdapter extends RecyclerView.Adapter<GroupContactAdapter.MyViewHolder>{
    private Context context;
    private View itemView;
    /**
     * Held by reference. setGroups replaces it without notifying, so a notify call must follow.
     */
    private List<ContactGroupItem> groups;

    public GroupContactAdapter(Context context, List<ContactGroupItem> groups) {
        this.context = context;
        this.groups = groups;
    }

    public List<ContactGroupItem> getGroups() {
        return groups;
    }

    public void setGroups(List<ContactGroupItem> groups) {
        this.groups = groups;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        itemView = LayoutInflater.from(context).inflate(R.layout.group_view_item,viewGroup,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ContactGroupItem group = groups.get(position);
        holder.bindItem(context,group);
        // The header shows whether every contact of the bound group is selected. The previous
        // group's listener is removed first, so setting the box does not change that group.
        boolean allSelected = true;
        // An empty group leaves allSelected true, so its header box shows as checked.
        for(ContactItem it: group.getGroup().getContacts()){
            allSelected &= it.isSelected;
        }
        holder.headerCheckBox.setOnCheckedChangeListener(null);
        holder.headerCheckBox.setChecked(allSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                group.isExpanded = !group.isExpanded;
                GroupContactAdapter.this.notifyDataSetChanged();
            }
        });

        // Installed only after the setChecked call above, so that programmatic check does not fire
        // it. From here on, user taps and later setChecked calls reach it.
        holder.headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every contact in the group takes the box's new state, including those already in
                // that state, so unchecking clears the whole group.
                for(ContactItem it: group.getGroup().getContacts()){
                    it.isSelected = isChecked;
                }

                // Rebinding all rows recreates the ContactAdapter of each expanded group, so the
                // new selection shows in the nested rows.
                GroupContactAdapter.this.notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        ImageButton headerImgBtn;
        TextView headerTitleTv;
        CheckBox headerCheckBox;
        /**
         * Replaced with a new ContactAdapter and layout manager on every bind of an expanded
         * group. A collapsed bind leaves the previous adapter attached but hidden.
         */
        ContactAdapter mAdapter;
        private LinearLayoutManager mLayoutManager;

        public MyViewHolder(View itemView) {
            super(itemView);
            headerImgBtn = itemView.findViewById(R.id.group_item_img_btn);
            headerTitleTv = itemView.findViewById(R.id.group_item_group_name);
            headerCheckBox = itemView.findViewById(R.id.group_item_checkbox);
            recyclerView = itemView.findViewById(R.id.contact_recyclerview);
        }

        public void bindItem(Context context, ContactGroupItem groupItem){
            headerTitleTv.setText(groupItem.group.getGroupName());
            if(groupItem.isExpanded){
                headerImgBtn.setImageResource(R.drawable.more_direction3);
                mAdapter = new ContactAdapter(context,groupItem.group.getContacts());
                mLayoutManager = new LinearLayoutManager(context,RecyclerView.VERTICAL,false);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(mAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else{
                headerImgBtn.setImageResource(R.drawable.more_direction1);
                // GONE removes the nested list from the layout, so a collapsed row takes only the
                // header's height.
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
