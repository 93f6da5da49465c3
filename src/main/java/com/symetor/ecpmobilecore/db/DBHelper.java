/*
 * Maps annotated entity classes onto SQLite tables through one shared connection, and runs raw
 * SQL. createInstance builds the singleton once; getInstance returns null before that. Entity
 * metadata is read by reflection on first use and cached per class. addEntityClass builds CREATE
 * TABLE from it, and query fills new beans from cursor rows. openDB and closeDB keep a count so
 * several users share the connection, and every access reopens the connection lazily through
 * getDB. Each database access runs while holding the instance lock.
 */
package com.symetor.ecpmobilecore.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Base64;

import com.symetor.ecpmobilecore.annotation.HDColumn;
import com.symetor.ecpmobilecore.annotation.HDEntity;
import com.symetor.ecpmobilecore.annotation.HDId;
import com.symetor.ecpmobilecore.annotation.HDMaxLength;
import com.symetor.ecpmobilecore.annotation.HDNotNull;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite 数据库帮助类。实体类用 HDEntity/HDId/HDColumn/HDMaxLength/HDNotNull 注解描述表结构。
 * openDB/closeDB 成对调用（计数），计数归零时关闭数据库。
 */
public class DBHelper {

    private static DBHelper instance;

    /**
     * The open helper's onCreate and onUpgrade do nothing, so tables appear only through
     * addEntityClass or execSql, and a version change alters no schema.
     */
    private final SQLiteOpenHelper mOpenHelper;
    private SQLiteDatabase mDB;
    /**
     * Number of openDB calls not yet matched by closeDB; the connection closes when it falls back
     * to zero.
     */
    private int mOpenCount = 0;
    /**
     * Per-class metadata cache. It is only reached from synchronized methods, so the plain HashMap
     * needs no lock of its own.
     */
    private final Map<Class<?>, Entity> mEntities = new HashMap<Class<?>, Entity>();

