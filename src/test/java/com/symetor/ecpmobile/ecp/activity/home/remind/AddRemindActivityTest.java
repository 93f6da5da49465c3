package com.symetor.ecpmobile.ecp.activity.home.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.symetor.ecpmobile.ecp.LoopbackServer;
import com.symetor.ecpmobile.ecp.bean.MemoRemindBean;
import com.symetor.ecpmobile.ecp.utils.EventReminderUtils;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class AddRemindActivityTest {

    private static final String SAVE = "/home/api/remindsettings/save";
    private LoopbackServer server;
    private CalendarProvider calendar;
    private AddRemindActivity activity;

    /** The device calendar: rows kept per table (calendars, events, reminders). */
    public static class CalendarProvider extends ContentProvider {
        final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<ContentValues> table(Uri uri) {
            return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
            List<ContentValues> rows = table(uri);
            for (int i = 0; i < rows.size(); i++) {
                cursor.addRow(new Object[]{i + 1, rows.get(i).getAsString("title")});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            table(uri).add(values);
            return ContentUris.withAppendedId(uri, table(uri).size());
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        ((ECPMobileYNTAPP) RuntimeEnvironment.getApplication()).init();
        server = new LoopbackServer().reply(SAVE, "{\"pkRemindSettings\":41}");
        calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        activity = Robolectric.buildActivity(AddRemindActivity.class, new Intent().putExtra("pkMember", 5)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the popup behind a row and taps its entry at index. */
    private void pick(int rowId, int index) {
        activity.findViewById(rowId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.popup_recycler);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(index));
        list.getAdapter().bindViewHolder(holder, index);
        holder.itemView.findViewById(R.id.lin_recycler_popup).performClick();
    }

    private void pickTime() {
        activity.findViewById(R.id.to_memo_remind_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    private void save() {
        activity.findViewById(R.id.view_right_txt).performClick();
    }

    private void fillAndSave() {
        pick(R.id.to_memo_remind_matter, 0);
        ((EditText) activity.findViewById(R.id.memo_remind_name)).setText(" 降压药 ");
        pick(R.id.to_memo_remind_repitition, 0);
        pickTime();
        ((EditText) activity.findViewById(R.id.memo_remind_remark)).setText("饭后");
        save();
    }

    @Test
    public void savesOnTheServerInTheCalendarAndLocally() throws Exception {
        fillAndSave();

        LoopbackServer.await(() -> server.count(SAVE) == 1 && activity.isFinishing());
        LoopbackServer.Request request = server.last(SAVE);
        assertEquals("POST", request.method);
        assertEquals("5", request.params.get("target"));
        assertEquals("吃药-降压药", request.params.get("title"));
        assertEquals("NoRepeat", request.params.get("repeatInterval"));
        assertTrue(Long.parseLong(request.params.get("remindTime")) > 0);

        List<ContentValues> events = calendar.tables.get("events");
        assertEquals(1, events.size());
        assertEquals("吃药--饭后", events.get(0).getAsString("title"));
        assertNull(events.get(0).getAsString("rrule"));
        assertEquals(1, calendar.tables.get("reminders").size());

        List<MemoRemindBean> rows = EventReminderUtils.getInstance().queryEvents(activity);
        assertEquals(1, rows.size());
        assertEquals("降压药", rows.get(0).getRemindName());
        assertEquals("吃药", rows.get(0).getRemindStyle());
    }

    @Test
    public void aSaveTheServerNeverGetsIsReportedAsFailed() throws Exception {
        server.stop();
        fillAndSave();
        LoopbackServer.await(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusesEachEmptyFieldWithItsToast() {
        save();
        assertEquals("请选择提醒事项", ShadowToast.getTextOfLatestToast());
        pick(R.id.to_memo_remind_matter, 1);
        save();
        assertEquals("请输入提醒名称", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.memo_remind_name)).setText("血常规");
        save();
        assertEquals("请选择重复频率", ShadowToast.getTextOfLatestToast());
        pick(R.id.to_memo_remind_repitition, 0);
        save();
        assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count(SAVE));
        assertNull(calendar.tables.get("events"));
    }
}
