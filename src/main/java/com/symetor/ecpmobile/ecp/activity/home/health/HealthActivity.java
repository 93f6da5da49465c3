/*
 * Shows three pages in a ViewPager and builds one tab view per page; the tabs share the tab row
 * evenly, and tapping a tab switches to its page. The pkMember from the data bundle goes to the
 * environment and complexion pages, while the health data page gets no argument. The body reads
 * the annotated fields only after super.onCreate.
 */
package com.symetor.ecpmobile.ecp.activity.home.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.adapter.HealthPagerAdapter;
import com.symetor.ecpmobile.ecp.fragment.ComplexionInfoFragment;
import com.symetor.ecpmobile.ecp.fragment.EnvironmentInfoFragment;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragmentActivity;
import com.symetor.ecpmobilecore.annotation.BundleType;
import com.symetor.ecpmobilecore.annotation.HABundle;
import com.symetor.ecpmobilecore.annotation.HAFindView;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.annotation.HASetListener;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康：健康数据、环境检测、气色检测三个页签。"data" 为 {pkMember, pkUser}。
 */
@HALayout(layout = R.layout.activity_health)
public class HealthActivity extends BaseFragmentActivity implements View.OnClickListener {

    @HABundle(name = "data", type = BundleType.JSONOBJECT)
    private JSONObject data = new JSONObject();
    @HASetListener(Id = R.id.view_back)
    TextView mViewBack;
    @HAFindView(Id = R.id.health_tabs)
    LinearLayout mTabs;
    @HAFindView(Id = R.id.health_viewpager)
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkMember = data.optString("pkMember");

        List<Fragment> fragments = new ArrayList<>();
        // This order fixes the tab positions: 0 is health data, 1 is environment, 2 is complexion.
        fragments.add(new HealthDataFragment());
        fragments.add(new EnvironmentInfoFragment(pkMember));
        fragments.add(new ComplexionInfoFragment(pkMember));
        HealthPagerAdapter adapter = new HealthPagerAdapter(getSupportFragmentManager(), this, fragments);
        mViewPager.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied per loop pass so that each listener switches to its own page rather than to
            // the last one.
            final int position = i;
            View tab = adapter.getCustomView(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the row equally; with three tabs, each takes one
            // third.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view reports here, because the tabs have their own listeners.
        if (v.getId() == R.id.view_back) {
            finish();
        }
    }
}
