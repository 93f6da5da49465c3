/*
 * Checks that GsonUtils.genObj returns null instead of throwing when it gets an HTML page,
 * truncated JSON, a null body, or an array where an object is wanted. A valid list must parse with
 * type coercion: a numeric timestamp becomes a long, the number 12 becomes the string "12", and a
 * nested key/value object is read.
 */
package com.symetor.ecpmobile.ecp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.symetor.ecpmobile.ecp.bean.AppUpdateBean;
import com.symetor.ecpmobile.ecp.bean.RemindBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilsTest {

    @Test
    public void badOrMissingBodyGivesNull() {
        TypeToken<List<RemindBean>> reminds = new TypeToken<List<RemindBean>>() {};
        assertNull(GsonUtils.genObj("<html><title>登录</title></html>", reminds));
        assertNull(GsonUtils.genObj("{\"remindTime\":", reminds));
        assertNull(GsonUtils.genObj((String) null, reminds));
        assertNull(GsonUtils.genObj("[1,2]", AppUpdateBean.class));

        // pkRemindSettings arrives as a JSON number but is read as a String, which Gson's string
        // adapter accepts.
        List<RemindBean> list = GsonUtils.genObj("[{\"title\":\"吃药\",\"remindTime\":1700000000000,"
                + "\"pkRemindSettings\":12,\"remindStatus\":{\"key\":\"Unremind\",\"value\":\"未提醒\"}}]", reminds);
        assertEquals(1700000000000L, list.get(0).getRemindTime());
        assertEquals("12", list.get(0).getPkRemindSettings());
        assertEquals("未提醒", list.get(0).getRemindStatus().getValue());
    }
}
