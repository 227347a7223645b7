/*
 * Stores question sheets, their chat messages and unsent drafts in the local SQLite tables record,
 * chat_history and chat_draft, using static methods that each open the database, run one query or
 * write, and close it again. Record rows are mostly located by userId together with friendCliendId
 * and sheetId, while chat_history rows use clientId for the other party and are sometimes matched
 * only by msgTime or msgId. Record queries go through parseRecords, and getRecord narrows them to
 * one bean through parseFirstRecord. insertChatHistory and getUnReadCount each trigger a second
 * write to record.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.db.bean.ChatDraftDbBean;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own: every public method gets its SQLiteDatabase from the inherited
 * openDatabase(context) and calls the inherited closeDatabase() when done, so callers need no
 * setup or teardown. The same idea is spelled differently in the two main tables. record uses
 * friendCliendId, isWithDraw and isVisiable, while chat_history uses clientId, is_withdraw and
 * is_visiable. Any new query must use the spelling of the table it touches.
 */
public class RecordChatDao extends BaseDao {

    /**
     * 统计指定状态下具有【加急提醒浮标】的问题单数
     *
     * @param context
     * @param userId
     * @param state   0为激活 1为关闭
     * @return
     */
    public static int countRedPoint(Context context, String userId, int state) {
        int redPointCount = 0;
        SQLiteDatabase db = openDatabase(context);
        // The filter already requires recordIsSetRedPoint='1', so each matching row adds exactly 1
        // and the sum equals the row count; for example, three flagged sheets in the requested
        // state give 3. state is appended as a bare number, while userId is bound as an argument.
        Cursor cursor = db.query("record", null,
                "userId=? and recordIsSetRedPoint='1' and recordState=" + state, new String[]{userId}, null, null, null, null);
        int readPointCountIndex = cursor.getColumnIndex("recordIsSetRedPoint");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            redPointCount += cursor.getInt(readPointCountIndex);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();

        return redPointCount;
    }

