package com.symetor.ecpmobile.ecp.activity.home.remind;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class MemoRemindDetailActivityTest {

    @Test
    public void showsTheReminderOfItsExtra() {
        Intent intent = new Intent().putExtra("data",
                "{\"name\":\"吃药-降压药\",\"time\":\"2026-12-18 08:00\",\"repitition\":\"仅提醒一次\",\"other\":\"饭后\"}");
        MemoRemindDetailActivity activity = Robolectric.buildActivity(MemoRemindDetailActivity.class, intent).setup().get();
        assertEquals("吃药-降压药", text(activity, R.id.remind_detail_title));
        assertEquals("时间:2026-12-18 08:00", text(activity, R.id.remind_detail_time));
        assertEquals("重复:仅提醒一次", text(activity, R.id.remind_detail_repitition));
        assertEquals("备注:饭后", text(activity, R.id.remind_detail_remark));
        assertEquals("提醒详情", text(activity, R.id.view_title));
    }

    private static String text(MemoRemindDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
