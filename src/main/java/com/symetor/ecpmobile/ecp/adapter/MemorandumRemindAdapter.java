/*
 * Lists at most three reminders in a RecyclerView. Each row shows the title, the remind time
 * formatted with TimeHelper.m_Stamp8 from a millisecond timestamp, and an icon chosen by comparing
 * the title, not a style field, with the memo_remind_matter labels. The remind status value is
 * shown when one is present. Tapping a row opens the web activity through IntentHelper and passes
 * a JSON string built from the reminder's version and pkRemindSettings. refresh empties and
 * refills the same list object that the constructor stored, so the caller that supplied it sees
 * the change.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.RemindBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Title: MemorandumRemindAdapter
 * Description: 备忘录提醒 列表适配器
 */
public class MemorandumRemindAdapter extends RecyclerView.Adapter<MemorandumRemindAdapter.ViewHolder> {
    private List<RemindBean> reminds;
    private Context mContext;
    private CCBCallBack ccbCallBack;
    private String[] values;

    /**
     * 带参构造
     */
    public MemorandumRemindAdapter(Context context, List<RemindBean> reminds, CCBCallBack ccbCallBack) {
        mContext = context;
        // A null list is replaced by an empty one so that getItemCount and refresh always have a
        // list; a non-null list is held, not copied.
        if (reminds == null) {
            this.reminds = new ArrayList<>();
        } else {
            this.reminds = reminds;
        }

        this.ccbCallBack = ccbCallBack;

        values = mContext.getResources().getStringArray(R.array.memo_remind_matter);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_memorandum_remind, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // This adapter has no edit mode, so the status text is shown on every bind.
        holder.mOther.setVisibility(View.VISIBLE);
        holder.mTitle.setText(reminds.get(position).getTitle());
        // getRemindTime is taken as milliseconds since the epoch, the unit new Date expects.
        holder.mTime.setText(TimeHelper.m_Stamp8.format(new Date(reminds.get(position).getRemindTime())));
        /** 根据不同类型的提醒事项配置不同的背景图片 */
        if (TextUtils.equals(reminds.get(position).getTitle(), values[0])) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon1));
        } else if (TextUtils.equals(reminds.get(position).getTitle(), values[1])) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon2));
        } else if (TextUtils.equals(reminds.get(position).getTitle(), values[2])) {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon3));
        } else {
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.remind_icon4));
        }
        // The grey colour and status text are applied only when the status object exists and its
        // value is non-empty.
        if (reminds.get(position).getRemindStatus() != null && !TextUtils.isEmpty(reminds.get(position).getRemindStatus().getValue())) {
            holder.mOther.setTextColor(mContext.getResources().getColor(R.color.color_888888));
            holder.mOther.setText(reminds.get(position).getRemindStatus().getValue());
        }
        holder.mRelRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The JSON is built by concatenation; for example, version 2 and pkRemindSettings
                // abc give {"version":"2","pkRemindSettings":"abc"}.
                IntentHelper.startIntent2Activity(
                        mContext,
                        "appccbecpmobileocc_web",
                        CommUtil.getWebParams("addRemindMsg", "{\"version\":\"" + reminds.get(position).getVersion() + "\",\"pkRemindSettings\":\"" + reminds.get(position).getPkRemindSettings() + "\"}")
                );
            }
        });
    }

    /** 最多显示3条 */
    @Override
    public int getItemCount() {
        // For example, five reminders show three rows and two reminders show two.
        return reminds.size() <= 3 ? reminds.size() : 3;
    }

    public void refresh(List<RemindBean> new_reminds) {
        List list;
        if (new_reminds == null) {
            list = new ArrayList<RemindBean>();
        } else {
            list = new ArrayList<RemindBean>(new_reminds); // new_reminds may be the held list itself
        }
        // Clearing in place keeps the same list object, so the list passed to the constructor is
        // emptied and refilled too.
        reminds.clear();
        reminds.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mPicture;
        TextView mTitle;
        TextView mTime;
        TextView mOther;
        RelativeLayout mRelRemind;
        CheckBox mCheckView;

        public ViewHolder(View itemView) {
            super(itemView);
            mRelRemind = (RelativeLayout) itemView.findViewById(R.id.rel_remind);
            mCheckView = (CheckBox) itemView.findViewById(R.id.remind_checked_view);
            mPicture = (ImageView) itemView.findViewById(R.id.memo_remind_pic);
            mTitle = (TextView) itemView.findViewById(R.id.memo_remind_title);
            mTime = (TextView) itemView.findViewById(R.id.memo_remind_daytime);
            mOther = (TextView) itemView.findViewById(R.id.memo_remind_other);

            // The divider line is forced visible on every row, including the last.
            View itemLine = itemView.findViewById(R.id.memo_line);
            itemLine.setVisibility(View.VISIBLE);
        }
    }
}
