/*
 * Keeps reminders in two places: a local SQLite table sys_remind_msg reached through DBHelper, and
 * the system calendar reached through the CalendarContract content provider. Each table method
 * opens the database, runs one statement or a loop of them, and closes it again. All of them
 * except initDB create the DBHelper instance with name "ecp" and version 1 when none exists.
 * initDB must have created the table before the others run. The calendar side adds an event to the
 * first calendar the provider lists, creating a local calendar account first when none exists,
 * then attaches an alert reminder to that event.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.symetor.ecpmobile.ecp.bean.MemoRemindBean;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 日历提醒
 */

public class EventReminderUtils {
    /**
     * Eagerly created singleton with no instance state; the calendar methods are static and need
     * no instance.
     */
    private static EventReminderUtils instance = new EventReminderUtils();
    /**
     * Name, account and display values for the local calendar account created by
     * addCalendarAccount. The account name also serves as the owner account.
     */
    private static String CALENDARS_NAME = "table";
    private static String CALENDARS_ACCOUNT_NAME = "table@table.com";
    private static String CALENDARS_ACCOUNT_TYPE = "com.android.table";
    private static String CALENDARS_DISPLAY_NAME = "table.display";
    private static String CALANDER_URL = "content://com.android.calendar/calendars";
    private static String CALANDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALANDER_REMIDER_URL = "content://com.android.calendar/reminders";
    /**
     * Pattern used by getDateLong. addCalendarEvent appends a time to its date argument, so that
     * argument must be in yyyy-MM-dd form.
     */
    public static String DATETIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm";

    private EventReminderUtils() {
    }

    public static EventReminderUtils getInstance() {
        return instance;
    }

    public void initDB() {
        // Column names and their order match insertEvent and queryEvents. id is the primary key,
        // so SQLite rejects a second row with the same event id.
        final String querySql = "create table if not exists sys_remind_msg(id varchar(128) primary key,style text,title text,desc text,time text,repitition text)";
        // Unlike the other table methods, this one assumes DBHelper already has an instance.
        DBHelper.getInstance().openDB();
        DBHelper.getInstance().execSql(querySql, new String[]{});
        DBHelper.getInstance().closeDB();
    }

    public void insertEvent(Context mContext, MemoRemindBean bean) {
        DBHelper helper = DBHelper.getInstance();
        if (helper == null) {
            DBHelper.createInstance(mContext, "ecp", 1);
            helper = DBHelper.getInstance();
        }
        helper.openDB();
        String querySql = "insert into sys_remind_msg(id,style,title,desc,time,repitition) values (?,?,?,?,?,?) ";
        // All six values are bound as strings, with the long event id converted to text.
        helper.execQuerySQL(querySql, new String[]{bean.getEventId() + "", bean.getRemindStyle(), bean.getRemindName(), bean.getRemindOther(), bean.getRemindTime(), bean.getRemindRepitition()});
        helper.closeDB();
    }

    public void deleteEvents(Context mContext, List<Long> ids) {
        DBHelper helper = DBHelper.getInstance();
        if (helper == null) {
            DBHelper.createInstance(mContext, "ecp", 1);
            helper = DBHelper.getInstance();
        }
        helper.openDB();
        String querySql2 = "delete from sys_remind_msg where id = ? ";
        for (int i = 0; i < ids.size(); i++) {
            // Deletes one row per id with a separate statement, all inside the single open/close
            // pair. An id that is not present matches no rows.
            DBHelper.getInstance().execQuerySQL(querySql2, new String[]{ids.get(i) + ""});
        }
        helper.closeDB();
    }

    public ArrayList<MemoRemindBean> queryEvents(Context mContext) {
        DBHelper helper = DBHelper.getInstance();
        if (helper == null) {
            DBHelper.createInstance(mContext, "ecp", 1);
            helper = DBHelper.getInstance();
        }
        helper.openDB();
        String querySql = "select * from sys_remind_msg";
        ArrayList<MemoRemindBean> data = new ArrayList<>();
        // Each row comes back as a JSON object keyed by column name. id is parsed back to a long,
        // so a non-numeric id throws NumberFormatException before closeDB runs.
        JSONArray jsonArray = DBHelper.getInstance().execQuerySQL(querySql, new String[]{});
        for (int j = 0; j < jsonArray.length(); j++) {
            MemoRemindBean bean = new MemoRemindBean();
            JSONObject jsonObject = jsonArray.getJSONObject(j);
            bean.setEventId(Long.parseLong(jsonObject.getString("id")));
            bean.setRemindStyle(jsonObject.getString("style"));
            bean.setRemindName(jsonObject.getString("title"));
            bean.setRemindTime(jsonObject.getString("time"));
            bean.setRemindOther(jsonObject.getString("desc"));
            bean.setRemindRepitition(jsonObject.getString("repitition"));
            data.add(bean);
        }
        helper.closeDB();
        return data;
    }

