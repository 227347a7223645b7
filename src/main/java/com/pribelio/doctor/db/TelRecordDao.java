/*
 * Stores and reads a user's consultation list and chat messages in two SQLite tables: "tel_record"
 * holds one row per consultation or reservation, and "chat_tel_history" holds one row per chat
 * message tied to a callId. Every method follows the same pattern. It opens the database through
 * the inherited openDatabase, builds a selection or a ContentValues, and runs a single query,
 * insert, update or delete. It then copies cursor columns into beans, ids or sums, closes the
 * cursor and calls closeDatabase. The userId is always a bound "?" argument, while callId,
 * reservationId and recordState are spliced into the WHERE text. Rows with recordIsOrder 1 are
 * reservations keyed by reservationId; rows with recordIsOrder 0 are consultations keyed by
 * callId. recordState, unReadCount and recordIsSetRedPoint feed the pending lists and badge
 * totals.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.db.bean.ChatTelHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordTelDbBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so it has no state of its own between calls; connection
 * handling and the isCursorEmpty check come from BaseDao.
 */
public class TelRecordDao extends BaseDao {

    /**
     * 根据recordState排列查找问诊记录
     */
    public static List<RecordTelDbBean> queryRecords(Context context, String userId, int recordState, String state, String limit) {
        // Starts empty and is returned as is when no row matches, so callers never get null from
        // this method.
        List<RecordTelDbBean> recordList = new ArrayList<RecordTelDbBean>();

        SQLiteDatabase db = openDatabase(context);

        // recordState is an int concatenated in quotes, so recordState 1 yields "userId=? and
        // recordState='1'"; the one bound argument fills only the userId placeholder.
        String selection = "userId=? and recordState='" + recordState + "'";

        // The state parameter is passed in the orderBy slot and limit in the LIMIT slot of
        // SQLiteDatabase.query, so a caller passes a clause such as "msgTime desc" and a limit
        // such as "20". Null columns means every column is returned. String.valueOf on a null
        // userId binds the text "null" rather than SQL NULL.
        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) }, null,
                null, state, limit);

        // 缓存index
        int userIdIndex = c.getColumnIndex("userId");
        // getColumnIndex returns -1 for a name the table lacks, and reading index -1 from the
        // cursor throws, so each name here must match a real tel_record column.
        int callIdIndex = c.getColumnIndex("callId");
        int callerNickNameIndex = c.getColumnIndex("callerNickName");
        int callerHeadUrlIndex = c.getColumnIndex("callerHeadUrl");
        int callerCreateTimeIndex = c.getColumnIndex("callerCreateTime");
        int callDesIndex = c.getColumnIndex("callDes");
        int orderStatusIndex = c.getColumnIndex("orderStatus");
        int picListIndex = c.getColumnIndex("picList");
        int phoneStatusIndex = c.getColumnIndex("phoneStatus");
        int clientAssessIdIndex = c.getColumnIndex("clientAssessId");
        int evaluationIndex = c.getColumnIndex("evaluation");
        int lastMsgIndex= c.getColumnIndex("lastMsg");
        int caseDescIndex = c.getColumnIndex("caseDesc");
        int callDurationIndex = c.getColumnIndex("callDuration");
        int callMoneyIndex = c.getColumnIndex("callMoney");
        int callRefundReasonIndex = c.getColumnIndex("callRefundReason");
        int canAppealIndex = c.getColumnIndex("canAppeal");
        int appealStateIndex = c.getColumnIndex("appealState");
        int refundReasonIndex = c.getColumnIndex("refundReason");
        int handleStatusIndex = c.getColumnIndex("handleStatus");
        int msgTimeIndex = c.getColumnIndex("msgTime");
        int msgContentIndex = c.getColumnIndex("msgContent");
        int msgTypeIndex = c.getColumnIndex("msgType");
        int fromSelfIndex = c.getColumnIndex("fromSelf");
        int isSendOkIndex = c.getColumnIndex("isSendOk");
        int contentTypeIndex = c.getColumnIndex("contentType");
        int isVisiableIndex = c.getColumnIndex("isVisiable");
        int lastSeconedIndex = c.getColumnIndex("lastSeconed");
        int recordIsSetRedPointIndex = c.getColumnIndex("recordIsSetRedPoint");
        int recordLocalCreateTimeIndex = c.getColumnIndex("recordLocalCreateTime");
        int recordStateIndex = c.getColumnIndex("recordState");
        int unReadCountIndex = c.getColumnIndex("unReadCount");
        int recordIsOrderIndex = c.getColumnIndex("recordIsOrder");
        int reservationIdIndex = c.getColumnIndex("reservationId");
        int remainDurationIndex = c.getColumnIndex("remainDuration");
        int estimatedDurationIndex = c.getColumnIndex("estimatedDuration");
        int startTimeIndex = c.getColumnIndex("startTime");
        int rejectTitleIndex = c.getColumnIndex("rejectTitle");
        int rejectReasonIndex = c.getColumnIndex("rejectReason");
        int consulterIdIndex = c.getColumnIndex("consulterId");
        int consulterNameIndex = c.getColumnIndex("consulterName");
        int consulterAvatarIndex = c.getColumnIndex("consulterAvatar");
        int consulterAgeIndex = c.getColumnIndex("consulterAge");
        int consulterGenderIndex = c.getColumnIndex("consulterGender");
        int consulterDateIndex = c.getColumnIndex("consulterDate");
        int consulterLocationIndex = c.getColumnIndex("consulterLocation");
        int consulterTypeIndex = c.getColumnIndex("consulterType");
        int patientTypeIndex = c.getColumnIndex("patientType");
        int clientIdIndex = c.getColumnIndex("clientId");
        int isVipIndex= c.getColumnIndex("isVip");
        int countDownTimeStateIndex= c.getColumnIndex("countDownTimeState");
        int allergyStateIndex= c.getColumnIndex("allergyState");
        int allergyIndex= c.getColumnIndex("allergy");
        // On an empty result moveToFirst leaves the cursor with isAfterLast true, so the loop body
        // never runs and the empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // A fresh bean per row; beans are never reused across iterations.
            RecordTelDbBean record = new RecordTelDbBean();

            // Read before the other columns because it decides below whether the reservation
            // columns are copied.
            int recordIsOrder = c.getInt(recordIsOrderIndex);

            record.setUserId(c.getString(userIdIndex));
            record.setCallId(c.getLong(callIdIndex));
            record.setCallerNickName(c.getString(callerNickNameIndex));
            record.setCallerHeadUrl(c.getString(callerHeadUrlIndex));
            record.setCallerCreateTime(c.getString(callerCreateTimeIndex));
            record.setCallDes(c.getString(callDesIndex));
            record.setOrderStatus(c.getInt(orderStatusIndex));
            record.setPicList(c.getString(picListIndex));
            record.setPhoneStatus(c.getInt(phoneStatusIndex));
            record.setClientAssessId(c.getInt(clientAssessIdIndex));
            record.setEvaluation(c.getString(evaluationIndex));
            record.setLastMsg(c.getString(lastMsgIndex));
            record.setCaseDesc(c.getString(caseDescIndex));
            record.setCallDuration(c.getLong(callDurationIndex));
            record.setCallMoney(c.getString(callMoneyIndex));
            record.setCallRefundReason(c.getString(callRefundReasonIndex));
            record.setCanAppeal(c.getInt(canAppealIndex));
            record.setAppealState(c.getInt(appealStateIndex));
            record.setRefundReason(c.getString(refundReasonIndex));
            record.setHandleStatus(c.getInt(handleStatusIndex));
            record.setMsgTime(c.getString(msgTimeIndex));
            record.setMsgContent(c.getString(msgContentIndex));
            record.setMsgType(c.getInt(msgTypeIndex));
            record.setFromSelf(c.getInt(fromSelfIndex));
            record.setIsSendOk(c.getInt(isSendOkIndex));
            record.setContentType(c.getInt(contentTypeIndex));
            record.setIsVisiable(c.getInt(isVisiableIndex));
            record.setLastSeconed(c.getString(lastSeconedIndex));
            record.setRecordIsSetRedPoint(c.getInt(recordIsSetRedPointIndex));

            record.setRecordLocalCreateTime(c.getString(recordLocalCreateTimeIndex));
            record.setRecordState(c.getInt(recordStateIndex));
            record.setUnReadCount(c.getInt(unReadCountIndex));
            record.setRecordIsOrder(recordIsOrder);

            // Only reservation rows (recordIsOrder 1) copy reservationId, remainDuration,
            // estimatedDuration and startTime; for consultation rows those bean fields keep
            // RecordTelDbBean's defaults.
            if (1 == recordIsOrder) {
                record.setReservationId(c.getLong(reservationIdIndex));
                record.setRemainDuration(c.getLong(remainDurationIndex));
                record.setEstimatedDuration(c.getLong(estimatedDurationIndex));
                record.setStartTime(c.getLong(startTimeIndex));
            }

            record.setRejectTitle(c.getString(rejectTitleIndex));
            record.setRejectReason(c.getString(rejectReasonIndex));
            record.setConsulterId(c.getInt(consulterIdIndex));
            record.setConsulterName(c.getString(consulterNameIndex));
            record.setConsulterAvatar(c.getString(consulterAvatarIndex));
            record.setConsulterAge(c.getString(consulterAgeIndex));
            record.setConsulterGender(c.getInt(consulterGenderIndex));
            record.setConsulterDate(c.getString(consulterDateIndex));
            record.setConsulterLocation(c.getString(consulterLocationIndex));
            record.setConsulterType(c.getInt(consulterTypeIndex));
            record.setPatientType(c.getInt(patientTypeIndex));
            record.setClientId(c.getInt(clientIdIndex));
            record.setIsVip(c.getInt(isVipIndex));
            record.setCountDownTimeState(c.getString(countDownTimeStateIndex));
            record.setAllergyState(c.getInt(allergyStateIndex));
            record.setAllergy(c.getString(allergyIndex));
            // Rows are appended in cursor order, so the list follows the ORDER BY and LIMIT passed
            // in.
            recordList.add(record);

            c.moveToNext();
        }

        // The cursor is closed before closeDatabase so no open cursor outlives the connection.
        c.close();
        closeDatabase();

        return recordList;
    }

    /**
     * 查找待处理的咨询
     */
    public static List<Long> queryPendingCallIds(Context context, String userId) {
        List<Long> callIdList = new ArrayList<Long>();

        SQLiteDatabase db = openDatabase(context);

        // Pending means recordState 0 on a consultation row; reservations (recordIsOrder 1) are
        // excluded even when their recordState is 0.
        String selection = "userId=? and recordState='0' and recordIsOrder='0'";
        // Newest msgTime first, with callerCreateTime breaking ties; insertRecord seeds msgTime
        // from callerCreateTime, so a record with no messages still sorts by its creation time.
        String orderBy = "msgTime desc,callerCreateTime desc";

        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // 缓存index
        int callIdIndex = c.getColumnIndex("callId");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Only callId is read, although every column was queried.
            callIdList.add(c.getLong(callIdIndex));

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return callIdList;
    }

    /**
     * 查找预约
     */
    public static List<Long> queryReservationIds(Context context, String userId) {
        List<Long> reservationIds = new ArrayList<Long>();

        SQLiteDatabase db = openDatabase(context);

        // Any recordState qualifies; only recordIsOrder separates reservations from consultations
        // here.
        String selection = "userId=? and recordIsOrder='1'";
        String orderBy = "msgTime desc,callerCreateTime desc";


        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // 缓存index
        int reservationIdIndex = c.getColumnIndex("reservationId");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Reads reservationId, the key that reservation rows use instead of callId, which
            // insertReservationRecord sets to 0.
            reservationIds.add(c.getLong(reservationIdIndex));

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return reservationIds;
    }

    /**
     * 将多个问诊的recordState标记为1
     */
    public static void markRecordsState(Context context, String userId, String callIds) {
        // callIds is a comma-separated text spliced verbatim into the IN list, so "12,15" yields
        // "callId in (12,15)".
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        // Setting recordState to 1 removes the rows from queryPendingCallIds, which wants 0, and
        // places them in hasPendingRedPoint and in the sums filtered on state 1.
        cv.put("recordState", 1);

        // recordIsOrder is not filtered, and reservation rows carry callId 0, so a list containing
        // 0 also marks every reservation row of the user.
        db.update("tel_record",
                cv,
                "userId=? and callId in (" + callIds + ")", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 删除多个预约
     */
    public static void deleteReservationRecords(Context context, String userId, String reservationIds) {
        SQLiteDatabase db = openDatabase(context);


        // Uses the same comma-separated format as markRecordsState, for example "7,8" giving
        // "reservationId in (7,8)", and removes matching rows whatever their recordIsOrder.
        db.delete("tel_record",
                "userId=? and reservationId in (" + reservationIds + ")", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 查询对话历史
     */
    public static List<ChatTelHistoryDbBean> queryChatHistory(Context context, String userId, long callId, String orderBy) {
        List<ChatTelHistoryDbBean> chatTelHistoryList = new ArrayList<ChatTelHistoryDbBean>();

        SQLiteDatabase db = openDatabase(context);

        // callId 42 yields "callId= '42'"; only messages of that one consultation are selected.
        String selection = "userId=? and callId= '" + callId + "'";

        // The caller's orderBy, for example "msgId asc", fixes the order of the returned list;
        // null leaves the order to SQLite.
        Cursor c = db.query("chat_tel_history", null, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // 缓存index
        int callIdIndex = c.getColumnIndex("callId");
        int msgIdIndex = c.getColumnIndex("msgId");
        int clientIdIndex = c.getColumnIndex("clientId");
        int userIdIndex = c.getColumnIndex("userId");
        int fromSelfIndex = c.getColumnIndex("fromSelf");
        int msgTypeIndex = c.getColumnIndex("msgType");
        int msgStrIndex = c.getColumnIndex("msgStr");
        int isReadIndex = c.getColumnIndex("isRead");
        int msgTimeIndex = c.getColumnIndex("msgTime");
        int voiceDurationIndex = c.getColumnIndex("voiceDuration");
        int isSendOkIndex = c.getColumnIndex("isSendOk");
        int contentTypeIndex = c.getColumnIndex("contentType");
        // This table names the visibility column "is_visiable", unlike "isVisiable" in tel_record;
        // insertChatTelHistory writes the same snake_case name.
        int isVisiableIndex = c.getColumnIndex("is_visiable");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            ChatTelHistoryDbBean chatTelHistory = new ChatTelHistoryDbBean();

            // msgId is read with getInt here, while insertChatTelHistory stores it from a long.
            chatTelHistory.setMsgId(c.getInt(msgIdIndex));
            chatTelHistory.setClientId(c.getLong(clientIdIndex));
            chatTelHistory.setUserId(c.getString(userIdIndex));
            chatTelHistory.setFromSelf(c.getInt(fromSelfIndex));
            chatTelHistory.setMsgType(c.getInt(msgTypeIndex));
            chatTelHistory.setMsgStr(c.getString(msgStrIndex));
            chatTelHistory.setIsRead(c.getInt(isReadIndex));
            chatTelHistory.setMsgTime(c.getString(msgTimeIndex));
            chatTelHistory.setVoiceDuration(c.getLong(voiceDurationIndex));
            chatTelHistory.setIsSendOk(c.getInt(isSendOkIndex));
            chatTelHistory.setContentType(c.getInt(contentTypeIndex));
            chatTelHistory.setCallId(c.getLong(callIdIndex));
            chatTelHistory.setIs_visiable(c.getInt(isVisiableIndex));

            // Each message becomes one bean appended in cursor order; no messages gives an empty
            // list.
            chatTelHistoryList.add(chatTelHistory);

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return chatTelHistoryList;
    }

    /**
     * 统计对话条数
     */
    public static int countChatHistory(Context context, String userId, long callId) {
        SQLiteDatabase db = openDatabase(context);
        int chatNum = 0;

        // count(*) yields exactly one row even when nothing matches, so zero messages reads back
        // as 0.
        String sql = "select count(*) from chat_tel_history"
                + " where userId=?"
                + " and callId='" + callId + "'";

        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId) });

        if (!isCursorEmpty(c)) {
            c.moveToFirst();
            // The count is read as a long and narrowed to int for the return type.
            chatNum = (int) c.getLong(0);

            c.close();
            closeDatabase();
        }

        return chatNum;
    }

    /**
     * 获取未读数
     */
    public static int getUnReadCount(Context context, String userId, long callId) {
        SQLiteDatabase db = openDatabase(context);
        int unReadCount = 0;

        // Only one column is fetched; if several rows share userId and callId, the first row
        // returned supplies the value.
        String sql = "select unReadCount from tel_record"
                + " where userId=?"
                + " and callId='" + callId + "'";

        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId) });

        if (!isCursorEmpty(c)) {
            // The moveToFirst result guards the read, so unReadCount stays 0 when the cursor holds
            // no row.
            if (c.moveToFirst()) {
                unReadCount = (int) c.getLong(0);
            }

            c.close();
            closeDatabase();
        }

        return unReadCount;
    }

    /**
     * 获取单条问诊记录
     */
    public static RecordTelDbBean queryRecord(Context context, String userId, long callId) {
        // Stays null when no row matches, so callers must null-check the result.
        RecordTelDbBean record = null;
        SQLiteDatabase db = openDatabase(context);

        String selection = "userId=? and callId='" + callId + "'";
        String orderBy = null;

        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // Column lookups and the copy loop run only when isCursorEmpty reports rows.
        if (!isCursorEmpty(c)) {
            // 缓存index
            int userIdIndex = c.getColumnIndex("userId");
            int callIdIndex = c.getColumnIndex("callId");
            int callerNickNameIndex = c.getColumnIndex("callerNickName");
            int callerHeadUrlIndex = c.getColumnIndex("callerHeadUrl");
            int callerCreateTimeIndex = c.getColumnIndex("callerCreateTime");
            int callDesIndex = c.getColumnIndex("callDes");
            int orderStatusIndex = c.getColumnIndex("orderStatus");
            int picListIndex = c.getColumnIndex("picList");
            int phoneStatusIndex = c.getColumnIndex("phoneStatus");
            int clientAssessIdIndex = c.getColumnIndex("clientAssessId");
            int evaluationIndex = c.getColumnIndex("evaluation");
            int lastMsgIndex= c.getColumnIndex("lastMsg");
            int caseDescIndex = c.getColumnIndex("caseDesc");
            int callDurationIndex = c.getColumnIndex("callDuration");
            int callMoneyIndex = c.getColumnIndex("callMoney");
            int callRefundReasonIndex = c.getColumnIndex("callRefundReason");
            int canAppealIndex = c.getColumnIndex("canAppeal");
            int appealStateIndex = c.getColumnIndex("appealState");
            int refundReasonIndex = c.getColumnIndex("refundReason");
            int handleStatusIndex = c.getColumnIndex("handleStatus");
            int msgTimeIndex = c.getColumnIndex("msgTime");
            int msgContentIndex = c.getColumnIndex("msgContent");
            int msgTypeIndex = c.getColumnIndex("msgType");
            int fromSelfIndex = c.getColumnIndex("fromSelf");
            int isSendOkIndex = c.getColumnIndex("isSendOk");
            int contentTypeIndex = c.getColumnIndex("contentType");
            int recordIsSetRedPointIndex = c.getColumnIndex("recordIsSetRedPoint");
            int recordLocalCreateTimeIndex = c.getColumnIndex("recordLocalCreateTime");
            int recordStateIndex = c.getColumnIndex("recordState");
            int unReadCountIndex = c.getColumnIndex("unReadCount");
            int recordIsOrderIndex = c.getColumnIndex("recordIsOrder");
            int rejectTitleIndex = c.getColumnIndex("rejectTitle");
            int rejectReasonIndex = c.getColumnIndex("rejectReason");
            int consulterIdIndex = c.getColumnIndex("consulterId");
            int consulterNameIndex = c.getColumnIndex("consulterName");
            int consulterAvatarIndex = c.getColumnIndex("consulterAvatar");
            int consulterAgeIndex = c.getColumnIndex("consulterAge");
            int consulterGenderIndex = c.getColumnIndex("consulterGender");
            int consulterDateIndex = c.getColumnIndex("consulterDate");
            int consulterLocationIndex = c.getColumnIndex("consulterLocation");
            int consulterTypeIndex = c.getColumnIndex("consulterType");
            int patientTypeIndex = c.getColumnIndex("patientType");
            int clientIdIndex = c.getColumnIndex("clientId");
            int isVipIndex= c.getColumnIndex("isVip");
            int countDownTimeStateIndex= c.getColumnIndex("countDownTimeState");
            int allergyStateIndex= c.getColumnIndex("allergyState");
            int allergyIndex= c.getColumnIndex("allergy");

            c.moveToFirst();
            // Each iteration replaces record, so if several rows match the same userId and callId
            // the last one read is returned.
            while (!c.isAfterLast()) {
                record = new RecordTelDbBean();

                // Unlike queryRecords, this copy skips isVisiable, lastSeconed and the four
                // reservation columns, so those bean fields keep their defaults here.
                record.setUserId(c.getString(userIdIndex));
                record.setCallId(c.getLong(callIdIndex));
                record.setCallerNickName(c.getString(callerNickNameIndex));
                record.setCallerHeadUrl(c.getString(callerHeadUrlIndex));
                record.setCallerCreateTime(c.getString(callerCreateTimeIndex));
                record.setCallDes(c.getString(callDesIndex));
                record.setOrderStatus(c.getInt(orderStatusIndex));
                record.setPicList(c.getString(picListIndex));
                record.setPhoneStatus(c.getInt(phoneStatusIndex));
                record.setClientAssessId(c.getInt(clientAssessIdIndex));
                record.setEvaluation(c.getString(evaluationIndex));
                record.setLastMsg(c.getString(lastMsgIndex));
                record.setCaseDesc(c.getString(caseDescIndex));
                record.setCallDuration(c.getLong(callDurationIndex));
                record.setCallMoney(c.getString(callMoneyIndex));
                record.setCallRefundReason(c.getString(callRefundReasonIndex));
                record.setCanAppeal(c.getInt(canAppealIndex));
                record.setAppealState(c.getInt(appealStateIndex));
                record.setRefundReason(c.getString(refundReasonIndex));
                record.setHandleStatus(c.getInt(handleStatusIndex));
                record.setMsgTime(c.getString(msgTimeIndex));
                record.setMsgContent(c.getString(msgContentIndex));
                record.setMsgType(c.getInt(msgTypeIndex));
                record.setFromSelf(c.getInt(fromSelfIndex));
                record.setIsSendOk(c.getInt(isSendOkIndex));
                record.setContentType(c.getInt(contentTypeIndex));
                record.setRecordIsSetRedPoint(c.getInt(recordIsSetRedPointIndex));
                record.setRecordLocalCreateTime(c.getString(recordLocalCreateTimeIndex));
                record.setRecordState(c.getInt(recordStateIndex));
                record.setUnReadCount(c.getInt(unReadCountIndex));
                // recordIsOrder is copied, but unlike queryRecords it does not gate any
                // reservation fields.
                record.setRecordIsOrder(c.getInt(recordIsOrderIndex));
                record.setRejectTitle(c.getString(rejectTitleIndex));
                record.setRejectReason(c.getString(rejectReasonIndex));
                record.setConsulterId(c.getInt(consulterIdIndex));
                record.setConsulterName(c.getString(consulterNameIndex));
                record.setConsulterAvatar(c.getString(consulterAvatarIndex));
                record.setConsulterAge(c.getString(consulterAgeIndex));
                record.setConsulterGender(c.getInt(consulterGenderIndex));
                record.setConsulterDate(c.getString(consulterDateIndex));
                record.setConsulterLocation(c.getString(consulterLocationIndex));
                record.setConsulterType(c.getInt(consulterTypeIndex));
                record.setPatientType(c.getInt(patientTypeIndex));
                record.setClientId(c.getInt(clientIdIndex));
                record.setIsVip(c.getInt(isVipIndex));
                record.setCountDownTimeState(c.getString(countDownTimeStateIndex));
                record.setAllergyState(c.getInt(allergyStateIndex));
                record.setAllergy(c.getString(allergyIndex));
                c.moveToNext();
            }

            c.close();
            closeDatabase();
        }

        return record;
    }

    /**
     * 根据userId、callId获取倒计时状态
     */
    public static String queryCountDownTimeState(Context context, long callId,String userId) {
        // Takes callId before userId, the reverse of queryRecord; swapping them at a call site
        // still compiles only if the types line up, which they do not, so the compiler catches it.
        SQLiteDatabase db = openDatabase(context);

        // Only the countDownTimeState column is fetched, so the index lookup below is 0 in
        // practice.
        String[] columns = new String[] { "countDownTimeState"};
        String selection = "userId=? and callId='" + callId + "'";
        String orderBy = null;

        Cursor c = db.query("tel_record", columns, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // 缓存index
        int countDownTimeStateIndex = c.getColumnIndex("countDownTimeState");

        c.moveToFirst();
        // With no matching row the result is the empty string; with a row whose column is NULL,
        // getString gives null, so callers may see either.
        String countDownTimeState = !c.isAfterLast() ? c.getString(countDownTimeStateIndex) : "";

        c.close();
        closeDatabase();

        return countDownTimeState;
    }


    /**
     * 根据userId、callId判断是否存在问诊记录
     */
    public static boolean hasRecord(Context context, String userId, long callId) {
        SQLiteDatabase db = openDatabase(context);

        String[] columns = new String[] { "userId", "callId" };
        // The SQL already filters on both keys; the loop below checks them again in Java.
        String selection = "userId=? and callId ='" + callId + "'";
        String orderBy = null;

        boolean result = false;

        Cursor c = db.query("tel_record", columns, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // 缓存index
        int userIdIndex = c.getColumnIndex("userId");
        int callIdIndex = c.getColumnIndex("callId");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // equals is case-sensitive and callId is compared as a long, so a row passes only when
            // both match exactly.
            if (userId.equals(c.getString(userIdIndex))
                    && (callId == c.getLong(callIdIndex))) {
                // On the first match the cursor and database are closed before the early return,
                // mirroring the closing steps at the end of the method.
                result = true;
                c.close();
                closeDatabase();
                return result;
            }

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return result;
    }


    /**
     * 根据userId、reservationId判断是否存在预约
     */
    public static boolean hasReservationRecord(Context context, String userId, long reservationId) {
        SQLiteDatabase db = openDatabase(context);

        String[] columns = new String[] { "userId", "reservationId" };

        // reservationId 7 yields "reservationId ='7'"; callId is not involved, matching
        // reservation rows inserted with callId 0.
        String selection = "userId=? and reservationId ='" + reservationId + "'";
        String orderBy = null;

        boolean result = false;

        Cursor c = db.query("tel_record", columns, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // 缓存index
        int userIdIndex = c.getColumnIndex("userId");
        int reservationIdIndex = c.getColumnIndex("reservationId");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // The same double check as hasRecord, keyed on reservationId.
            if (userId.equals(c.getString(userIdIndex))
                    && (reservationId == c.getLong(reservationIdIndex))) {
                result = true;
                c.close();
                closeDatabase();
                return result;
            }

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return result;
    }

    /**
     * 查找是否存在recordState为1且设置红点的记录
     */
    public static boolean hasPendingRedPoint(Context context, String userId) {
        SQLiteDatabase db = openDatabase(context);

        // Selects records already moved to state 1 by markRecordsState or updateRecordBasic that
        // still carry a red point flag.
        String selection = "userId=? and recordState='1' and recordIsSetRedPoint = 1";
        String orderBy = "msgTime desc";

        boolean result = false;

        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        c.moveToFirst();

        // True as soon as one row matches; the ORDER BY does not change the answer.
        result = !c.isAfterLast();

        c.close();
        closeDatabase();

        return result;
    }

    /**
     * 更新红点状态
     */
    public static void updateRedPointState(Context context, String userId, long callId, int redPointState, String lastAccessTime) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        // unReadCount is reset to 0 on every call, whatever redPointState is passed, so opening a
        // record clears its unread badge even when the red point is kept.
        cv.put("unReadCount", 0);
        cv.put("recordIsSetRedPoint", redPointState);
        // lastAccessTime is written here but read by no query in this class.
        cv.put("lastAccessTime", lastAccessTime);

        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }



    /**
     * 插入问诊记录
     */
    public static void  insertRecord(Context context, String userId, long clientId, long callId, String callerNickName, String callerHeadUrl, String callerCreateTime, String callDes, int orderStatus, String picList, int phoneStatus
            , int clientAssessId, String evaluation,String lastMsg, String caseDesc, long callDuration, String callMoney, String callRefundReason, int canAppeal, int appealState, String refundReason, int handleStatus, String recordLocalCreateTime, int recordSort, int recordIsOrder
            , int consulterId, String consulterName, String consulterAvatar, String consulterAge, int consulterGender, String consulterDate, String consulterLocation, int consulterType, int patientType, int isVip, int allergyState, String allergy,int isVisiable,String lastSeconed) {
        // Nothing here checks for an existing row; hasRecord offers that check, and a second
        // insert for the same userId and callId gives two rows, after which queryRecord returns
        // the last one read.
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("clientId", clientId);
        cv.put("callId", callId);
        cv.put("callerNickName", callerNickName);
        cv.put("callerHeadUrl", callerHeadUrl);
        cv.put("callerCreateTime", callerCreateTime);
        cv.put("callDes", callDes);
        cv.put("orderStatus", orderStatus);
        cv.put("picList", picList);
        cv.put("phoneStatus", phoneStatus);
        cv.put("clientAssessId", clientAssessId);
        cv.put("evaluation", evaluation);
        cv.put("lastMsg", lastMsg);
        cv.put("caseDesc", caseDesc);
        cv.put("callDuration", callDuration);
        cv.put("callMoney", callMoney);
        cv.put("callRefundReason", callRefundReason);
        cv.put("canAppeal", canAppeal);
        cv.put("appealState", appealState);
        cv.put("refundReason", refundReason);
        cv.put("handleStatus", handleStatus);
        // msgTime is seeded from callerCreateTime so a new record sorts by creation time in the
        // msgTime-ordered lists until updateMsgInfo writes a real message time.
        cv.put("msgTime", callerCreateTime);
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        cv.put("recordSort", recordSort);
        // recordState, unReadCount and recordIsSetRedPoint are not put, so a new row takes
        // whatever defaults the table defines for them.
        cv.put("recordIsOrder", recordIsOrder);
        cv.put("consulterId", consulterId);
        cv.put("consulterName", consulterName);
        cv.put("consulterAvatar", consulterAvatar);
        cv.put("consulterAge", consulterAge);
        cv.put("consulterGender", consulterGender);
        cv.put("consulterDate", consulterDate);
        cv.put("consulterLocation", consulterLocation);
        cv.put("consulterType", consulterType);
        cv.put("patientType", patientType);
        cv.put("isVip", isVip);
        cv.put("allergyState", allergyState);
        cv.put("allergy", allergy);
        cv.put("isVisiable", isVisiable);
        cv.put("lastSeconed", lastSeconed);

        // "_id" is the null column hack, used only when the ContentValues is empty, which cannot
        // happen here.
        db.insert("tel_record", "_id", cv);

        closeDatabase();
    }

    /**
     * 插入预约记录
     */
    public static void insertReservationRecord(Context context, String userId, String recordLocalCreateTime, RecordTelDbBean record) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        // Reservations get callId 0, which is why they are addressed by reservationId elsewhere
        // and why callId-based updates with 0 would reach them.
        cv.put("callId", 0);
        cv.put("clientId", record.getClientId());
        cv.put("reservationId", record.getReservationId());
        cv.put("remainDuration", record.getRemainDuration());
        cv.put("estimatedDuration", record.getEstimatedDuration());
        cv.put("startTime", record.getStartTime());
        cv.put("callerNickName", record.getCallerNickName());
        cv.put("callerHeadUrl", record.getCallerHeadUrl());
        cv.put("callerCreateTime", record.getCallerCreateTime());
        cv.put("callDes", record.getCallDes());
        cv.put("picList", record.getPicList());
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        cv.put("recordSort", record.getRecordSort());
        // recordIsOrder comes from the bean rather than being forced to 1; queryReservationIds,
        // updateReservationRecord and the reservation branch of queryRecords see the row only when
        // it is 1.
        cv.put("recordIsOrder", record.getRecordIsOrder());
        cv.put("consulterId", record.getConsulterId());
        cv.put("consulterName", record.getConsulterName());
        cv.put("consulterAvatar", record.getConsulterAvatar());
        cv.put("consulterAge", record.getConsulterAge());
        cv.put("consulterGender", record.getConsulterGender());
        cv.put("consulterDate", record.getConsulterDate());
        cv.put("consulterLocation", record.getConsulterLocation());
        cv.put("consulterType", record.getConsulterType());
        cv.put("patientType", record.getPatientType());
        cv.put("isVip", record.getIsVip());

        db.insert("tel_record", "_id", cv);

        closeDatabase();
    }

    /**
     * 更新预约
     */
    public static void updateReservationRecord(Context context, String userId, long reservationId, long remainDuration, long estimatedDuration, String callDes, String picList
            , String recordLocalCreateTime, int recordSort, long clientId) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("remainDuration", remainDuration);
        cv.put("estimatedDuration", estimatedDuration);
        cv.put("callDes", callDes);
        cv.put("picList", picList);
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        cv.put("recordSort", recordSort);
        cv.put("clientId", clientId);

        // The recordIsOrder='1' guard keeps this update off consultation rows even if one holds
        // the same reservationId value.
        db.update("tel_record", cv,
                "userId=? and reservationId='" + reservationId + "' and recordIsOrder='1'",
                new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 更新记录基本信息
     */
    public static void updateRecordBasic(Context context, String userId, long callId, String callDes, int orderStatus, String picList, int phoneStatus
            , int clientAssessId, String evaluation, String lastMsg, String caseDesc, long callDuration, String callMoney, String callRefundReason, int canAppeal, int appealState, String refundReason,int handleStatus, String recordLocalCreateTime, int recordState, int recordSort
            , int isVip) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("callDes", callDes);
        cv.put("orderStatus", orderStatus);
        cv.put("picList", picList);
        cv.put("phoneStatus", phoneStatus);
        cv.put("clientAssessId", clientAssessId);
        cv.put("evaluation", evaluation);
        cv.put("lastMsg", lastMsg);
        cv.put("caseDesc", caseDesc);
        cv.put("callDuration", callDuration);
        cv.put("callMoney", callMoney);
        cv.put("callRefundReason", callRefundReason);
        cv.put("canAppeal", canAppeal);
        cv.put("appealState", appealState);
        cv.put("refundReason", refundReason);
        cv.put("handleStatus", handleStatus);
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        // Writing recordState here can move a consultation into or out of the pending list (state
        // 0) and the state-filtered sums.
        cv.put("recordState", recordState);
        cv.put("recordSort", recordSort);
        cv.put("isVip", isVip);

        // recordIsOrder='0' limits the update to consultations, so a reservation row with callId 0
        // is untouched even when callId 0 is passed.
        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "' and recordIsOrder='0'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 更新问诊记录信息（含拒绝原因及咨询人信息）
     */
    public static void updateOrderRecord(Context context, String userId, long callId, String callDes, int orderStatus, String picList, int phoneStatus
            , int clientAssessId, String evaluation, String lastMsg, String caseDesc, long callDuration, String callMoney, String callRefundReason, int canAppeal, int appealState
            , String refundReason, int handleStatus, String rejectTitle, String rejectReason, int consulterId, String consulterName, String consulterAvatar, String consulterAge, int consulterGender, String consulterDate, String consulterLocation, int consulterType, int patientType, int isVip) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("callDes", callDes);
        cv.put("orderStatus", orderStatus);
        cv.put("picList", picList);
        cv.put("phoneStatus", phoneStatus);
        cv.put("clientAssessId", clientAssessId);
        cv.put("evaluation", evaluation);
        cv.put("lastMsg", lastMsg);
        cv.put("caseDesc", caseDesc);
        cv.put("callDuration", callDuration);
        cv.put("callMoney", callMoney);
        cv.put("callRefundReason", callRefundReason);
        cv.put("canAppeal", canAppeal);
        cv.put("appealState", appealState);
        cv.put("refundReason", refundReason);
        cv.put("handleStatus", handleStatus);
        // Beyond updateRecordBasic's fields this also writes rejectTitle, rejectReason and the
        // consulter columns, but not recordLocalCreateTime, recordState or recordSort.
        cv.put("rejectTitle", rejectTitle);
        cv.put("rejectReason", rejectReason);

        cv.put("consulterId", consulterId);
        cv.put("consulterName", consulterName);
        cv.put("consulterAvatar", consulterAvatar);
        cv.put("consulterAge", consulterAge);
        cv.put("consulterGender", consulterGender);
        cv.put("consulterDate", consulterDate);
        cv.put("consulterLocation", consulterLocation);
        cv.put("consulterType", consulterType);
        cv.put("patientType", patientType);
        cv.put("isVip", isVip);

        // Same consultation-only guard as updateRecordBasic.
        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "' and recordIsOrder='0'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 更新病情描述
     */
    public static void updateCaseDesc(Context context, String userId, long callId, String caseDesc) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("caseDesc", caseDesc);

        // No recordIsOrder guard, so callId 0 would also update reservation rows of the user.
        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 更新未读数
     */
    public static void updateUnReadCount(Context context, long callId, String userId, int unReadCount) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        // Stores an absolute value, not an increment; a caller that wants +1 must read
        // getUnReadCount first.
        cv.put("unReadCount", unReadCount);

        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 更新最新消息内容
     */
    public static void updateMsgContent(Context context, long callId, String userId, int isSendOk, String msgContent, int msgType, int contentType) {
        SQLiteDatabase db = openDatabase(context);

        // Changes only the latest-message fields; msgTime, fromSelf and unReadCount are left as
        // they were, so list order is not affected.
        ContentValues cv = new ContentValues();
        cv.put("isSendOk", isSendOk);
        cv.put("msgContent", msgContent);
        cv.put("msgType", msgType);
        cv.put("contentType", contentType);

        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 获取recordState为0或1的记录的未读数总和
     */
    public static int sumActiveUnReadCount(Context context, String userId) {
        SQLiteDatabase db = openDatabase(context);

        // Example: rows with unReadCount 2 (state 0), 3 (state 1) and 5 (state 2) give 2 + 3 = 5;
        // the state 2 row is excluded.
        String selection = "userId=? and (recordState='0' or recordState='1')";

        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) },
                null, null, null, null);

        // 缓存index
        int unReadCountIndex = c.getColumnIndex("unReadCount");

        int sumUnReadCount = 0;
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Summed in Java row by row rather than with SQL sum(); no rows gives 0.
            int unReadCount = c.getInt(unReadCountIndex);
            sumUnReadCount += unReadCount;

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return sumUnReadCount;
    }

    /**
     * 汇总红点数
     */
    public static int sumRedPointCount(Context context, String userId, int recordState) {
        SQLiteDatabase db = openDatabase(context);

        // recordState is concatenated unquoted, so state 1 yields "recordState=1".
        String selection = "userId=? and recordIsSetRedPoint='1' and recordState=" + recordState;

        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) },
                null, null, null, null);

        // 缓存index
        int recordIsSetRedPointIndex = c.getColumnIndex("recordIsSetRedPoint");

        int sumRedPointCount = 0;
        c.moveToFirst();
        while (!c.isAfterLast()) {

            // Each row passing the filter holds red point value 1, so the total equals the number
            // of such rows; three flagged records give 3.
            int redPointCount = c.getInt(recordIsSetRedPointIndex);
            sumRedPointCount += redPointCount;

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return sumRedPointCount;
    }

    /**
     * 汇总未读数
     */
    public static int sumUnReadCount(Context context, String userId, int recordState) {
        SQLiteDatabase db = openDatabase(context);

        // Unlike sumActiveUnReadCount this covers exactly one recordState; calling it for 0 and 1
        // and adding the results gives the same total.
        String selection = "userId=? and recordState=" + recordState;

        Cursor c = db.query("tel_record", null, selection, new String[] { String.valueOf(userId) },
                null, null, null, null);

        // 缓存index
        int unReadCountIndex = c.getColumnIndex("unReadCount");

        int sumUnReadCount = 0;
        c.moveToFirst();
        while (!c.isAfterLast()) {

            // No rows leaves the sum at 0.
            int unReadCount = c.getInt(unReadCountIndex);
            sumUnReadCount += unReadCount;

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return sumUnReadCount;
    }

    /**
     * 插入问诊对话历史
     */
    public static void insertChatTelHistory (Context context, long callId, long msgId, long clientId, String userId, int fromSelf, int msgType, String msgStr, int isRead, String msgTime, long voiceDuration, int isSendOk, int contentType, String msgLocalCreateTime,int is_visiable) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        // No duplicate check is made here; hasMsgId can be called first to skip a message already
        // stored.
        cv.put("callId", callId);
        cv.put("msgId", msgId);
        cv.put("clientId", clientId);
        cv.put("userId", userId);
        cv.put("fromSelf", fromSelf);
        cv.put("msgType", msgType);
        cv.put("msgStr", msgStr);
        cv.put("isRead", isRead);
        cv.put("msgTime", msgTime);
        cv.put("voiceDuration", voiceDuration);
        cv.put("isSendOk", isSendOk);
        cv.put("contentType", contentType);
        cv.put("msgLocalCreateTime", msgLocalCreateTime);
        cv.put("is_visiable",is_visiable);
        // Logs the visibility flag at verbose level before the insert.
        LogUtil.verbose("TelRecordDao","addTelChatHistoryData---isVisiable:"+is_visiable);
        db.insert("chat_tel_history", "_id", cv);

        closeDatabase();
    }

    /**
     * 更新消息信息
     */
    public static void updateMsgInfo(Context context, long callId, String userId, String msgContent, String msgTime, int msgType, int fromSelf, int isSendOk, int contentType, int unReadCount) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("msgContent", msgContent);
        // Updating msgTime moves the record within the lists ordered by "msgTime desc", such as
        // queryPendingCallIds.
        cv.put("msgTime", msgTime);
        cv.put("msgType", msgType);
        cv.put("fromSelf", fromSelf);
        cv.put("isSendOk", isSendOk);
        cv.put("contentType", contentType);
        // unReadCount is overwritten with the value passed, unlike updateMsgInfoWithVisible, which
        // leaves it untouched.
        cv.put("unReadCount", unReadCount);

        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 更新消息信息及可见状态
     */
    public static void updateMsgInfoWithVisible(Context context, long callId, String userId, String msgContent, String msgTime, int msgType, int fromSelf, int isSendOk, int contentType, int visible,String lastSeconed) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("msgContent", msgContent);
        cv.put("msgTime", msgTime);
        cv.put("msgType", msgType);
        cv.put("fromSelf", fromSelf);
        cv.put("isSendOk", isSendOk);
        cv.put("contentType", contentType);
        // Writes isVisiable and lastSeconed, which queryRecords reads back but queryRecord does
        // not.
        cv.put("isVisiable", visible);
        cv.put("lastSeconed", lastSeconed);
        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }
    /**
     * 更新倒计时状态
     */
    public static void updateCountDownTimeState(Context context, long callId, String userId, String countDownTimeState) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues cv = new ContentValues();
        // Pairs with queryCountDownTimeState, which reads this column back for the same userId and
        // callId.
        cv.put("countDownTimeState", countDownTimeState);

        db.update("tel_record", cv,
                "userId=? and callId='" + callId + "'", new String[] { String.valueOf(userId) });

        closeDatabase();
    }

    /**
     * 判断该条记录是否是最近记录
     */
    public static boolean isLastMsg(Context context, long callId, String userId, long currMsgId) {
        SQLiteDatabase db = openDatabase(context);
        boolean isLastMsg = false;

        // max(msgId) spans every message of this call for the user, so the answer is relative to
        // what chat_tel_history currently holds.
        String sql = "select max(msgId) from chat_tel_history where userId=?"
                + " and callId='" + callId + "'";

        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId) });

        if (!isCursorEmpty(c)) {
            c.moveToFirst();
            long maxMsgId = c.getLong(0);

            // Example: stored msgIds 5 and 9 make this true only for currMsgId 9.
            if (maxMsgId == currMsgId) {
                isLastMsg = true;
            }

            c.close();
            closeDatabase();
        }

        return isLastMsg;
    }

    /**
     * 判断是否已存在该MsgId记录
     */
    public static boolean hasMsgId(Context context, long msgId, String userId) {
        SQLiteDatabase db = openDatabase(context);

        String[] columns = new String[] { "msgId" };
        String selection = "userId=?";
        String orderBy = null;

        boolean result = false;

        // Fetches every msgId of the user across all calls, so a match is found regardless of
        // which call the message belongs to.
        Cursor c = db.query("chat_tel_history", columns, selection, new String[] { String.valueOf(userId) },
                null, null, orderBy, null);

        // 缓存index
        int msgIdIndex = c.getColumnIndex("msgId");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            long queryMsgId = c.getLong(msgIdIndex);

            // Stops at the first equal id; the cursor and database are closed after the loop
            // either way.
            if (msgId == queryMsgId) {
                result = true;
                break;
            }

            c.moveToNext();
        }

        c.close();
        closeDatabase();

        return result;
    }

    /**
     * 获取最大的msgId
     */
    public static long getMaxMsgId(Context context, String userId) {
        SQLiteDatabase db = openDatabase(context);
        long maxMsgId = 0;

        // The maximum is taken across all calls of the user, not one call; compare isLastMsg,
        // which also filters on callId.
        String sql = "select max(msgId) from chat_tel_history where userId=?";

        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userId) });

        if (!isCursorEmpty(c)) {
            c.moveToFirst();
            // maxMsgId starts at 0 and is replaced only when the cursor reports a row.
            maxMsgId = c.getLong(0);

            c.close();
            closeDatabase();
        }

        return maxMsgId;
    }

}
