/*
 * Keeps local SQLite rows for three tables: plan_record holds one summary row per user and client,
 * with the last message, unread count and red-point flag; chat_plan_history holds single messages;
 * chat_plan_draft holds unsent text per friend. Each public method gets a handle from
 * openDatabase, runs one insert, update, delete or query, reads any cursor, and then calls
 * closeDatabase. Rows are scoped by a userId bound through a ? placeholder, while numeric ids are
 * appended into the where text. Readers of summary rows share parseRecordPlans to map cursor
 * columns onto RecordPlanDbBean.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.doctor.db.bean.ChatPlanDraftDbBean;
import com.pribelio.doctor.db.bean.ChatPlanHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own; every member is static and relies on openDatabase, closeDatabase and
 * isCursorEmpty inherited from BaseDao.
 */
public class PlanDao extends BaseDao {

    // 插入签约
    public static void insertPlanRecord(Context context, int recordState, long clientId, String friendHeadImg, String friendName, String friendLocation, int planCount,
                                        String msgContent, int msgDirect, long recordLastRspTime, int unReadCount, String userId, int recordIsSetRedPoint, String time) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues values = new ContentValues();
        values.put("recordState", recordState);
        values.put("clientId", clientId);
        values.put("friendHeadImg", friendHeadImg);
        values.put("friendName", friendName);
        values.put("friendLocation", friendLocation);
        values.put("planCount", planCount);
        values.put("msgContent", msgContent);
        values.put("msgDirect", msgDirect);
        values.put("recordLastRspTime", recordLastRspTime);
        values.put("unReadCount", unReadCount);
        values.put("userId", userId);
        values.put("recordIsSetRedPoint", recordIsSetRedPoint);
        // The time argument fills recordLocalCreateTime only; lastAccessTime stays unset until
        // clearPlanRecordRedPoint writes it.
        values.put("recordLocalCreateTime", time);
        // "_id" is the nullColumnHack, which SQLiteDatabase.insert uses only when values is empty;
        // here thirteen columns are always present, so it has no effect.
        db.insert("plan_record", "_id", values);

