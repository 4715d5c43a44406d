/*
 * Binds one table name to a SQLiteDatabase, by default DbBase.db, and forwards inserts, updates,
 * deletes and raw SQL to it. Constructors that take a name also create the table. The name is set
 * only by create or those constructors, and every other method uses it as given. Queries turn each
 * cursor row into a Json object keyed by column name and collect the objects in a JsonArray.
 * goTransaction wraps a callback's work in one transaction.
 */
package com.norlario.cherongyi.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlario.cherongyi.entity.CallBack;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

public class DbTable {
    private SQLiteDatabase db;
    private String name;

    public DbTable() {
        this.db = DbBase.db;
    }

    public DbTable(SQLiteDatabase db) {
        this.db = db;
    }

    public DbTable(String name, DbField... dbFields) {
        this.db = DbBase.db;
        create(name, dbFields);
    }
    /**
     * Runs the given statement as is and ignores any failure; name only tells later methods which
     * table to use and is not checked against sql.
     */
    public DbTable(String name, String sql) {
        this.db = DbBase.db;
        this.name = name;
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public DbTable(SQLiteDatabase db, String name, DbField... dbFields) {
        this.db = db;
        create(name, dbFields);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void go(String sql) {
        this.db.execSQL(sql);
    }

    public void create(String name, DbField... dbFields) {
        this.name = name;
        StringBuffer sb = new StringBuffer("create table " + name + "(");
        for (int i = 0; i < dbFields.length; i++) {
            // Fields are joined with commas through their toString, e.g. user with id integer(11)
            // primary key and name text(20) gives "create table user(id integer(11) primary
            // key,name text(20))".
            sb.append(dbFields[i] + (i == dbFields.length - 1 ? "" : ","));
        }
        sb.append(")");
        // A failure, such as the table already existing, is caught and ignored, so an existing
        // table and its rows are kept.
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {

        }

    }

    public void drop() {
        db.execSQL("drop table " + name);
    }

    public long insert(ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
        return db.insert(name, null, values);
    }

    public long replace(ContentValues values) {
        return db.replace(name, null, values);
    }

    /**
     * Returns the number of rows changed; params fill the "?" marks in whereClause in order.
     */
    public long update(ContentValues values, String whereClause, String... params) {
        return db.update(name, values, whereClause, params);
    }

    public long delete(String whereClause, String... params) {
        return db.delete(name, whereClause, params);
    }

    public void clear() {
        // Deletes all rows but keeps the table, unlike drop.
        db.execSQL("delete from " + name);
    }

    public JsonArray query() {
        return query("select * from " + name);
    }

    public JsonArray query(String sql) {
        JsonArray array = new JsonArray();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            String[] columnNames = cursor.getColumnNames();
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    Json json = new Json();
                    for (int i = 0; i < columnNames.length; i++) {
                        // Every column is read with getString, so numbers come back as text.
                        json.put(columnNames[i], cursor.getString(i));
                    }
                    array.put(json);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return array;
    }
    /**
     * Fills "?" marks in sql from selectArgs in order; a call with only sql picks the one-argument
     * overload, since Java prefers fixed arity.
     */
    public JsonArray query(String sql,String... selectArgs) {
        JsonArray array = new JsonArray();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectArgs);
            String[] columnNames = cursor.getColumnNames();
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    Json json = new Json();
                    for (int i = 0; i < columnNames.length; i++) {
                        json.put(columnNames[i], cursor.getString(i));
                    }
                    array.put(json);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Commits only if logic() finishes without throwing. Otherwise endTransaction rolls back, the
     * throwable is discarded and false is returned.
     */
    public boolean goTransaction(CallBack callBack) {
        db.beginTransaction();
        try {
            callBack.logic();
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            db.endTransaction();
            return false;
        }
        db.endTransaction();
        return true;
    }

}
