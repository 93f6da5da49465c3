/*
 * Shows at most three preorder service records in a RecyclerView, one row per PreorderBean.
 * Binding fills the title and summary from the bean's service type and the order status value,
 * each only when present. The date is formatted from the start timestamp with
 * TimeHelper.getStamp(8, ...). refresh copies the incoming list and then refills the held list in
 * place before redrawing.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.PreorderBean;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Title: NursingRecordAdapter
 * Description: 预定服务 列表适配器
 */
public class NursingRecordAdapter extends RecyclerView.Adapter<NursingRecordAdapter.ViewHolder> {
    private List<PreorderBean> beans;
    private Context mContext;

    /**
     * 带参构造
     */
    public NursingRecordAdapter(Context context, List<PreorderBean> beans) {
        mContext = context;
        // A null list becomes an empty one; a non-null list is held, not copied, so refresh also
        // changes the caller's list.
        if (beans == null) {
            this.beans = new ArrayList<>();
        } else {
            this.beans = beans;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_nursing_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null bean leaves the row's views exactly as they were.
        if (beans.get(position) != null) {
            // Title and summary are each skipped when the service type is null or the text is
            // empty, leaving the view's current text in place.
            if (beans.get(position).getServiceType() != null && !TextUtils.isEmpty(beans.get(position).getServiceType().getName())) {
                holder.mTitle.setText(beans.get(position).getServiceType().getName());
            }
            if (beans.get(position).getServiceType() != null && !TextUtils.isEmpty(beans.get(position).getServiceType().getSummary())) {
                holder.mDescribe.setText(beans.get(position).getServiceType().getSummary());
            }
            // getStartDate is taken as epoch milliseconds and formatted with pattern index 8 of
            // TimeHelper.getStamp.
            holder.mDayTime.setText(TimeHelper.getStamp(8, new Date(beans.get(position).getStartDate())));
            if (beans.get(position).getOrderStatus() != null && !TextUtils.isEmpty(beans.get(position).getOrderStatus().getValue())) {
                holder.mDistanceDay.setText(beans.get(position).getOrderStatus().getValue());
            }

            holder.mRelNursingRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }

            });
        }
    }

    /** 最多显示3条 */
    @Override
    public int getItemCount() {
        // For example, ten records show three rows and one record shows one.
        return beans.size() > 3 ? 3 : beans.size();
    }

    public void refresh(List<PreorderBean> rs) {
        List list;
        if (rs == null) {
            list = new ArrayList<PreorderBean>();
        } else {
            list = new ArrayList<PreorderBean>(rs); // rs may be the held list itself
        }
        // Clearing in place keeps the same list object, which is why the argument is copied first.
        beans.clear();
        beans.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mPicture;
        TextView mTitle;
        TextView mDescribe;
        TextView mDayTime;
        TextView mDistanceDay;
        LinearLayout mRelNursingRecord;

        public ViewHolder(View itemView) {
            super(itemView);
            mRelNursingRecord = (LinearLayout) itemView.findViewById(R.id.rel_nursing_record);
            mPicture = (ImageView) itemView.findViewById(R.id.nursing_record_pic);
            mTitle = (TextView) itemView.findViewById(R.id.nursing_record_title);
            mDescribe = (TextView) itemView.findViewById(R.id.nursing_record_describe);
            mDayTime = (TextView) itemView.findViewById(R.id.nursing_record_daytime);
            mDistanceDay = (TextView) itemView.findViewById(R.id.nursing_record_distance_day);
        }
    }
}
