/*
 * Static SQLite reads and writes on the chat_history, record and advice document tables, each call
 * getting its database through openDatabase. Reads check the cursor with isCursorEmpty and take
 * only the row it stands on, so an empty result leaves the default value (0 or null). Advice
 * document rows are identified by user id, friend client id and sheet id together.
 * hasAdviceDocument reports whether such a row exists, insertAdviceDocument adds one, and
 * updateAdviceDocument rewrites the text of existing ones.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.doctor.db.bean.AdviceDocumentDbBean;

/**
 * 旧版聊天页（ChatActivity）用到、RecordChatDao 中没有的读写：语音时长、会话发送状态、医嘱文档
 */
public class ChatDao extends BaseDao {

    /**
     * 按消息时间查询语音时长，没有时为0
     */
    public static long getVoiceDuration(Context context, String msgTime) {
        // Rows are matched by msgTime alone, so if several messages share a time, the duration
        // comes from whichever row the cursor stands on after isCursorEmpty.
        long duration = 0L;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("chat_history", new String[]{"voiceDuration"}, "msgTime=?",
                new String[]{msgTime}, null, null, null, null);
        if (!isCursorEmpty(cursor)) {
            duration = cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return duration;
    }

    /**
     * 更新会话列表中最近一条消息的发送状态
     */
    public static void updateRecentMessageState(Context context, long sheetId, long friendCliendId, String userId,
                                                int isSendOk) {
        // Updates every record row for this user, friend and sheet; userId is bound as an
        // argument, while the two long ids are joined into the clause as quoted literals.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("isSendOk", isSendOk);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    public static boolean hasAdviceDocument(Context context, String userId, long friendCliendId, long sheetId) {
        // True when getAdviceDocument finds a row; the document itself is discarded.
        return getAdviceDocument(context, userId, friendCliendId, sheetId) != null;
    }

    /**
     * 查询某个病历的医嘱文档，不存在时返回null
     */
    public static AdviceDocumentDbBean getAdviceDocument(Context context, String userId, long friendCliendId,
                                                         long sheetId) {
        // Stays null unless the cursor has a row, and only the first matching row is read.
        AdviceDocumentDbBean document = null;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query(AdviceDocumentDbBean.ADVICE_DOCUMENT_TABLE, null,
                "userId=? and friendCliendId='" + friendCliendId + "' and sheetId='" + sheetId + "'",
                new String[]{userId}, null, null, null, null);
        if (!isCursorEmpty(cursor)) {
            document = new AdviceDocumentDbBean();
            // Columns are looked up by name, so the read does not depend on the table's column
            // order.
            document.setId(cursor.getInt(cursor.getColumnIndex(AdviceDocumentDbBean.ADVICE_DOCUMENT_ID)));
            document.setUserId(cursor.getString(cursor.getColumnIndex(AdviceDocumentDbBean.ADVICE_DOCUMENT_USERID)));
            document.setFriendCliendId(cursor.getLong(cursor.getColumnIndex(AdviceDocumentDbBean.ADVICE_DOCUMENT_FRIENDCLIENDID)));
            document.setSheetId(cursor.getLong(cursor.getColumnIndex(AdviceDocumentDbBean.ADVICE_DOCUMENT_SHEET_ID)));
            document.setDoctorAnalysis(cursor.getString(cursor.getColumnIndex(AdviceDocumentDbBean.ADVICE_DOCUMENT_DOCTOR_ANALYSIS)));
            document.setDoctorAdvice(cursor.getString(cursor.getColumnIndex(AdviceDocumentDbBean.ADVICE_DOCUMENT_DOCTOR_ADVICE)));
            cursor.close();
            closeDatabase();
        }
        return document;
    }

    public static void insertAdviceDocument(Context context, String userId, long friendCliendId, long sheetId,
                                            String analysis, String advice) {
        // Adds a row without looking for an existing one with the same keys.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put(AdviceDocumentDbBean.ADVICE_DOCUMENT_USERID, userId);
        value.put(AdviceDocumentDbBean.ADVICE_DOCUMENT_FRIENDCLIENDID, friendCliendId);
        value.put(AdviceDocumentDbBean.ADVICE_DOCUMENT_SHEET_ID, sheetId);
        value.put(AdviceDocumentDbBean.ADVICE_DOCUMENT_DOCTOR_ANALYSIS, analysis);
        value.put(AdviceDocumentDbBean.ADVICE_DOCUMENT_DOCTOR_ADVICE, advice);
        db.insert(AdviceDocumentDbBean.ADVICE_DOCUMENT_TABLE, AdviceDocumentDbBean.ADVICE_DOCUMENT_ID, value);
        closeDatabase();
    }

    public static void updateAdviceDocument(Context context, String userId, long friendCliendId, long sheetId,
                                            String analysis, String advice) {
        // Only analysis and advice change; user, friend and sheet select the rows, and no row is
        // created when none matches.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put(AdviceDocumentDbBean.ADVICE_DOCUMENT_DOCTOR_ANALYSIS, analysis);
        value.put(AdviceDocumentDbBean.ADVICE_DOCUMENT_DOCTOR_ADVICE, advice);
        db.update(AdviceDocumentDbBean.ADVICE_DOCUMENT_TABLE, value,
                "userId=? and friendCliendId='" + friendCliendId + "' and sheetId='" + sheetId + "'",
                new String[]{userId});
        closeDatabase();
    }
}
