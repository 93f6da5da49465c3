/*
 * Shows a fixed grid of two extra-service cells, each with an icon, title and short description
 * taken from parallel arrays built in the constructor. Tapping position 0 opens the web activity
 * with the customerWorth route, and every other position opens corpPensionList; both pass empty
 * parameters.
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

import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;

public class OtherServiceAdapter extends RecyclerView.Adapter<OtherServiceAdapter.ViewHolder> {
    private Context context;
    /**
     * title, value and icon are parallel by index: getItemCount uses title's length and
     * onBindViewHolder indexes all three, so all three arrays must have the same length.
     */
    private String title[];
    private String value[];
    private int icon[];

    public OtherServiceAdapter(Context context) {
        this.context = context;
        // Two entries give two cells; a new service needs an entry in all three arrays.
        title = new String[]{"建行资产分布", "企业年金查询"};
        value = new String[]{"资产分布早知道", "便捷查询"};
        icon = new int[]{R.drawable.finance_other_example_pic1, R.drawable.finance_other_example_pic2};
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.finance_other_service_grid_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.icon.setBackground(context.getResources().getDrawable(icon[position]));
        holder.title.setText(title[position]);
        holder.content.setText(value[position]);
        holder.otherFinanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only position 0 is tested; any other position, including a new third entry,
                // opens corpPensionList.
                if (position == 0) {
                    IntentHelper.startIntent2Activity(
                            context,
                            "appccbecpmobileocc_web",
                            CommUtil.getWebParams("customerWorth", "")
                    );
                } else {
                    IntentHelper.startIntent2Activity(
                            context,
                            "appccbecpmobileocc_web",
                            CommUtil.getWebParams("corpPensionList", "")
                    );
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return title.length;
    }

    /**
     * Looks up the cell's views once, using ids from finance_other_service_grid_view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        RelativeLayout otherFinanceView;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.other_finance_pic);
            title = (TextView) itemView.findViewById(R.id.other_finance_title);
            content = (TextView) itemView.findViewById(R.id.other_finance_value);
            otherFinanceView = (RelativeLayout) itemView.findViewById(R.id.rel_other_finance);
        }
    }
}