    public static int getMinMsgId(Context context, String userId, long sheetId) {
        // MIN over the messages of one user and sheet. An aggregate without GROUP BY returns
        // exactly one row, and that row holds NULL when no message matches.
        String minMsgIdSql = "select min(msgId) from chat_history where userId=? and sheetId='"
                + sheetId + "'";
        int minMsgId = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(minMsgIdSql, new String[]{userId});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            // The (int) cast keeps only the low 32 bits of the stored msgId, so ids above
            // Integer.MAX_VALUE come back changed; minMsgId stays 0 when the cursor check fails.
            minMsgId = (int) (cursor.getLong(0));
            cursor.close();
            closeDatabase();
        }
        return minMsgId;
    }

    /***
     * 获取和某个人的没有读的聊天条数
     *
     * @param context
     * @param userId
     * @return
     */

    public static int countUnreadChat(Context context, String userId, long friendClientId, long sheetId) {
        // Counts the messages in one sheet from one client whose isRead is still 0; markChatRead
        // is the write that moves rows out of this count. friendClientId and sheetId are spliced
        // into the SQL as quoted literals, and only userId is bound.
        String unReadSql = "select count(*) from chat_history where userId=? and clientId='"
                + friendClientId + "' and sheetId='" + sheetId + "' and isRead= 0";
        int count = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(unReadSql, new String[]{userId});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            count = (int) cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return count;
    }

    /**
     * 获取chat_history中 最大的 msgId
     *
     * @param context
     * @param userId
     * @return
     */

    public static long getMaxMsgId(Context context, String userId) {

        // Largest msgId across every sheet and client of this user, not of one conversation. It is
        // returned as a long, unlike getMinMsgId, which narrows its result to int.
        String maxMsgIdSql = "select max(msgId) from chat_history where userId=?";
        long maxMsgId = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(maxMsgIdSql, new String[]{userId});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            maxMsgId = cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return maxMsgId;
    }

    /***
     * 还没有发出去的内容。（回复问题部分）
     *
     * @param context
     * @param friendClientId
     * @param userId
     * @return
     */

    public static String getFeedbackDraft(Context context, long friendClientId, String userId, long sheetId) {
        // Stays "" when nothing is read, so callers get an empty string rather than null;
        // getChatDraft returns null in the same situation.
        String feedbackResourceDraft = "";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record", new String[]{"feedbackResourceDraft"},
                "userId=? and friendCliendId='" + friendClientId + "' and sheetId ='" + sheetId + "'",
                new String[]{userId}, null, null, null, null);
        if (!isCursorEmpty(cursor)) {
            int feedbackResourceDraftIndex = cursor.getColumnIndex("feedbackResourceDraft");
            cursor.moveToFirst();
            // Each matching row overwrites the value, so if several rows match, the last one the
            // cursor yields wins. The column is written by updateFeedbackDraft.
            while (!cursor.isAfterLast()) {
                feedbackResourceDraft = cursor.getString(feedbackResourceDraftIndex);
                cursor.moveToNext();
            }
            cursor.close();
            closeDatabase();
        }

        return feedbackResourceDraft;
    }

    /***
     * 返回一个问题单里面的聊天内容
     *
     * @param context
     * @param userId
     * @param friendClientId
     * @param sheetId        问题单的id
     * @param order          查询结果的排序方式
     * @return
     */
    public static List<ChatHistoryDbBean> queryChatHistory(Context context, String userId, long friendClientId,
                                                           long sheetId, String order) {

        List<ChatHistoryDbBean> chatDateList = new ArrayList<>();
        SQLiteDatabase db = openDatabase(context);
        // Rows with recordType 4 are left out. countChatNotType4 uses the same filter, so for the
        // same arguments its count equals the size of this list. order goes straight into ORDER
        // BY, for example "msgId asc", and null leaves the row order to SQLite.
        Cursor cursor = db.query("chat_history", null,
                "userId=? and clientId='" + friendClientId + "' and sheetId= '" + sheetId
                        + "' and recordType<>4", new String[]{userId}, null, null,
                order, null);
        // Column indexes are resolved once from the cursor header and reused for every row;
        // getColumnIndex gives -1 for a column the table lacks.
        int msgIdIndex = cursor.getColumnIndex("msgId");
        int friendIdIndex = cursor.getColumnIndex("friendId");
        int clientIdIndex = cursor.getColumnIndex("clientId");
        int userIdIndex = cursor.getColumnIndex("userId");
        int fromSelfIndex = cursor.getColumnIndex("fromSelf");
        int msgTypeIndex = cursor.getColumnIndex("msgType");
        int msgStrIndex = cursor.getColumnIndex("msgStr");
        int isReadIndex = cursor.getColumnIndex("isRead");
        int msgTimeIndex = cursor.getColumnIndex("msgTime");
        int voiceDurationIndex = cursor.getColumnIndex("voiceDuration");
        int isSendOkIndex = cursor.getColumnIndex("isSendOk");
        int contentTypeIndex = cursor.getColumnIndex("contentType");
        int sheetIdIndex = cursor.getColumnIndex("sheetId");
        int recordTypeIndex = cursor.getColumnIndex("recordType");
        int doctorAnalysisIndex = cursor.getColumnIndex("doctorAnalysis");
        int doctorAdviceIndex = cursor.getColumnIndex("doctorAdvice");
        int isVisiableIndex = cursor.getColumnIndex("is_visiable");
        int isWithDrawIndex = cursor.getColumnIndex("is_withdraw");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            ChatHistoryDbBean chatHistoryDbBean = new ChatHistoryDbBean();
            // msgId is read with getInt although other methods treat it as a long, so an id beyond
            // the int range is cut to 32 bits in the bean.
            int msgId = cursor.getInt(msgIdIndex);
            chatHistoryDbBean.setMsgId(msgId);
            chatHistoryDbBean.setFriendId(cursor.getString(friendIdIndex));
            chatHistoryDbBean.setFriendCliendId(cursor.getLong(clientIdIndex));
            chatHistoryDbBean.setUserId(cursor.getString(userIdIndex));
            chatHistoryDbBean.setFromSelf(cursor.getInt(fromSelfIndex));
            int msgType = cursor.getInt(msgTypeIndex);
            chatHistoryDbBean.setMsgType(msgType);
            chatHistoryDbBean.setMsgStr(cursor.getString(msgStrIndex));
            chatHistoryDbBean.setIsRead(cursor.getInt(isReadIndex));
            chatHistoryDbBean.setMsgTime(cursor.getString(msgTimeIndex));
            chatHistoryDbBean.setVoiceDuration(cursor.getLong(voiceDurationIndex));
            chatHistoryDbBean.setIsSendOk(cursor.getInt(isSendOkIndex));
            chatHistoryDbBean.setContentType(cursor.getInt(contentTypeIndex));
            chatHistoryDbBean.setSheetId(cursor.getLong(sheetIdIndex));
            chatHistoryDbBean.setRecordType(cursor.getInt(recordTypeIndex));
            chatHistoryDbBean.setDoctorAnalysis(cursor.getString(doctorAnalysisIndex));
            chatHistoryDbBean.setDoctorAdvice(cursor.getString(doctorAdviceIndex));
            chatHistoryDbBean.setIs_visiable(cursor.getInt(isVisiableIndex));
            chatHistoryDbBean.setIs_withdraw(cursor.getInt(isWithDrawIndex));
            // Writes the visibility, type and withdraw flags of every row to the verbose log under
            // the dev tag, once per message.
            LogUtil.verbose("dev", "queryObjectChatHistoryData---isVisiable:" + cursor.getInt(isVisiableIndex)
                    + ",,,,MsgId:" + msgId + ",,MsgType:" + msgType + ",,,isWithDraw:" + cursor.getInt(isWithDrawIndex));
            // Entries are appended in cursor order, so the list follows exactly the order
            // argument.
            chatDateList.add(chatHistoryDbBean);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return chatDateList;
    }

    //======<<<更新问题单消息为已撤回>>>===========================================
    public static void updateWithdrawState(int isWithDraw, final Context context, long sheetId, long friendClientId, String userId,
                                           String msgContent, String msgTime, int msgType, int fromSelf, int isSendOk, int contentType) {
        // Rewrites the latest-message fields and the isWithDraw flag of one record row and leaves
        // unReadCount untouched. The row is located by userId, friendCliendId and sheetId
        // together, so a mismatch in any of the three updates no row and raises no error.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("msgContent", msgContent);
        value.put("msgTime", msgTime);
        value.put("msgType", msgType);
        value.put("fromSelf", fromSelf);
        value.put("isSendOk", isSendOk);
        value.put("contentType", contentType);
        value.put("isWithDraw", isWithDraw);
        LogUtil.verbose("dev", "不更新未读总数--更新问题单:isWithDraw---" + isWithDraw + ",," + msgContent);
        db.update("record", value, "userId=? and friendCliendId='" + friendClientId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    //======<<<更新问题单消息为已撤回>>>===========================================
    public static void updateWithdrawAndUnread(int isWithDraw, final Context context, long sheetId, long friendClientId, String userId,
                                               String msgContent, String msgTime, int msgType, int fromSelf, int isSendOk, int contentType, int unReadCount) {
        // Same write as updateWithdrawState, except that unReadCount is also overwritten with the
        // given absolute value. Choosing between the two methods decides whether the sheet's
        // unread count changes.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("msgContent", msgContent);
        value.put("msgTime", msgTime);
        value.put("msgType", msgType);
        value.put("fromSelf", fromSelf);
        value.put("isSendOk", isSendOk);
        value.put("contentType", contentType);
        value.put("unReadCount", unReadCount);
        value.put("isWithDraw", isWithDraw);
        LogUtil.verbose("dev", "更新未读总数--更新问题单:isWithDraw---" + isWithDraw + ",," + msgContent);
        db.update("record", value, "userId=? and friendCliendId='" + friendClientId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    // =====<<<删除聊天草稿>>>==========================================
    public static void deleteChatDraft(Context context, int _id) {
        // Deletes by the chat_draft primary key _id, which getChatDraftBean exposes through
        // ChatDraftDbBean.setId; other drafts of the same user and sheet are kept.
        SQLiteDatabase db = openDatabase(context);
        db.delete("chat_draft", "_id='" + _id + "'", null);
        closeDatabase();
    }

    /***
     * 发送成功之后更新发送消息的状态
     *
     * @param context
     * @param isSendOk
     * @param msgTime
     */
    public static void updateSendOkByTime(Context context, int isSendOk, String msgTime) {
        // msgTime is the only filter, so every chat_history row with exactly this time string gets
        // the new isSendOk, whatever its user, client or sheet.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("isSendOk", isSendOk);
        db.update("chat_history", value, "msgTime=?", new String[]{msgTime});
        closeDatabase();
    }

    /**
     * 更新问题单的【新消息标志】
     *
     * @param context
     * @param sheetId
     * @param markedReply
     */
    public static void updateMarkedReply(Context context, long sheetId, int markedReply) {
        // Matches on sheetId alone, so every record row with this sheetId is updated regardless of
        // userId or friendCliendId. insertChatHistory calls this with 0 after it stores an
        // incoming message.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("isMarkedReply", markedReply);
        db.update("record", value, "sheetId=" + sheetId, null);
        closeDatabase();
    }

    /***
     * 插入问题单
     *
     * @param context
     */
    public static void insertConsultRecord(Context context, long sheetId, int recordState, long recordLastRspTime, int unReadCount,
                                           String userId, long friendCliendId, String recordContent, String recordSympList, String recordPicList,
                                           String recordStartTime, String recordDuration, String recordCreateTime, String friendHeadImg,
                                           String friendName, String doctorAnalysis, String doctorAdvice, String feedbackResource,
                                           int recordIsRead, String recordLocalCreateTime, String recordLocation, int recordBabyGender,
                                           int recordbabyMotherAge, String recordBabyAge, int recordPatientType, int beenHospital, String symptoms,
                                           String problem, String consulterName, String consulterAvatar, int consulterId, int consulterType, int canVoice, int isVip,
                                           int isFirstQuestion, int allergyState, String allergy) {
        // Inserts a record row with the consultation detail fields and does not check whether the
        // row already exists; hasRecord answers that separately. msgTime is seeded from
        // recordCreateTime, so the msgTime-descending sorts place a new sheet by its creation time
        // until a later update rewrites msgTime. The "_id" argument is the nullColumnHack of
        // SQLiteDatabase.insert.
        ContentValues value;
        SQLiteDatabase db = openDatabase(context);
        value = new ContentValues();
        value.put("sheetId", sheetId);
        value.put("recordState", recordState);
        value.put("recordLastRspTime", recordLastRspTime);
        value.put("unReadCount", unReadCount);
        value.put("userId", userId);
        value.put("friendCliendId", friendCliendId);
        value.put("recordContent", recordContent);
        value.put("recordSympList", recordSympList);
        value.put("recordPicList", recordPicList);
        value.put("recordStartTime", recordStartTime);
        value.put("recordDuration", recordDuration);
        value.put("recordCreateTime", recordCreateTime);
        value.put("msgTime", recordCreateTime);
        value.put("friendHeadImg", friendHeadImg);
        value.put("friendName", friendName);
        value.put("doctorAnalysis", doctorAnalysis);
        value.put("doctorAdvice", doctorAdvice);
        value.put("feedbackResource", feedbackResource);
        value.put("recordIsRead", recordIsRead);
        value.put("recordLocation", recordLocation);
        value.put("recordBabyGender", recordBabyGender);
        value.put("recordbabyMotherAge", recordbabyMotherAge);
        value.put("recordBabyAge", recordBabyAge);
        value.put("recordPatientType", recordPatientType);
        value.put("recordLocalCreateTime", recordLocalCreateTime);
        value.put("beenHospital", beenHospital);
        value.put("symptoms", symptoms);
        value.put("problem", problem);
        value.put("consulterName", consulterName);
        value.put("consulterAvatar", consulterAvatar);
        value.put("consulterId", consulterId);
        value.put("consulterType", consulterType);
        value.put("canVoice", canVoice);
        value.put("isVip", isVip);
        value.put("isFirstQuestion", isFirstQuestion);
        value.put("allergyState", allergyState);
        value.put("allergy", allergy);
        db.insert("record", "_id", value);
        closeDatabase();
    }

    /**
     * Inserts a record row that also carries the latest message (msgContent, msgType, fromSelf,
     * isSendOk, contentType) plus the withdraw and visibility flags. insertConsultRecord, by
     * contrast, stores beenHospital, symptoms, problem and the consulter name, avatar and id,
     * which this method does not.
     */
    public static void insertRecord(Context mContext, long sheetId, int recordState, long recordLastRspTime, int unReadCount,
                                    String userId, long friendCliendId, String recordContent, String recordSympList, String recordPicList,
                                    String recordStartTime, String recordDuration,
                                    String recordCreateTime, String friendHeadImg, String friendName, String doctorAnalysis,
                                    String doctorAdvice, String feedbackResource, String msgTime, String msgContent, int msgType,
                                    int fromSelf, int isSendOk, int contentType, int recordIsRead, String recordLocalCreateTime,
                                    String recordLocation,
                                    int recordBabyGender, int recordbabyMotherAge, String recordBabyAge, int recordPatientType,
                                    int consulterType, int canVoice, int isVip,
                                    int isFirstQuestion, int allergyState, String allergy, int isWithDraw,
                                    int isVisiable, String lastSeconed) {
        ContentValues value;
        SQLiteDatabase db = openDatabase(mContext);
        value = new ContentValues();
        value.put("sheetId", sheetId);
        value.put("recordState", recordState);
        value.put("recordLastRspTime", recordLastRspTime);
        value.put("unReadCount", unReadCount);
        value.put("userId", userId);
        value.put("friendCliendId", friendCliendId);
        value.put("recordContent", recordContent);
        value.put("recordSympList", recordSympList);
        value.put("recordPicList", recordPicList);
        value.put("recordStartTime", recordStartTime);
        value.put("recordDuration", recordDuration);
        value.put("recordCreateTime", recordCreateTime);
        // msgTime is put twice. ContentValues keeps one value per key, so the later put of the
        // msgTime argument replaces this recordCreateTime value.
        value.put("msgTime", recordCreateTime);
        value.put("friendHeadImg", friendHeadImg);
        // friendName passes through StringUtils.stripInvalidChars before it is stored, a step that
        // insertConsultRecord does not take.
        value.put("friendName", StringUtils.stripInvalidChars(friendName));
        value.put("doctorAnalysis", doctorAnalysis);
        value.put("doctorAdvice", doctorAdvice);
        value.put("feedbackResource", feedbackResource);
        value.put("recordIsRead", recordIsRead);
        value.put("recordLocation", recordLocation);
        value.put("recordBabyGender", recordBabyGender);
        value.put("recordbabyMotherAge", recordbabyMotherAge);
        value.put("recordBabyAge", recordBabyAge);
        value.put("recordPatientType", recordPatientType);
        value.put("msgTime", msgTime);
        value.put("msgContent", msgContent);
        value.put("msgType", msgType);
        value.put("fromSelf", fromSelf);
        value.put("isSendOk", isSendOk);
        value.put("contentType", contentType);
        LogUtil.verbose("dev", "问题单添加--addConsultAllData--isWithDraw:" + isWithDraw);
        value.put("isWithDraw", isWithDraw);
        value.put("isVisiable", isVisiable);
        value.put("lastSeconed", lastSeconed);
        value.put("consulterType", consulterType);
        value.put("canVoice", canVoice);
        value.put("isVip", isVip);
        value.put("isFirstQuestion", isFirstQuestion);
        value.put("allergyState", allergyState);
        value.put("allergy", allergy);
        db.insert("record", "_id", value);
        closeDatabase();
    }

    /**
     * 更新ChatHistory发送消息状态
     *
     * @param context
     */
    public static void updateMsgSendOk(Context context, long msgId, int isSendOk, String msgTime) {

        // Finds the chat_history row by msgTime and writes msgId into it together with isSendOk,
        // so a message stored before its msgId was known can be matched by its time string. Every
        // row sharing that msgTime receives the same msgId.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("msgId", msgId);
        value.put("isSendOk", isSendOk);
        db.update("chat_history", value, "msgTime=?", new String[]{msgTime});
        closeDatabase();
    }

    /**
     * 更新ChatHistory发送消息状态
     *
     * @param context
     */
    public static void updateMsgIdAndTime(Context context, long msgId, int isSendOk, String newTime, String oldTime) {
        // Same as updateMsgSendOk, but also replaces msgTime, matching on oldTime. After this call
        // the row can be found only by newTime, so later time-based updates must pass the new
        // value.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("msgId", msgId);
        value.put("isSendOk", isSendOk);
        value.put("msgTime", newTime);
        db.update("chat_history", value, "msgTime=?", new String[]{oldTime});
        closeDatabase();
    }

    /***
     * 去除 加急 红点
     *
     * @param context
     * @param friendCliendId
     * @param userId
     * @param isSetRedPoint
     */
    public static void updateRedPoint(Context context, long sheetId, long friendCliendId, String userId, int isSetRedPoint) {
        // Sets recordIsSetRedPoint for one sheet. countRedPoint and hasRedPointRecord count a
        // sheet only when this column equals 1, and resetUnread writes the same column.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("recordIsSetRedPoint", isSetRedPoint);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    /***
     * 发送达到服务器后的回调，更新isSendOk和msgContent
     *
     * @param context
     * @param sheetId
     * @param friendCliendId
     * @param userId
     * @param isSendOk
     * @param msgContent
     * @param msgType
     */

    public static void updateSendOkAndContent(Context context, long sheetId, long friendCliendId, String userId, int isSendOk,
                                              String msgContent, int msgType) {
        // Updates only the delivery state and the latest-message text and type of one record row.
        // msgTime keeps its old value here, whereas updateSendOkAndMsgTime also writes it.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        LogUtil.verbose("dev", "updateRecordChatIsSendOkByClientIdAndUserIdForSend----msgContent--" + msgContent);
        value.put("isSendOk", isSendOk);
        value.put("msgContent", msgContent);
        value.put("msgType", msgType);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    public static void updateVisibleAndContent(Context context, long sheetId, long friendCliendId, String userId, int isSendOk,
                                               String msgContent, int msgType, int contentType, int isVisable, String lastSeconed) {
        // Writes visibility, lastSeconed and the latest-message fields, including contentType, for
        // one sheet; parseRecords reads them back into isVisiable, lastSeconed and contentType.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("isVisiable", isVisable);
        value.put("lastSeconed", lastSeconed);
        value.put("isSendOk", isSendOk);
        value.put("msgContent", msgContent);
        value.put("msgType", msgType);
        value.put("contentType", contentType);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();

    }

    /***在没有收到服务器返回的回调的前提下，
     * 更新isSendOk和msgTime和msgContent都是sendMessage时的结果，故不判断出现异常时候的参数。
     *
     * @param context
     * @param sheetId
     * @param friendCliendId
     * @param userId
     * @param isSendOk
     * @param msgTime
     * @param msgContent
     * @param msgType
     */

    public static void updateSendOkAndMsgTime(Context context, long sheetId, long friendCliendId, String userId,
                                              int isSendOk, String msgTime, String msgContent, int msgType) {
        // Besides isSendOk, content and type, this also overwrites msgTime, which moves the sheet
        // within the msgTime-descending order of queryOpenRecords, queryClosedRecords and
        // getSheetIdsJoined.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("isSendOk", isSendOk);
        value.put("msgTime", msgTime);
        value.put("msgContent", msgContent);
        value.put("msgType", msgType);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    /**
     * 更新 feedbackResourceDraft
     *
     * @param context
     * @param feedbackResourceDraft
     */

    public static void updateFeedbackDraft(Context context, long sheetId, long friendCliendId, String userId,
                                           String feedbackResourceDraft) {
        // Stores the unsent feedback text in the record row itself rather than in chat_draft, and
        // getFeedbackDraft reads it back. When no row matches, nothing is written, because an
        // update never inserts.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("feedbackResourceDraft", feedbackResourceDraft);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();

    }

    /***
     * 更新问题单的最后一条消息和未读数
     *
     * @param context
     * @param sheetId
     * @param msgContent
     * @param msgTime
     * @param msgType
     * @param fromSelf
     * @param isSendOk
     * @param contentType
     */

    public static void updateChatData(Context context, long sheetId, long friendCliendId, String userId, String msgContent,
                                      String msgTime, int msgType, int fromSelf, int isSendOk, int unReadCount, int contentType, int isWithDraw) {
        // Refreshes the sheet's latest-message summary and sets unReadCount to the given absolute
        // value, not an increment; for example, passing 3 leaves 3 however many messages were
        // unread before.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("msgContent", msgContent);
        value.put("msgTime", msgTime);
        value.put("msgType", msgType);
        value.put("fromSelf", fromSelf);
        value.put("isSendOk", isSendOk);
        value.put("contentType", contentType);
        value.put("isWithDraw", isWithDraw);
        LogUtil.verbose("dev", "updateRecordChatDataByClientIdAndUserId------" + msgContent);
        value.put("unReadCount", unReadCount);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    /***
     * 医生详情更新的条件
     *
     * @param context
     * @param
     */

    public static void updateDoctorFeedback(Context context, long sheetId, long friendCliendId, String userId, String msgTime,
                                            String doctorAdvice, String doctorAnalysis, String feedbackResource) {
        // Writes the doctor's advice, analysis and feedback resource together with msgTime, so the
        // sheet's position in the msgTime-ordered lists follows this update.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        // 回复接口的更新
        value.put("msgTime", msgTime);
        value.put("doctorAdvice", doctorAdvice);
        value.put("doctorAnalysis", doctorAnalysis);
        value.put("feedbackResource", feedbackResource);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    public static void resetUnread(Context context, long friendCliendId, String userId, long sheetId, int isSetRedPoint, String lastAccessTime) {
        // Clears both unread sources of one sheet, unReadCount and isMarkUnread, which the
        // sumUnread methods add together, and stores lastAccessTime. recordIsSetRedPoint is set to
        // the caller's value rather than forced off.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("unReadCount", 0);
        value.put("recordIsSetRedPoint", isSetRedPoint);
        value.put("isMarkUnread", 0);
        value.put("lastAccessTime", lastAccessTime);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    public static void updateEvaluation(Context context, long friendCliendId, String userId, long sheetId, int canAppeal, String comment,
                                        int isPraise, int recSpeed, int medicalLevel, int serviceAttitude,
                                        int clientAssessId, int score, int doctorAppealState, String evaluateTagList,
                                        String referralInfo, int recordState, String rejectTitle, String rejectReason,
                                        int isVip) {
        // Copies the evaluation, appeal, referral and rejection fields onto one sheet in a single
        // update. It also overwrites recordState and isVip, so one call can move the sheet between
        // the open and closed lists and change its unread VIP ranking.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("canAppeal", canAppeal);
        value.put("comment", comment);
        value.put("isPraise", isPraise);
        value.put("recSpeed", recSpeed);
        value.put("medicalLevel", medicalLevel);
        value.put("serviceAttitude", serviceAttitude);
        value.put("clientAssessId", clientAssessId);
        value.put("score", score);
        value.put("doctorAppealState", doctorAppealState);
        value.put("evaluateTagList", evaluateTagList);
        value.put("referralInfo", referralInfo);
        value.put("recordState", recordState);
        value.put("rejectTitle", rejectTitle);
        value.put("rejectReason", rejectReason);
        value.put("isVip", isVip);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    public static void updateLastRspTime(Context context, long friendCliendId, String userId, long sheetId,
                                         long recordLastRspTime, int recordState) {
        // Stores recordLastRspTime together with recordState; getMaxRspTime takes the maximum of
        // this column over the sheets in state 0.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("recordLastRspTime", recordLastRspTime);
        value.put("recordState", recordState);
        db.update("record", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    /**
     * 新建ChatHistory
     *
     * @param context
     */
    public static void insertChatHistory(Context context, long msgId, String friendId, long friendClientId, String userId,
                                         int fromSelf, int msgType, String msgStr, int isRead, String msgTime,
                                         long voiceDuration, int isSendOk, long sheetId, int recordType, String doctorAnalysis, String doctorAdvice,
                                         int contentType, String msgLocalCreateTime, int isVisiable, int isWithDraw) {

        // Inserts one message without checking for an existing msgId; containsMsgId and
        // hasMatchingMsgId are the lookups that can detect one beforehand. friendClientId goes
        // into the clientId column, which every chat_history query filters on.
        ContentValues value;
        SQLiteDatabase db = openDatabase(context);
        value = new ContentValues();
        value.put("msgId", msgId);
        value.put("friendId", friendId);
        value.put("clientId", friendClientId);
        value.put("userId", userId);
        value.put("fromSelf", fromSelf);
        value.put("msgType", msgType);
        value.put("msgStr", msgStr);
        value.put("isRead", isRead);
        value.put("msgTime", msgTime);
        value.put("voiceDuration", voiceDuration);
        value.put("isSendOk", isSendOk);
        value.put("contentType", contentType);
        value.put("sheetId", sheetId);
        value.put("recordType", recordType);
        value.put("doctorAnalysis", doctorAnalysis);
        value.put("doctorAdvice", doctorAdvice);
        value.put("msgLocalCreateTime", msgLocalCreateTime);
        value.put("is_visiable", isVisiable);
        value.put("is_withdraw", isWithDraw);
        LogUtil.verbose("dev", "addChatHistoryData---isVisable:" + isVisiable + ",,msgId:" + msgId + ",,,isWithDraw:" + isWithDraw);
        db.insert("chat_history", "_id", value);
        // closeDatabase runs before updateMarkedReply, which performs its own openDatabase and
        // closeDatabase pair, so the two pairs run one after the other instead of nested.
        closeDatabase();
        // Only incoming messages (fromSelf 0) reset isMarkedReply to 0, and they reset it on every
        // record row with this sheetId.
        if (fromSelf == 0) {
            updateMarkedReply(context, sheetId, 0);
        }
    }

    // ===<<<更新其中的一条消息（撤回消息）>>>===========================================
    public static void updateWithdrawMsg(Context context, String msgString, int isWithDraw, int msgType, long msgId) {
        // Finds the message by msgId alone, with no user or sheet filter, and replaces its text,
        // type and is_withdraw flag. The record row's summary is changed separately, by
        // updateWithdrawState or updateWithdrawAndUnread.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        LogUtil.verbose("dev", "更新消息为撤回----------");
        value.put("msgStr", msgString);
        value.put("is_withdraw", isWithDraw);
        value.put("msgType", msgType);
        db.update("chat_history", value, "msgId=" + msgId, null);
        closeDatabase();
    }

    /**
     * 修改问题单的状态
     *
     * @param context
     */
    public static void updateRecordState(Context context, String userId, long sheetId, int recordState) {

        // Unlike most record updates, this one ignores friendCliendId, so every row of the user
        // with this sheetId takes the new state.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("recordState", recordState);
        db.update("record", value,
                "userId=? and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    /**
     * 标记ChatHistory为已读
     *
     * @param context
     */
    public static void markChatRead(Context context, String userId, long friendClientId, String msgTime) {
        // Sets isRead from 0 to 1 for the message from this client with this msgTime; sheetId is
        // not part of the filter. The isRead= 0 condition leaves rows that are already read
        // untouched.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("isRead", 1);
        db.update("chat_history", value,
                "userId=? and clientId='" + friendClientId + "' and msgTime=? and isRead= 0",
                new String[]{userId, msgTime});
        closeDatabase();
    }

    /**
     * 更新ChatHistory消息内容
     *
     * @param context
     */
    public static void updateMsgStr(Context context, String msgStr, String msgTime) {

        // Rewrites msgStr in every chat_history row whose msgTime equals the argument, with no
        // user, client or sheet filter.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("msgStr", msgStr);
        db.update("chat_history", value, "msgTime=?", new String[]{msgTime});
        closeDatabase();
    }

    /**
     * 查询是否和数据库中最后插入的数据Id相同
     *
     * @param context
     */
    public static boolean hasMatchingMsgId(Context context, long sheetId, long friendCliendId, String userId, long msgId) {

        // Compares the newest msgId of this conversation with the given one. Here clientId is
        // spliced in unquoted, while the other chat_history queries quote it.
        String sql = "select max(msgId) from chat_history where userId=? and clientId="
                + friendCliendId + " and sheetId='" + sheetId + "'";
        boolean result = false;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{userId});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            // The stored maximum is narrowed to int and then widened again for the comparison with
            // the long msgId, so the two match only when the stored id fits in an int; for
            // example, stored 42 and msgId 42 give true.
            if ((int) cursor.getLong(0) == msgId) {
                result = true;
            }
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * 查询数据库中是否包含这个msgId的对象
     *
     * @param context
     */
    public static boolean containsMsgId(Context context, long msgId, String userId) {
        SQLiteDatabase db = openDatabase(context);
        // Loads every msgId of the user and compares them in Java one by one, so the cost grows
        // with the user's whole history. The first match closes the cursor and the database and
        // returns true.
        Cursor cursor = db.query("chat_history", new String[]{"msgId"},
                "userId=?", new String[]{userId}, null, null, null,
                null);
        if (!isCursorEmpty(cursor)) {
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
        return false;

    }

    /**
     * 获取问题单的未读数，未读数为0时清除标记未读
     *
     * @param context
     * @return
     */
    public static int getUnReadCount(Context context, long friendCliendId, String userId, long sheetId) {
        int unReadCount;
        // Reads unReadCount of one sheet; when moveToFirst returns false because no such row
        // exists, the count is 0.
        String sql = "select unReadCount from record where userId=? and friendCliendId='"
                + friendCliendId + "' and sheetId='" + sheetId + "'";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{userId});
        if (cursor.moveToFirst()) {
            unReadCount = (int) cursor.getLong(0);
        } else {
            unReadCount = 0;
        }
        // A count of 0 also writes isMarkUnread 0 through updateMarkUnread, so reading through
        // this method can change the row. That call opens and closes the database while this
        // method's cursor is still open and before its own closeDatabase.
        if (unReadCount == 0) {
            updateMarkUnread(context, sheetId, friendCliendId, userId, 0);
        }
        cursor.close();
        closeDatabase();

        return unReadCount;
    }

    /**
     * 查询和某个用户的最后一条聊天数据
     *
     * @param context
     * @param userId
     * @param friendCliendId
     * @param sheetId        问题单的id
     * @return
     */

    public static ChatHistoryDbBean getLatestChat(Context context, String userId, long friendCliendId, long sheetId) {

        ChatHistoryDbBean chatHistoryDbBean = null;
        SQLiteDatabase db = openDatabase(context);
        // Sorts by msgId descending and maps only the first row, so the result is the message with
        // the highest msgId. That includes recordType 4 rows, which queryChatHistory filters out.
        // null is returned when the cursor check fails or no row exists.
        Cursor cursor = db.query("chat_history", null,
                "userId=? and clientId='" + friendCliendId + "' and sheetId= '" + sheetId + "'",
                new String[]{userId}, null, null, "msgId desc", null);
        if (!isCursorEmpty(cursor)) {
            int msgIdIndex = cursor.getColumnIndex("msgId");
            int friendIdIndex = cursor.getColumnIndex("friendId");
            int clientIdIndex = cursor.getColumnIndex("clientId");
            int userIdIndex = cursor.getColumnIndex("userId");
            int fromSelfIndex = cursor.getColumnIndex("fromSelf");
            int msgTypeIndex = cursor.getColumnIndex("msgType");
            int msgStrIndex = cursor.getColumnIndex("msgStr");
            int isReadIndex = cursor.getColumnIndex("isRead");
            int msgTimeIndex = cursor.getColumnIndex("msgTime");
            int voiceDurationIndex = cursor.getColumnIndex("voiceDuration");
            int isSendOkIndex = cursor.getColumnIndex("isSendOk");
            int contentTypeIndex = cursor.getColumnIndex("contentType");
            int sheetIdIndex = cursor.getColumnIndex("sheetId");
            int recordTypeIndex = cursor.getColumnIndex("recordType");
            int doctorAnalysisIndex = cursor.getColumnIndex("doctorAnalysis");
            int doctorAdviceIndex = cursor.getColumnIndex("doctorAdvice");
            // is_visiable is never read in this method, so the visibility field of the returned
            // bean is not set from the row.
            int isWithDrawIndex = cursor.getColumnIndex("is_withdraw");
            if (cursor.moveToFirst()) {
                chatHistoryDbBean = new ChatHistoryDbBean();
                chatHistoryDbBean.setMsgId(cursor.getInt(msgIdIndex));
                chatHistoryDbBean.setFriendId(cursor.getString(friendIdIndex));
                chatHistoryDbBean.setFriendCliendId(cursor.getLong(clientIdIndex));
                chatHistoryDbBean.setUserId(cursor.getString(userIdIndex));
                chatHistoryDbBean.setFromSelf(cursor.getInt(fromSelfIndex));
                chatHistoryDbBean.setMsgType(cursor.getInt(msgTypeIndex));
                chatHistoryDbBean.setMsgStr(cursor.getString(msgStrIndex));
                chatHistoryDbBean.setIsRead(cursor.getInt(isReadIndex));
                chatHistoryDbBean.setMsgTime(cursor.getString(msgTimeIndex));
                chatHistoryDbBean.setVoiceDuration(cursor.getLong(voiceDurationIndex));
                chatHistoryDbBean.setIsSendOk(cursor.getInt(isSendOkIndex));
                chatHistoryDbBean.setContentType(cursor.getInt(contentTypeIndex));
                chatHistoryDbBean.setSheetId(cursor.getLong(sheetIdIndex));
                chatHistoryDbBean.setRecordType(cursor.getInt(recordTypeIndex));
                chatHistoryDbBean.setDoctorAnalysis(cursor.getString(doctorAnalysisIndex));
                chatHistoryDbBean.setDoctorAdvice(cursor.getString(doctorAdviceIndex));
                chatHistoryDbBean.setIs_withdraw(cursor.getInt(isWithDrawIndex));
            }
            cursor.close();
            closeDatabase();
        }

        return chatHistoryDbBean;
    }

    /**
     * 查询激活问题单,根据是否已读和问题单提交时间进行排序
     *
     * @param context
     * @param userId
     * @return
     */
    public static List<RecordDbBean> queryOpenRecords(Context context, String userId) {
        // Two computed columns drive the order. isReadFlag is 0 for sheets with unread messages
        // and 1 otherwise, so unread sheets come first. vipFlag is isVip only when the sheet is
        // unread and 1 otherwise, so VIP ranks first only among unread sheets. Example: A has 2
        // unread and isVip 1, giving (0,1); B has 3 unread and isVip 0, giving (0,0); C has 0
        // unread, giving (1,1). The order is A, B, C, with ties broken by msgTime and then
        // recordCreateTime, newest first.
        String sql = "select * , case when unReadCount > 0 then isVip else 1 end as vipFlag , case when unReadCount >0 then 0 else 1 end as isReadFlag from record where userId=?"
                + " and recordState='0' order by isReadFlag asc ,vipFlag desc ,msgTime desc,recordCreateTime desc";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{userId});

        // parseRecords ignores vipFlag and isReadFlag; they exist only for the ORDER BY.
        List<RecordDbBean> openRecordList = parseRecords(cursor);
        cursor.close();
        closeDatabase();
        return openRecordList;
    }

    /**
     * 查询关闭问题单,根据MsgTime进行排序
     *
     * @param context
     * @param userId
     * @return
     */
    public static List<RecordDbBean> queryClosedRecords(Context context, String userId, String limit) {
        SQLiteDatabase db = openDatabase(context);
        // limit goes into the LIMIT clause as given, for example "20" for the twenty newest closed
        // sheets; null returns every closed sheet.
        Cursor cursor = db.query("record", null, "userId=? and recordState='1'", new String[]{userId}, null, null,
                "msgTime desc,recordCreateTime desc", limit);

        List<RecordDbBean> closedRecordList = parseRecords(cursor);
        cursor.close();
        closeDatabase();
        return closedRecordList;
    }

    /**
     * 从Cursor中解析问题单，同样适用于查询【关闭问题单】和【激活问题单】
     *
     * @param cursor
     * @return
     */
    private static List<RecordDbBean> parseRecords(Cursor cursor) {
        // Does not close the cursor, so each caller closes it afterwards. The cursor needs the
        // record columns by name, which both list queries supply by selecting all columns.
        List<RecordDbBean> recordList = new ArrayList<>();
        int friendClientIdIndex = cursor.getColumnIndex("friendCliendId");
        int recordStateIndex = cursor.getColumnIndex("recordState");
        int sheetIdIndex = cursor.getColumnIndex("sheetId");
        int unReadCountIndex = cursor.getColumnIndex("unReadCount");
        int recordContentIndex = cursor.getColumnIndex("recordContent");
        int recordSympListIndex = cursor.getColumnIndex("recordSympList");
        int recordPicListIndex = cursor.getColumnIndex("recordPicList");
        int recordStartTimeIndex = cursor.getColumnIndex("recordStartTime");
        int recordDurationIndex = cursor.getColumnIndex("recordDuration");
        int recordCreateTimeIndex = cursor.getColumnIndex("recordCreateTime");
        int friendHeadImgIndex = cursor.getColumnIndex("friendHeadImg");
        int friendNameIndex = cursor.getColumnIndex("friendName");
        int doctorAnalysisIndex = cursor.getColumnIndex("doctorAnalysis");
        int doctorAdviceIndex = cursor.getColumnIndex("doctorAdvice");
        int feedbackResourceIndex = cursor.getColumnIndex("feedbackResource");
        int feedbackResourceDraftIndex = cursor.getColumnIndex("feedbackResourceDraft");
        int msgTimeIndex = cursor.getColumnIndex("msgTime");
        int msgContentIndex = cursor.getColumnIndex("msgContent");
        int msgTypeIndex = cursor.getColumnIndex("msgType");
        int fromSelfIndex = cursor.getColumnIndex("fromSelf");
        int isSendOkIndex = cursor.getColumnIndex("isSendOk");
        int contentTypeIndex = cursor.getColumnIndex("contentType");
        int isWithdrawIndex = cursor.getColumnIndex("isWithDraw");
        int isVisiableIndex = cursor.getColumnIndex("isVisiable");
        int lastSeconedIndex = cursor.getColumnIndex("lastSeconed");
        int isMarkUnreadIndex = cursor.getColumnIndex("isMarkUnread");
        int recordIsReadIndex = cursor.getColumnIndex("recordIsRead");
        int recordIsSetRedPointIndex = cursor.getColumnIndex("recordIsSetRedPoint");
        int recordLocationIndex = cursor.getColumnIndex("recordLocation");
        int recordBabyGenderIndex = cursor.getColumnIndex("recordBabyGender");
        int userBabyMotherAgeIndex = cursor.getColumnIndex("recordbabyMotherAge");
        int userBabyAgeIndex = cursor.getColumnIndex("recordBabyAge");
        int patientTypeIndex = cursor.getColumnIndex("recordPatientType");
        int canAppealIndex = cursor.getColumnIndex("canAppeal");
        int commentIndex = cursor.getColumnIndex("comment");
        int isPraiseIndex = cursor.getColumnIndex("isPraise");
        int recSpeedIndex = cursor.getColumnIndex("recSpeed");
        int medicalLevelIndex = cursor.getColumnIndex("medicalLevel");
        int serviceAttitudeIndex = cursor.getColumnIndex("serviceAttitude");
        int clientAssessIdIndex = cursor.getColumnIndex("clientAssessId");
        int scoreIndex = cursor.getColumnIndex("score");
        int doctorAppealStateIndex = cursor.getColumnIndex("doctorAppealState");
        int evaluateTagListIndex = cursor.getColumnIndex("evaluateTagList");
        int referralInfoIndex = cursor.getColumnIndex("referralInfo");
        int rejectTitleIndex = cursor.getColumnIndex("rejectTitle");
        int rejectReasonIndex = cursor.getColumnIndex("rejectReason");
        int isMarkedReplyIndex = cursor.getColumnIndex("isMarkedReply");
        int beenHospitalIndex = cursor.getColumnIndex("beenHospital");
        int symptomsIndex = cursor.getColumnIndex("symptoms");
        int problemIndex = cursor.getColumnIndex("problem");
        int consulterNameIndex = cursor.getColumnIndex("consulterName");
        int consulterAvatarIndex = cursor.getColumnIndex("consulterAvatar");
        int consulterIdIndex = cursor.getColumnIndex("consulterId");
        int consulterTypeIndex = cursor.getColumnIndex("consulterType");
        int canVoiceIndex = cursor.getColumnIndex("canVoice");
        int isVipIndex = cursor.getColumnIndex("isVip");
        int isFirstQuestionIndex = cursor.getColumnIndex("isFirstQuestion");
        int allergyStateIndex = cursor.getColumnIndex("allergyState");
        int allergyIndex = cursor.getColumnIndex("allergy");
        // moveToFirst restarts from the first row whatever the cursor's position was. On an empty
        // cursor the loop body never runs and the result is an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // recordLastRspTime, recordLocalCreateTime and lastAccessTime are stored by other
            // methods but are not copied into the bean here.
            RecordDbBean recordDbBean = new RecordDbBean();
            long friendClientId = cursor.getLong(friendClientIdIndex);
            recordDbBean.setUnReadCount(cursor.getInt(unReadCountIndex));
            recordDbBean.setFriendCliendId(friendClientId);
            recordDbBean.setRecordState(cursor.getInt(recordStateIndex));
            recordDbBean.setSheetId(cursor.getLong(sheetIdIndex));

            recordDbBean.setRecordContent(cursor.getString(recordContentIndex));
            recordDbBean.setRecordSympList(cursor.getString(recordSympListIndex));
            recordDbBean.setRecordPicList(cursor.getString(recordPicListIndex));
            recordDbBean.setRecordStartTime(cursor.getString(recordStartTimeIndex));
            recordDbBean.setRecordDuration(cursor.getString(recordDurationIndex));
            recordDbBean.setRecordCreateTime(cursor.getString(recordCreateTimeIndex));
            recordDbBean.setDoctorAnalysis(cursor.getString(doctorAnalysisIndex));
            recordDbBean.setDoctorAdvice(cursor.getString(doctorAdviceIndex));
            recordDbBean.setFeedbackResource(cursor.getString(feedbackResourceIndex));
            recordDbBean.setFeedbackResourceDraft(cursor.getString(feedbackResourceDraftIndex));
            recordDbBean.setMsgTime(cursor.getString(msgTimeIndex));
            recordDbBean.setMsgContent(cursor.getString(msgContentIndex));
            recordDbBean.setMsgType(cursor.getInt(msgTypeIndex));
            recordDbBean.setFromSelf(cursor.getInt(fromSelfIndex));
            recordDbBean.setIsSendOk(cursor.getInt(isSendOkIndex));
            recordDbBean.setContentType(cursor.getInt(contentTypeIndex));
            recordDbBean.setIsVisiable(cursor.getInt(isVisiableIndex));
            recordDbBean.setLastSeconed(cursor.getString(lastSeconedIndex));
            recordDbBean.setFriendName(cursor.getString(friendNameIndex));
            recordDbBean.setFriendHeadImg(cursor.getString(friendHeadImgIndex));
            recordDbBean.setIsMarkUnread(cursor.getInt(isMarkUnreadIndex));
            recordDbBean.setRecordIsRead(cursor.getInt(recordIsReadIndex));
            recordDbBean.setRecordIsSetRedPoint(cursor.getInt(recordIsSetRedPointIndex));
            recordDbBean.setRecordLocation(cursor.getString(recordLocationIndex));
            recordDbBean.setRecordBabyGender(cursor.getInt(recordBabyGenderIndex));
            recordDbBean.setRecordbabyMotherAge(cursor.getInt(userBabyMotherAgeIndex));
            recordDbBean.setRecordBabyAge(cursor.getString(userBabyAgeIndex));
            recordDbBean.setRecordPatientType(cursor.getInt(patientTypeIndex));
            recordDbBean.setIsWithDraw(cursor.getInt(isWithdrawIndex));
            LogUtil.verbose("dev", "问题单查询---IsWithDraw:" + cursor.getInt(isWithdrawIndex) + ";;;;;;" + cursor.getString(msgContentIndex));
            recordDbBean.setCanAppeal(cursor.getInt(canAppealIndex));
            recordDbBean.setComment(cursor.getString(commentIndex));
            recordDbBean.setIsPraise(cursor.getInt(isPraiseIndex));
            recordDbBean.setRecSpeed(cursor.getInt(recSpeedIndex));
            recordDbBean.setMedicalLevel(cursor.getInt(medicalLevelIndex));
            recordDbBean.setServiceAttitude(cursor.getInt(serviceAttitudeIndex));
            recordDbBean.setClientAssessId(cursor.getInt(clientAssessIdIndex));
            recordDbBean.setScore(cursor.getInt(scoreIndex));
            recordDbBean.setDoctorAppealState(cursor.getInt(doctorAppealStateIndex));
            recordDbBean.setEvaluateTagList(cursor.getString(evaluateTagListIndex));
            recordDbBean.setReferralInfo(cursor.getString(referralInfoIndex));
            recordDbBean.setRejectTitle(cursor.getString(rejectTitleIndex));
            recordDbBean.setRejectReason(cursor.getString(rejectReasonIndex));
            recordDbBean.setIsMarkedReply(cursor.getInt(isMarkedReplyIndex));
            recordDbBean.setBeenHospital(cursor.getInt(beenHospitalIndex));
            recordDbBean.setSymptoms(cursor.getString(symptomsIndex));
            recordDbBean.setProblem(cursor.getString(problemIndex));
            recordDbBean.setConsulterName(cursor.getString(consulterNameIndex));
            recordDbBean.setConsulterAvatar(cursor.getString(consulterAvatarIndex));
            recordDbBean.setConsulterId(cursor.getInt(consulterIdIndex));
            recordDbBean.setConsulterType(cursor.getInt(consulterTypeIndex));
            recordDbBean.setCanVoice(cursor.getInt(canVoiceIndex));
            recordDbBean.setIsVip(cursor.getInt(isVipIndex));
            recordDbBean.setIsFirstQuestion(cursor.getInt(isFirstQuestionIndex));
            recordDbBean.setAllergyState(cursor.getInt(allergyStateIndex));
            recordDbBean.setAllergy(cursor.getString(allergyIndex));
            recordList.add(recordDbBean);
            cursor.moveToNext();
        }
        return recordList;
    }

    // =====<<<更新Record表单记录里的已读未读状态>>>===========
    public static void updateMarkUnread(Context context, long sheetId, long friendCliendId, String userId,
                                        int unReadFlag) {
        // Sets the manual unread mark of one sheet. The sumUnread methods add this value to
        // unReadCount, so a mark of 1 on a sheet with 0 unread messages still counts as 1.
        SQLiteDatabase db = openDatabase(context);
        ContentValues vaContentValues = new ContentValues();
        vaContentValues.put("isMarkUnread", unReadFlag);
        db.update("record", vaContentValues, "userId=? and friendCliendId='" + friendCliendId
                        + "' and sheetId='" + sheetId + "'",
                new String[]{userId});
        closeDatabase();
    }

    /**
     * @param context
     * @param userId
     * @param msgId   删除某条记录
     */
    public static void deleteChatHistory(Context context, String userId, long msgId) {
        // Deletes by userId and msgId across all of that user's sheets and clients;
        // deleteChatByMsgId narrows the same delete to one client.
        SQLiteDatabase db = openDatabase(context);

        db.delete("chat_history", "userId=? and msgId=" + msgId, new String[]{userId});
        closeDatabase();
    }

    // ===<<<添加聊天草稿>>>==========================================
    public static void insertChatDraft(Context context, String userId, long friendClientId,
                                       long sheetId, String chatContent) {
        // Always inserts a new chat_draft row, with no check for an existing draft of the same
        // user, client and sheet. updateChatDraft changes an existing draft, and getChatDraftBean
        // shows which of the two cases applies.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("userId", userId);
        value.put("friendCliendId", friendClientId);
        value.put("sheetId", sheetId);
        value.put("chatContent", chatContent);
        db.insert("chat_draft", "_id", value);
        closeDatabase();
    }

    /**
     * @param context
     * @param userId
     * @param friendCliendId
     * @return 某个账号（userId）和他人（friendClientId）在该问题单中recordType不等于4的聊天条数
     */

    public static int countChatNotType4(Context context, String userId, long friendCliendId, long sheetId) {
        int count = 0;
        // Counts the same rows that queryChatHistory returns for these arguments, so the two agree
        // on size without loading the messages.
        String unReadSql = "select count(*) from chat_history where userId=? and clientId='"
                + friendCliendId + "' and sheetId='" + sheetId + "' and recordType<>4";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(unReadSql, new String[]{userId});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            count = (int) cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return count;
    }

    /**
     * 从Cursor中获取第一个RecordDBBean
     *
     * @param cursor
     * @return
     */
    private static RecordDbBean parseFirstRecord(Cursor cursor) {
        RecordDbBean recordDbBean;
        // Parses every row even though only the first is kept.
        List<RecordDbBean> recordList = parseRecords(cursor);

        if (recordList.size() > 0) {
            recordDbBean = recordList.get(0);
        } else {
            // With no rows this returns a fresh RecordDbBean rather than null, so a null from
            // getRecord comes only from getRecord's own cursor check.
            recordDbBean = new RecordDbBean();
        }
        return recordDbBean;
    }

    /**
     * 获取激活问题单的所有ID的拼接串
     *
     * @param context
     * @param userId
     * @return
     */
    public static String getSheetIdsJoined(Context context, String userId) {
        // Builds a comma-separated list of the open sheet ids in msgTime-descending order; for
        // example, rows with 12, 7 and 3 give "12,7,3".
        StringBuffer sheetIdBuffer = new StringBuffer();
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record", null, "userId=? and recordState='0'", new String[]{userId}, null, null,
                "msgTime desc,recordCreateTime desc", null);
        int sheetIdIndex = cursor.getColumnIndex("sheetId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            sheetIdBuffer.append(cursor.getLong(sheetIdIndex)).append(",");
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        // substring drops the comma appended after the last id. The length check avoids
        // substring(0, -1) and returns "" when there are no open sheets.
        return sheetIdBuffer.length() > 0 ? sheetIdBuffer.substring(0, sheetIdBuffer.length() - 1) : "";
    }


    /***
     * 用来更新问题单的已读未读
     *
     * @param context
     * @param recordIsRead
     * @param userId
     */
    public static void updateRecordRead(Context context, long sheetId, long friendCliendId, String userId, int recordIsRead) {

        // Writes recordIsRead, a per-sheet read flag kept apart from unReadCount and isMarkUnread;
        // none of the sumUnread methods read it.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("recordIsRead", recordIsRead);
        db.update("record", value,
                "userId=? and friendCliendId='" + friendCliendId + "' and sheetId='" + sheetId + "'",
                new String[]{userId});
        closeDatabase();
    }

    // ==<<<关闭问题单>>>==========================
    public static void markRecordClosed(Context context, long friendCliendId, String userId, long sheetId) {
        // Sets recordState to 1. This moves the sheet out of queryOpenRecords, sumUnreadOpen and
        // getSheetIdsJoined (state 0) and into queryClosedRecords and sumUnreadClosed (state 1).
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("recordState", 1);

        db.update("record", value,
                "userId=? and friendCliendId='" + friendCliendId + "' and sheetId='" + sheetId + "'",
                new String[]{userId});
        closeDatabase();
    }

    /**
     * 更新聊天草稿
     *
     * @param context
     * @param userId
     * @param friendCliendId
     * @param chatContent
     */
    public static void updateChatDraft(Context context, String userId, long friendCliendId, long sheetId,
                                       String chatContent) {
        // Updates every draft row of this user, client and sheet. When none exists nothing is
        // written, so a first draft has to go through insertChatDraft.
        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        value.put("chatContent", chatContent);
        db.update("chat_draft", value, "userId=? and friendCliendId='" + friendCliendId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();
    }

    /**
     * 某人（userId）是否已有该问题单（sheetId）
     *
     * @param context
     * @param userId
     * @return
     */

    public static boolean hasRecord(Context context, String userId, long sheetId) {
        // Looks for the sheet under this user regardless of friendCliendId. The Java loop
        // re-checks both columns and returns true at the first matching row, after closing the
        // cursor and the database.
        boolean result = false;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record",
                new String[]{"userId", "sheetId"},
                "userId=? and sheetId ='" + sheetId + "'",
                new String[]{userId}, null, null, null, null);
        if (!isCursorEmpty(cursor)) {
            int userIdIndex = cursor.getColumnIndex("userId");
            int sheetIdIndex = cursor.getColumnIndex("sheetId");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (userId.equals(cursor.getString(userIdIndex)) && (sheetId == cursor.getLong(sheetIdIndex))) {
                    result = true;
                    cursor.close();
                    closeDatabase();
                    return result;
                }
                cursor.moveToNext();
            }
            cursor.close();
            closeDatabase();
            return result;
        }

        return result;
    }

    /**
     * 获取激活状态的问题单中最大的 recordLastRspTime
     *
     * @param context
     * @param userId
     * @return
     */
    public static long getMaxRspTime(Context context, String userId) {

        // Maximum recordLastRspTime over open sheets (recordState 0) only. The aggregate always
        // yields one row, which holds NULL when the user has no open sheet.
        String sql = "select max(recordLastRspTime) from record where userId=? and recordState=0";
        long maxRspTime = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{userId});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            maxRspTime = cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return maxRspTime;
    }

    /**
     * @param context
     * @param userId
     * @param sheetId
     * @return 获取指定问题单
     */
    public static RecordDbBean getRecord(Context context, String userId, long sheetId) {
        // Matches on userId and sheetId only and returns the first parsed row, or null when the
        // cursor check fails.
        RecordDbBean recordDbBean = null;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record", null,
                "userId=? and sheetId='" + sheetId + "'",
                new String[]{userId}, null, null, null, null);
        if (!isCursorEmpty(cursor)) {
            recordDbBean = parseFirstRecord(cursor);
            cursor.close();
            closeDatabase();
        }
        return recordDbBean;
    }

    // =======<<<更新对某一问题单的未读数>>>===============================
    public static void updateUnReadCount(Context context, long friendCliendId, long sheetId, String userId,
                                         int unReadCount) {
        // friendCliendId其实存入的是sheetId
        SQLiteDatabase db = openDatabase(context);
        // The friendCliendId argument is compared with the sheetId column, and the sheetId
        // argument with the friendCliendId column. For example, friendCliendId 55 with sheetId 9
        // updates the row whose sheetId is '55' and whose friendCliendId is '9'. unReadCount is
        // written as an absolute value.
        long sheetIdNew = friendCliendId;
        ContentValues value = new ContentValues();
        value.put("unReadCount", unReadCount);
        db.update("record", value, "userId=? and friendCliendId='" + sheetId
                        + "' and sheetId='" + sheetIdNew + "'",
                new String[]{userId});
        closeDatabase();

    }

    /**
     * 根据msgId，friendClientId，userId删除Chat
     *
     * @param context
     * @param userId
     * @param friendClientId
     * @param msgId
     */
    public static void deleteChatByMsgId(Context context, String userId, long friendClientId, long msgId) {
        SQLiteDatabase db = openDatabase(context);
        // Deletes the messages of one client that carry this msgId. Here msgId is compared as a
        // quoted literal, while deleteChatHistory compares it unquoted.
        db.delete("chat_history", "userId=? and clientId='" + friendClientId
                + "' and msgId='" + msgId + "'", new String[]{userId});
        closeDatabase();
    }

    /**
     * 获取状态为 0 或者 1 的问题单总未读数
     *
     * @param context
     * @param userId  某一医生的所有问题单状态为 0 或者 1的未读的和。包括标记未读
     * @return
     */

    public static int sumUnreadActive(Context context, String userId) {
        // Adds unReadCount and isMarkUnread of every sheet in state 0 or 1. For example, one sheet
        // with 3 unread and no mark plus one with 0 unread and mark 1 give 4. For the same user
        // the result equals sumUnreadOpen plus sumUnreadClosed.
        int unReadCount = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record", null,
                "userId=? and (recordState='0' or recordState='1')",
                new String[]{userId}, null, null, null, null);
        int unReadCountIndex = cursor.getColumnIndex("unReadCount");
        int isMarkUnreadIndex = cursor.getColumnIndex("isMarkUnread");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            unReadCount += cursor.getInt(unReadCountIndex);
            unReadCount += cursor.getInt(isMarkUnreadIndex);

            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();

        return unReadCount;
    }

    /**
     * 把 isSendOk 为 0 的全都标记为 2
     *
     * @param context
     * @param userId
     * @param friendCliendId
     */

    public static void markSendFailed(Context context, String userId, long friendCliendId, long sheetId) {

        SQLiteDatabase db = openDatabase(context);
        ContentValues value = new ContentValues();
        // Changes isSendOk from 0 to 2 for this one conversation; the isSendOk= 0 condition leaves
        // rows already at 1 or 2 unchanged.
        value.put("isSendOk", 2);
        db.update("chat_history", value,
                "userId=? and clientId='" + friendCliendId + "' and sheetId='" + sheetId
                        + "' and isSendOk= 0",
                new String[]{userId});
        closeDatabase();
    }

    /**
     * 获取关闭状态的问题单总未读数
     *
     * @param context
     * @param userId  某一医生的所有问题单状态为 1 的未读的和。包括标记未读
     * @return
     */

    public static int sumUnreadClosed(Context context, String userId) {
        // The same per-row sum as sumUnreadActive, restricted to closed sheets (state 1).
        int unReadCount = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record", null,
                "userId=? and recordState='1'",
                new String[]{userId}, null, null, null, null);

        int unReadCountIndex = cursor.getColumnIndex("unReadCount");
        int isMarkUnreadIndex = cursor.getColumnIndex("isMarkUnread");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            unReadCount += cursor.getInt(unReadCountIndex);
            unReadCount += cursor.getInt(isMarkUnreadIndex);

            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();

        return unReadCount;
    }

    /***
     * 删除问题单
     *
     * @param context
     * @param userId
     * @param friendClientId
     * @param sheetId
     */
    public static void deleteRecord(Context context, String userId, long friendClientId, long sheetId) {
        SQLiteDatabase db = openDatabase(context);
        // Removes only the record row. The sheet's chat_history messages and chat_draft rows stay
        // and are removed through deleteChatHistory, deleteChatByMsgId or deleteChatDraft.
        db.delete("record", "userId=? and friendCliendId='" + friendClientId
                + "' and sheetId='" + sheetId + "'", new String[]{userId});
        closeDatabase();

    }

    /**
     * 获取激活状态的问题单总未读数
     *
     * @param context
     * @param userId  某一医生的所有问题单状态为 0 的未读的和。包括标记未读
     * @return
     */

    public static int sumUnreadOpen(Context context, String userId) {
        // The same per-row sum as sumUnreadActive, restricted to open sheets (state 0).
        int unReadCount = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record", null,
                "userId=? and recordState='0'",
                new String[]{userId}, null, null, null, null);
        int unReadCountIndex = cursor.getColumnIndex("unReadCount");
        int isMarkUnreadIndex = cursor.getColumnIndex("isMarkUnread");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            unReadCount += cursor.getInt(unReadCountIndex);
            unReadCount += cursor.getInt(isMarkUnreadIndex);

            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();

        return unReadCount;
    }

    /**
     * @param context
     * @param userId
     * @param friendCliendId
     * @return 某人（userid）和friendCliendid中没有发出去信息, 返回chatContent
     */

    public static String getChatDraft(Context context, String userId, long friendCliendId, long sheetId) {
        // Starts as null, so a missing draft returns null, unlike the empty string that
        // getFeedbackDraft returns.
        String chatDraft = null;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("chat_draft",
                new String[]{"userId", "friendCliendId", "sheetId", "chatContent"},
                "userId=? and friendCliendId='" + friendCliendId + "' and sheetId='" + sheetId + "'",
                new String[]{userId}, null, null, null, null);
        int userIdIndex = cursor.getColumnIndex("userId");
        int friendCliendIdIndex = cursor.getColumnIndex("friendCliendId");
        int sheetIdIndex = cursor.getColumnIndex("sheetId");
        int chatContentIndex = cursor.getColumnIndex("chatContent");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // The Java check repeats the WHERE conditions. When several drafts match, the last one
            // the cursor yields is returned.
            if ((userId.equals(cursor.getString(userIdIndex))) && friendCliendId == (cursor.getLong(friendCliendIdIndex))
                    && sheetId == (cursor.getLong(sheetIdIndex))) {

                chatDraft = cursor.getString(chatContentIndex);
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return chatDraft;
    }

    /**
     * 查询是否有聊天草稿
     *
     * @param context
     * @param userId
     * @param friendCliendId
     * @return
     */
    public static ChatDraftDbBean getChatDraftBean(Context context, String userId, long friendCliendId, long sheetId) {
        // Returns a bean for the last matching draft row, or null when there is none, and exposes
        // _id so deleteChatDraft can remove that exact row.
        ChatDraftDbBean chatDraftDbBean = null;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("chat_draft", null,
                "userId=? and friendCliendId='" + friendCliendId + "' and sheetId='" + sheetId + "'",
                new String[]{userId}, null, null, null, null);

        int _idIndex = cursor.getColumnIndex("_id");
        int userIdIndex = cursor.getColumnIndex("userId");
        int friendCliendIdIndex = cursor.getColumnIndex("friendCliendId");
        int sheetIdIndex = cursor.getColumnIndex("sheetId");
        int chatContentIndex = cursor.getColumnIndex("chatContent");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // A new bean is built for each row and replaces the earlier one, so only the final
            // row's values are returned.
            chatDraftDbBean = new ChatDraftDbBean();
            chatDraftDbBean.setId(cursor.getInt(_idIndex));
            chatDraftDbBean.setUserId(cursor.getString(userIdIndex));
            chatDraftDbBean.setFriendCliendId(cursor.getLong(friendCliendIdIndex));
            chatDraftDbBean.setSheetId(cursor.getLong(sheetIdIndex));
            chatDraftDbBean.setChatContent(cursor.getString(chatContentIndex));
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return chatDraftDbBean;
    }

    public static boolean hasRedPointRecord(Context context, String userId) {
        // True when at least one closed sheet (state 1) of the user has recordIsSetRedPoint 1. The
        // answer depends only on whether the cursor has a first row, so the msgTime ordering does
        // not change it.
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("record", null,
                "userId=? and recordState='1' and recordIsSetRedPoint = 1", new String[]{userId}, null, null,
                "msgTime desc", null);
        cursor.moveToFirst();
        boolean hasRedPointRecord = !cursor.isAfterLast();
        cursor.close();
        closeDatabase();
        return hasRedPointRecord;
    }

}
