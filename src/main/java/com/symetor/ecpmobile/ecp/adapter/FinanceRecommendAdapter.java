/*
 * Shows at most three recommended finance products in a RecyclerView list and opens a product
 * detail web page when a row is tapped. The constructor keeps the caller's list, or an empty one
 * for null. refresh rewrites that same list in place before notifying the view, so the caller's
 * list changes too. Each bind fills one row's rate, name, minimum amount and equity marker from
 * the product bean at that position.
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

import com.symetor.ecpmobile.ecp.bean.FinanceProductBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class FinanceRecommendAdapter extends RecyclerView.Adapter<FinanceRecommendAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Never null after construction; refresh clears and refills this same instance rather than
     * replacing it.
     */
    private List<FinanceProductBean.MsgEntityBean.LIST1Bean> beans;

    public FinanceRecommendAdapter(Context mContext, List<FinanceProductBean.MsgEntityBean.LIST1Bean> beans) {
        this.mContext = mContext;
        if (beans == null){
            this.beans = new ArrayList<>();
        }else {
            this.beans = beans;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_finance_recommend,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Picks the rate to show. The benchmark rate wins when it is non-empty and not exactly
        // "0"; otherwise the seven-day annualized rate is used under the same test; otherwise a
        // fixed zero. For example, a benchmark of "0" with a seven-day value of "2.5" falls to the
        // second branch, which formats the value through CommUtil.decimalPoint2, adds a percent
        // sign and shows the seven-day label.
        if (!TextUtils.isEmpty(beans.get(position).getEpcPt_Rate()) && !TextUtils.equals(beans.get(position).getEpcPt_Rate(), "0")) {    //业绩基准
            holder.mSevenDayRate.setText(CommUtil.decimalPoint2(beans.get(position).getEpcPt_Rate()) + "%");
            holder.mSevenDayRateDes.setText("业绩比较基准");
        } else if (!TextUtils.isEmpty(beans.get(position).getCrFd_7_Day_AnulRtRet()) && !TextUtils.equals(beans.get(position).getCrFd_7_Day_AnulRtRet(), "0")){       //七日年化
            holder.mSevenDayRate.setText(CommUtil.decimalPoint2(beans.get(position).getCrFd_7_Day_AnulRtRet()) + "%");
            holder.mSevenDayRateDes.setText("七日年化");
        } else {
            // Neither rate is usable, so a zero rate is shown under the benchmark label.
            holder.mSevenDayRate.setText("0.00%");
            holder.mSevenDayRateDes.setText("业绩比较基准");
        }

        // An empty name is written as an explicit empty string so a recycled row does not keep the
        // previous product's name.
        if (TextUtils.isEmpty(beans.get(position).getFnd_Nm())) {
            holder.mProductName.setText("");
        } else {
            holder.mProductName.setText(beans.get(position).getFnd_Nm());
        }

        // A null minimum amount is shown as 0; otherwise the value is concatenated as it is before
        // the purchase suffix.
        if (beans.get(position).getFTm_Ivs_Lwst_Amt() == null) {
            holder.mInvestmentAmount.setText("0元起购");
        } else {
            holder.mInvestmentAmount.setText(beans.get(position).getFTm_Ivs_Lwst_Amt() + "元起购");
        }

        // The equity marker shows only for a flag of exactly "1"; INVISIBLE rather than GONE keeps
        // its layout space.
        if (TextUtils.equals(beans.get(position).getRght_Ntc_Sgnt_Ind(), "1")) {
            holder.mEquity.setVisibility(View.VISIBLE);
        } else {
            holder.mEquity.setVisibility(View.INVISIBLE);
        }

        /**
         * 理财推荐点击事件跳转
         */
        holder.mRelRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole bean is serialized to JSON at click time and embedded unquoted as the
                // fundInfo object, with prePage fixed to transfer, in the parameters for the
                // fundDetail web page.
                String info = GsonUtils.toJson(beans.get(position), FinanceProductBean.MsgEntityBean.LIST1Bean.class);
                IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", CommUtil.getWebParams("fundDetail", "{\"fundInfo\":" + info + ",\"prePage\":\"transfer\"}"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at three: a list of five binds only positions 0 to 2, and an empty
        // list shows nothing.
        return beans.size() <= 3 ? beans.size() : 3;
    }

    public void refresh(List<FinanceProductBean.MsgEntityBean.LIST1Bean> beans){
        // Copying first matters. If the caller passes the held list, clear() would empty it before
        // addAll, and the adapter would end up with no items.
        beans = new ArrayList<>(beans); // the argument may be the held list itself
        this.beans.clear();
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout mRelRecommend;
        TextView mSevenDayRate;
        TextView mSevenDayRateDes;
        TextView mProductName;
        TextView mInvestmentAmount;
        TextView mEquity;
        public ViewHolder(View itemView) {
            super(itemView);
            mRelRecommend = (RelativeLayout) itemView.findViewById(R.id.rel_finance_recommend);
            mSevenDayRate = (TextView) itemView.findViewById(R.id.finance_recommend_value1);
            mSevenDayRateDes = (TextView) itemView.findViewById(R.id.finance_recommend_value2);
            mProductName = (TextView) itemView.findViewById(R.id.finance_recommend_value4);
            mInvestmentAmount = (TextView) itemView.findViewById(R.id.finance_recommend_value5);
            mEquity = (TextView) itemView.findViewById(R.id.finance_recommend_value6);
        }
    }
}