    /**
     * Deletes the event with the given id from the calendar provider. The unfiltered event query
     * only checks that at least one event exists before deleting. The method returns true on every
     * path, including a null cursor, a delete result of -1 and a thrown exception.
     */
    public static boolean deleteCalendarEvent(Context context, int id) {
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALANDER_EVENT_URL), null, null, null, null);
        try {
            if (eventCursor == null)//查询返回空值
                return true;
            if (eventCursor.getCount() > 0) {
                Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALANDER_EVENT_URL), id);
                int rows = context.getContentResolver().delete(deleteUri, null, null);
                if (rows == -1) {
                    //事件删除失败
                    return true;
                }
            }
        } catch (Throwable e) {
            return true;
        } finally {
            // The cursor is closed in finally, including after the early returns above.
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return true;
    }

    /**
     * Scans every event for a title equal to the fixed prefix "标题提醒" plus the given title,
     * returning true at the first match. Gives false for a null cursor or when nothing matches,
     * and closes the cursor in finally on every exit.
     */
    public static boolean selectCalendarEvent(Context context, String title) {
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALANDER_EVENT_URL), null, null, null, null);
        try {
            if (eventCursor == null)//查询返回空值
                return false;
            if (eventCursor.getCount() > 0) {
                //遍历所有事件，找到title为"标题提醒"加需要查询的title的项
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    if (TextUtils.equals(eventTitle, "标题提醒" + title)) {
                        return true;
                    }
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return false;
    }


    /**
     * Creates a calendar event and its reminder, then returns the new event id. Returns -1 when no
     * calendar can be found or created, or when either insert returns null. The event title is
     * title and remark joined by "--".
     */
    public static long addCalendarEvent(Context context, String title, String rule, String remark, String time) {
        int calId = checkAndAddCalendarAccount(context);
        if (calId < 0) {
            return -1;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title + "--" + remark);
        event.put(CalendarContract.Events.DESCRIPTION, remark);
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        // The date gets " 9:00" appended and is parsed in the device's default time zone. Start
        // and end are both set to that instant, and a parse failure gives 0.
        long start = getDateLong(time + " " + "9:00");
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, start);
        event.put(CalendarContract.Events.HAS_ALARM, 1);

        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

        // rule is compared with the memo_remind_repitition resource array. A match on entry 0 adds
        // no recurrence, and entries 1 to 4 select the fixed rules below. The array needs at least
        // five entries unless rule matches an earlier one.
        String[] value = context.getResources().getStringArray(R.array.memo_remind_repitition);
        if (!TextUtils.equals(value[0], rule)) {
            if (TextUtils.equals(value[1], rule)) {
                // run every day, never stop
                event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
            } else if (TextUtils.equals(value[2], rule)) {
                // run every week and never stop
                event.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
            } else if (TextUtils.equals(value[3], rule)) {
                //run every week exclude sat and sun and never stop
                event.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR");
            } else if (TextUtils.equals(value[4], rule)) {
                //run every week only sat and sun and never stop
                event.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=SU,SA");
            } else {
                // Any other rule is treated as a BYDAY list, e.g. "MO,WE" becomes
                // FREQ=WEEKLY;BYDAY=MO,WE.
                event.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=" + rule);
            }
        }

        Uri newEvent = context.getContentResolver().insert(Uri.parse(CALANDER_EVENT_URL), event);
        if (newEvent == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        // The new event id is the last path segment of the returned URI, and it links the reminder
        // row to the event.
        long id = ContentUris.parseId(newEvent);
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        // Reminder minutes count before the event start, so the alert fires one minute early.
        values.put(CalendarContract.Reminders.MINUTES, 1);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri uri = context.getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL), values);
        if (uri == null) {
            return -1;
        }
        return id;
    }


    /**
     * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
     *
     * @return 获取日历账户的id
     */
    private static int checkAndAddCalendarAccount(Context context) {
        // Returns the id of the first calendar the provider lists, which may belong to any
        // account. Only when none exists is the local account added and the query repeated.
        // Returns -1 if the insert or the repeated query fails.
        int oldId = checkCalendarAccount(context); // 获取日历账户的id
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context); //添加日历账户，账户id=addId
            if (addId >= 0) {
                return checkCalendarAccount(context); //添加账户后再次查询账户id
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在日历账户
     *
     * @param context
     * @return
     */
    private static int checkCalendarAccount(Context context) {
        // Queries all calendars with no filter. A null cursor and an empty result both give -1,
        // and the cursor is closed in finally.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALANDER_URL), null,
                null, null, null);
        try {
            if (cursor == null) { //查询返回空值
                return -1;
            }
            int count = cursor.getCount();
            if (count > 0) {
                //存在现有账户，取第一个账户的id返回
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 添加日历账户，因为违反规则无法直接添加账户，所以通过构建URI方法添加账户
     *
     * @param context
     * @return
     */
    private static long addCalendarAccount(Context context) {
        // The new calendar uses the device's default time zone, owner-level access and sync
        // enabled, with organizer responses turned off.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALANDER_URL);
        // The calendar provider accepts inserts into the calendars table only from a sync adapter.
        // The URI therefore carries CALLER_IS_SYNCADAPTER together with the matching account name
        // and type.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Gives the new calendar's row id, or -1 when the insert returns null.
        return result == null ? -1 : ContentUris.parseId(result);

    }

    /**
     * Builds a new SimpleDateFormat on each call and parses in the device's default time zone. Any
     * parse error is printed and 0 is returned instead of throwing.
     */
    public static long getDateLong(String date_str) {
        long calldate = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT_PATTERN);
            Date d = sdf.parse(date_str);
            calldate = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calldate;
    }

}
