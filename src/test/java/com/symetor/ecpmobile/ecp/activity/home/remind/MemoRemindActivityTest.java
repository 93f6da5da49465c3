/*
 * Tests the memo reminder list end to end against a LoopbackServer. A JavaScript prompt sent to
 * WebActivity starts MemoRemindActivity with member "1". That activity queries the reminders,
 * binds two rows, and sends the second row's key to both the editor it starts and the delete
 * request. The server is created inside the test with its canned replies, and tearDown stops it.
 */
package com.symetor.ecpmobile.ecp.activity.home.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.LoopbackServer;
import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ynt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemoRemindActivityTest {

    /**
     * Both paths are scripted with replies, and the test reads back the last request each one
     * received.
     */
    private static final String QUERY = "/home/api/remindsettings/query";
    private static final String DELETE = "/home/api/remindsettings/delete";
    private LoopbackServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheMembersRemindsAndDeletesOne() throws Exception {
        // The second reminder has key 32 and version 0, which are the values the delete assertions
        // expect. DELETE answers success, so the activity queries again and shows its toast.
        server = new LoopbackServer()
                .reply(QUERY, "[{\"pkRemindSettings\":31,\"version\":2,\"title\":\"吃药-降压药\",\"remindTime\":1790000000000,\"remindStatus\":{\"key\":\"Wait\",\"value\":\"待提醒\"}},"
                        + "{\"pkRemindSettings\":32,\"version\":0,\"title\":\"复查-血常规\",\"remindTime\":1790000600000,\"remindStatus\":{\"key\":\"Wait\",\"value\":\"待提醒\"}}]")
                .reply(DELETE, "{\"success\":true}");
        // The page opens the list through ToNativeActivity with the member's number as its params.
        CommUtil.startHtmlDataView(RuntimeEnvironment.getApplication(), "<p>page</p>", "Title");
        // startHtmlDataView only records an intent on the shadow application. Replaying that
        // intent gives WebActivity the same extras, and setup() drives it through create, start
        // and resume.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        WebActivity page = controller.get();
        WebView web = page.findViewById(R.id.webview);
        // Calls the chrome client's prompt handler as page script would, with message
        // ToNativeActivity and a JSON value naming the target class and params "1". The
        // JsPromptResult callback ignores any answer.
        web.getWebChromeClient().onJsPrompt(web, "file:///page", "ToNativeActivity",
                "{\"class\":\"" + MemoRemindActivity.class.getName() + "\",\"params\":\"1\"}", new JsPromptResult(r -> { }));
        // Runs anything the prompt handler posted to the main looper, so the started intent exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        controller.pause().stop().destroy();
        final MemoRemindActivity activity = Robolectric.buildActivity(MemoRemindActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.list_memo_reminds);
        // The query completes asynchronously, and await polls until the adapter has been set from
        // the response.
        LoopbackServer.await(() -> list.getAdapter() != null);

        // The params "1" from the prompt reach the query as its target parameter.
        assertEquals("1", server.last(QUERY).params.get("target"));
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Inflates a fresh view for the second reminder rather than reading a row attached to the
        // list.
        View row = adapter.getView(1, null, list);
        assertEquals("复查-血常规", ((TextView) row.findViewById(R.id.memo_remind_title)).getText().toString());

        row.findViewById(R.id.memo_remind_edit).performClick();
        // Edit starts another activity, and its data extra quotes the key as the string "32" even
        // though the server sent the number 32.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("data").contains("\"pkRemindSettings\":\"32\""));
        row.findViewById(R.id.memo_remind_delete).performClick();
        // The activity queries again after a delete, so two queries (the first load plus the
        // refresh) show the delete round trip has finished.
        LoopbackServer.await(() -> server.count(QUERY) == 2);
        assertEquals("32", server.last(DELETE).params.get("pkRemindSettings"));
        // Version 0 belongs to the tapped row, not to the first row (version 2), so the request
        // carries the fields of the row that was clicked.
        assertEquals("0", server.last(DELETE).params.get("version"));
        assertEquals("删除数据成功", ShadowToast.getTextOfLatestToast());
    }
}
