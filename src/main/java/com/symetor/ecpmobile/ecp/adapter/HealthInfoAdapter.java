/*
 * Binds a list of simple health readings to RecyclerView rows. Each row shows an icon chosen by
 * the reading's numeric type, a title, an optional unit and a value. The adapter holds the
 * caller's list, or a new empty one for null, and refresh rewrites that list in place and then
 * redraws. Each text field is written only when the bean supplies a non-empty value, and the icon
 * only for a type inside the array's range.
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

import com.symetor.ecpmobile.ecp.bean.SimpleHealthMsgBean;
import com.symetor.ecpmobile.ynt.R;

import java.util.ArrayList;
import java.util.List;

public class HealthInfoAdapter extends RecyclerView.Adapter<HealthInfoAdapter.ViewHolder> {
    private Context mContext;
    private List<SimpleHealthMsgBean> beans;

    /**
     * Drawable per reading type, indexed directly by getType(); the 21 entries cover types 0 to
     * 20.
     */
    private final int[] icons = {R.drawable.health_msg_icon_0, R.drawable.health_msg_icon_1, R.drawable.health_msg_icon_2, R.drawable.health_msg_icon_3,
            R.drawable.health_msg_icon_4, R.drawable.health_msg_icon_5, R.drawable.health_msg_icon_6, R.drawable.health_msg_icon_7, R.drawable.health_msg_icon_8,
            R.drawable.health_msg_icon_9, R.drawable.health_msg_icon_10, R.drawable.health_msg_icon_10, R.drawable.health_msg_icon_12, R.drawable.health_msg_icon_13,
            R.drawable.health_msg_icon_14, R.drawable.health_msg_icon_14, R.drawable.health_msg_icon_16, R.drawable.health_msg_icon_17, R.drawable.health_msg_icon_18,
            R.drawable.health_msg_icon_19, R.drawable.health_msg_icon_20};

    public HealthInfoAdapter(Context mContext, List<SimpleHealthMsgBean> beans) {
        this.mContext = mContext;
        if (beans == null){
            this.beans = new ArrayList<>();
        }else {
            this.beans = beans;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_health_info_view,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Types outside 0 to 20, such as -1 or 21, skip the icon and leave whatever background the
        // view already had.
        if (beans.get(position).getType() >= 0 && beans.get(position).getType() < icons.length) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(icons[beans.get(position).getType()]));
        }

        // The title and value are written only when non-empty; with an empty string the view keeps
        // its previous text.
        if (!TextUtils.isEmpty(beans.get(position).getTypeName())) {
            holder.mTitle.setText(beans.get(position).getTypeName());
        }

        // The item name is shown as the unit only when both names are present and the type name
        // does not already contain it. For a type name "Heart rate", the item "rate" is skipped
        // while "bpm" is shown.
        if (!TextUtils.isEmpty(beans.get(position).getTypeName()) && !TextUtils.isEmpty(beans.get(position).getItemName()) && !beans.get(position).getTypeName().contains(beans.get(position).getItemName())) {
            holder.mUnit.setText(beans.get(position).getItemName());
        }
        if (!TextUtils.isEmpty(beans.get(position).getValue())) {
            holder.mValue.setText(beans.get(position).getValue());
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void refresh(List<SimpleHealthMsgBean> beans){
        // Copy before clearing, because the argument may be this.beans itself and clear() would
        // otherwise wipe the source of addAll.
        beans = new ArrayList<>(beans); // the argument may be the held list itself
        this.beans.clear();
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView mPicture;
        TextView mTitle;
        TextView mUnit;
        TextView mValue;
        public ViewHolder(View itemView) {
            super(itemView);
            mPicture = (ImageView) itemView.findViewById(R.id.health_info_pic);
            mTitle = (TextView) itemView.findViewById(R.id.health_info_title);
            mUnit = (TextView) itemView.findViewById(R.id.health_info_unit);
            mValue = (TextView) itemView.findViewById(R.id.health_info_value);
        }
    }
}
