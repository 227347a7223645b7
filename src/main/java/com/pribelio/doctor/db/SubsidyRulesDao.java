/*
 * Keeps a per-user urlVersion number in the subsidy_rules table and writes time-stamped log lines
 * through AppLogger. The table methods open and close the shared BaseDao connection on the calling
 * thread, while the logging methods hand their work to a worker thread. updateRuleTimeAsync posts
 * to the main thread, formats the current time there and then posts the log write to a worker; it
 * changes no database row.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.common.util.AppLogger;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.Tools;

public class SubsidyRulesDao extends BaseDao {


    /**
     * Adds a row on every call with no check for an existing one; if several rows share a userId,
     * getUrlVersion returns the last one's version.
     */
    public static void insertRule(Context context, String userId, int urlVersion) {
        SQLiteDatabase database = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("urlVersion", urlVersion);
        values.put("userId", userId);
        database.insert("subsidy_rules", "_id", values);
        closeDatabase();
    }

    /**
     * Does nothing when context is null; otherwise the log write runs later on a worker thread and
     * is not done when this returns.
     */
    public static void logEvent(final Context context, final String userId, final String time) {

        if (context != null) {
            HandlerDispatcher.postOnWorker(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getLogger(context).info("记录时间:{},内容：( {} )\n", time, userId);
                }
            });
        }

    }

    /**
     * Same null rule and deferred write as logEvent, with device and version fields in the
     * message.
     */
    public static void logDeviceInfo(final Context context, final String deviceToken, final String clazz, final String version, final String time, final String userId, final String doctorPlayVersion) {

        if (context != null) {
            HandlerDispatcher.postOnWorker(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getLogger(context).info("记录时间:{},内容：( {} ) ,机型：{} ，系统版本:{} ,医生UserId:{} ,当前版本号:{}\n", time, deviceToken, clazz, version, userId, doctorPlayVersion);
                }
            });
        }

    }

    /**
     * 判断是否存在某个用户的记录
     */
    public static boolean hasRule(Context context, String userId) {
        // Rows are already filtered by userId in SQL; the loop sets the flag if any returned value
        // equals userId, so no rows gives false.
        boolean flag = false;
        SQLiteDatabase database = openDatabase(context);
        String selection = "userId=?";
        Cursor cursor = database.query("subsidy_rules",
                new String[]{"userId"}, selection, new String[]{String.valueOf(userId)},
                null, null, null, null);
        int indexUserID = cursor.getColumnIndex("userId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String temp = cursor.getString(indexUserID);
            if (userId.equals(temp)) {
                flag = true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return flag;
    }

    /**
     * Returns the urlVersion of the last matching row, or 0 when the user has none, because the
     * loop keeps overwriting flag.
     */
    public static int getUrlVersion(Context context, String userId) {
        int flag = 0;
        SQLiteDatabase database = openDatabase(context);
        String selection = "userId=?";
        Cursor cursor = database.query("subsidy_rules", null, selection, new String[]{String.valueOf(userId)},
                null, null, null, null);
        int indexVersion = cursor.getColumnIndex("urlVersion");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            flag = cursor.getInt(indexVersion);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return flag;
    }

    /**
     * Updates every row for the user; if none exists nothing changes and no row is created.
     */
    public static void updateUrlVersion(Context context, String userId, int version) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("urlVersion", version);
        String whereClauss = "userId=?";
        db.update("subsidy_rules", cv, whereClauss, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    public static void updateRuleTime(Context context, String userId) {
        String time = Tools.formatTime(System.currentTimeMillis());
        logEvent(context, userId, time);
    }

    public static void updateRuleTimeAsync(final Context context, final String userId) {
        HandlerDispatcher.postOnMain(new Runnable() {
            @Override
            public void run() {
                // Exceptions from formatting or posting the log are caught and printed so they do
                // not leave the posted runnable.
                try {
                    updateRuleTime(context, userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