    private DBHelper(Context context, String name, int version) {
        // Keeps the application context rather than the passed-in one, so the static singleton
        // does not hold a short-lived context.
        mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Only the first call creates the instance; later calls with another name or version are
     * ignored.
     */
    public static synchronized void createInstance(Context context, String name, int version) {
        if (instance == null) {
            instance = new DBHelper(context, name, version);
        }
    }

    public static DBHelper getInstance() {
        return instance;
    }

    /**
     * Increments the count and opens the connection at once, so an open failure shows up here
     * rather than at the first query.
     */
    public synchronized void openDB() {
        mOpenCount++;
        getDB();
    }

    /**
     * Extra closeDB calls cannot push the count below zero. Example: openDB twice and closeDB once
     * leaves the count at 1 and the connection open; a second closeDB brings it to 0 and closes
     * it.
     */
    public synchronized void closeDB() {
        if (mOpenCount > 0) {
            mOpenCount--;
        }
        if (mOpenCount == 0 && mDB != null) {
            // Ending a transaction that was never marked successful rolls it back, so uncommitted
            // work is discarded when the last user closes.
            if (mDB.inTransaction()) {
                mDB.endTransaction();
            }
            mOpenHelper.close();
            mDB = null;
        }
    }

    /**
     * Reopens when the connection was never opened or has been closed, so the other methods still
     * work without a prior openDB.
     */
    private SQLiteDatabase getDB() {
        if (mDB == null || !mDB.isOpen()) {
            mDB = mOpenHelper.getWritableDatabase();
        }
        return mDB;
    }

    public synchronized void beginTransaction() {
        getDB().beginTransaction();
    }

    /**
     * Marks the open transaction successful and ends it; when no transaction is open, this does
     * nothing.
     */
    public synchronized void commitTransaction() {
        SQLiteDatabase db = getDB();
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 注册实体类并建表（表已存在时不变）
     */
    public synchronized void addEntityClass(Class<?> clazz) {
        Entity entity = getEntity(clazz);
        // Columns follow the order of entity.fields. Because of "if not exists", fields added to
        // the class later never reach a table that already exists.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(entity.table).append("(");
        for (int i = 0; i < entity.fields.size(); i++) {
            Field field = entity.fields.get(i);
            if (i > 0) {
                sql.append(",");
            }
            sql.append(entity.columns.get(i)).append(" ").append(columnType(field));
            HDId id = field.getAnnotation(HDId.class);
            if (id != null) {
                sql.append(" primary key");
                // autoincrement is only added for integer columns, since SQLite allows it only on
                // an INTEGER PRIMARY KEY. Example: a long field id with HDId(auoIncreateMent=true)
                // becomes "id integer primary key autoincrement".
                if (id.auoIncreateMent() && "integer".equals(columnType(field))) {
                    sql.append(" autoincrement");
                }
            }
            if (field.getAnnotation(HDNotNull.class) != null) {
                sql.append(" not null");
            }
        }
        sql.append(")");
        getDB().execSQL(sql.toString());
    }

    /**
     * 执行不返回结果的 SQL
     */
    public synchronized boolean execSql(String sql, String[] args) {
        try {
            // A null args array becomes an empty one; exceptions are logged and reported as false
            // instead of being thrown.
            getDB().execSQL(sql, args == null ? new String[]{} : args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DefalutLogger.getInstance().OnError("执行sql异常:" + e.getMessage());
            return false;
        }
    }

    /**
     * 执行 SQL，结果每行一个 JSONObject（列名为键）；INSERT/DELETE 等也在遍历游标时执行。失败返回 null
     */
    public synchronized JSONArray execQuerySQL(String sql, String[] args) {
        Cursor cursor = null;
        try {
            // The selection args are passed as null, and the arguments are bound by BindFactory
            // instead, so individual arguments may be null.
            cursor = getDB().rawQueryWithFactory(new BindFactory(args), sql, null, null);
            JSONArray array = new JSONArray();
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < names.length; i++) {
                    // Each value keeps its SQLite storage type per row: integers as long, reals as
                    // double, blobs as Base64 text without line breaks, NULL as the JSON null
                    // marker, and anything else as a string.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(names[i], cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(names[i], cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(names[i], Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(names[i], org.json.JSONObject.NULL);
                            break;
                        default:
                            row.put(names[i], cursor.getString(i));
                            break;
                    }
                }
                array.put(row);
            }
            // An empty array means the statement ran but produced no rows; null means it failed.
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            DefalutLogger.getInstance().OnError("执行sql异常:" + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 绑定参数，null 绑定为 SQL NULL（rawQuery 不接受 null 参数）
     */
    private static class BindFactory implements SQLiteDatabase.CursorFactory {
        private final String[] mArgs;

        BindFactory(String[] args) {
            mArgs = args;
        }

        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
            if (mArgs != null) {
                for (int i = 0; i < mArgs.length; i++) {
                    if (mArgs[i] == null) {
                        // SQLite bind positions start at 1, so argument i goes to position i + 1.
                        query.bindNull(i + 1);
                    } else {
                        query.bindString(i + 1, mArgs[i]);
                    }
                }
            }
            return new SQLiteCursor(masterQuery, editTable, query);
        }
    }

    /**
     * 按主键删除实体记录
     */
    public synchronized boolean deleteById(Class<?> clazz, String id) {
        Entity entity = getEntity(clazz);
        // Without an HDId field there is no key column, so nothing is deleted and false is
        // returned.
        if (entity.idColumn == null) {
            return false;
        }
        // True only when at least one row matched the key.
        return getDB().delete(entity.table, entity.idColumn + " = ?", new String[]{id}) > 0;
    }

    public <T> List<T> query(Class<T> clazz, String where) {
        return query(clazz, where, null, null, null, null, 0, 0);
    }

    /**
     * 查询实体；page 从 1 开始，page 或 pageSize 小于 1 时不分页
     */
    public synchronized <T> List<T> query(Class<T> clazz, String where, String[] whereArgs, String groupBy,
                                          String having, String orderBy, int page, int pageSize) {
        Entity entity = getEntity(clazz);
        String limit = null;
        // page is 1-based and the limit string is "offset,count". Example: page 3 with pageSize 20
        // gives offset (3-1)*20 = 40, so the limit is "40,20", rows 41 to 60.
        if (page > 0 && pageSize > 0) {
            limit = ((page - 1) * pageSize) + "," + pageSize;
        }
        List<T> list = new ArrayList<T>();
        Cursor cursor = getDB().query(entity.table, null, where, whereArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor that reflection can reach; instantiation and
                // access failures are rethrown as IllegalArgumentException.
                T bean = clazz.newInstance();
                for (int i = 0; i < entity.fields.size(); i++) {
                    // Columns missing from the result, or holding NULL, are skipped, so the field
                    // keeps the value its constructor gave it.
                    int index = cursor.getColumnIndex(entity.columns.get(i));
                    if (index >= 0 && !cursor.isNull(index)) {
                        entity.fields.get(i).set(bean, readValue(cursor, index, entity.fields.get(i).getType()));
                    }
                }
                list.add(bean);
            }
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads a cursor value as the field's Java type, matching the column types chosen by
     * columnType. A boolean is true for any non-zero integer, and a Date is built from a
     * millisecond long. Any other type is read as a string.
     */
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == Long.class || type == long.class) {
            return cursor.getLong(index);
        } else if (type == Integer.class || type == int.class) {
            return cursor.getInt(index);
        } else if (type == Short.class || type == short.class) {
            return cursor.getShort(index);
        } else if (type == Boolean.class || type == boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == Double.class || type == double.class) {
            return cursor.getDouble(index);
        } else if (type == Float.class || type == float.class) {
            return cursor.getFloat(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    private static String columnType(Field field) {
        Class<?> type = field.getType();
        if (type == Long.class || type == long.class || type == Integer.class || type == int.class
                || type == Short.class || type == short.class || type == Boolean.class || type == boolean.class
                || type == Date.class) {
            return "integer";
        } else if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "real";
        } else if (type == byte[].class) {
            return "blob";
        }
        // Other types become text columns, unless HDMaxLength is present: for example,
        // HDMaxLength(50) gives varchar(50).
        HDMaxLength max = field.getAnnotation(HDMaxLength.class);
        return max != null ? "varchar(" + max.value() + ")" : "text";
    }

    /**
     * Builds metadata on first use of a class and reuses it afterwards; a class without HDEntity
     * throws IllegalArgumentException here.
     */
    private Entity getEntity(Class<?> clazz) {
        Entity entity = mEntities.get(clazz);
        if (entity == null) {
            entity = new Entity(clazz);
            mEntities.put(clazz, entity);
        }
        return entity;
    }

    /**
     * 实体类的表名、字段与列名
     */
    private static class Entity {
        String table;
        String idColumn;
        List<Field> fields = new ArrayList<Field>();
        List<String> columns = new ArrayList<String>();

        Entity(Class<?> clazz) {
            HDEntity hdEntity = clazz.getAnnotation(HDEntity.class);
            if (hdEntity == null) {
                throw new IllegalArgumentException(clazz.getName() + " has no @HDEntity");
            }
            table = hdEntity.tableName();
            // Only fields declared on the class itself are mapped, not inherited ones. Static,
            // transient and synthetic fields are skipped.
            for (Field field : clazz.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                // Made accessible so private fields can be read and written during queries.
                field.setAccessible(true);
                HDColumn column = field.getAnnotation(HDColumn.class);
                // An HDColumn with a non-empty name replaces the field name as the column name.
                String name = column != null && column.name().length() > 0 ? column.name() : field.getName();
                fields.add(field);
                columns.add(name);
                if (field.getAnnotation(HDId.class) != null) {
                    // deleteById uses this column as the key.
                    idColumn = name;
                }
            }
        }
    }
}
