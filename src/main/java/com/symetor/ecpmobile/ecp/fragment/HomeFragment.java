package com.symetor.ecpmobile.ecp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseFragment;
import com.symetor.ecpmobilecore.annotation.HFLayout;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;

/**
 * Home tab. It shows the parent version (HomeParentFragment) when ChoiceVersionActivity stored
 * currentVersionType "0", otherwise the child version (HomeChildrenFragment), and hands
 * checkIn and initData to the one shown.
 */
@HFLayout(layout = R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

    private Fragment mShown;
    private boolean checkIn = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        mShown = fm.findFragmentById(R.id.home_container);
        if (mShown == null) {
            if ("0".equals(SharedPreferencesHelper.getInstance().getString("currentVersionType", "1"))) {
                HomeParentFragment parent = new HomeParentFragment();
                parent.checkIn(checkIn);
                mShown = parent;
            } else {
                mShown = new HomeChildrenFragment();
            }
            fm.beginTransaction().add(R.id.home_container, mShown).commit();
        }
    }

    public void checkIn(boolean checkIn) {
        this.checkIn = checkIn;
        if (mShown instanceof HomeParentFragment) {
            ((HomeParentFragment) mShown).checkIn(checkIn);
        }
    }

    public void initData() {
        // The child version's views exist only once its own view is created; before that its
        // onResume loads the data anyway.
        if (mShown instanceof HomeChildrenFragment && mShown.getView() != null) {
            ((HomeChildrenFragment) mShown).initData();
        }
    }
}
