/*
 * Opens one SQLite database file and keeps it in a shared static field that DbTable's default
 * constructors use, so init must run first.
 */
package com.norlario.cherongyi.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbBase {

    public static SQLiteDatabase db;

    public static void init(Context context) {
        if (db == null) {
            // Builds filesDir + "/app.db"; later init calls keep the first handle.
            db = openOrCreate(context, "app");
        }
    }

    public static SQLiteDatabase openOrCreate(Context context, String dbName) {
        return openOrCreate(context.getFilesDir().toString(), dbName);
    }

    public static SQLiteDatabase openOrCreate(String dirPath, String dbName) {
        return SQLiteDatabase.openOrCreateDatabase(dirPath + "/" + dbName + ".db", null);
    }

}
