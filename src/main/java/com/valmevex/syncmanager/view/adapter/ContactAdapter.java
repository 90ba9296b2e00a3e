/*
 * Shows a flat list of contacts, one row per ContactItem, with a placeholder photo, a name built
 * from the name parts, a phone number and a check mark that reflects the item's selection flag.
 * Tapping a row flips that flag on the shared ContactItem itself, calls refreshFilterList on
 * ManagerContactViewModel, and rebinds every row so the check marks match. GroupContactAdapter
 * creates one of these for each expanded group and passes in that group's own contact list, so
 * selection changes land on the same objects the group header reads.
 */
package com.valmevex.syncmanager.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.model.ContactItem;
import com.valmevex.syncmanager.view.viewmodel.ManagerContactViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder>{
    private Context context;
    private View itemView;

    private ManagerContactViewModel mManagerContactVM;

    /**
     * Held by reference, not copied. setList swaps it without notifying, so the caller must follow
     * it with a notify call before rows match the new list.
     */
    private List<ContactItem> list;

    public ContactAdapter(Context context, List<ContactItem> list){
        this.context = context;
        this.list = list;
        mManagerContactVM = ManagerContactViewModel.getInstance(context);
    }

    public void setList(List<ContactItem> list) {
        this.list = list;
    }

    public List<ContactItem> getList(){
        return this.list;
    }

    @Override
    public ContactAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.group_item_content_item,parent,false);
        return new ContactAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactAdapter.MyViewHolder holder, int position) {
        ContactItem it = list.get(position);
        holder.bindItem(it);
        // A new listener is set on every bind because a recycled holder may now show a different
        // item; the closure captures this row's item object, not its index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the field in place, so the change is visible to anyone holding the same
                // list, such as the group header in GroupContactAdapter on its next bind.
                it.isSelected = !it.isSelected;
                mManagerContactVM.refreshFilterList();
                ContactAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        CircleImageView itemPhotoIv;
        TextView itemNameTv, itemPhoneTv;
        ImageView itemSelectImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemPhotoIv = itemView.findViewById(R.id.contact_item_photo);
            itemNameTv = itemView.findViewById(R.id.contact_item_name);
            itemPhoneTv = itemView.findViewById(R.id.contact_item_phone);
            itemSelectImageView = itemView.findViewById(R.id.contact_item_selection);
        }

        public void bindItem(ContactItem contactItem){
            if(contactItem.isSelected()){
                itemSelectImageView.setImageResource(R.drawable.check_s2x);
            }
            else{
                itemSelectImageView.setImageResource(R.drawable.check2x);
            }
            // The photo is always the placeholder drawable; no contact image is loaded here.
            itemPhotoIv.setImageResource(R.drawable.contact_no_record);
            String givenName = contactItem.getContact().getGivenName(),
                    familyName = contactItem.getContact().getFamilyName(),
                    prefix = contactItem.getContact().getPrefix(),
                    suffix = contactItem.getContact().getSuffix(),
                    middleName = contactItem.getContact().getMiddleName();
            // Name parts are joined with no separator in the order prefix, family, middle, given,
            // suffix. For example, prefix "", family "Wang", middle "", given "Fang" and suffix ""
            // give "WangFang".
            String targetName = prefix + familyName + middleName + givenName + suffix;
            itemNameTv.setText(targetName);

            // The first mobile number wins, and the first home number is used only when there is
            // no mobile. A contact with neither shows an empty string, which also clears text left
            // over from a recycled row.
            String phoneNumber="";

            if(contactItem.getContact().getMobile().size()>0){
                phoneNumber=contactItem.getContact().getMobile().get(0);
            }
            else {
                if(contactItem.getContact().getHomeTel().size()>0) {
                    phoneNumber = contactItem.getContact().getHomeTel().get(0);
                }
            }
            itemPhoneTv.setText(phoneNumber);

        }
    }
}
