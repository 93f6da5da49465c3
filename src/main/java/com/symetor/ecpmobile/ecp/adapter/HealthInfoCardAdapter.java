/*
 * Pages a single health profile card for one member, built from the first entry of the bean list,
 * and lets the device buttons open web pages only for the logged-in member. mViews is the shared
 * state. It starts with one placeholder CardView so getCount reports one page; instantiateItem
 * replaces that slot with the inflated card; destroyItem sets it to null; and getCardViewAt hands
 * out these slots through PersionCard. refresh swaps the data and resets mViews to one
 * placeholder, and the adapter acts as its own click listener for both buttons.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.ecpmobile.ecp.bean.InstatusMessageBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.viewpager.PersionCard;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthInfoCardAdapter extends PagerAdapter implements PersionCard, View.OnClickListener{

    /**
     * One slot per page: the slot holds the live CardView while the page exists and null after
     * destroyItem, so getCardViewAt can return null.
     */
    private List<CardView> mViews;
    private List<InstatusMessageBean> bean;
    /**
     * Taken from the first inflated card's elevation and reused as the base for every later card.
     */
    private float mBaseElevation;
    private Context mContext;
    /**
     * Member key of the profile being viewed, compared with the logged-in member in onClick.
     */
    private String pkMember;

    public HealthInfoCardAdapter(Context mContext, List<InstatusMessageBean> bean, String pkMember) {
        mViews = new ArrayList<>();
        this.mContext = mContext;
        this.bean = bean;
        this.pkMember = pkMember;
        // Placeholder so getCount is 1 before any page is built; instantiateItem overwrites this
        // entry by position.
        mViews.add(new CardView(mContext));
    }


    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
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

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Only bean.get(0) is read below, whatever the position, so the list must hold at least
        // one entry; the position only selects the mViews slot.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.recycler_health_info_card, container, false);

        StringBuilder stringBuilder = new StringBuilder();

        /**
         * bean.get(0).getMember().getPersonalInfo().getName() 个人信息的名字
         */
        if (bean.get(0).getMember() != null && bean.get(0).getMember().getPersonalInfo() != null && !TextUtils.isEmpty(bean.get(0).getMember().getPersonalInfo().getName())) {
            stringBuilder.append(bean.get(0).getMember().getPersonalInfo().getName());
        }

        /**
         * bean.get(0).getMmberContacts().getNickName() 用户的昵称
         */
        if (bean.get(0).getMmberContacts() != null && !TextUtils.isEmpty(bean.get(0).getMmberContacts().getNickName())){
            stringBuilder.append("(" + bean.get(0).getMmberContacts().getNickName() + ")");
        }

        ((TextView) view.findViewById(R.id.health_persion_name)).setText(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        // Sex text is built only when every link down to the sex value is non-null. The value also
        // picks the portrait, and any value other than the two checked keeps the layout's default
        // picture.
        if (bean.get(0).getMember() != null && bean.get(0).getMember().getPersonalInfo() != null && bean.get(0).getMember().getPersonalInfo().getSex() !=null && !TextUtils.isEmpty(bean.get(0).getMember().getPersonalInfo().getSex().getValue())){
            stringBuilder.append("性别:" + bean.get(0).getMember().getPersonalInfo().getSex().getValue());
            if (TextUtils.equals(bean.get(0).getMember().getPersonalInfo().getSex().getValue(), "男")) {
                view.findViewById(R.id.health_persion_pic).setBackground(mContext.getResources().getDrawable(R.drawable.father_pic));
            } else if (TextUtils.equals(bean.get(0).getMember().getPersonalInfo().getSex().getValue(), "女")) {
                view.findViewById(R.id.health_persion_pic).setBackground(mContext.getResources().getDrawable(R.drawable.mather_pic));
            }
        }

        // With no sex text, the row is hidden entirely rather than shown blank.
        if (TextUtils.isEmpty(stringBuilder.toString())){
            view.findViewById(R.id.health_persion_sex).setVisibility(View.GONE);
        }else {
            ((TextView) view.findViewById(R.id.health_persion_sex)).setText(stringBuilder.toString());
        }

        stringBuilder = new StringBuilder();
        if (bean.get(0).getMember() != null && bean.get(0).getMember().getPersonalInfo() != null) {
            try {
                // Age is the difference of two numeric date strings divided by 10000 with integer
                // truncation. For eight-digit year-month-day numbers 20240315 and 19600420, the
                // difference 639895 yields 63, since that birthday has not yet come in the year.
                // Any exception while converting or parsing is swallowed, and the age text stays
                // empty.
                int year = (int) ((Long.parseLong(TimeHelper.getCurrentDate(4)) - Long.parseLong(TimeHelper.getDate(4, new Date(bean.get(0).getMember().getPersonalInfo().getBirthday())))) / 10000);
                stringBuilder.append("年龄:" + year);
            } catch (Exception e) {

            }
        }
        ((TextView) view.findViewById(R.id.health_persion_age)).setText(stringBuilder.toString());

        stringBuilder = new StringBuilder();
        // The service organization name is shown only when the whole chain is present; otherwise
        // the address row is hidden.
        if (bean.get(0).getSignUp() != null && bean.get(0).getSignUp().getServicePoint() != null && bean.get(0).getSignUp().getServicePoint().getOrganization() != null && !TextUtils.isEmpty(bean.get(0).getSignUp().getServicePoint().getOrganization().getName())) {
            stringBuilder.append(bean.get(0).getSignUp().getServicePoint().getOrganization().getName());
            ((TextView) view.findViewById(R.id.health_persion_address)).setText(stringBuilder.toString());
        }else {
            view.findViewById(R.id.health_persion_address).setVisibility(View.GONE);
        }

        view.findViewById(R.id.health_person_equipment).setOnClickListener(this);
        view.findViewById(R.id.add_person_equipment).setOnClickListener(this);

        // The page view is attached to the container here, and the same view object is returned so
        // that isViewFromObject matches it.
        container.addView(view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // Zero means not yet captured, so the first card's elevation is recorded once.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // Uses the shared base elevation, so every card gets the same maximum even if its own
        // elevation differs.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Replaces the placeholder or null slot so getCardViewAt returns the live card for this
        // page.
        mViews.set(position, cardView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Nulls the slot instead of removing it, so indexes stay aligned with page positions and
        // getCount is unchanged.
        mViews.set(position, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.health_person_equipment:
                // Opens the equipment page only when the viewed member key equals the stored
                // pkMember value; any other pair shows a refusal toast.
                if (TextUtils.equals(pkMember, CommUtil.getString("pkMember"))){    //登录的账号和查看人的账号相同才可以
                    IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", CommUtil.getWebParams("equipment", ""));
                }else {
                    Toast.makeText(mContext, "不能查看亲友的个人设备", Toast.LENGTH_SHORT).show();
                }
                break;
            // Same member check as above, opening the add-device page instead.
            case R.id.add_person_equipment:
                if (TextUtils.equals(pkMember, CommUtil.getString("pkMember"))){    //登录的账号和查看人的账号相同才可以
                    IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", CommUtil.getWebParams("addEquipment", ""));
                }else {
                    Toast.makeText(mContext, "不能替亲友添加设备", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void refresh(List<InstatusMessageBean> bean){
        // The new list is stored as given, not copied, and mViews returns to a single placeholder
        // slot.
        this.bean = bean;
        mViews.clear();
        mViews.add(new CardView(mContext));
    }
}
