/*
 * Gives the same single-choice behaviour as OptionStyleAdapter, but each row is inflated from
 * pop_window_item_layout and shows only a title and a check mark, with no description. A tap
 * selects the tapped item, clears isSelected on every other item in the list, and redraws all rows
 * so the mark and colour follow the new choice.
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

public class OptionStyleAdapter2 extends RecyclerView.Adapter<OptionStyleAdapter2.MyViewHolder>{
    private Context context;
    private View itemView;
    /**
     * Held by reference. After setList, a notify call is needed to keep the rows in step with the
     * flags.
     */
    private List<OptionMenuItem> list;

    public OptionStyleAdapter2(Context context, List<OptionMenuItem> list){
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
    public OptionStyleAdapter2.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.pop_window_item_layout,parent,false);
        return new OptionStyleAdapter2.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionStyleAdapter2.MyViewHolder holder, int position) {
        OptionMenuItem it = list.get(position);
        holder.bindItem(it);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an item that is already selected leaves the flags unchanged but still
                // redraws all rows.
                it.isSelected = true;
                for(OptionMenuItem optionMenuItem : list){
                    if(optionMenuItem != it){
                        optionMenuItem.isSelected = false;
                    }
                }
                OptionStyleAdapter2.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView itemTitleTv;
        ImageView itemMarkIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemTitleTv = itemView.findViewById(R.id.item_title);
            itemMarkIv = itemView.findViewById(R.id.item_mark);
        }

        public void bindItem(OptionMenuItem optionMenuItem){
            itemTitleTv.setText(optionMenuItem.title);
            // Only the title changes colour here, since these rows have no description.
            if(optionMenuItem.isSelected){
                itemMarkIv.setVisibility(View.VISIBLE);
                itemTitleTv.setTextColor(Color.parseColor("#324F85"));
            }
            else{
                // INVISIBLE rather than GONE keeps the mark's space, so titles stay aligned across
                // rows.
                itemMarkIv.setVisibility(View.INVISIBLE);
                itemTitleTv.setTextColor(Color.GRAY);
            }

        }
    }
}
