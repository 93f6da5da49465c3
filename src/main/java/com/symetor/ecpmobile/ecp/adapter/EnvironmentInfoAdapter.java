/*
 * Shows environment readings, each as a name with a matching icon, a value joined to its unit, and
 * an indicator level. The adapter owns its list, which starts empty. Only refresh fills it,
 * replacing all items and redrawing every row.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.EnvironmentInfoBean;
import com.symetor.ecpmobile.ynt.R;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentInfoAdapter extends RecyclerView.Adapter<EnvironmentInfoAdapter.ViewHolder> {

    private Context context;
    private List<EnvironmentInfoBean> beans;

    public EnvironmentInfoAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_environment_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StringBuilder sb = new StringBuilder();
        // The name picks the icon. Temperature, PM2.5, humidity, carbon dioxide, formaldehyde and
        // air pressure map to icons 1 to 6. An empty or unknown name sets no icon, so a recycled
        // row keeps the icon of the item it showed before.
        if (!TextUtils.isEmpty(beans.get(position).getName())) {
            sb.append(beans.get(position).getName());
            switch (beans.get(position).getName()) {
                case "温度":
                    holder.icon.setBackground(context.getResources().getDrawable(R.drawable.environment_icon_1));
                    break;
                case "PM2.5":
                    holder.icon.setBackground(context.getResources().getDrawable(R.drawable.environment_icon_2));
                    break;
                case "湿度":
                    holder.icon.setBackground(context.getResources().getDrawable(R.drawable.environment_icon_3));
                    break;
                case "二氧化碳":
                    holder.icon.setBackground(context.getResources().getDrawable(R.drawable.environment_icon_4));
                    break;
                case "甲醛":
                    holder.icon.setBackground(context.getResources().getDrawable(R.drawable.environment_icon_5));
                    break;
                case "大气压强":
                    holder.icon.setBackground(context.getResources().getDrawable(R.drawable.environment_icon_6));
                    break;
                default:
                    break;
            }
        }
        holder.name.setText(sb.toString());

        // Value and unit are joined with no space, so "23" and "℃" give "23℃". A missing part is
        // left out, so an empty value with a unit shows the unit alone.
        StringBuilder sb1 = new StringBuilder();
        if (!TextUtils.isEmpty(beans.get(position).getValue()))
            sb1.append(beans.get(position).getValue());
        if (!TextUtils.isEmpty(beans.get(position).getUnit()))
            sb1.append(beans.get(position).getUnit());
        holder.value.setText(sb1.toString());

        StringBuilder sb2 = new StringBuilder();
        // An empty indicator yields empty text, which still overwrites the level left in a
        // recycled row.
        if (!TextUtils.isEmpty(beans.get(position).getIndicator()))
            sb2.append(beans.get(position).getIndicator());
        holder.level.setText(sb2.toString());
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * Copies the items into the adapter's own list, so the caller may change its list afterwards.
     * A null argument makes addAll throw NullPointerException after the old items are already
     * cleared.
     */
    public void refresh(List<EnvironmentInfoBean> beans) {
        this.beans.clear();
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView name;
        private TextView value;
        private TextView level;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.environment_info_name);
            value = (TextView) itemView.findViewById(R.id.environment_info_value);
            level = (TextView) itemView.findViewById(R.id.environment_info_level);
            icon = (ImageView) itemView.findViewById(R.id.environment_info_icon);
        }
    }
}
