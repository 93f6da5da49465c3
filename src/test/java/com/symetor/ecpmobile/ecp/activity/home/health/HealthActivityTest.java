package com.symetor.ecpmobile.ecp.activity.home.health;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.LoopbackServer;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class HealthActivityTest {

    private static final String ENV = "/home/api/envExamDate/queryNewDateByPkMember";
    private static final String FACE = "/home/api/complexiondata/queryComplexionDataByMember";
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer()
                .reply(ENV, "{\"Emirror\":[{\"name\":\"温度\",\"value\":\"26\",\"unit\":\"℃\",\"indicator\":\"正常\"},"
                        + "{\"name\":\"湿度\",\"value\":\"40\",\"unit\":\"%\",\"indicator\":\"正常\"}]}")
                .reply(FACE, "{\"Emirror\":[{\"analysisResult\":\"气色良好\",\"evaluationIndex\":\"85.5\",\"faceComplexion\":\"面色红润\\n唇色正常\"}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<HealthActivity> start() {
        Intent intent = new Intent().putExtra("data", "{\"pkMember\":\"7\",\"pkUser\":12}");
        return Robolectric.buildActivity(HealthActivity.class, intent).setup();
    }

    @Test
    public void showsThreeTabsWithEnvironmentAndComplexionOfTheMember() throws Exception {
        final HealthActivity activity = start().get();
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.health_tabs)).getChildCount());
        ViewPager pager = activity.findViewById(R.id.health_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        LoopbackServer.await(() -> recyclerCount(activity, R.id.environment_info_detail) == 2);
        assertEquals("7", server.last(ENV).params.get("pkMember"));

        ((LinearLayout) activity.findViewById(R.id.health_tabs)).getChildAt(2).performClick();
        LoopbackServer.await(() -> activity.findViewById(R.id.complexion_info_result) != null
                && ((TextView) activity.findViewById(R.id.complexion_info_result)).length() > 0);
        assertEquals("7", server.last(FACE).params.get("pkMember"));
        assertEquals("分析结果：气色良好", ((TextView) activity.findViewById(R.id.complexion_info_result)).getText().toString());
        assertEquals(2, recyclerCount(activity, R.id.complexion_info_detail));
        assertEquals(View.GONE, activity.findViewById(R.id.complexion_no_data).getVisibility());
    }

    @Test
    public void rebuiltFragmentsAskForTheSameMember() throws Exception {
        ActivityController<HealthActivity> controller = start();
        LoopbackServer.await(() -> server.count(ENV) == 1);
        controller.recreate();
        LoopbackServer.await(() -> server.count(ENV) == 2);
        assertEquals("7", server.last(ENV).params.get("pkMember"));
    }

    private static int recyclerCount(HealthActivity activity, int id) {
        RecyclerView recycler = activity.findViewById(id);
        return recycler == null || recycler.getAdapter() == null ? -1 : recycler.getAdapter().getItemCount();
    }
}
