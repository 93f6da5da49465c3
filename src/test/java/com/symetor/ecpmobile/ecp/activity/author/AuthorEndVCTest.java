package com.symetor.ecpmobile.ecp.activity.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class AuthorEndVCTest {

    @Test
    public void okLogsOut() {
        ((ECPMobileYNTAPP) RuntimeEnvironment.getApplication()).init();
        SharedPreferencesHelper.getInstance().put("loginStatus", "{\"_sys_sto_key_\":true}");
        SharedPreferencesHelper.getInstance().put("pkMember", "{\"_sys_sto_key_\":\"7\"}");
        Activity activity = Robolectric.buildActivity(AuthorEndVC.class, new Intent("appccbecpmobileocc_authorResult")).setup().get();
        activity.findViewById(R.id.ok).performClick();

        assertEquals("", CommUtil.getString("pkMember"));
        assertEquals("appccbecpmobileocc_web", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
