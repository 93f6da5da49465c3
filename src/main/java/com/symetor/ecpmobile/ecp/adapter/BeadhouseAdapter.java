/*
 * Shows at most the first three institutions of a list as cards with a logo, name and street.
 * Tapping a card builds a JSON string with the organization key and up to five photo names. It
 * wraps that string with CommUtil.getWebParams under the page name orgDetail and starts it through
 * IntentHelper with the target appccbecpmobileocc_web. The list given to the constructor, or that
 * refresh refills, is the only data the rows read.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class BeadhouseAdapter extends RecyclerView.Adapter<BeadhouseAdapter.ViewHolder> {

    private List<InstitutionsBean> beans;
    private Context mContext;

    /**
     * A null list becomes a new empty one. A non-null list is held by reference, so the caller's
     * later changes show through, and refresh clears and refills that same caller's list.
     */
    public BeadhouseAdapter(Context mContext,List<InstitutionsBean> beans) {
        this.mContext = mContext;
        if (beans == null){
            this.beans = new ArrayList<>();
        }else {
            this.beans = beans;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_selected_institutions, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The logo URL is the organization key followed by _logoPhoto, so key 12 requests
        // .../agencyphoto/12_logoPhoto.
        holder.mPicture.setImageUrl("https://app.example/home/api/attachment/agencyphoto/" + beans.get(position).getPkOrganization() + "_logoPhoto",R.drawable.noimg2);
        holder.mName.setText(beans.get(position).getName());
        holder.mAddress.setText(beans.get(position).getStreet());
        holder.mRelInstitutions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null photo becomes an empty string. For example, key 7 with only photo1
                // "a.jpg" gives
                // {"pkOrganization":"7","img1":"a.jpg","img2":"","img3":"","img4":"","img5":""}.
                // The position captured at bind time picks the institution.
                IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web",
                        CommUtil.getWebParams("orgDetail","{\"pkOrganization\":\""
                        +beans.get(position).getPkOrganization()
                        + "\",\"img1\":\""+(beans.get(position).getOrgPhoto1() == null?"":beans.get(position).getOrgPhoto1())+"\",\"img2\":\""
                                        +(beans.get(position).getOrgPhoto2() == null?"":beans.get(position).getOrgPhoto2())+"\",\"img3\":\""
                                        +(beans.get(position).getOrgPhoto3() == null?"":beans.get(position).getOrgPhoto3())+"\",\"img4\":\""
                                        +(beans.get(position).getOrgPhoto4() == null?"":beans.get(position).getOrgPhoto4())+"\",\"img5\":\""
                                        +(beans.get(position).getOrgPhoto5() == null?"":beans.get(position).getOrgPhoto5())+"\"}"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the row count at three: five institutions show three rows, two show two, and an
        // empty list shows none.
        return beans.size()<=3?beans.size():3;
    }

    /**
     * A null argument throws. The argument is copied before the held list is cleared, so passing
     * the very list this adapter holds keeps its items.
     */
    public void refresh(List<InstitutionsBean> beans) {
        beans = new ArrayList<>(beans);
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
