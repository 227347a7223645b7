/*
 * Opens one SQLite database file at version 1 through a lazily created, application-wide instance.
 * Creation and upgrade do nothing, so this code puts no tables in the file.
 */
package com.pribelio.doctor.hx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 环信客服聊天的本地数据库；聊天记录由SDK保存，这里没有自己的表
 */
public class HXDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hx_feedback.db";
    private static final int DATABASE_VERSION = 1;

    private static HXDbHelper instance;

    private HXDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized HXDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds on to the caller's
            // activity.
            instance = new HXDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
