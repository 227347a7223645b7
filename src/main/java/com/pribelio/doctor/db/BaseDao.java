/*
 * Shares one writable SQLite connection among the DAO subclasses by counting opens: the connection
 * is fetched on the first openDatabase and closed when closeDatabase brings the count back to
 * zero, so every open needs exactly one close.
 */
package com.pribelio.doctor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseDao {

    static private SQLiteDatabase database;
    private static AtomicInteger openCount = new AtomicInteger();


    protected synchronized static SQLiteDatabase openDatabase(Context context) {
        if (openCount.incrementAndGet() == 1) {
            database = PribelioDatabaseHelper.getInstance(context).getWritableDatabase();
        }
        return database;
    }

    protected synchronized static void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
    /**
     * 判断游标是否为空
     */
    protected static boolean isCursorEmpty(Cursor cursor) {
        // When this returns true it has already released the cursor and one connection reference,
        // so callers close them only in the non-empty branch.
        boolean isEmpty = false;
        if (cursor == null) {
            isEmpty = true;
            closeDatabase();
        } else if (!cursor.moveToFirst()) {
            isEmpty = true;
            cursor.close();
            closeDatabase();
        }
        return isEmpty;
    }
}