        closeDatabase();
    }

    /**
     * Marks a conversation as seen: the unread count goes to zero, the red-point flag takes the
     * caller's value and lastAccessTime is stamped. Every plan_record row for this user and client
     * is changed, not just one.
     */
    public static void clearPlanRecordRedPoint(Context context, long clientId, String userId, int recordIsSetRedPoint, String time) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("unReadCount", 0);
        values.put("recordIsSetRedPoint", recordIsSetRedPoint);
        values.put("lastAccessTime", time);
        // userId is bound as an argument, while clientId is appended as digits; clientId 42 gives
        // "userId=? and clientId=42". String.valueOf on a null userId passes the text "null", so
        // it does not match SQL NULL.
        db.update("plan_record", values, "userId=? and clientId=" + clientId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    /**
     * Changes only the red-point flag and leaves unReadCount and lastAccessTime as they are,
     * unlike clearPlanRecordRedPoint.
     */
    public static void updatePlanRecordRedPoint(Context context, long clientId, String userId, int recordIsSetRedPoint) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("recordIsSetRedPoint", recordIsSetRedPoint);
        db.update("plan_record", values, "userId=? and clientId=" + clientId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    // 签约
    public static void updatePlanRecord(Context context, long clientId, String userId, RecordPlanDbBean recordPlanDbBean) {
        // Copies eight fields from the bean; unReadCount, recordIsSetRedPoint, msgType, msgStr,
        // isSendOk and both time columns keep their stored values.
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("recordState", recordPlanDbBean.getRecordState());
        values.put("planCount", recordPlanDbBean.getPlanCount());
        values.put("msgContent", recordPlanDbBean.getMsgContent());
        values.put("msgDirect", recordPlanDbBean.getMsgDirect());
        values.put("recordLastRspTime", recordPlanDbBean.getRecordLastRspTime());
        values.put("friendHeadImg", recordPlanDbBean.getFriendHeadImg());
        values.put("friendName", recordPlanDbBean.getFriendName());
        values.put("friendLocation", recordPlanDbBean.getFriendLocation());
        db.update("plan_record", values, "userId=? and clientId=" + clientId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    // 更新最后一条消息体
    public static void updatePlanRecordMsgStr(Context context, long clientId, String userId, String msgStr, int msgType, int msgDirect, int isSendOk) {
        // Sets the last-message fields but leaves msgContent alone; updatePlanRecordMsgContent
        // writes the same four columns plus msgContent.
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("msgStr", msgStr);
        values.put("msgType", msgType);
        values.put("msgDirect", msgDirect);
        values.put("isSendOk", isSendOk);
        db.update("plan_record", values, "userId=? and clientId=" + clientId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    // 更新消息内容
    public static void updateChatPlanHistoryContent(Context context, String msgContent, String msgTime) {
        // History rows are found by msgTime alone, across all users and clients, so every row that
        // shares the msgTime text is rewritten.
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("msgContent", msgContent);
        db.update("chat_plan_history", values, "msgTime=?", new String[]{String.valueOf(msgTime)});
        closeDatabase();
    }

    // 更新消息记录发送标识
    public static void updateChatPlanHistorySendStatus(Context context, int isSendOk, String msgTime) {
        // Same msgTime-only match as updateChatPlanHistoryContent; only isSendOk changes.
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("isSendOk", isSendOk);
        db.update("chat_plan_history", values, "msgTime=?", new String[]{String.valueOf(msgTime)});
        closeDatabase();
    }

    // 更新消息记录id和发送标识
    public static void updateChatPlanHistoryMsgIdAndSendOk(Context context, long msgId, int isSendOk, String msgTime) {
        // Fills in msgId together with the send flag for the row found by its msgTime.
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("isSendOk", isSendOk);
        db.update("chat_plan_history", values, "msgTime=?", new String[]{String.valueOf(msgTime)});
        closeDatabase();
    }

    /**
     * Rewrites the key itself: the row found by the old msgTime gets localSendMsgTime as its new
     * msgTime. Later msgTime-based updates must pass the new value, or they match nothing.
     */
    public static void updateChatPlanHistoryByMsgTime(Context context, long msgId, int isSendOk, String localSendMsgTime, String msgTime) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("isSendOk", isSendOk);
        values.put("msgTime", localSendMsgTime);
        db.update("chat_plan_history", values, "msgTime=?", new String[]{String.valueOf(msgTime)});
        closeDatabase();
    }

    public static void deleteChatPlanHistory(Context context, String userId, long clientId, long msgId) {
        SQLiteDatabase db = openDatabase(context);
        // clientId and msgId are placed between quotes in this where clause, while
        // deleteChatPlanHistoryByMsgId appends msgId without quotes.
        db.delete("chat_plan_history", "userId=? and clientId='" + clientId + "' and msgId='" + msgId + "'",
                new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    // 插入签约聊天记录
    public static void insertChatPlanHistory(Context context, long msgId, long clientId, int msgDirect, String msgTime, String msgContent, String userId, int isRead, int isSendOk, String time) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("clientId", clientId);
        values.put("msgDirect", msgDirect);
        values.put("msgTime", msgTime);
        values.put("msgContent", msgContent);
        values.put("userId", userId);
        values.put("isRead", isRead);
        values.put("isSendOk", isSendOk);
        values.put("msgLocalCreateTime", time);
        // The time argument goes to msgLocalCreateTime, and msgTime is stored as given; the
        // msgTime updaters above look rows up by that msgTime value.
        db.insert("chat_plan_history", "_id", values);

        closeDatabase();
    }

    public static void deleteChatPlanHistoryByMsgId(Context context, String userId, long msgId) {
        SQLiteDatabase db = openDatabase(context);
        // Matches on user and msgId only, so a msgId shared across several clients removes all of
        // those rows.
        db.delete("chat_plan_history", "userId=? and msgId=" + msgId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    /**
     * The isRead= 0 term limits the write to rows still at 0; rows already at 1 are left as they
     * are, and a repeat call changes nothing.
     */
    public static void markChatPlanHistoryRead(Context context, String userId, long clientId, String msgTime) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        db.update("chat_plan_history", values,
                "userId=? and clientId='" + clientId +
                        "' and msgTime=? and isRead= 0",
                new String[]{String.valueOf(userId), String.valueOf(msgTime)});
        closeDatabase();
    }

    /**
     * Moves every message of this user and client whose isSendOk is 0 to 2; rows already at 1 or 2
     * are not touched.
     */
    public static void markChatPlanHistoryFailed(Context context, String userId, long clientId) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("isSendOk", 2);
        db.update("chat_plan_history", values,
                "userId=? and clientId=" + clientId + " and isSendOk= 0", new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    /**
     * Clears the last-message body on the summary row: msgType 0, msgStr empty text (not NULL) and
     * isSendOk 1.
     */
    public static void resetPlanRecordState(Context context, long clientId, String userId) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("msgType", 0);
        values.put("msgStr", "");
        values.put("isSendOk", 1);
        db.update("plan_record", values,
                "userId=? and clientId=" + clientId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    /**
     * @param msgStr     消息体
     * @param msgType    类型
     * @param msgDirect  消息方向
     * @param isSendOk   发送状态
     */
    public static void updatePlanRecordMsgContent(Context context, long clientId, String userId, String msgContent, String msgStr, int msgType, int msgDirect, int isSendOk) {
        // Sets msgContent plus the four fields that updatePlanRecordMsgStr writes, in one update.
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("msgContent", msgContent);
        values.put("msgStr", msgStr);
        values.put("msgType", msgType);
        values.put("msgDirect", msgDirect);
        values.put("isSendOk", isSendOk);
        db.update("plan_record", values, "userId=? and clientId=" + clientId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    // 更新未读数
    public static void updateUnReadCount(Context context, long clientId, String userId, int unReadCount) {
        // Stores the count as given rather than adding to it. To add one, a caller reads
        // getUnReadCount, for example 4, and passes 5.
        SQLiteDatabase db = openDatabase(context);

        ContentValues values = new ContentValues();
        values.put("unReadCount", unReadCount);
        db.update("plan_record", values, "userId=? and clientId=" + clientId, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    // 单个签约记录的未读数
    public static int getUnReadCount(Context context, long clientId, String userId) {
        String sql = "select unReadCount from plan_record where userId=? and clientId=" + clientId;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        // Reads only the first matching row and narrows the long to int; no matching row gives 0.
        int unReadCount = cursor.moveToFirst() ? (int) cursor.getLong(0) : 0;
        cursor.close();
        closeDatabase();
        return unReadCount;
    }

    //聊天记录加载
    public static List<ChatPlanHistoryDbBean> queryChatPlanHistory(Context context, String userId, long clientId, String sortOrder) {
        List<ChatPlanHistoryDbBean> list = new ArrayList<ChatPlanHistoryDbBean>();
        SQLiteDatabase db = openDatabase(context);
        // sortOrder is passed as the raw ORDER BY text, for example "msgTime asc"; null leaves the
        // row order to SQLite.
        Cursor cursor = db.query("chat_plan_history", null, "userId=? and clientId=" + clientId,
                new String[]{String.valueOf(userId)}, null, null, sortOrder);

        int chatMsgIndex = cursor.getColumnIndex("msgId");
        int clientIdIndex = cursor.getColumnIndex("clientId");
        int userIdIndex = cursor.getColumnIndex("userId");
        int msgDirectIndex = cursor.getColumnIndex("msgDirect");
        int isReadIndex = cursor.getColumnIndex("isRead");
        int msgTimeIndex = cursor.getColumnIndex("msgTime");
        int isSendOkIndex = cursor.getColumnIndex("isSendOk");
        int msgContentIndex = cursor.getColumnIndex("msgContent");
        // On an empty cursor, moveToFirst returns false and isAfterLast reports true, so the loop
        // is skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
                ChatPlanHistoryDbBean bean = new ChatPlanHistoryDbBean();
                // Each column is read by the index found once before the loop; getColumnIndex
                // gives -1 for a column the table lacks.
                bean.setMsgId(cursor.getInt(chatMsgIndex));
                bean.setClientId(cursor.getLong(clientIdIndex));
                bean.setUserId(cursor.getString(userIdIndex));
                bean.setMsgDirect(cursor.getInt(msgDirectIndex));
                bean.setIsRead(cursor.getInt(isReadIndex));
                bean.setMsgTime(cursor.getString(msgTimeIndex));
                bean.setIsSendOk(cursor.getInt(isSendOkIndex));
                bean.setMsgContent(cursor.getString(msgContentIndex));
                list.add(bean);

            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    //聊天记录条数
    public static int getChatPlanHistoryCount(Context context, String userId, long clientId) {
        int result = 0;
        // count(*) gives a single row, so result is that count, or stays 0 when isCursorEmpty
        // reports no row.
        String sql = "select count(*) from chat_plan_history where userId=? and clientId=" + clientId;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            result = (int) cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    // 最小的 msgId
    public static int getMinMsgId(Context context, String userId, long clientId) {
        int result = 0;
        // Over zero matching rows, min() still returns one row whose value is NULL, so the
        // isCursorEmpty guard does not detect an empty history.
        String sql = "select min(msgId) from chat_plan_history where userId=? and clientId=" + clientId;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            result = (int) cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    // 最大的 msgId
    public static long getMaxMsgId(Context context, String userId) {
        long maxMsgId = 0;
        // Unlike getMinMsgId, this maximum covers every client of the user; it is not limited to
        // one conversation.
        String sql = "select max(msgId) from chat_plan_history where userId=?";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            maxMsgId = cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return maxMsgId;
    }

    /**
     * Sums unReadCount in Java over every summary row of the user; rows holding 3, 0 and 5 give 8.
     * No rows gives 0.
     */
    public static int getTotalUnReadCount(Context context, String userId) {
        int totalUnReadCount = 0;

        SQLiteDatabase db = openDatabase(context);
        String selection = "userId=?";
        Cursor cursor = db.query("plan_record", null, selection, new String[]{String.valueOf(userId)}, null, null, null);

        int unReadCountIndex = cursor.getColumnIndex("unReadCount");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            totalUnReadCount += cursor.getInt(unReadCountIndex);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return totalUnReadCount;
    }

    /**
     * Adds a row without checking for an existing draft, so two calls leave two rows for the same
     * friend; getChatPlanDraft then returns the last row in cursor order. The friendCliendId
     * spelling must match the column name.
     */
    public static void insertChatPlanDraft(Context context, String userId, long friendCliendId, String chatContent) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("friendCliendId", friendCliendId);
        values.put("chatContent", chatContent);
        db.insert("chat_plan_draft", "_id", values);

        closeDatabase();
    }

    /**
     * Replaces the text of every draft row for this user and friend; if no row exists, nothing is
     * written.
     */
    public static void updateChatPlanDraft(Context context, String userId, long friendCliendId, String chatContent) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("chatContent", chatContent);
        db.update("chat_plan_draft", values, "userId=? and friendCliendId=" + friendCliendId,
                new String[]{String.valueOf(userId)});

        closeDatabase();
    }

    /**
     * Deletes by the _id value that getChatPlanDraft puts into the bean with setId.
     */
    public static void deleteChatPlanDraft(Context context, int id) {
        SQLiteDatabase db = openDatabase(context);
        db.delete("chat_plan_draft", "_id='"
                + id + "'", null);
        closeDatabase();
    }

    public static String getChatDraftContent(Context context, String userId, long friendCliendId) {
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("chat_plan_draft", new String[]{"userId", "friendCliendId", "chatContent"},
                "userId=? and friendCliendId=" + friendCliendId, new String[]{String.valueOf(userId)}, null, null, null);

        int userIdIndex = cursor.getColumnIndex("userId");
        int clientIdIndex = cursor.getColumnIndex("friendCliendId");
        int chatContentIndex = cursor.getColumnIndex("chatContent");
        cursor.moveToFirst();
        String chatDraftContent = null;
        // The loop overwrites chatDraftContent on each match, so with several drafts the last row
        // in cursor order wins; with none the result is null.
        while (!cursor.isAfterLast()) {
            // Repeats the where clause in Java; equals is called on userId, so userId must be
            // non-null once any row comes back.
            if (userId.equals(cursor.getString(userIdIndex)) && friendCliendId == cursor.getLong(clientIdIndex)) {
                chatDraftContent = cursor.getString(chatContentIndex);
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return chatDraftContent;
    }

    // 草稿记录，多条时取最后一条
    public static ChatPlanDraftDbBean getChatPlanDraft(Context context, String userId, long friendCliendId) {
        ChatPlanDraftDbBean bean = null;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("chat_plan_draft", null, "userId=? and friendCliendId=" + friendCliendId,
                new String[]{String.valueOf(userId)}, null, null, null);

        int idIndex = cursor.getColumnIndex("_id");
        int userIdIndex = cursor.getColumnIndex("userId");
        int clientIdIndex = cursor.getColumnIndex("friendCliendId");
        int chatContentIndex = cursor.getColumnIndex("chatContent");
        cursor.moveToFirst();
        // Each pass replaces bean, so the last matching row is returned, as the method comment
        // says; with no rows the result is null.
        while (!cursor.isAfterLast()) {
            bean = new ChatPlanDraftDbBean();
            bean.setId(cursor.getInt(idIndex));
            bean.setUserId(cursor.getString(userIdIndex));
            bean.setFriendCliendId(cursor.getLong(clientIdIndex));
            bean.setChatContent(cursor.getString(chatContentIndex));
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return bean;
    }

    /**
     * Returns true when any summary row exists for this user and client; insertPlanRecord adds a
     * row without checking, so this check can come first.
     */
    public static boolean hasPlanRecord(Context context, String userId, long clientId) {
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("plan_record", new String[]{"userId", "clientId"},
                "userId=? and clientId=" + clientId,
                new String[]{String.valueOf(userId)}, null, null, null);
        // An empty cursor returns false at once, before the scan.
        if (isCursorEmpty(cursor)) {

            return false;
        }

        int clientIdIndex = cursor.getColumnIndex("clientId");
        int userIdIndex = cursor.getColumnIndex("userId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String userIdStr = cursor.getString(userIdIndex);
            long clientIdTemp = cursor.getLong(clientIdIndex);
            // The where clause has already filtered on both keys, so the first row read normally
            // matches and returns true.
            if (userId.equals(userIdStr) && clientId == clientIdTemp) {
                cursor.close();
                closeDatabase();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return false;
    }

    /**
     * Returns null when isCursorEmpty reports no row; otherwise it returns the first parsed row
     * from firstRecordPlan.
     */
    public static RecordPlanDbBean getPlanRecord(Context context, String userId, long friendClientId) {
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("plan_record", null, "userId=? and clientId=" + friendClientId,
                new String[]{String.valueOf(userId)}, null, null, null);

        RecordPlanDbBean recordPlanDbBean = null;
        if (!isCursorEmpty(cursor)) {
            recordPlanDbBean = firstRecordPlan(cursor);
            cursor.close();
            closeDatabase();
        }
        return recordPlanDbBean;
    }

    /**
     * Looks for a summary row of the user whose recordLastRspTime equals the passed long, first in
     * SQL and then again in the Java loop.
     */
    public static boolean hasRecordLastRspTime(Context context, String userId, long friendCliendId) {
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("plan_record", new String[]{"userId", "recordLastRspTime"},
                "userId=? and recordLastRspTime=" + friendCliendId,
                new String[]{String.valueOf(userId)}, null, null, null);
        if (isCursorEmpty(cursor)) {

            return false;
        }

        int clientIdIndex = cursor.getColumnIndex("recordLastRspTime");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long clientIdTemp = cursor.getLong(clientIdIndex);
            if (friendCliendId == clientIdTemp) {
                cursor.close();
                closeDatabase();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return false;
    }

    //查询是否有数据
    public static boolean hasMsgId(Context context, long msgId, String userId) {
        // Loads every msgId of the user, across all clients, and scans them in Java; the work
        // grows with the size of the history.
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("chat_plan_history", new String[]{"msgId"}, "userId=?",
                new String[]{String.valueOf(userId)}, null, null, null);
        if (isCursorEmpty(cursor)) {
            return false;
        }

        int msgIdIndex = cursor.getColumnIndex("msgId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long msgIdTemp = cursor.getLong(msgIdIndex);
            if (msgId == msgIdTemp) {
                cursor.close();
                closeDatabase();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return false;

    }

    // 同 hasMsgId，但不先检查游标是否为空
    public static boolean containsMsgId(Context context, long msgId, String userId) {
        // Gives the same answer as hasMsgId without the isCursorEmpty step; an empty cursor simply
        // skips the loop and returns false.
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("chat_plan_history", new String[]{"msgId"}, "userId=?",
                new String[]{String.valueOf(userId)}, null, null, null);

        int msgIdIndex = cursor.getColumnIndex("msgId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (msgId == cursor.getLong(msgIdIndex)) {
                cursor.close();
                closeDatabase();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return false;
    }

    /**
     * The where clause already requires equal msgContent; the Java recheck calls equals on
     * msgContent, so it must be non-null.
     */
    public static boolean hasMsgContent(Context context, String userId, long friendCliendId, String msgContent) {
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("plan_record", new String[]{"userId", "msgContent"},
                "userId=? and clientId=" + friendCliendId + " and msgContent =?",
                new String[]{String.valueOf(userId), String.valueOf(msgContent)}, null, null, null);
        if (isCursorEmpty(cursor)) {

            return false;
        }

        int clientIdIndex = cursor.getColumnIndex("msgContent");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String msgContentTemp = cursor.getString(clientIdIndex);
            // A cursor holding a matching row returns true on its first pass.
            if (msgContent.equals(msgContentTemp)) {
                cursor.close();
                closeDatabase();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return false;
    }

    // 是否是发送最近消息
    public static boolean isMaxMsgId(Context context, long clientId, String userId, long msgId) {
        // Tells whether msgId is the largest in this conversation: a stored maximum of 120 with
        // msgId 120 gives true, and msgId 119 gives false.
        String sql = "select max(msgId) from chat_plan_history where userId=? and clientId=" + clientId;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            long maxChatMsgId = cursor.getLong(0);

            // When there is no match, the cursor is closed below and the method falls through to
            // false.
            if (((int) maxChatMsgId) == msgId) {
                cursor.close();
                closeDatabase();
                return true;
            }
            cursor.close();
            closeDatabase();
        }

        return false;
    }

    /**
     * Only rows whose flag is 1 are selected, and those 1s are summed, so the result is the number
     * of flagged summary rows; three flagged rows give 3.
     */
    public static int getRedPointTotal(Context context, String userId) {
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("plan_record", null, "userId=? and recordIsSetRedPoint=" + 1,
                new String[]{String.valueOf(userId)}, null, null, null);

        int recordIsSetRedPoint = 0;

        int recordIsSetRedPointIndex = cursor.getColumnIndex("recordIsSetRedPoint");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            recordIsSetRedPoint += cursor.getInt(recordIsSetRedPointIndex);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return recordIsSetRedPoint;

    }

    // 获取最大的  lastRspTime
    public static long getMaxRecordLastRspTime(Context context, String userId) {
        long maxRecordLastRspTime = 0;
        // Covers every summary row of the user; the result stays 0 when isCursorEmpty reports no
        // row.
        String sql = "select max(recordLastRspTime) from plan_record where userId=?";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            maxRecordLastRspTime = cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }

        return maxRecordLastRspTime;
    }

    //签约记录加载
    public static List<RecordPlanDbBean> queryPlanRecords(Context context, String userId, String limitStr) {
        SQLiteDatabase db = openDatabase(context);
        // Newest recordLastRspTime comes first. limitStr is the raw LIMIT text, so "20" takes the
        // first twenty rows, "20,20" skips twenty and takes twenty, and null takes all.
        Cursor cursor = db.query("plan_record", null, "userId=?", new String[]{String.valueOf(userId)}, null, null, "recordLastRspTime desc", limitStr);

        List<RecordPlanDbBean> list = parseRecordPlans(cursor);
        cursor.close();
        closeDatabase();
        return list;
    }

    /**
     * Parses the whole cursor and keeps the first row; when the cursor has no rows it returns a
     * blank bean, not null.
     */
    private static RecordPlanDbBean firstRecordPlan(Cursor cursor) {
        List<RecordPlanDbBean> recordPlanDbBeen = parseRecordPlans(cursor);
        if (recordPlanDbBeen.size() > 0) {
            return recordPlanDbBeen.get(0);
        }
        return new RecordPlanDbBean();
    }

    /**
     * Reads every row into its own bean but does not close the cursor, so the caller must close it
     * after this returns.
     */
    private static List<RecordPlanDbBean> parseRecordPlans(Cursor cursor) {
        List<RecordPlanDbBean> list = new ArrayList<RecordPlanDbBean>();

        int recordStateIndex = cursor.getColumnIndex("recordState");
        int clientIdIndex = cursor.getColumnIndex("clientId");
        int friendHeadImgIndex = cursor.getColumnIndex("friendHeadImg");
        int friendNameIndex = cursor.getColumnIndex("friendName");
        int friendLocationIndex = cursor.getColumnIndex("friendLocation");
        int planCountIndex = cursor.getColumnIndex("planCount");
        int msgContentIndex = cursor.getColumnIndex("msgContent");
        int msgDirectIndex = cursor.getColumnIndex("msgDirect");
        int recordLastRspTimeIndex = cursor.getColumnIndex("recordLastRspTime");
        int unReadCountIndex = cursor.getColumnIndex("unReadCount");
        int userIdIndex = cursor.getColumnIndex("userId");
        int recordIsSetRedPointIndex = cursor.getColumnIndex("recordIsSetRedPoint");
        int recordLocalCreateTimeIndex = cursor.getColumnIndex("recordLocalCreateTime");
        int lastAccessTimeIndex = cursor.getColumnIndex("lastAccessTime");
        int msgTypeIndex = cursor.getColumnIndex("msgType");
        int msgStrIndex = cursor.getColumnIndex("msgStr");
        int isSendOkIndex = cursor.getColumnIndex("isSendOk");

        // Starting at the first row means an earlier cursor position has no effect; on an empty
        // cursor the loop is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RecordPlanDbBean recordPlanDbBean = new RecordPlanDbBean();
            recordPlanDbBean.setRecordState(cursor.getInt(recordStateIndex));
            recordPlanDbBean.setClientId(cursor.getLong(clientIdIndex));
            recordPlanDbBean.setFriendHeadImg(cursor.getString(friendHeadImgIndex));
            recordPlanDbBean.setFriendName(cursor.getString(friendNameIndex));
            recordPlanDbBean.setFriendLocation(cursor.getString(friendLocationIndex));
            recordPlanDbBean.setPlanCount(cursor.getInt(planCountIndex));
            recordPlanDbBean.setMsgContent(cursor.getString(msgContentIndex));
            recordPlanDbBean.setMsgDirect(cursor.getInt(msgDirectIndex));
            recordPlanDbBean.setRecordLastRspTime(cursor.getLong(recordLastRspTimeIndex));
            recordPlanDbBean.setUnReadCount(cursor.getInt(unReadCountIndex));
            recordPlanDbBean.setUserId(cursor.getString(userIdIndex));
            recordPlanDbBean.setRecordIsSetRedPoint(cursor.getInt(recordIsSetRedPointIndex));
            recordPlanDbBean.setRecordLocalCreateTime(cursor.getString(recordLocalCreateTimeIndex));
            // lastAccessTime and the msgType, msgStr and isSendOk fields are read back here,
            // although insertPlanRecord never writes them; the update methods above fill them in
            // later.
            recordPlanDbBean.setLastAccessTime(cursor.getString(lastAccessTimeIndex));
            recordPlanDbBean.setMsgType(cursor.getInt(msgTypeIndex));
            recordPlanDbBean.setMsgStr(cursor.getString(msgStrIndex));
            recordPlanDbBean.setIsSendOk(cursor.getInt(isSendOkIndex));

            list.add(recordPlanDbBean);
            cursor.moveToNext();
        }
        return list;
    }
}
