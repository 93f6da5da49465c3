/*
 * Shows memo reminders in a RecyclerView, and each row shows either a selection checkbox in edit
 * mode or a status text otherwise. A row's icon depends on which of the first four
 * memo_remind_matter labels the reminder style equals, and its status text comes from
 * TimeHelper.str2ExpiringDate applied to the remind time. Checking a box writes the flag into the
 * bean at that position, and tapping a row passes the position to the CCBCallBack. refresh swaps
 * in a copy of the new list and the edit flag together, then redraws all rows.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.MemoRemindBean;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: MemoRemindAdapter
 * Description: 备忘录提醒 列表适配器
 */
public class MemoRemindAdapter extends RecyclerView.Adapter<MemoRemindAdapter.ViewHolder> {
    /**
     * Holds the caller's list until the first refresh and the adapter's own copy after it; checked
     * flags from the checkboxes are written into the beans of whichever list is held.
     */
    private List<MemoRemindBean> reminds;
    private Context mContext;
    private CCBCallBack ccbCallBack;
    /**
     * Labels compared with each reminder's style; binding reads indexes 0 to 3, so the array needs
     * at least four entries.
     */
    private String[] values;
    /**
     * 是否是可编辑
     */
    private boolean isEdit = false;

    /**
     * 带参构造
     */
    public MemoRemindAdapter(Context context, List<MemoRemindBean> reminds, CCBCallBack ccbCallBack) {
        mContext = context;
        this.reminds = reminds;
        this.ccbCallBack = ccbCallBack;

        values = mContext.getResources().getStringArray(R.array.memo_remind_matter);
    }

    /**
     * 刷新数据
     */
    public void refresh(List<MemoRemindBean> reminds, boolean isEdit) {
        // The new list is copied, so later changes to the caller's list reach the adapter only
        // through another refresh, although the bean objects are shared. A null list makes addAll
        // throw NullPointerException.
        this.isEdit = isEdit;
        this.reminds = new ArrayList<>();
        this.reminds.addAll(reminds);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_memorandum_remind, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The flag applies to every row at once; for example, refresh(list, true) shows checkboxes
        // on all rows and hides every status text.
        if (isEdit) {
            holder.mCheckView.setVisibility(View.VISIBLE);
            holder.mOther.setVisibility(View.GONE);
        } else {
            holder.mCheckView.setVisibility(View.GONE);
            holder.mOther.setVisibility(View.VISIBLE);
        }
        // Every bind shows the box unchecked. The bean's own checked flag is not read here. The
        // previous binding's listener is dropped first, so unchecking does not reach its bean.
        holder.mCheckView.setOnCheckedChangeListener(null);
        holder.mCheckView.setChecked(false);
        holder.mTitle.setText(reminds.get(position).getRemindName());
        holder.mTime.setText(reminds.get(position).getRemindTime());
        /** 根据不同类型的提醒事项配置不同的背景图片 */
        if (TextUtils.equals(reminds.get(position).getRemindStyle(), values[0])) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon1));
        } else if (TextUtils.equals(reminds.get(position).getRemindStyle(), values[1])) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon2));
        } else if (TextUtils.equals(reminds.get(position).getRemindStyle(), values[2])) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon3));
        } else if (TextUtils.equals(reminds.get(position).getRemindStyle(), values[3])) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon4));
        }
        // Attached after setChecked(false), so that reset does not fire it; the position captured
        // is the one being bound now.
        holder.mCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reminds.get(position).setChecked(isChecked);
            }
        });
        // An empty result from str2ExpiringDate means the reminder is shown as already reminded;
        // otherwise the returned text is shown in the highlight colour.
        if (TextUtils.isEmpty(TimeHelper.str2ExpiringDate(reminds.get(position).getRemindTime()))) {
            holder.mOther.setText("已提醒");
        } else {
            holder.mOther.setTextColor(mContext.getResources().getColor(R.color.color_FCA609));
            holder.mOther.setText(TimeHelper.str2ExpiringDate(reminds.get(position).getRemindTime()));
        }
        holder.mRelRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ccbCallBack is used without a null check, so a null callback given to the
                // constructor throws when a row is tapped.
                ccbCallBack.callback(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the other reminder list, this count has no upper limit.
        return reminds.size();
    }

    /**
     * Looks up the row's views once when the holder is created; the ids come from
     * recycler_memorandum_remind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mPicture;
        TextView mTitle;
        TextView mTime;
        TextView mOther;
        RelativeLayout mRelRemind;
        CheckBox mCheckView;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckView = (CheckBox) itemView.findViewById(R.id.remind_checked_view);
            mPicture = (ImageView) itemView.findViewById(R.id.memo_remind_pic);
            mTitle = (TextView) itemView.findViewById(R.id.memo_remind_title);
            mTime = (TextView) itemView.findViewById(R.id.memo_remind_daytime);
            mOther = (TextView) itemView.findViewById(R.id.memo_remind_other);
            mRelRemind = (RelativeLayout) itemView.findViewById(R.id.rel_remind);
        }
    }
}
