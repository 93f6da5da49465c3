/*
 * Supplies the health screen's fragment pages from a fixed list and builds the custom tab views
 * that show an icon per page. A null fragment list leaves the empty default list in place, so the
 * pager then has no pages.
 */
package com.symetor.ecpmobile.ecp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.symetor.ecpmobile.ynt.R;

import java.util.ArrayList;
import java.util.List;

public class HealthPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments = new ArrayList<>();
    private Context context;

    public HealthPagerAdapter(FragmentManager fm, Context context, List<Fragment> mFragments) {
        super(fm);
        this.context = context;
        if (mFragments != null) {
            this.mFragments = mFragments;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public View getCustomView(int position){
        // With a null root, the layout's own root layout parameters are not applied to the
        // returned view.
        View v = LayoutInflater.from(context).inflate(R.layout.view_health_tablayout, null);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        // Position 0 starts with the selected icon and positions 1 and 2 with unselected ones; any
        // other position gets no icon.
        if (position == 0 ){
            img.setBackground(context.getResources().getDrawable(R.drawable.health_data_selected));
        }else if (position == 1) {
            img.setBackground(context.getResources().getDrawable(R.drawable.environment_info_unselected));
        }else if (position == 2){
            img.setBackground(context.getResources().getDrawable(R.drawable.complexion_info_unselected));
        }
        return v;
    }
}
