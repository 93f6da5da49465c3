/*
 * Shows health promotion articles from a JSON array in a RecyclerView; each row shows a picture, a
 * title, matched content and an update time, and opens the article's detail web page on tap. The
 * array is held by reference and replaced wholesale by updateData, which then asks the list to
 * redraw.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.views.AsyncImageView;

/**
 * 健康宣传
 */

public class PromotionInformationAdapter extends RecyclerView.Adapter<PromotionInformationAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts with the constructor's array, or empty when that is null, until updateData supplies
     * another.
     */
    private JSONArray data = new JSONArray();

    public PromotionInformationAdapter(Context context, JSONArray data) {
        mContext = context;
        if (data != null) {
            this.data = data;
        }
    }

    public void updateData(JSONArray array) {
        // Takes the array as given; getItemCount reads its length from then on.
        data = array;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_promotion_information, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row reads the object at its position from the current array, and the click listener
        // keeps that same object.
        final JSONObject item = data.optJSONObject(position);
        holder.mTitle.setText(item.optString("knwldgTitle"));
        holder.mFrom.setText(item.optString("matchContent"));
        String time = item.optString("knwldgUpdateTm");
        // Longer times keep only their first 10 characters, so a 19-character timestamp shows as
        // its first 10; shorter or empty values are shown as they are.
        if (!TextUtils.isEmpty(time) && time.length() > 10) {
            holder.mTime.setText(time.substring(0, 10));
        } else {
            holder.mTime.setText(item.optString("knwldgUpdateTm"));
        }
        // The picture path is appended to a fixed base address, with noimg2 as the fallback image.
        holder.mPicture.setImageUrl("https://health-app.example/home/" + item.optString("knwldgTitlePic"), R.drawable.noimg2);
        holder.mRelPromotionInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the detail parameters by string concatenation from the item's knwldgId
                // and a source page of homePage.
                IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", CommUtil.getWebParams("knwldgDetail", "{\"knwldgId\":\"" + item.optString("knwldgId") + "\",\"detailSourcePage\":\"homePage\"}"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mRelPromotionInformation;

        AsyncImageView mPicture;

        TextView mTitle;

        TextView mFrom;

        TextView mTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mRelPromotionInformation = itemView.findViewById(R.id.rel_promotion_information);
            mPicture = itemView.findViewById(R.id.promotion_information_pic);
            mTitle = itemView.findViewById(R.id.promotion_information_title);
            mFrom = itemView.findViewById(R.id.promotion_information_from);
            mTime = itemView.findViewById(R.id.promotion_information_time);
        }
    }
}
