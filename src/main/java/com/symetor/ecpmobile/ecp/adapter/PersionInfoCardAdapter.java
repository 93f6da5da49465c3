/*
 * Feeds a ViewPager with one card page per relative plus a trailing card that asks the user either
 * to log in or to add an elder. mViews holds one CardView slot per page, sized by the constructor
 * and by refresh. instantiateItem swaps each slot for the real card inside the inflated layout,
 * and destroyItem nulls it, so getCardViewAt only returns cards for pages that are currently
 * built. Page views removed by destroyItem go into a pool that instantiateItem reuses before
 * inflating, which is why every branch resets visibility and click listeners. The elevation read
 * from the first built card becomes the base for every card's maximum elevation.
 */
package com.symetor.ecpmobile.ecp.adapter;

import com.symetor.ecpmobile.ecp.app.ServerSetting;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.symetor.ecpmobile.ecp.activity.home.health.HealthActivity;
import com.symetor.ecpmobile.ecp.bean.RelativesMsgBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.viewpager.PersionCard;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class PersionInfoCardAdapter extends PagerAdapter implements PersionCard {

    private Context mContext ;
    /**
     * One slot per page; entries start as placeholder CardViews made here, are later replaced by
     * the card found in the page layout, and are set to null when the page is destroyed.
     */
    private List<CardView> mViews ;
    /**
     * Pool of detached page views left by destroyItem; refresh does not clear it, so views built
     * for an earlier list are reused.
     */
    private List<View> mViewList ;
    /**
     * Zero until the first page is built, then that page's card elevation, shared by all pages.
     */
    private float mBaseElevation ;
    private List<RelativesMsgBean> beans = new ArrayList<>();

    public PersionInfoCardAdapter(Context context, List<RelativesMsgBean> relativesMsgBeans) {
        mViews = new ArrayList<>() ;
        mViewList = new ArrayList<>() ;
        mContext = context ;
        beans.clear();
        mViews.clear();
        // With no relatives there is a single page at position 0, which equals beans.size() and so
        // becomes the add/login card.
        if (relativesMsgBeans == null || relativesMsgBeans.size() == 0){
            mViews.add(new CardView(context)) ;
        }else {
            // Example: 3 relatives give 4 slots, with positions 0 to 2 for relatives and 3 for the
            // extra card.
            beans.addAll(relativesMsgBeans);
            // one extra card at the end for the add/login entry
            for(int i = 0 ; i <= relativesMsgBeans.size() ; i++){
                mViews.add(new CardView(context)) ;
            }
        }


    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // Returns null for a page that destroyItem has removed and that has not yet been rebuilt.
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Every page is rebuilt after refresh, so no card shows a relative from the old list. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view ;
        // Takes the oldest pooled view when one exists; inflation happens only when the pool is
        // empty.
        if(mViewList.isEmpty()){
            view = LayoutInflater.from(mContext).inflate(R.layout.recycler_add_and_login_card_message, container, false);
        }else {
            view = mViewList.remove(0) ;
        }
        // This is the card after the last relative; with beans empty it is position 0.
        if (position == beans.size()){
            view.findViewById(R.id.rel_add_and_login).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frame_persion_info).setVisibility(View.GONE);
            // Clears any listener a pooled view kept from showing a relative, so a tap outside
            // this card's text opens nothing.
            view.setOnClickListener(null);
            // A single slot means there are no relatives; the login prompt shows only then and
            // only when the stored login status is not true, otherwise the add-elder prompt shows.
            if (mViews.size() == 1 && CommUtil.getStatus("loginStatus") != true){
                TextView title = (TextView) view.findViewById(R.id.add_elder_message);
                TextView des = (TextView) view.findViewById(R.id.elder_message_des);
                title.setText(mContext.getResources().getString(R.string.please_login));
                des.setText(mContext.getResources().getString(R.string.child_login_des));
                view.findViewById(R.id.add_elder_message).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the web login page with a first-login flag.
                        IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", CommUtil.getWebParams("transfer", false, "login", "{\"firstLoginFlag\":\"1\"}", 1));
                    }
                });
            }else {
                TextView title = (TextView) view.findViewById(R.id.add_elder_message);
                TextView des = (TextView) view.findViewById(R.id.elder_message_des);
                title.setText(mContext.getResources().getString(R.string.add_elder));
                des.setText(mContext.getResources().getString(R.string.add_elder_desc));
                view.findViewById(R.id.add_elder_message).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the web barcode page, from which an elder is added.
                        IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", CommUtil.getWebParams("barcode", ""));
                    }
                });
            }
        }else {
            view.findViewById(R.id.rel_add_and_login).setVisibility(View.GONE);
            view.findViewById(R.id.frame_persion_info).setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pkMember is sent as a string and pkUser as its number; HealthActivity
                    // receives both in the data extra as one JSON text.
                    Bundle bundle = new Bundle();
                    JSONObject obj = new JSONObject();
                    obj.put("pkMember", beans.get(position).getPkMember()+"");
                    obj.put("pkUser", beans.get(position).getPkUser());
                    bundle.putString("data", obj.toString());
                    IntentHelper.startIntent2Activity(mContext, HealthActivity.class, bundle);
                }
            });
            ImageView pic = (ImageView) view.findViewById(R.id.health_persion_pic);
            // The name comes first, then the nickname in brackets, so name A and nickname B give
            // A(B); either part is skipped when null.
            StringBuilder sb = new StringBuilder();
            if (beans.get(position).getName() != null ){
                sb.append( beans.get(position).getName());
            }
            if (beans.get(position).getNickName() != null){
                sb.append("(" + beans.get(position).getNickName() + ")");
            }
            ((TextView) view.findViewById(R.id.health_persion_name)).setText(sb.toString());
            // Each detail line keeps its label and shows a fallback text when the value is
            // missing.
            StringBuilder sb1 = new StringBuilder();
            if (beans.get(position).getSex() != null){
                sb1.append("性别:" + beans.get(position).getSex());
            }else {
                sb1.append("性别:暂未设置");
            }
            int pkUser = beans.get(position).getPkUser();
            // The photo path ends with the relative's pkUser and goes through ServerSetting.url
            // before loading; the default avatar shows while loading and on error.
            String photoUrl = "https://health-app.example/home/api/attachment/userphoto/" + pkUser;
            Glide.with(mContext)
                    .load(ServerSetting.url(photoUrl))
                    .placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default)
                    .into(pic);
            ((TextView) view.findViewById(R.id.health_persion_sex)).setText(sb1.toString());
            sb1 = new StringBuilder();
            // An age of 0 counts as not set.
            if (beans.get(position).getAge() == 0){
                sb1.append("年龄:暂未设置");
            }else {
                sb1.append("年龄:" + beans.get(position).getAge());
            }
            ((TextView) view.findViewById(R.id.health_persion_age)).setText(sb1.toString());
            sb1 = new StringBuilder();
            if (beans.get(position).getSignUpOrgName() != null){
                sb1.append("入住机构:" + beans.get(position).getSignUpOrgName());
            }else {
                sb1.append("入住机构:暂未入住");
            }
            ((TextView) view.findViewById(R.id.health_persion_address)).setText(sb1.toString());
        }
        container.addView(view) ;
        // The card is looked up inside the page layout, so that layout must contain R.id.cardView.
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // Read only from the first card built; later cards reuse the same base.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // The maximum is the shared base times MAX_ELEVATION_FACTOR from PersionCard.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Records the real card for getCardViewAt; position stays below mViews.size() because the
        // pager count comes from that list.
        mViews.set(position, cardView) ;
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // The view is pooled for the next instantiateItem and its slot is nulled; any
            // exception here is ignored.
            container.removeView((View) object);
            mViewList.add((View) object);
            mViews.set(position, null) ;
        }catch (Exception e){
        }
    }

    public void refresh(List<RelativesMsgBean> relativesMsgBeans){
        beans.clear();
        // The list is resized before notifyDataSetChanged so that rebuilt pages index slots within
        // the new size.
        mViews.clear();
        if (relativesMsgBeans == null || relativesMsgBeans.size() == 0){
            mViews.add(new CardView(mContext)) ;
        }else {
            beans.addAll(relativesMsgBeans);
            for(int i = 0 ; i <= relativesMsgBeans.size() ; i++){
                mViews.add(new CardView(mContext)) ;
            }
        }
        notifyDataSetChanged();
    }

}
