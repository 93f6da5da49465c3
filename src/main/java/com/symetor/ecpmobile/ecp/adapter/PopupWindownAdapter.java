/*
 * Binds a list of BasicBean rows, each with an optional icon and a title, for a popup's
 * RecyclerView, and reports which row was tapped through the given callback.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.bean.BasicBean;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ynt.R;

import java.util.List;

public class PopupWindownAdapter extends RecyclerView.Adapter<PopupWindownAdapter.ViewHolder> {
    private Context mContext ;
    /**
     * The caller's list, kept as given; its size sets the row count.
     */
    private List<BasicBean> datas ;
    private CCBCallBack ccbCallBack ;


    public PopupWindownAdapter(Context context, List<BasicBean> datas, CCBCallBack callBack) {
        mContext = context;
        this.datas = datas ;
        ccbCallBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_popup_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A picture value of 0 means no icon; any other value is used as a drawable resource id
        // for the icon's background.
        if (datas.get(position).getPicture() == 0){
            holder.mPicture.setVisibility(View.GONE);
        }else {
            holder.mPicture.setVisibility(View.VISIBLE);
            holder.mPicture.setBackground(mContext.getResources().getDrawable(datas.get(position).getPicture()));
        }
        holder.mValue.setText(datas.get(position).getTitle());
        holder.mLinRecycler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, so the callback receives the index
                // the row had when it was last bound.
                ccbCallBack.callback(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mPicture ;

        TextView mValue ;

        LinearLayout mLinRecycler ;

        public ViewHolder(View itemView) {
            super(itemView);
            mLinRecycler = itemView.findViewById(R.id.lin_recycler_popup) ;
            mPicture = itemView.findViewById(R.id.recycler_pop_pic) ;
            mValue = itemView.findViewById(R.id.recycler_pop_value) ;
        }
    }
}
