/*
 * Checks that selectCalendarEvent finds a calendar event by part of its title, even when an event
 * with no title is stored before it. The fake calendar provider from AddRemindActivityTest is
 * registered under the com.android.calendar authority, so the events URI resolves to it.
 */
package com.symetor.ecpmobile.ecp.utils;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.symetor.ecpmobile.ecp.activity.home.remind.AddRemindActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReminderUtilsTest {

    @Test
    public void findsAnEventPastOneWithoutTitle() {
        Robolectric.setupContentProvider(AddRemindActivityTest.CalendarProvider.class, "com.android.calendar");
        Context context = RuntimeEnvironment.getApplication();
        Uri events = Uri.parse("content://com.android.calendar/events");
        // An empty row goes in first, so the search must step past a missing title instead of
        // stopping or failing there.
        context.getContentResolver().insert(events, new ContentValues());
        ContentValues titled = new ContentValues();
        titled.put("title", "标题提醒复查");
        context.getContentResolver().insert(events, titled);
        // The search text is only a substring of the stored title.
        assertTrue(EventReminderUtils.selectCalendarEvent(context, "复查"));
    }
}
