/*
 * Lists up to three selected institutions, each with a remotely loaded logo, a name and a street,
 * and opens an organization detail web page when a row is tapped. The adapter holds the caller's
 * list, or an empty one for null, and refresh rewrites that list in place before redrawing. Each
 * row's logo address and detail parameters are derived from the institution's organization key.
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

import com.symetor.ecpmobile.ecp.bean.InstitutionsBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.views.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class InstitutionsAdapter extends RecyclerView.Adapter<InstitutionsAdapter.ViewHolder> {

    private Context mContext;
    private List<InstitutionsBean> beans;

    public InstitutionsAdapter(Context mContext, List<InstitutionsBean> beans) {
        this.mContext = mContext;
        if (beans == null) {
            this.beans = new ArrayList<>();
        } else {
            this.beans = beans;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_selected_institutions, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The logo address is the organization key appended to a fixed path with a _logoPhoto
        // suffix; noimg2 is the fallback image.
        holder.mPicture.setImageUrl("https://images.example/home/api/attachment/agencyphoto/" + beans.get(position).getPkOrganization() + "_logoPhoto", R.drawable.noimg2);

        // Name and street are written only when non-empty; otherwise the row keeps its existing
        // text.
        if (!TextUtils.isEmpty(beans.get(position).getName())) {
            holder.mName.setText(beans.get(position).getName());
        }
        if (!TextUtils.isEmpty(beans.get(position).getStreet())) {
            holder.mAddress.setText(beans.get(position).getStreet());
        }

        holder.mRelInstitutions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is concatenated unquoted into the JSON, so it lands as a bare value; the
                // position is captured as final at bind.
                IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", CommUtil.getWebParams("orgDetail", "{\"pkOrganization\":" + beans.get(position).getPkOrganization() + "}"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // At most three rows: five institutions show positions 0 to 2, while two institutions show
        // both.
        return beans.size() <= 3 ? beans.size() : 3;
    }

    public void refresh(List<InstitutionsBean> beans) {
        // Copy first, since passing this.beans itself would otherwise have it emptied by clear()
        // before addAll runs.
        beans = new ArrayList<>(beans); // the argument may be the held list itself
        this.beans.clear();
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRelInstitutions;
        AsyncImageView mPicture;
        TextView mName;
        TextView mAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            mRelInstitutions = (RelativeLayout) itemView.findViewById(R.id.rel_selected_institutions);
            mPicture = (AsyncImageView) itemView.findViewById(R.id.institutions_pic);
            mName = (TextView) itemView.findViewById(R.id.institutions_name);
            mAddress = (TextView) itemView.findViewById(R.id.institutions_address);
        }
    }
}
