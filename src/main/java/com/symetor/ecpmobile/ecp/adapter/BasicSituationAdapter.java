/*
 * Fills a RecyclerView with three fixed cards that take nothing from a data list. Each card's
 * title and picture are chosen by its position. Tapping a card only shows a toast with its title
 * and position. The context given to the constructor is used to inflate rows, load drawables and
 * show toasts.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ynt.R;

import java.util.List;

public class BasicSituationAdapter extends RecyclerView.Adapter<BasicSituationAdapter.ViewHolder> {

    private Context mContext;
    private List<Object> data;

    public BasicSituationAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_basic_situation, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Positions 0, 1 and 2 map to the abnormal situation, visit record and medication reminder
        // cards. getItemCount returns 3, so no other position is ever bound.
        if (position == 0) {
            holder.mTitle.setText("异常情况");
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.exceptional_situation_pic));
            // A new listener is set on every bind, replacing the one left from the view's previous
            // position. The captured final position goes into the toast, so tapping the second
            // card shows its title followed by 1.
            holder.mRelBasicSituation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "异常情况" + position, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (position == 1) {
            holder.mTitle.setText("就诊记录");
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.medical_records_pic));
            holder.mRelBasicSituation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "就诊记录" + position, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (position == 2) {
            holder.mTitle.setText("用药提醒");
            holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.drug_reminding_pic));
            holder.mRelBasicSituation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "用药提醒" + position, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the branches in onBindViewHolder. A fourth row would match no
        // branch and keep whatever title, picture and listener its recycled view last had.
        return 3;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mRelBasicSituation;
        ImageView mPicture;
        TextView mTitle;
        /**
         * Time, number and other are looked up, but this adapter sets no text on them.
         */
        TextView mTime;
        TextView mNumber;
        TextView mOther;

        public ViewHolder(View itemView) {
            super(itemView);

            mRelBasicSituation = (RelativeLayout) itemView.findViewById(R.id.rel_basic_situation);
            mPicture = (ImageView) itemView.findViewById(R.id.basic_situation_pic);
            mTitle = (TextView) itemView.findViewById(R.id.basic_situation_title);
            mTime = (TextView) itemView.findViewById(R.id.basic_situation_daytime);
            mNumber = (TextView) itemView.findViewById(R.id.basic_situation_number);
            mOther = (TextView) itemView.findViewById(R.id.basic_situation_other);
        }
    }
}
