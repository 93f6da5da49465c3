/*
 * Sets up the two annotated RecyclerViews in init, after super.init, using mActivity as the
 * context for both layout managers and both adapters.
 */
package com.symetor.ecpmobile.ecp.activity.home.health;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.symetor.ecpmobile.ecp.adapter.BasicSituationAdapter;
import com.symetor.ecpmobile.ecp.adapter.HealthInfoAdapter;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFFindView;
import com.symetor.ecpmobilecore.annotation.HFLayout;

/**
 * 健康数据：基本情况三项和健康指标列表（没有数据来源，列表为空）。
 */
@HFLayout(layout = R.layout.fragment_health_data)
public class HealthDataFragment extends BaseFragment {

    @HFFindView(Id = R.id.basic_situation_recycler)
    RecyclerView mBasicRecycler;
    @HFFindView(Id = R.id.health_info_recycler)
    RecyclerView mHealthInfoRecycler;

    @Override
    public void init() {
        super.init();
        // Three columns for the basic-situation items.
        mBasicRecycler.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mBasicRecycler.setAdapter(new BasicSituationAdapter(mActivity));
        mHealthInfoRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        // Given null data; the adapter decides what an empty list looks like.
        mHealthInfoRecycler.setAdapter(new HealthInfoAdapter(mActivity, null));
    }
}
