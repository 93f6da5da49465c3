/*
 * Shows each string of an array as a title and a content, split at a colon. refresh swaps in a new
 * array only when it has at least one entry.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

public class ComplexionInfoAdapter extends RecyclerView.Adapter<ComplexionInfoAdapter.ViewHolder> {

    private String[] datas;
    private Context context;

    public ComplexionInfoAdapter(Context context, String[] datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_complexion_info,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Only an entry with exactly one colon and text after it fills the row, so "Heart rate:72"
        // gives title "Heart rate" and content "72". "a:b:c" and text with no colon clear both
        // views. split drops trailing empty parts, so "Name:" gives one part and is cleared too,
        // which also wipes a recycled row.
        String[] data = datas[position].split(":");
        if (data != null && data.length == 2){
            viewHolder.title.setText(data[0]);
            viewHolder.content.setText(data[1]);
        } else {
            viewHolder.title.setText("");
            viewHolder.content.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The constructor's array must be non-null, because its length is read here.
        return datas.length;
    }

    /**
     * A null or empty array is ignored, so refresh cannot empty the list. A non-empty array is
     * held by reference and then every row is redrawn.
     */
    public void refresh(String[] datas){
        if (datas == null || datas.length == 0){
            return;
        }
        this.datas = datas;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.complexion_info_title);
            content = (TextView) itemView.findViewById(R.id.complexion_info_content);
        }
    }
}
