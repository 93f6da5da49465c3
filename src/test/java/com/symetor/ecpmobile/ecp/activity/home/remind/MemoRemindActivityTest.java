package com.symetor.ecpmobile.ecp.activity.home.remind;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.LoopbackServer;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class MemoRemindActivityTest {

    private static final String QUERY = "/home/api/remindsettings/query";
    private static final String DELETE = "/home/api/remindsettings/delete";
    private LoopbackServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheMembersRemindsAndDeletesOne() throws Exception {
        server = new LoopbackServer()
                .reply(QUERY, "[{\"pkRemindSettings\":31,\"version\":2,\"title\":\"吃药-降压药\",\"remindTime\":1790000000000,\"remindStatus\":{\"key\":\"Wait\",\"value\":\"待提醒\"}},"
                        + "{\"pkRemindSettings\":32,\"version\":0,\"title\":\"复查-血常规\",\"remindTime\":1790000600000,\"remindStatus\":{\"key\":\"Wait\",\"value\":\"待提醒\"}}]")
                .reply(DELETE, "{\"success\":true}");
        Intent intent = new Intent().putExtra("data", 5);
        final MemoRemindActivity activity = Robolectric.buildActivity(MemoRemindActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.list_memo_reminds);
        LoopbackServer.await(() -> list.getAdapter() != null);

        assertEquals("5", server.last(QUERY).params.get("target"));
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("复查-血常规", ((TextView) row.findViewById(R.id.memo_remind_title)).getText().toString());

        row.findViewById(R.id.memo_remind_delete).performClick();
        LoopbackServer.await(() -> server.count(QUERY) == 2);
        assertEquals("32", server.last(DELETE).params.get("pkRemindSettings"));
        assertEquals("0", server.last(DELETE).params.get("version"));
        assertEquals("删除数据成功", ShadowToast.getTextOfLatestToast());
    }
}
