/*
 * Shows a history timeline with one row per HistoryItem. Each row holds the item's timestamp, an
 * operation label and icon, and a detail line listing the names of the contacts in the item's
 * extras. bindItem uses the op code to pick the label and icon, and calls prettyFormat to build
 * the detail text. Tapping a row opens a confirmation dialog from DialogUtils that asks whether to
 * return to that row's timestamp.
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
import com.valmevex.myapi.model.contact.model.Contact;
import com.valmevex.syncmanager.model.HistoryItem;
import com.valmevex.syncmanager.util.DialogUtils;

import java.util.List;
import java.util.Map;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.MyViewHolder>{
    private Context context;
    private View itemView;
    /**
     * Held by reference and never replaced after construction, so getItemCount follows whatever
     * this list holds.
     */
    private List<HistoryItem> timeLineItems;

    public TimeLineAdapter(Context context, List<HistoryItem> list){
        this.context = context;
        this.timeLineItems = list;
    }

    @Override
    public TimeLineAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.time_line_item,parent,false);
        return new TimeLineAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimeLineAdapter.MyViewHolder holder, int position) {
        HistoryItem it = timeLineItems.get(position);
        holder.bindItem(it);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is built from the tapped item's timestamp, and a new dialog is
                // created and shown on each click.
                DialogUtils.buildDialog(context, DialogUtils.REQUEST, "是否回到" + it.timestamp + "时间节点？", new DialogUtils.DialogEvent() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeLineItems.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView timeLineTimeTv, timeLineOpTv,timeLineDetail;
        ImageView timeLineIconIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            timeLineTimeTv = itemView.findViewById(R.id.time_line_time);
            timeLineOpTv = itemView.findViewById(R.id.time_line_op);
            timeLineDetail = itemView.findViewById(R.id.time_line_detail);
            timeLineIconIv = itemView.findViewById(R.id.time_line_icon);
        }

        public void bindItem(HistoryItem item){
            timeLineTimeTv.setText(item.timestamp);
            // op: 0 = delete, 1 = update, 2 = insert
            switch (item.op){
                case 0:{
                    timeLineOpTv.setText("删除");
                    timeLineIconIv.setImageResource(R.drawable.delete);
                    timeLineDetail.setText(prettyFormat(item.extras));
                    break;
                }
                case 1:{
                    timeLineOpTv.setText("修改");
                    timeLineIconIv.setImageResource(R.drawable.update);
                    timeLineDetail.setText(prettyFormat(item.extras));
                    break;
                }
                case 2:{
                    timeLineOpTv.setText("增加");
                    timeLineIconIv.setImageResource(R.drawable.insert);
                    timeLineDetail.setText(prettyFormat(item.extras));
                    break;
                }
            }
        }

        /**
         * Reads the list stored under the key "contact" in extras with an unchecked cast. It
         * appends each name followed by the separator "、", then drops the trailing separator. For
         * names "A" and "B" the loop gives "A、B、" and the result is "A、B". An empty list returns
         * "" early, because substring(0, -1) would throw.
         */
        String prettyFormat(Map<String, Object> map){
            String res = "";
            List<Contact> contacts = (List<Contact>) map.get("contact");
            for(Contact contact: contacts){
                res += contact.name;
                res += "、";
            }

            if (res.isEmpty()) {
                return res;
            }
            return res.substring(0,res.length()-1);
        }
    }
}
