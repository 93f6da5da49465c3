package com.symetor.ecpmobilecore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symetor.ecpmobilebase.bean.JsLogInfo;
import com.symetor.ecpmobilecore.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static final String INSERT_LOG =
            "insert into b(level,type,logStr,addtion,createTime) values (?,?,?,?,?)";

    private DBHelper db;

    @Before
    public void setUp() {
        DBHelper.createInstance(RuntimeEnvironment.getApplication(), "ecp", 1);
        db = DBHelper.getInstance();
        db.addEntityClass(JsLogInfo.class);
        db.openDB();
    }

    @After
    public void tearDown() throws Exception {
        db.closeDB();
        // the singleton would otherwise outlive this test's application
        Field f = DBHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    // JsLogInfo job: rows read back as entities (CMDjsLogRead, CMDuploadLogFile), deleted by id (CMDjsLogDel)
    @Test
    public void storesQueriesPagesAndDeletesJsLogInfo() {
        assertTrue(db.execSql(INSERT_LOG, new String[]{"1", "js", "first", "a", "1000"}));
        assertTrue(db.execSql(INSERT_LOG, new String[]{"2", "js", "second", "b", "2000"}));
        assertTrue(db.execSql(INSERT_LOG, new String[]{"2", "net", "third", "c", "3000"}));

        List<JsLogInfo> hits = db.query(JsLogInfo.class, "level = ? and type = ?",
                new String[]{"2", "js"}, "", "", "createTime desc", 1, 1000);
        assertEquals(1, hits.size());
        assertEquals("second", hits.get(0).toJSON().optString("logStr"));
        assertEquals(new java.util.Date(2000).toString(), hits.get(0).toJSON().optString("createTime"));

        List<JsLogInfo> page2 = db.query(JsLogInfo.class, null, null, null, null, "createTime desc", 2, 2);
        assertEquals(1, page2.size());
        assertEquals("first", page2.get(0).toJSON().optString("logStr"));

        List<JsLogInfo> all = db.query(JsLogInfo.class, null);
        assertEquals(3, all.size());

        db.beginTransaction();
        db.deleteById(JsLogInfo.class, String.valueOf(all.get(0).getLogId()));
        db.commitTransaction();
        assertEquals(2, db.query(JsLogInfo.class, null).size());
    }

    // CMDjsLogDel: a failure before commitTransaction leaves the rows in place
    @Test
    public void uncommittedTransactionRollsBackOnClose() {
        db.execSql(INSERT_LOG, new String[]{"1", "js", "kept", "", "1"});
        long id = db.query(JsLogInfo.class, null).get(0).getLogId();
        db.beginTransaction();
        db.deleteById(JsLogInfo.class, String.valueOf(id));
        db.closeDB();

        db.openDB();
        assertEquals(1, db.query(JsLogInfo.class, null).size());
    }

    // HPushUtil / EventReminderUtils: table by execSql, INSERT/DELETE/SELECT through execQuerySQL
    @Test
    public void rawSqlWithParameters() {
        assertTrue(db.execSql("create table if not exists sys_remind_msg(id varchar(128) primary key,"
                + "style text,title text,desc text,time text,repitition text)", new String[]{}));
        db.execQuerySQL("insert into sys_remind_msg(id,style,title,desc,time,repitition) values (?,?,?,?,?,?) ",
                new String[]{"42", "1", "pill", null, "2026-01-01", "0"});

        JSONArray rows = db.execQuerySQL("select * from sys_remind_msg where id = ?", new String[]{"42"});
        assertEquals(1, rows.length());
        assertEquals("pill", rows.getJSONObject(0).getString("title"));
        assertTrue(rows.getJSONObject(0).has("desc"));

        db.execQuerySQL("delete from sys_remind_msg where id = ? ", new String[]{"42"});
        assertEquals(0, db.execQuerySQL("select * from sys_remind_msg", new String[]{}).length());
    }

    // CMDexecSql reports a failed statement from these return values
    @Test
    public void badSqlGivesNullOrFalse() {
        assertNull(db.execQuerySQL("select * from no_such_table", new String[]{}));
        assertFalse(db.execSql("update no_such_table set a = 1", new String[]{}));
    }
}
