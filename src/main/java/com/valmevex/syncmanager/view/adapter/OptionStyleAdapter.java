/*
 * Shows a single-choice list of OptionMenuItem rows, each with a title, a description and a check
 * mark. Tapping a row marks that item selected, clears the flag on every other item in the list,
 * and rebinds all rows. bindItem then colours the chosen row and greys the rest. The selection
 * lives in the items' own isSelected fields, so whoever passed in the list can read the choice
 * from it.
 */
package com.valmevex.syncmanager.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.valmevex.syncmanager.model.OptionMenuItem;

import java.util.List;

public class OptionStyleAdapter extends RecyclerView.Adapter<OptionStyleAdapter.MyViewHolder>{
    private Context context;
    private View itemView;
    /**
     * Held by reference. setList swaps it without notifying, and the click handler clears flags
     * across whichever list is current.
     */
    private List<OptionMenuItem> list;

    public OptionStyleAdapter(Context context, List<OptionMenuItem> list){
        this.context = context;
        this.list = list;
    }

    public void setList(List<OptionMenuItem> list) {
        this.list = list;
    }

    public List<OptionMenuItem> getList(){
        return this.list;
    }

    @Override
    public OptionStyleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.pop_window_item_layout2,parent,false);
        return new OptionStyleAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionStyleAdapter.MyViewHolder holder, int position) {
        OptionMenuItem it = list.get(position);
        holder.bindItem(it);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Others are cleared by reference identity, so an equal but distinct object is
                // still cleared. After any click exactly one object in the list is selected;
                // before the first click, the items' initial flags are shown as given.
                it.isSelected = true;
                for(OptionMenuItem optionMenuItem : list){
                    if(optionMenuItem != it){
                        optionMenuItem.isSelected = false;
                    }
                }
                OptionStyleAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView itemTitleTv, itemDescriptionTv;
        ImageView itemMarkIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemTitleTv = itemView.findViewById(R.id.item_title);
            itemDescriptionTv = itemView.findViewById(R.id.item_description);
            itemMarkIv = itemView.findViewById(R.id.item_mark);
        }

        public void bindItem(OptionMenuItem optionMenuItem){
            itemTitleTv.setText(optionMenuItem.title);
            itemDescriptionTv.setText(optionMenuItem.description);
            // The chosen row shows the mark and draws both texts in a fixed colour, while every
            // other row turns gray.
            if(optionMenuItem.isSelected){
                itemMarkIv.setVisibility(View.VISIBLE);
                itemTitleTv.setTextColor(Color.parseColor("#324F85"));
                itemDescriptionTv.setTextColor(Color.parseColor("#324F85"));
            }
            else{
                // INVISIBLE keeps the mark's space, so the text stays aligned whether or not a row
                // is chosen.
                itemMarkIv.setVisibility(View.INVISIBLE);
                itemTitleTv.setTextColor(Color.GRAY);
                itemDescriptionTv.setTextColor(Color.GRAY);
            }

        }
    }
}
