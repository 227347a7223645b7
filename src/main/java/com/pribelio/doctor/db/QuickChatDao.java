/*
 * Stores and reads local quick-consultation data in SQLite through static methods over three
 * tables. quick_record holds one summary row per consultation, with its latest message, unread and
 * red-point counters, evaluation fields and patient fields. chat_quick_history holds individual
 * chat messages, and chat_quick_draft holds unsent text. Every method starts with openDatabase and
 * then runs one query or write; no cursor or database handle is returned, so results come back as
 * counts, flags, strings, lists or beans. Most quick_record writes match on userId, friendCliendId
 * and sheetUuId together, while several chat_quick_history writes match on msgTime alone.
 * insertChatHistory chains into updateMarkedReply when the incoming message has fromSelf 0.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.db.bean.ChatQuickDraftDbBean;
import com.pribelio.doctor.db.bean.ChatQuickHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every member is a static method built on openDatabase, closeDatabase and
 * isCursorEmpty from BaseDao. Identifier arguments are bound as selection arguments through
 * String.valueOf. A null String therefore becomes the literal text "null" and only matches rows
 * storing that text. A long is compared in its decimal form, for example 42 as "42".
 */
public class QuickChatDao extends BaseDao {
    /**
     * 方法:查询聊天记录条数 参数:userId 参数:clientId 参数:sheetUuId 返回值:int
     */
    public static int getChatHistoryCount(Context context, String userId, long clientId, String sheetUuId) {
        // count(*) always yields exactly one row, holding the number of matching messages, or 0
        // when none match; clientId is the column compared here.
        String queryCount = "select count(*) from chat_quick_history where userId=? and clientId=? and sheetUuId=?";
        SQLiteDatabase db = openDatabase(context);
        // The selection arguments follow the placeholder order: userId, then clientId, then
        // sheetUuId.
        Cursor cursor = db.rawQuery(queryCount, new String[]{String.valueOf(userId), String.valueOf(clientId), String.valueOf(sheetUuId)});
        int count = 0;
        // The count is read only when isCursorEmpty reports a row; otherwise the initial 0 is
        // returned.
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            // The count is read as a long and narrowed to int.
            count = (int) cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return count;
    }

    /**
     * 方法:插入草稿 参数:userId 参数:friendCliendId 参数:sheetUuId 返回值:void
     */
    public static void insertChatDraft(Context context, String userId, long friendCliendId, String sheetUuId, String chatContent) {
        // Inserts unconditionally, with no check for an existing draft on the same userId,
        // friendCliendId and sheetUuId. A second call creates a second row. After that,
        // getChatDraft and queryChatDraft return whichever matching row the cursor yields last,
        // and updateChatDraft rewrites all of them.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("friendCliendId", friendCliendId);
        cv.put("sheetUuId", sheetUuId);
        cv.put("chatContent", chatContent);
        // The nullColumnHack "_id" lets SQLiteDatabase.insert build a valid statement even for
        // empty values. insert signals failure by returning -1, and that return value is not read
        // here.
        db.insert("chat_quick_draft", "_id", cv);
        closeDatabase();
    }

    /**
     * 方法:更新草稿 参数:userId 参数:friendCliendId 参数:sheetUuId 返回值:void
     */
    public static void updateChatDraft(Context context, String userId, long friendCliendId, String sheetUuId, String chatContent) {
        // Rewrites only chatContent, on every draft matching all three keys. If no draft exists,
        // nothing is written and no row is created, so storing a first draft needs
        // insertChatDraft, for example when queryChatDraft returns null.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("chatContent", chatContent);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("chat_quick_draft", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:删除草稿 参数:_id 返回值:void
     */
    public static void deleteChatDraft(Context context, int id) {
        // Deletes by the row's _id, the value queryChatDraft copies into the bean through setId;
        // an id with no row deletes nothing.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "_id=?";
        db.delete("chat_quick_draft", whereClause, new String[]{String.valueOf(id)});
        closeDatabase();
    }

    /**
     * 方法:查询聊天记录 参数:userId 参数:msgId 返回值:boolean
     */
    public static boolean hasChatMsgId(Context context, long msgId, String userId) {
        // Fetches the msgId of every history row of this user, across all conversations, and scans
        // them in Java instead of filtering on msgId in SQL. The scan returns true on the first
        // equal value. It returns false after the last row, or at once when the user has no rows.
        // The arguments come in the order msgId, then userId.
        boolean hasChatMsgId = false;
        SQLiteDatabase db = openDatabase(context);
        String[] columns = new String[]{"msgId"};
        String whereClause = "userId=?";
        Cursor cursor = db.query("chat_quick_history", columns, whereClause, new String[]{String.valueOf(userId)}, null, null, null, null);
        // getColumnIndex returns -1 for a name absent from the result, but the column list
        // requested above includes msgId.
        int msgid = cursor.getColumnIndex("msgId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long sqlmsgId = cursor.getLong(msgid);
            if (msgId == sqlmsgId) {
                hasChatMsgId = true;
                // The early return closes the cursor and calls closeDatabase itself, because the
                // cleanup after the loop is skipped on this path.
                cursor.close();
                closeDatabase();
                return hasChatMsgId;
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return hasChatMsgId;
    }


    /**
     * 方法:sheetUuId字段值是否存在 参数:userId 参数:sheetUuId 返回值:boolean
     */
    public static boolean existsRecord(Context context, String userId, String sheetUuId) {
        // Selects quick_record rows matching both userId and sheetUuId, then repeats the same
        // comparisons in Java; the result turns true as soon as one row passes. userId and
        // sheetUuId must be non-null whenever a row comes back, since equals is invoked on them.
        boolean existsUserData = false;
        SQLiteDatabase db = openDatabase(context);
        String[] columns = new String[]{"userId", "sheetUuId"};
        String whereClause = "userId=? and sheetUuId =?";
        // Only userId and sheetUuId are requested, as they are the only values the loop inspects.
        Cursor cursor = db.query("quick_record", columns, whereClause, new String[]{String.valueOf(userId), String.valueOf(sheetUuId)}, null, null, null, null);
        int contentUserId = cursor.getColumnIndex("userId");
        int contentSheetUuId = cursor.getColumnIndex("sheetUuId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String userIdstr = cursor.getString(contentUserId);
            String sheetUuIdstr = cursor.getString(contentSheetUuId);
            if (userId.equals(userIdstr)) {
                if (sheetUuId.equals(sheetUuIdstr)) {
                    existsUserData = true;
                    cursor.close();
                    closeDatabase();
                    return existsUserData;
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return existsUserData;
    }

    /**
     * 方法:获取未评价的问诊记录 参数:userId 返回值:List<RecordQuickDbBean>
     */
    public static List<RecordQuickDbBean> queryUnEvaluatedRecords(Context context, String userId) {
        // Builds one RecordQuickDbBean per matching quick_record row, newest msgTime first and
        // then newest recordCreateTime. The result is an empty list, never null, when nothing
        // matches.
        List<RecordQuickDbBean> quickRecord = new ArrayList<RecordQuickDbBean>();
        SQLiteDatabase db = openDatabase(context);
        // A record is listed when isEvaluated is '0', or when its recordCreateTime exceeds the
        // fixed cutoff 1496937600000 and its caseDesc is the empty string. So a row with
        // isEvaluated 1, recordCreateTime 1500000000000 and caseDesc '' appears here, and it moves
        // to queryEvaluatedRecords once updateCaseDesc stores non-empty text. A NULL caseDesc
        // fails both caseDesc='' and caseDesc<>''. An evaluated row past the cutoff with NULL
        // caseDesc is therefore returned by neither list query.
        String whereClause = "userId=? and (isEvaluated='0' or (recordCreateTime > 1496937600000 and caseDesc=''))";
        // A null column array selects every column of quick_record, and the null limit returns all
        // matches.
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId)}, null, null, "msgTime desc,recordCreateTime desc", null);
        // Column positions are resolved once before the loop from the names in the result set; a
        // name missing from the table yields -1.
        int friendCliendId = cursor.getColumnIndex("friendCliendId");
        int recordState = cursor.getColumnIndex("recordState");
        int sheetUuId = cursor.getColumnIndex("sheetUuId");
        int unReadCount = cursor.getColumnIndex("unReadCount");
        int friendHeadImg = cursor.getColumnIndex("friendHeadImg");
        int friendName = cursor.getColumnIndex("friendName");
        int recordCreateTime = cursor.getColumnIndex("recordCreateTime");
        int msgTime = cursor.getColumnIndex("msgTime");
        int msgContent = cursor.getColumnIndex("msgContent");
        int msgType = cursor.getColumnIndex("msgType");
        int fromSelf = cursor.getColumnIndex("fromSelf");
        int isSendOk = cursor.getColumnIndex("isSendOk");
        int contentType = cursor.getColumnIndex("contentType");
        int recordIsSetRedPoint = cursor.getColumnIndex("recordIsSetRedPoint");
        int recordLocation = cursor.getColumnIndex("recordLocation");
        int evaluateStar = cursor.getColumnIndex("evaluateStar");
        int recordBeginTime = cursor.getColumnIndex("recordBeginTime");
        int isEvaluated = cursor.getColumnIndex("isEvaluated");
        int isPaid = cursor.getColumnIndex("isPaid");
        int isCancel = cursor.getColumnIndex("isCancel");
        int cancelType = cursor.getColumnIndex("cancelType");
        int isVisiable = cursor.getColumnIndex("isVisiable");
        int lastSeconed = cursor.getColumnIndex("lastSeconed");
        int canAppeal = cursor.getColumnIndex("canAppeal");
        // The index of the comment column is kept in doctorComment, and its value goes into
        // setComment below.
        int doctorComment = cursor.getColumnIndex("comment");
        int isPraise = cursor.getColumnIndex("isPraise");
        int recSpeed = cursor.getColumnIndex("recSpeed");
        int medicalLevel = cursor.getColumnIndex("medicalLevel");
        int serviceAttitude = cursor.getColumnIndex("serviceAttitude");
        int clientAssessId = cursor.getColumnIndex("clientAssessId");
        int score = cursor.getColumnIndex("score");
        int doctorAppealState = cursor.getColumnIndex("doctorAppealState");
        int evaluateTagList = cursor.getColumnIndex("evaluateTagList");
        int rejectTitle = cursor.getColumnIndex("rejectTitle");
        int rejectReason = cursor.getColumnIndex("rejectReason");
        int isMarkedReply = cursor.getColumnIndex("isMarkedReply");

        int consulterId = cursor.getColumnIndex("consulterId");
        int consulterName = cursor.getColumnIndex("consulterName");
        int consulterAvatar = cursor.getColumnIndex("consulterAvatar");
        int consulterAge = cursor.getColumnIndex("consulterAge");
        int consulterGender = cursor.getColumnIndex("consulterGender");
        int consulterDate = cursor.getColumnIndex("consulterDate");
        int consulterType = cursor.getColumnIndex("consulterType");
        int patientType = cursor.getColumnIndex("patientType");
        int isVip = cursor.getColumnIndex("isVip");
        int diseasePicList = cursor.getColumnIndex("diseasePicList");
        int diseaseDesp = cursor.getColumnIndex("diseaseDesp");
        int isFirstQuestion = cursor.getColumnIndex("isFirstQuestion");
        int recordCaseDesc = cursor.getColumnIndex("caseDesc");

        int allergyState = cursor.getColumnIndex("allergyState");
        int allergy = cursor.getColumnIndex("allergy");

        // On an empty result isAfterLast reports true straight away, so the loop body never runs
        // and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RecordQuickDbBean quickRecordChatDbBean = new RecordQuickDbBean();
            // Each iteration creates a fresh bean, so no values carry over from one row to the
            // next.
            long fCliendId = cursor.getLong(friendCliendId);
            int sUnReadCount = cursor.getInt(unReadCount);
            quickRecordChatDbBean.setUnReadCount(sUnReadCount);
            quickRecordChatDbBean.setFriendCliendId(fCliendId);
            quickRecordChatDbBean.setRecordState(cursor.getInt(recordState));
            quickRecordChatDbBean.setSheetUuId(cursor.getString(sheetUuId));
            quickRecordChatDbBean.setRecordCreateTime(cursor.getString(recordCreateTime));
            quickRecordChatDbBean.setMsgTime(cursor.getString(msgTime));
            quickRecordChatDbBean.setMsgContent(cursor.getString(msgContent));
            quickRecordChatDbBean.setMsgType(cursor.getInt(msgType));
            quickRecordChatDbBean.setFromSelf(cursor.getInt(fromSelf));
            quickRecordChatDbBean.setIsSendOk(cursor.getInt(isSendOk));
            quickRecordChatDbBean.setContentType(cursor.getInt(contentType));
            quickRecordChatDbBean.setFriendName(cursor.getString(friendName));
            quickRecordChatDbBean.setFriendHeadImg(cursor.getString(friendHeadImg));
            quickRecordChatDbBean.setRecordIsSetRedPoint(cursor.getInt(recordIsSetRedPoint));

            quickRecordChatDbBean.setRecordLocation(cursor.getString(recordLocation));
            quickRecordChatDbBean.setEvaluateStar(cursor.getString(evaluateStar));
            // recordBeginTime is read with getLong, while recordCreateTime and msgTime above are
            // read as strings.
            quickRecordChatDbBean.setRecordBeginTime(cursor.getLong(recordBeginTime));
            quickRecordChatDbBean.setIsEvaluated(cursor.getInt(isEvaluated));
            quickRecordChatDbBean.setIsPaid(cursor.getInt(isPaid));
            quickRecordChatDbBean.setIsCancel(cursor.getInt(isCancel));
            quickRecordChatDbBean.setCancelType(cursor.getInt(cancelType));
            quickRecordChatDbBean.setCanAppeal(cursor.getInt(canAppeal));
            quickRecordChatDbBean.setComment(cursor.getString(doctorComment));
            quickRecordChatDbBean.setIsPraise(cursor.getInt(isPraise));
            quickRecordChatDbBean.setRecSpeed(cursor.getInt(recSpeed));
            quickRecordChatDbBean.setMedicalLevel(cursor.getInt(medicalLevel));
            quickRecordChatDbBean.setServiceAttitude(cursor.getInt(serviceAttitude));
            quickRecordChatDbBean.setClientAssessId(cursor.getInt(clientAssessId));
            quickRecordChatDbBean.setScore(cursor.getInt(score));
            quickRecordChatDbBean.setDoctorAppealState(cursor.getInt(doctorAppealState));
            quickRecordChatDbBean.setEvaluateTagList(cursor.getString(evaluateTagList));
            quickRecordChatDbBean.setRejectTitle(cursor.getString(rejectTitle));
            quickRecordChatDbBean.setRejectReason(cursor.getString(rejectReason));
            quickRecordChatDbBean.setIsMarkedReply(cursor.getInt(isMarkedReply));

            // consulterId, consulterGender, consulterType and patientType are read as ints, and
            // consulterAge and consulterDate as strings, matching the types the insert methods
            // put.
            quickRecordChatDbBean.setConsulterId(cursor.getInt(consulterId));
            quickRecordChatDbBean.setConsulterName(cursor.getString(consulterName));
            quickRecordChatDbBean.setConsulterAvatar(cursor.getString(consulterAvatar));
            quickRecordChatDbBean.setConsulterAge(cursor.getString(consulterAge));
            quickRecordChatDbBean.setConsulterGender(cursor.getInt(consulterGender));
            quickRecordChatDbBean.setConsulterDate(cursor.getString(consulterDate));
            quickRecordChatDbBean.setConsulterType(cursor.getInt(consulterType));
            quickRecordChatDbBean.setPatientType(cursor.getInt(patientType));
            quickRecordChatDbBean.setIsVip(cursor.getInt(isVip));
            quickRecordChatDbBean.setDiseasePicList(cursor.getString(diseasePicList));
            quickRecordChatDbBean.setDiseaseDesp(cursor.getString(diseaseDesp));
            quickRecordChatDbBean.setIsFirstQuestion(cursor.getInt(isFirstQuestion));
            quickRecordChatDbBean.setCaseDesc(cursor.getString(recordCaseDesc));
            quickRecordChatDbBean.setAllergyState(cursor.getInt(allergyState));
            quickRecordChatDbBean.setAllergy(cursor.getString(allergy));

            quickRecordChatDbBean.setIsVisiable(cursor.getInt(isVisiable));
            quickRecordChatDbBean.setLastSeconed(cursor.getString(lastSeconed));
            // Logs each row's isVisiable value at verbose level under the tag "xu", reading the
            // column a second time.
            LogUtil.verbose("xu", "查询急诊为解决的queryUnEvaluatedQuickRecordData--isVisiabl :" + cursor.getInt(isVisiable));
            // Beans are appended in cursor order, so the list keeps the query's descending
            // msgTime, then recordCreateTime, order.
            quickRecord.add(quickRecordChatDbBean);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return quickRecord;
    }


    /**
     * 方法:查询已评价的全部问诊记录 参数:userId 返回值:List<RecordQuickDbBean>
     */
    public static List<RecordQuickDbBean> queryEvaluatedRecords(Context context, String userId, String startNum) {
        // Uses the same row-to-bean mapping as queryUnEvaluatedRecords, but for the evaluated
        // list, with startNum bounding the result as the query's LIMIT.
        List<RecordQuickDbBean> quickRecord = new ArrayList<RecordQuickDbBean>();
        SQLiteDatabase db = openDatabase(context);
        // Requires isEvaluated '1' and then one of two cases. Either recordCreateTime is above the
        // cutoff and caseDesc is non-empty, or recordCreateTime is at or below the cutoff, with
        // caseDesc unchecked. Example: isEvaluated 1, recordCreateTime 1400000000000 and caseDesc
        // '' is listed here. With recordCreateTime 1500000000000 and caseDesc '', the same row is
        // listed by queryUnEvaluatedRecords instead. The string concatenation only splits the
        // literal and adds no conditions.
        String whereClause = "userId=? and isEvaluated='1' " + "and " + "((recordCreateTime > 1496937600000 and caseDesc<>'') or (recordCreateTime <= 1496937600000" + ")" + ")";
        // startNum is handed to SQLiteDatabase.query as the LIMIT text. It may be a plain count
        // such as "20", or SQLite's "offset,count" form such as "20,20" for a second page; null
        // returns every row. Paging relies on the msgTime/recordCreateTime ordering staying the
        // same between calls.
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId)}, null, null, "msgTime desc,recordCreateTime desc", startNum);
        // Resolves the same column set as queryUnEvaluatedRecords and queryRecord. A column added
        // to quick_record and RecordQuickDbBean needs a matching index and setter in each of these
        // methods to show up in all three reads.
        int friendCliendId = cursor.getColumnIndex("friendCliendId");
        int recordState = cursor.getColumnIndex("recordState");
        int sheetUuId = cursor.getColumnIndex("sheetUuId");
        int unReadCount = cursor.getColumnIndex("unReadCount");
        int friendHeadImg = cursor.getColumnIndex("friendHeadImg");
        int friendName = cursor.getColumnIndex("friendName");
        int recordCreateTime = cursor.getColumnIndex("recordCreateTime");
        int msgTime = cursor.getColumnIndex("msgTime");
        int msgContent = cursor.getColumnIndex("msgContent");
        int msgType = cursor.getColumnIndex("msgType");
        int fromSelf = cursor.getColumnIndex("fromSelf");
        int isSendOk = cursor.getColumnIndex("isSendOk");
        int contentType = cursor.getColumnIndex("contentType");
        int isVisiable = cursor.getColumnIndex("isVisiable");
        int lastSeconed = cursor.getColumnIndex("lastSeconed");
        int recordIsSetRedPoint = cursor.getColumnIndex("recordIsSetRedPoint");
        int recordLocation = cursor.getColumnIndex("recordLocation");
        int evaluateStar = cursor.getColumnIndex("evaluateStar");
        int recordBeginTime = cursor.getColumnIndex("recordBeginTime");
        int isEvaluated = cursor.getColumnIndex("isEvaluated");
        int isPaid = cursor.getColumnIndex("isPaid");
        int isCancel = cursor.getColumnIndex("isCancel");
        int cancelType = cursor.getColumnIndex("cancelType");
        int canAppeal = cursor.getColumnIndex("canAppeal");
        int comment = cursor.getColumnIndex("comment");
        int isPraise = cursor.getColumnIndex("isPraise");
        int recSpeed = cursor.getColumnIndex("recSpeed");
        int medicalLevel = cursor.getColumnIndex("medicalLevel");
        int serviceAttitude = cursor.getColumnIndex("serviceAttitude");
        int clientAssessId = cursor.getColumnIndex("clientAssessId");
        int score = cursor.getColumnIndex("score");
        int doctorAppealState = cursor.getColumnIndex("doctorAppealState");
        int evaluateTagList = cursor.getColumnIndex("evaluateTagList");
        int rejectTitle = cursor.getColumnIndex("rejectTitle");
        int rejectReason = cursor.getColumnIndex("rejectReason");
        int isMarkedReply = cursor.getColumnIndex("isMarkedReply");

        int consulterId = cursor.getColumnIndex("consulterId");
        int consulterName = cursor.getColumnIndex("consulterName");
        int consulterAvatar = cursor.getColumnIndex("consulterAvatar");
        int consulterAge = cursor.getColumnIndex("consulterAge");
        int consulterGender = cursor.getColumnIndex("consulterGender");
        int consulterDate = cursor.getColumnIndex("consulterDate");
        int consulterType = cursor.getColumnIndex("consulterType");
        int patientType = cursor.getColumnIndex("patientType");
        int isVip = cursor.getColumnIndex("isVip");
        int diseasePicList = cursor.getColumnIndex("diseasePicList");
        int diseaseDesp = cursor.getColumnIndex("diseaseDesp");
        int isFirstQuestion = cursor.getColumnIndex("isFirstQuestion");
        int recordCaseDesc = cursor.getColumnIndex("caseDesc");

        int allergyState = cursor.getColumnIndex("allergyState");
        int allergy = cursor.getColumnIndex("allergy");

        // As in the unevaluated query, an empty result skips the loop and returns an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RecordQuickDbBean quickRecordChatDbBean = new RecordQuickDbBean();
            long fCliendId = cursor.getLong(friendCliendId);
            int sUnReadCount = cursor.getInt(unReadCount);
            quickRecordChatDbBean.setUnReadCount(sUnReadCount);
            quickRecordChatDbBean.setFriendCliendId(fCliendId);
            quickRecordChatDbBean.setRecordState(cursor.getInt(recordState));
            quickRecordChatDbBean.setSheetUuId(cursor.getString(sheetUuId));
            quickRecordChatDbBean.setRecordCreateTime(cursor.getString(recordCreateTime));
            quickRecordChatDbBean.setMsgTime(cursor.getString(msgTime));
            quickRecordChatDbBean.setMsgContent(cursor.getString(msgContent));
            quickRecordChatDbBean.setMsgType(cursor.getInt(msgType));
            quickRecordChatDbBean.setFromSelf(cursor.getInt(fromSelf));
            quickRecordChatDbBean.setIsSendOk(cursor.getInt(isSendOk));
            quickRecordChatDbBean.setContentType(cursor.getInt(contentType));
            quickRecordChatDbBean.setIsVisiable(cursor.getInt(isVisiable));
            quickRecordChatDbBean.setLastSeconed(cursor.getString(lastSeconed));
            quickRecordChatDbBean.setFriendName(cursor.getString(friendName));
            quickRecordChatDbBean.setFriendHeadImg(cursor.getString(friendHeadImg));
            quickRecordChatDbBean.setRecordIsSetRedPoint(cursor.getInt(recordIsSetRedPoint));

            quickRecordChatDbBean.setRecordLocation(cursor.getString(recordLocation));
            quickRecordChatDbBean.setEvaluateStar(cursor.getString(evaluateStar));
            quickRecordChatDbBean.setRecordBeginTime(cursor.getLong(recordBeginTime));
            quickRecordChatDbBean.setIsEvaluated(cursor.getInt(isEvaluated));
            quickRecordChatDbBean.setIsPaid(cursor.getInt(isPaid));
            quickRecordChatDbBean.setIsCancel(cursor.getInt(isCancel));
            quickRecordChatDbBean.setCancelType(cursor.getInt(cancelType));
            quickRecordChatDbBean.setCanAppeal(cursor.getInt(canAppeal));
            quickRecordChatDbBean.setComment(cursor.getString(comment));
            quickRecordChatDbBean.setIsPraise(cursor.getInt(isPraise));
            quickRecordChatDbBean.setRecSpeed(cursor.getInt(recSpeed));
            quickRecordChatDbBean.setMedicalLevel(cursor.getInt(medicalLevel));
            quickRecordChatDbBean.setServiceAttitude(cursor.getInt(serviceAttitude));
            quickRecordChatDbBean.setClientAssessId(cursor.getInt(clientAssessId));
            quickRecordChatDbBean.setScore(cursor.getInt(score));
            quickRecordChatDbBean.setDoctorAppealState(cursor.getInt(doctorAppealState));
            quickRecordChatDbBean.setEvaluateTagList(cursor.getString(evaluateTagList));
            quickRecordChatDbBean.setRejectTitle(cursor.getString(rejectTitle));
            quickRecordChatDbBean.setRejectReason(cursor.getString(rejectReason));
            quickRecordChatDbBean.setIsMarkedReply(cursor.getInt(isMarkedReply));


            quickRecordChatDbBean.setConsulterId(cursor.getInt(consulterId));
            quickRecordChatDbBean.setConsulterName(cursor.getString(consulterName));
            quickRecordChatDbBean.setConsulterAvatar(cursor.getString(consulterAvatar));
            quickRecordChatDbBean.setConsulterAge(cursor.getString(consulterAge));
            quickRecordChatDbBean.setConsulterGender(cursor.getInt(consulterGender));
            quickRecordChatDbBean.setConsulterDate(cursor.getString(consulterDate));
            quickRecordChatDbBean.setConsulterType(cursor.getInt(consulterType));
            quickRecordChatDbBean.setPatientType(cursor.getInt(patientType));
            quickRecordChatDbBean.setIsVip(cursor.getInt(isVip));
            quickRecordChatDbBean.setDiseasePicList(cursor.getString(diseasePicList));
            quickRecordChatDbBean.setDiseaseDesp(cursor.getString(diseaseDesp));
            quickRecordChatDbBean.setIsFirstQuestion(cursor.getInt(isFirstQuestion));
            quickRecordChatDbBean.setCaseDesc(cursor.getString(recordCaseDesc));
            quickRecordChatDbBean.setAllergyState(cursor.getInt(allergyState));
            quickRecordChatDbBean.setAllergy(cursor.getString(allergy));

            // Beans are appended in query order, so a page holds at most the LIMIT number of
            // records.
            quickRecord.add(quickRecordChatDbBean);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return quickRecord;
    }

    /**
     * 方法:查询单条问诊记录 参数:userId 参数:sheetUuId 返回值:RecordQuickDbBean
     */
    public static RecordQuickDbBean queryRecord(Context context, String userId, String sheetUuId) {
        // Returns null when no row matches userId and sheetUuId, so callers must check the result
        // before using it.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and sheetUuId=?";
        // No ORDER BY is given. When several rows share userId and sheetUuId, which one is read
        // last, and so returned, depends on the order SQLite yields them.
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId), String.valueOf(sheetUuId)}, null, null, null, null);
        // The index for the sheetUuId column is named sheetUuIdIndex because the parameter already
        // uses the name sheetUuId.
        int friendCliendId = cursor.getColumnIndex("friendCliendId");
        int recordState = cursor.getColumnIndex("recordState");
        int sheetUuIdIndex = cursor.getColumnIndex("sheetUuId");
        int unReadCount = cursor.getColumnIndex("unReadCount");
        int friendHeadImg = cursor.getColumnIndex("friendHeadImg");
        int friendName = cursor.getColumnIndex("friendName");
        int recordCreateTime = cursor.getColumnIndex("recordCreateTime");
        int msgTime = cursor.getColumnIndex("msgTime");
        int msgContent = cursor.getColumnIndex("msgContent");
        int msgType = cursor.getColumnIndex("msgType");
        int fromSelf = cursor.getColumnIndex("fromSelf");
        int isSendOk = cursor.getColumnIndex("isSendOk");
        int contentType = cursor.getColumnIndex("contentType");
        int recordIsSetRedPoint = cursor.getColumnIndex("recordIsSetRedPoint");
        int recordLocation = cursor.getColumnIndex("recordLocation");
        int evaluateStar = cursor.getColumnIndex("evaluateStar");
        int recordBeginTime = cursor.getColumnIndex("recordBeginTime");
        int isEvaluated = cursor.getColumnIndex("isEvaluated");
        int isPaid = cursor.getColumnIndex("isPaid");
        int isCancel = cursor.getColumnIndex("isCancel");
        int cancelType = cursor.getColumnIndex("cancelType");
        int canAppeal = cursor.getColumnIndex("canAppeal");
        int comment = cursor.getColumnIndex("comment");
        int isPraise = cursor.getColumnIndex("isPraise");
        int recSpeed = cursor.getColumnIndex("recSpeed");
        int medicalLevel = cursor.getColumnIndex("medicalLevel");
        int serviceAttitude = cursor.getColumnIndex("serviceAttitude");
        int clientAssessId = cursor.getColumnIndex("clientAssessId");
        int score = cursor.getColumnIndex("score");
        int doctorAppealState = cursor.getColumnIndex("doctorAppealState");
        int evaluateTagList = cursor.getColumnIndex("evaluateTagList");
        int rejectTitle = cursor.getColumnIndex("rejectTitle");
        int rejectReason = cursor.getColumnIndex("rejectReason");
        int isMarkedReply = cursor.getColumnIndex("isMarkedReply");

        // Unlike the two list queries, isVisiable and lastSeconed are neither resolved nor copied
        // here. The returned bean keeps whatever values RecordQuickDbBean starts with for them.
        int consulterId = cursor.getColumnIndex("consulterId");
        int consulterName = cursor.getColumnIndex("consulterName");
        int consulterAvatar = cursor.getColumnIndex("consulterAvatar");
        int consulterAge = cursor.getColumnIndex("consulterAge");
        int consulterGender = cursor.getColumnIndex("consulterGender");
        int consulterDate = cursor.getColumnIndex("consulterDate");
        int consulterType = cursor.getColumnIndex("consulterType");
        int patientType = cursor.getColumnIndex("patientType");
        int isVip = cursor.getColumnIndex("isVip");
        int diseasePicList = cursor.getColumnIndex("diseasePicList");
        int diseaseDesp = cursor.getColumnIndex("diseaseDesp");
        int isFirstQuestion = cursor.getColumnIndex("isFirstQuestion");
        int recordCaseDesc = cursor.getColumnIndex("caseDesc");

        int allergyState = cursor.getColumnIndex("allergyState");
        int allergy = cursor.getColumnIndex("allergy");

        cursor.moveToFirst();
        // 有多条时返回最后一条
        RecordQuickDbBean quickRecordChatDbBean = null;
        while (!cursor.isAfterLast()) {
            quickRecordChatDbBean = new RecordQuickDbBean();
            long fCliendId = cursor.getLong(friendCliendId);
            quickRecordChatDbBean.setUnReadCount(cursor.getInt(unReadCount));
            quickRecordChatDbBean.setFriendCliendId(fCliendId);
            quickRecordChatDbBean.setRecordState(cursor.getInt(recordState));
            quickRecordChatDbBean.setSheetUuId(cursor.getString(sheetUuIdIndex));
            quickRecordChatDbBean.setRecordCreateTime(cursor.getString(recordCreateTime));
            quickRecordChatDbBean.setMsgTime(cursor.getString(msgTime));
            quickRecordChatDbBean.setMsgContent(cursor.getString(msgContent));
            quickRecordChatDbBean.setMsgType(cursor.getInt(msgType));
            quickRecordChatDbBean.setFromSelf(cursor.getInt(fromSelf));
            quickRecordChatDbBean.setIsSendOk(cursor.getInt(isSendOk));
            quickRecordChatDbBean.setContentType(cursor.getInt(contentType));
            quickRecordChatDbBean.setFriendName(cursor.getString(friendName));
            quickRecordChatDbBean.setFriendHeadImg(cursor.getString(friendHeadImg));
            quickRecordChatDbBean.setRecordIsSetRedPoint(cursor.getInt(recordIsSetRedPoint));

            quickRecordChatDbBean.setRecordLocation(cursor.getString(recordLocation));
            quickRecordChatDbBean.setEvaluateStar(cursor.getString(evaluateStar));
            quickRecordChatDbBean.setRecordBeginTime(cursor.getLong(recordBeginTime));
            quickRecordChatDbBean.setIsEvaluated(cursor.getInt(isEvaluated));
            quickRecordChatDbBean.setIsPaid(cursor.getInt(isPaid));
            quickRecordChatDbBean.setIsCancel(cursor.getInt(isCancel));
            quickRecordChatDbBean.setCancelType(cursor.getInt(cancelType));
            quickRecordChatDbBean.setCanAppeal(cursor.getInt(canAppeal));
            quickRecordChatDbBean.setComment(cursor.getString(comment));
            quickRecordChatDbBean.setIsPraise(cursor.getInt(isPraise));
            quickRecordChatDbBean.setRecSpeed(cursor.getInt(recSpeed));
            quickRecordChatDbBean.setMedicalLevel(cursor.getInt(medicalLevel));
            quickRecordChatDbBean.setServiceAttitude(cursor.getInt(serviceAttitude));
            quickRecordChatDbBean.setClientAssessId(cursor.getInt(clientAssessId));
            quickRecordChatDbBean.setScore(cursor.getInt(score));
            quickRecordChatDbBean.setDoctorAppealState(cursor.getInt(doctorAppealState));
            quickRecordChatDbBean.setEvaluateTagList(cursor.getString(evaluateTagList));
            quickRecordChatDbBean.setRejectTitle(cursor.getString(rejectTitle));
            quickRecordChatDbBean.setRejectReason(cursor.getString(rejectReason));
            quickRecordChatDbBean.setIsMarkedReply(cursor.getInt(isMarkedReply));

            quickRecordChatDbBean.setConsulterId(cursor.getInt(consulterId));
            quickRecordChatDbBean.setConsulterName(cursor.getString(consulterName));
            quickRecordChatDbBean.setConsulterAvatar(cursor.getString(consulterAvatar));
            quickRecordChatDbBean.setConsulterAge(cursor.getString(consulterAge));
            quickRecordChatDbBean.setConsulterGender(cursor.getInt(consulterGender));
            quickRecordChatDbBean.setConsulterDate(cursor.getString(consulterDate));
            quickRecordChatDbBean.setConsulterType(cursor.getInt(consulterType));
            quickRecordChatDbBean.setPatientType(cursor.getInt(patientType));
            quickRecordChatDbBean.setIsVip(cursor.getInt(isVip));
            quickRecordChatDbBean.setDiseasePicList(cursor.getString(diseasePicList));
            quickRecordChatDbBean.setDiseaseDesp(cursor.getString(diseaseDesp));
            quickRecordChatDbBean.setIsFirstQuestion(cursor.getInt(isFirstQuestion));
            quickRecordChatDbBean.setCaseDesc(cursor.getString(recordCaseDesc));
            quickRecordChatDbBean.setAllergyState(cursor.getInt(allergyState));
            quickRecordChatDbBean.setAllergy(cursor.getString(allergy));
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return quickRecordChatDbBean;
    }

    /**
     * 方法:更新评价标题、原因 参数:doctorAppealState 返回值:void
     */
    public static void updateEvaluation(Context context, long friendCliendId, String userId, String sheetUuId, int canAppeal, String comment, int isPraise, int recSpeed, int medicalLevel, int serviceAttitude, int clientAssessId, int score, int doctorAppealState, String evaluateTagList, String rejectTitle, String rejectReason, int isVip, String caseDesc, int isVisiable, String lastSeconed) {
        // Overwrites the evaluation and appeal fields, plus isVip, caseDesc, isVisiable and
        // lastSeconed, on rows matching userId, friendCliendId and sheetUuId. isEvaluated is left
        // untouched, so moving a record between the evaluated and unevaluated lists also needs
        // markEvaluated or updateEvaluatedState. Writing caseDesc here can move an evaluated
        // record past the cutoff from one list query to the other.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("canAppeal", canAppeal);
        // ContentValues.put with a null String stores SQL NULL. This matters for caseDesc below,
        // since NULL matches neither caseDesc='' nor caseDesc<>''.
        cv.put("comment", comment);
        cv.put("isPraise", isPraise);
        cv.put("recSpeed", recSpeed);
        cv.put("medicalLevel", medicalLevel);
        cv.put("serviceAttitude", serviceAttitude);
        cv.put("clientAssessId", clientAssessId);
        cv.put("score", score);
        cv.put("doctorAppealState", doctorAppealState);
        cv.put("evaluateTagList", evaluateTagList);
        cv.put("rejectTitle", rejectTitle);
        cv.put("rejectReason", rejectReason);
        cv.put("isVip", isVip);
        cv.put("caseDesc", caseDesc);
        cv.put("isVisiable", isVisiable);
        cv.put("lastSeconed", lastSeconed);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        // If no row matches the three keys, update changes nothing and no row is inserted; the
        // affected-row count it returns is not used.
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新查看患者信息 参数:recordState 返回值:void
     */
    public static void updateQuickRecord(Context context, int recordState, String friendHeadImg, String friendName, String recordLocalCreateTime, String recordLocation, String evaluateStar, long recordBeginTime, long friendCliendId, String userId, String sheetUuId,
            int newIsPaid, int newConsulterId, String newConsulterName, String newConsulterAvatar, int newConsulterGender,
            String newConsulterAge, String newConsulterDate, int newConsulterType, int newPatientType, int newIsVip,
            String newDiseasePicList, String newDiseaseDesp, String caseDesc) {
        // Refreshes recordState, friendHeadImg, friendName, location, times, isPaid and the
        // patient and disease fields. The message columns, unReadCount, isEvaluated,
        // isFirstQuestion, allergyState and allergy are not written, so they keep their stored
        // values.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("recordState", recordState);
        cv.put("friendHeadImg", friendHeadImg);
        cv.put("friendName", friendName);
        cv.put("recordLocation", recordLocation);
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        cv.put("evaluateStar", evaluateStar);
        cv.put("recordBeginTime", recordBeginTime);
        cv.put("isPaid", newIsPaid);
        cv.put("consulterId", newConsulterId);
        cv.put("consulterName", newConsulterName);
        cv.put("consulterAvatar", newConsulterAvatar);
        cv.put("consulterAge", newConsulterAge);
        cv.put("consulterGender", newConsulterGender);
        cv.put("consulterDate", newConsulterDate);
        cv.put("consulterType", newConsulterType);
        cv.put("patientType", newPatientType);
        cv.put("isVip", newIsVip);
        cv.put("caseDesc", caseDesc);
        cv.put("diseaseDesp", newDiseaseDesp);
        cv.put("diseasePicList", newDiseasePicList);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:获取设置了小红点的记录总数 参数:userId 参数:isEvaluated 返回值:int
     */
    public static int sumRedPoints(Context context, String userId, int isEvaluated) {
        // Sums recordIsSetRedPoint over the user's rows, already filtered to
        // recordIsSetRedPoint='1'. Each matching row adds 1, so the result equals the number of
        // flagged records with the given isEvaluated. Example: three flagged rows with isEvaluated
        // 0 and one with isEvaluated 1 give 3 for an argument of 0, and 1 for an argument of 1.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and recordIsSetRedPoint='1' and isEvaluated=?";
        // isEvaluated is bound as its decimal text, so 0 and 1 are compared as '0' and '1', the
        // same form as the literal in the clause.
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId), String.valueOf(isEvaluated)}, null, null, null, null);
        int recordIsSetRedPoint = cursor.getColumnIndex("recordIsSetRedPoint");
        cursor.moveToFirst();
        int sheetRedPoint = 0;
        while (!cursor.isAfterLast()) {
            sheetRedPoint += cursor.getInt(recordIsSetRedPoint);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return sheetRedPoint;
    }

    /**
     * 方法:获取未评价的未读记录总数 参数:userId 返回值:int
     */
    public static int getUnEvaluatedUnReadCount(Context context, String userId) {
        // Adds unReadCount across every row of the user whose isEvaluated is '0'. It ignores the
        // recordCreateTime/caseDesc branch of queryUnEvaluatedRecords, so this total and that list
        // can cover different records. Example: a row with isEvaluated 1, past the cutoff, with
        // caseDesc '' and unReadCount 4 is listed by queryUnEvaluatedRecords. Its 4 is counted by
        // getEvaluatedUnReadCount, not here.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and isEvaluated='0'";
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId)}, null, null, null, null);
        int unReadCount = cursor.getColumnIndex("unReadCount");
        cursor.moveToFirst();
        int allUnEvaluatedUnReadCount = 0;
        while (!cursor.isAfterLast()) {
            int sUnReadCount = cursor.getInt(unReadCount);
            allUnEvaluatedUnReadCount += sUnReadCount;
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return allUnEvaluatedUnReadCount;
    }

    /**
     * 方法:获取已评价的未读记录总数 参数:userId 返回值:int
     */
    public static int getEvaluatedUnReadCount(Context context, String userId) {
        // Performs the same summation, restricted to isEvaluated '1'. The local variable shares
        // its name with getUnEvaluatedUnReadCount but holds the evaluated total here.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and isEvaluated='1'";
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId)}, null, null, null, null);
        int unReadCount = cursor.getColumnIndex("unReadCount");
        cursor.moveToFirst();
        int allUnEvaluatedUnReadCount = 0;
        while (!cursor.isAfterLast()) {
            int sUnReadCount = cursor.getInt(unReadCount);
            allUnEvaluatedUnReadCount += sUnReadCount;
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return allUnEvaluatedUnReadCount;
    }

    /**
     * 方法:获取已评价和待评价的未读记录总数 参数:userId 返回值:int
     */
    public static int getTotalUnReadCount(Context context, String userId) {
        // Sums unReadCount for rows whose isEvaluated is '0' or '1', which equals
        // getUnEvaluatedUnReadCount plus getEvaluatedUnReadCount. Example: unevaluated rows with 2
        // and 3 plus an evaluated row with 5 give 10. Rows holding any other isEvaluated value
        // count in neither.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and (isEvaluated='0' or isEvaluated='1')";
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId)}, null, null, null, null);
        int unReadCount = cursor.getColumnIndex("unReadCount");
        cursor.moveToFirst();
        int allUnReadCount = 0;
        while (!cursor.isAfterLast()) {
            int sUnReadCount = cursor.getInt(unReadCount);
            allUnReadCount += sUnReadCount;
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return allUnReadCount;
    }

    /**
     * 方法:查询记录的未读数 参数:userId 参数:sheetUuId 返回值:int
     */
    public static int getUnReadCount(Context context, long friendCliendId, String userId, String sheetUuId) {
        // Reads only the first matching row's unReadCount. 0 is returned when no row matches or
        // when isCursorEmpty reports the cursor as empty.
        String queryUnReadCount = "select unReadCount from quick_record where userId=? and friendCliendId=? and sheetUuId=?";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(queryUnReadCount, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        int unReadCount = 0;
        if (!isCursorEmpty(cursor)) {
            if (cursor.moveToFirst()) {
                unReadCount = (int) cursor.getLong(0);
            }
            cursor.close();
            closeDatabase();
        }
        return unReadCount;
    }

    /**
     * 方法:设置已评价 参数:userId 参数:sheetUuId 返回值:void
     */
    public static void markEvaluated(Context context, long friendCliendId, String userId, String sheetUuId) {
        // Sets isEvaluated to 1 on the matching record. That removes it from the isEvaluated='0'
        // branch of queryUnEvaluatedRecords, but it stays in that list if it lies past the cutoff
        // with caseDesc ''.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isEvaluated", 1);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:判断是否有小红点 参数:userId 返回值:boolean
     */
    public static boolean hasRedPoint(Context context, String userId) {
        // Returns true as soon as one evaluated row of the user has recordIsSetRedPoint 1. The
        // while body returns on its first pass, so the loop works as a test of whether the cursor
        // has any row, and the msgTime ordering has no effect on the result.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and isEvaluated='1' and recordIsSetRedPoint = 1";
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId)}, null, null, "msgTime desc", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cursor.close();
            closeDatabase();
            return true;
        }
        cursor.close();
        closeDatabase();
        return false;
    }

    /**
     * 方法:删除记录 参数:userId 返回值:void
     */
    public static void deleteRecord(Context context, String userId, long friendCliendId, String sheetUuId) {
        // Removes matching quick_record rows only; chat_quick_history messages and
        // chat_quick_draft rows for the same sheetUuId stay in place.
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.delete("quick_record", whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:根据sheetUuId 拿到未评价的所有的sheetUuId 参数:userId 返回值:String
     */
    public static String getUnEvaluatedSheetIds(Context context, String userId) {
        // Joins the sheetUuId of each isEvaluated='0' row of the user into one comma-separated
        // string, ordered by msgTime and then recordCreateTime, both descending.
        StringBuffer unEvaluatedSheetIds = new StringBuffer();
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and isEvaluated='0'";
        Cursor cursor = db.query("quick_record", null, whereClause, new String[]{String.valueOf(userId)}, null, null, "msgTime desc,recordCreateTime desc", null);
        int sheetUuId = cursor.getColumnIndex("sheetUuId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // A comma follows every id, including the last one, and the block after the loop
            // removes that trailing comma.
            unEvaluatedSheetIds.append(cursor.getString(sheetUuId) + ",");
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        String unEvaluatedSheetIdsStr = "";
        int length = unEvaluatedSheetIds.length();
        // Example: for ids a and bc the buffer is "a,bc," with length 5, and substring(0, 4) gives
        // "a,bc". With no rows the length is 0 and the empty string is returned, never null.
        if (length > 0) {
            unEvaluatedSheetIdsStr = unEvaluatedSheetIds.toString();
            length = length - 1;
            unEvaluatedSheetIdsStr = unEvaluatedSheetIdsStr.substring(0, length);
        }
        return unEvaluatedSheetIdsStr;
    }

    /**
     * 方法:查询草稿 参数:friendCliendId 参数:sheetUuId 返回值:String
     */
    public static String getChatDraft(Context context, String userId, long friendCliendId, String sheetUuId) {
        // Returns the chatContent of the matching draft, or null when there is none. If several
        // drafts share the three keys, the one read last wins, because each passing row overwrites
        // chatDraft.
        String chatDraft = null;
        SQLiteDatabase db = openDatabase(context);
        String[] columns = new String[]{"userId", "friendCliendId", "sheetUuId", "chatContent"};
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        Cursor cursor = db.query("chat_quick_draft", columns, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)}, null, null, null, null);
        int contentUserId = cursor.getColumnIndex("userId");
        int contentFriendCliendId = cursor.getColumnIndex("friendCliendId");
        int contentSheetUuId = cursor.getColumnIndex("sheetUuId");
        int contentChatCount = cursor.getColumnIndex("chatContent");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String userIdstr = cursor.getString(contentUserId);
            long fCliendId = cursor.getLong(contentFriendCliendId);
            String sheetUuIdstr = cursor.getString(contentSheetUuId);
            // These comparisons repeat the WHERE conditions in Java. userId and sheetUuId must be
            // non-null whenever a row is returned, since equals is called on them.
            if (userId.equals(userIdstr)) {
                if (friendCliendId == fCliendId) {
                    if (sheetUuId.equals(sheetUuIdstr)) {
                        chatDraft = cursor.getString(contentChatCount);
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return chatDraft;
    }

    /**
     * 方法:查询草稿 参数:friendCliendId 参数:sheetUuId 返回值:ChatQuickDraftDbBean
     */
    public static ChatQuickDraftDbBean queryChatDraft(Context context, String userId, long friendCliendId, String sheetUuId) {
        // Returns a bean holding _id, the three keys and chatContent, or null when no draft
        // matches. With duplicates, each row replaces the bean, so the last one read is returned,
        // and its id is the value deleteChatDraft expects.
        ChatQuickDraftDbBean queryChatDraftBean = null;
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        Cursor cursor = db.query("chat_quick_draft", null, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)}, null, null, null, null);
        int _id = cursor.getColumnIndex("_id");
        int contentUserId = cursor.getColumnIndex("userId");
        int contentFriendCliendId = cursor.getColumnIndex("friendCliendId");
        int contentSheetUuId = cursor.getColumnIndex("sheetUuId");
        int contentChatCount = cursor.getColumnIndex("chatContent");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            queryChatDraftBean = new ChatQuickDraftDbBean();
            queryChatDraftBean.setId(cursor.getInt(_id));
            queryChatDraftBean.setUserId(cursor.getString(contentUserId));
            queryChatDraftBean.setFriendCliendId(cursor.getLong(contentFriendCliendId));
            queryChatDraftBean.setSheetUuId(cursor.getString(contentSheetUuId));
            queryChatDraftBean.setChatContent(cursor.getString(contentChatCount));
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return queryChatDraftBean;
    }

    /**
     * 方法:插入问诊记录 参数:userId 返回值:void
     */
    public static void insertQuickRecord(Context context, String massageId, int recordState, int unReadCount, String userId, long friendCliendId, String recordCreateTime, String friendHeadImg, String friendName,
            String recordLocalCreateTime, String recordLocation, String evaluateStar, long recordBeginTime, int isEvaluated, int isPaid, int isCancel, int cancelType) {
        // Creates a quick_record row with the identifiers, state, counters and cancel fields, but
        // no last-message or patient fields; the massageId argument is stored in the sheetUuId
        // column. Nothing here checks for an existing row with the same userId, friendCliendId and
        // sheetUuId.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sheetUuId", massageId);
        cv.put("recordState", recordState);
        cv.put("unReadCount", unReadCount);
        cv.put("userId", userId);
        cv.put("friendCliendId", friendCliendId);
        cv.put("recordCreateTime", recordCreateTime);
        // msgTime is seeded with recordCreateTime. The new record then sorts by its creation time
        // in the msgTime-ordered list queries until a message update replaces it.
        cv.put("msgTime", recordCreateTime);
        cv.put("friendHeadImg", friendHeadImg);
        cv.put("friendName", friendName);
        cv.put("recordLocation", recordLocation);
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        cv.put("evaluateStar", evaluateStar);
        cv.put("recordBeginTime", recordBeginTime);
        cv.put("isEvaluated", isEvaluated);
        cv.put("isPaid", isPaid);
        cv.put("isCancel", isCancel);
        cv.put("cancelType", cancelType);

        db.insert("quick_record", "_id", cv);
        closeDatabase();
    }

    /**
     * 方法:插入问诊记录 参数:userId 返回值:void
     */
    public static void insertQuickRecordFull(Context context, String massageId, int recordState, int unReadCount, String userId, long friendCliendId, String recordCreateTime, String friendHeadImg, String friendName,
            String recordLocalCreateTime, String recordLocation, String evaluateStar, long recordBeginTime, int isEvaluated, int isPaid, int consulterId, String consulterName, String consulterAvatar, int consulterGender, String consulterAge, String consulterDate, int consulterType, int patientType, int isVip, String diseasePicList,
            String diseaseDesp, int isFirstQuestion, String caseDesc, int allergyState, String allergy) {
        // Writes what insertQuickRecord writes plus the patient, disease, first-question and
        // allergy fields, but leaves isCancel and cancelType unset.
        SQLiteDatabase db = openDatabase(context);
        // Logs each call at verbose level under the tag "xu".
        LogUtil.verbose("xu", "addQuickRecordData---");
        ContentValues cv = new ContentValues();
        cv.put("sheetUuId", massageId);
        cv.put("recordState", recordState);
        cv.put("unReadCount", unReadCount);
        cv.put("userId", userId);
        cv.put("friendCliendId", friendCliendId);
        cv.put("recordCreateTime", recordCreateTime);
        cv.put("msgTime", recordCreateTime);
        cv.put("friendHeadImg", friendHeadImg);
        cv.put("friendName", friendName);
        cv.put("recordLocation", recordLocation);
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        cv.put("evaluateStar", evaluateStar);
        cv.put("recordBeginTime", recordBeginTime);
        cv.put("isEvaluated", isEvaluated);
        cv.put("isPaid", isPaid);

        cv.put("consulterId", consulterId);
        cv.put("consulterName", consulterName);
        cv.put("consulterAvatar", consulterAvatar);
        cv.put("consulterAge", consulterAge);
        cv.put("consulterGender", consulterGender);
        cv.put("consulterDate", consulterDate);
        cv.put("consulterType", consulterType);
        cv.put("patientType", patientType);
        cv.put("isVip", isVip);
        cv.put("diseasePicList", diseasePicList);
        cv.put("diseaseDesp", diseaseDesp);
        cv.put("isFirstQuestion", isFirstQuestion);
        cv.put("caseDesc", caseDesc);
        cv.put("allergyState", allergyState);
        cv.put("allergy", allergy);


        db.insert("quick_record", "_id", cv);
        closeDatabase();
    }

    /**
     * 方法:插入带最后一条信息的问诊记录 参数:userId 返回值:void
     */
    public static void insertQuickRecordWithMsg(Context context, String massageId, int recordState, int unReadCount, String userId, long friendCliendId, String recordCreateTime, String friendHeadImg, String friendName,
            String recordLocalCreateTime, String recordLocation, String evaluateStar, long recordBeginTime, int isEvaluated, int isPaid, String msgTime, String msgContent, int msgType, int fromSelf, int isSendOk,
            int contentType, int consulterId, String consulterName, String consulterAvatar, int consulterGender, String consulterAge, String consulterDate, int consulterType, int patientType, int isVip,
            String diseasePicList, String diseaseDesp, int isFirstQuestion, String caseDesc, int allergyState, String allergy, int isVisiable, String lastSeconed) {
        // Inserts a record that already carries its latest message, visibility and lastSeconed. It
        // writes every column insertQuickRecordFull writes, plus the message columns, and like
        // that method leaves isCancel and cancelType unset.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sheetUuId", massageId);
        cv.put("recordState", recordState);
        cv.put("unReadCount", unReadCount);
        cv.put("userId", userId);
        cv.put("friendCliendId", friendCliendId);
        cv.put("recordCreateTime", recordCreateTime);
        cv.put("msgTime", recordCreateTime);
        cv.put("friendHeadImg", friendHeadImg);
        cv.put("friendName", friendName);
        cv.put("recordLocation", recordLocation);
        cv.put("recordLocalCreateTime", recordLocalCreateTime);
        cv.put("evaluateStar", evaluateStar);
        cv.put("recordBeginTime", recordBeginTime);
        cv.put("isEvaluated", isEvaluated);
        cv.put("isPaid", isPaid);
        // 覆盖上面以 recordCreateTime 填入的 msgTime
        cv.put("msgTime", msgTime);
        cv.put("msgContent", msgContent);
        cv.put("msgType", msgType);
        cv.put("fromSelf", fromSelf);
        cv.put("isSendOk", isSendOk);
        cv.put("contentType", contentType);
        cv.put("isVisiable", isVisiable);
        cv.put("lastSeconed", lastSeconed);
        cv.put("consulterId", consulterId);
        cv.put("consulterName", consulterName);
        cv.put("consulterAvatar", consulterAvatar);
        cv.put("consulterAge", consulterAge);
        cv.put("consulterGender", consulterGender);
        cv.put("consulterDate", consulterDate);
        cv.put("consulterType", consulterType);
        cv.put("patientType", patientType);
        cv.put("isVip", isVip);
        cv.put("diseasePicList", diseasePicList);
        cv.put("diseaseDesp", diseaseDesp);
        cv.put("isFirstQuestion", isFirstQuestion);
        cv.put("caseDesc", caseDesc);
        cv.put("allergyState", allergyState);
        cv.put("allergy", allergy);
        db.insert("quick_record", "_id", cv);
        closeDatabase();
    }

    /**
     * 方法:更新信息 参数:userId 返回值:void
     */
    public static void updateRecordMsg(Context context, String sheetUuId, long friendCliendId, String userId, int isSendOk, String msgContent, int msgType) {
        // Updates the summary's last message text, type and send state without touching msgTime,
        // so the record keeps its position in the msgTime-ordered lists.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isSendOk", isSendOk);
        cv.put("msgContent", msgContent);
        cv.put("msgType", msgType);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新信息可见 参数:userId 返回值:void
     */
    public static void updateRecordMsgVisible(Context context, String sheetUuId, long friendCliendId, String userId, int isSendOk, String msgContent, int msgType, int contentType, int isVisiable, String lastSeconed) {
        // Works like updateRecordMsg but also sets contentType, isVisiable and lastSeconed;
        // msgTime is again left as stored.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isSendOk", isSendOk);
        cv.put("msgContent", msgContent);
        cv.put("msgType", msgType);
        cv.put("contentType", contentType);
        cv.put("isVisiable", isVisiable);
        cv.put("lastSeconed", lastSeconed);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新信息时间 参数:userId 返回值:void
     */
    public static void updateRecordMsgTime(Context context, String sheetUuId, long friendCliendId, String userId, int isSendOk, String msgTime, String msgContent, int msgType) {
        // Also replaces msgTime. That reorders the record in queryUnEvaluatedRecords and
        // queryEvaluatedRecords, since both sort by msgTime descending.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isSendOk", isSendOk);
        cv.put("msgTime", msgTime);
        cv.put("msgContent", msgContent);
        cv.put("msgType", msgType);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新信息内容、信息时间 参数:userId 返回值:void
     */
    public static void updateRecordMsgContent(Context context, String sheetUuId, long friendCliendId, String userId, String msgContent, String msgTime, int msgType, int fromSelf, int isSendOk, int contentType) {
        // Writes the full last-message set, including fromSelf and contentType, but leaves
        // unReadCount alone; updateRecordLastMsg is the variant that also stores a new
        // unReadCount.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("msgContent", msgContent);
        cv.put("msgTime", msgTime);
        cv.put("msgType", msgType);
        cv.put("fromSelf", fromSelf);
        cv.put("isSendOk", isSendOk);
        cv.put("contentType", contentType);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新信息内容、信息时间 参数:userId 返回值:void
     */
    public static void updateRecordLastMsg(Context context, String sheetUuId, long friendCliendId, String userId, String msgContent, String msgTime, int msgType, int fromSelf, int isSendOk, int unReadCount, int contentType) {
        // unReadCount is stored exactly as given, not incremented. To add one message, read the
        // current value, for example through getUnReadCount, and pass it plus one: a stored 2
        // becomes 3 only if 3 is passed.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("msgContent", msgContent);
        cv.put("msgTime", msgTime);
        cv.put("msgType", msgType);
        cv.put("fromSelf", fromSelf);
        cv.put("isSendOk", isSendOk);
        cv.put("contentType", contentType);
        cv.put("unReadCount", unReadCount);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新小红点状态 参数:userId 参数:sheetUuId 返回值:void
     */
    public static void updateRedPoint(Context context, String sheetUuId, long friendCliendId, String userId, int recordIsSetRedPoint) {
        // The value is stored as given. sumRedPoints and hasRedPoint only count rows whose value
        // equals 1, so any other value drops the record from those results.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("recordIsSetRedPoint", recordIsSetRedPoint);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新状态 参数:userId 返回值:void
     */
    public static void updateCancelInfo(Context context, long friendCliendId, String userId, String sheetUuId, int canCancel, int cancelType) {
        // The canCancel argument is written to the isCancel column, together with cancelType, on
        // the rows matching the three keys.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isCancel", canCancel);
        cv.put("cancelType", cancelType);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新信息发送状态 参数:msgTime 返回值:void
     */
    public static void updateChatSendState(Context context, int isSendOk, String msgTime) {
        // Matches chat_quick_history rows on msgTime alone, with no userId, clientId or sheetUuId
        // condition. Every stored message with exactly this msgTime text is updated, so msgTime
        // acts as the row's key here.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isSendOk", isSendOk);
        String whereClause = "msgTime=?";
        db.update("chat_quick_history", cv, whereClause, new String[]{String.valueOf(msgTime)});
        closeDatabase();
    }

    /**
     * 方法:更新信息内容 参数:msgTime 返回值:void
     */
    public static void updateChatMsgStr(Context context, String msgStr, String msgTime) {
        // Replaces msgStr on every chat_quick_history row whose msgTime equals the given text,
        // across all users and conversations.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("msgStr", msgStr);
        String whereClause = "msgTime=?";
        db.update("chat_quick_history", cv, whereClause, new String[]{String.valueOf(msgTime)});
        closeDatabase();
    }

    /**
     * 方法:更新评价状态 参数:userId 返回值:void
     */
    public static void updateEvaluatedState(Context context, String userId, String sheetUuId, int isEvaluated) {
        // Matches on userId and sheetUuId without friendCliendId, so it reaches every record of
        // the user with that sheetUuId. Any int may be written, but the list and count queries
        // recognise only '0' and '1'.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isEvaluated", isEvaluated);
        String whereClause = "userId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新主诉信息 参数:userId 返回值:void
     */
    public static void updateCaseDesc(Context context, String userId, String sheetUuId, String caseDesc) {
        // Changing caseDesc between empty and non-empty moves an evaluated record past the cutoff
        // between queryUnEvaluatedRecords and queryEvaluatedRecords. Storing null gives NULL,
        // which puts such a record in neither list.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("caseDesc", caseDesc);
        String whereClause = "userId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新是否被标识待回复 参数:sheetUuId 返回值:void
     */
    public static void updateMarkedReply(Context context, String sheetUuId, int isMarkedReply) {
        // Matches on sheetUuId alone, so it updates every quick_record row with that sheetUuId,
        // whatever its userId. insertChatHistory calls it with 0 for messages whose fromSelf is 0.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isMarkedReply", isMarkedReply);
        String whereClause = "sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新查看状态 参数:userId 返回值:void
     */
    public static void setRecordState(Context context, long friendCliendId, String userId, String sheetUuId) {
        // Sets recordState to 1 on one record; markSystemMessages later selects rows that have
        // recordState 1.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("recordState", 1);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:更新全部为已查看 参数:userId 返回值:void
     */
    public static void setAllRecordState(Context context, String userId) {
        // Sets recordState to 1 on all of the user's records, evaluated or not, which also makes
        // them eligible for markSystemMessages.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("recordState", 1);
        String whereClause = "userId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    /**
     * 方法:更新未读数 参数:userId 返回值:void
     */
    public static void updateUnReadCount(Context context, String sheetUuId, long friendCliendId, String userId, int unReadCount) {
        // Stores an absolute unread count on the record, replacing the previous value rather than
        // adding to it.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("unReadCount", unReadCount);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:查看后清零 参数:userId 返回值:void
     */
    public static void markRecordRead(Context context, long friendCliendId, String userId, String sheetUuId, int recordIsSetRedPoint, String lastAccessTime) {
        // Zeroes unReadCount and stores the supplied red-point flag and lastAccessTime in one
        // update. The record's contribution to getUnReadCount and to the unread totals therefore
        // drops to 0 at once; for example, a total of 10 with this record at 4 becomes 6.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("unReadCount", 0);
        cv.put("recordIsSetRedPoint", recordIsSetRedPoint);
        cv.put("lastAccessTime", lastAccessTime);
        String whereClause = "userId=? and friendCliendId=? and sheetUuId=?";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendCliendId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:插入聊天内容 参数:userId 参数:sheetUuId 返回值:void
     */
    public static void insertChatHistory(Context context, long msgId, String friendId, long clientId, String userId, int   fromSelf,
            int msgType, String msgStr, int isRead, String msgTime, long voiceDuration,
            int isSendOk, String sheetUuId, int contentType,String msgLocalCreateTime, int isVisiable ) {

        // Stores one message in chat_quick_history. The isVisiable argument goes to the
        // is_visiable column, whereas quick_record names it isVisiable. There is no duplicate
        // check on msgId, and hasChatMsgId can test for one beforehand.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("msgId", msgId);
        cv.put("friendId", friendId);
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
        cv.put("sheetUuId", sheetUuId);
        cv.put("is_visiable", isVisiable);
        // Logs msgId, isVisiable and msgType at verbose level under the tag "xu".
        LogUtil.verbose("xu", "SQLiteDataQuickImController----addQuickChatHistoryData---msgId:isVisiable:"+msgId+"///"+isVisiable +"---msgType:"+msgType);
        cv.put("msgLocalCreateTime", msgLocalCreateTime);
        db.insert("chat_quick_history", "_id", cv);
        // The database is closed before updateMarkedReply runs, because that method opens and
        // closes it on its own.
        closeDatabase();
        // A message with fromSelf 0 resets isMarkedReply to 0 on every record with this sheetUuId;
        // any other fromSelf value leaves the flag as it is.
        if (fromSelf == 0) {
            updateMarkedReply(context, sheetUuId, 0);
        }
    }

    /**
     * 方法:查询全部聊天内容 参数:userId 参数:sheetUuId 返回值:List<ChatQuickHistoryDbBean>
     */
    public static List<ChatQuickHistoryDbBean> queryChatHistory(Context context, String userId, long clientId, String sheetUuId, String msgId) {
        // Returns every message of one conversation, matched on userId, clientId and sheetUuId, as
        // beans in the order named by the msgId argument, or an empty list when none match.
        List<ChatQuickHistoryDbBean> quickChatHistory = new ArrayList<ChatQuickHistoryDbBean>();
        SQLiteDatabase db = openDatabase(context);
        String whereClause = "userId=? and clientId=? and sheetUuId= ?";
        // The msgId argument is passed as the ORDER BY text, not as a filter: "msgId asc" puts the
        // lowest id first, and null leaves the order to SQLite.
        Cursor cursor = db.query("chat_quick_history", null, whereClause, new String[]{String.valueOf(userId), String.valueOf(clientId), String.valueOf(sheetUuId)}, null, null, msgId, null);
        int msgidIndex = cursor.getColumnIndex("msgId");
        int friendIdIndex = cursor.getColumnIndex("friendId");
        int friendClientIdIndex = cursor.getColumnIndex("clientId");
        int userIdIndex = cursor.getColumnIndex("userId");
        int fromSelfIndex = cursor.getColumnIndex("fromSelf");
        int msgTypeIndex = cursor.getColumnIndex("msgType");
        int msgStrIndex = cursor.getColumnIndex("msgStr");
        int isReadIndex = cursor.getColumnIndex("isRead");
        int msgTimeIndex = cursor.getColumnIndex("msgTime");
        int voiceDurationIndex = cursor.getColumnIndex("voiceDuration");
        int isSendOkIndex = cursor.getColumnIndex("isSendOk");
        int contentTypeIndex = cursor.getColumnIndex("contentType");
        int sheetUuIdIndex = cursor.getColumnIndex("sheetUuId");
        int isVisibleIndex = cursor.getColumnIndex("is_visiable");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatQuickHistoryDbBean quickChatHistoryDbBean = new ChatQuickHistoryDbBean();
            quickChatHistoryDbBean.setMsgId(cursor.getInt(msgidIndex));
            quickChatHistoryDbBean.setFriendId(cursor.getString(friendIdIndex));
            // The clientId column is copied into setFriendCliendId on the bean.
            quickChatHistoryDbBean.setFriendCliendId(cursor.getLong(friendClientIdIndex));
            quickChatHistoryDbBean.setUserId(cursor.getString(userIdIndex));
            quickChatHistoryDbBean.setFromSelf(cursor.getInt(fromSelfIndex));
            quickChatHistoryDbBean.setMsgType(cursor.getInt(msgTypeIndex));
            quickChatHistoryDbBean.setMsgStr(cursor.getString(msgStrIndex));
            quickChatHistoryDbBean.setIsRead(cursor.getInt(isReadIndex));
            quickChatHistoryDbBean.setMsgTime(cursor.getString(msgTimeIndex));
            quickChatHistoryDbBean.setVoiceDuration(cursor.getLong(voiceDurationIndex));
            quickChatHistoryDbBean.setIsSendOk(cursor.getInt(isSendOkIndex));
            quickChatHistoryDbBean.setContentType(cursor.getInt(contentTypeIndex));
            // is_visiable goes into setIs_visiable; the log line below reads msgId, is_visiable
            // and msgType again for verbose output.
            quickChatHistoryDbBean.setIs_visiable(cursor.getInt(isVisibleIndex));
            LogUtil.verbose("xu", "SQLiteDataQuickImController-----queryObjectQuickChatHistoryData()--msgid:isVisable:"+cursor.getInt(msgidIndex)+"////"+cursor.getInt(isVisibleIndex)+"''msgtypeIndex:"+ cursor.getInt(msgTypeIndex));
            quickChatHistoryDbBean.setSheetUuId(cursor.getString(sheetUuIdIndex));
            quickChatHistory.add(quickChatHistoryDbBean);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return quickChatHistory;
    }

    /**
     * 方法:更新msgId、发送状态、时间 参数:msgTime 返回值:void
     */
    public static void updateChatMsgByTime(Context context, long msgId, int isSendOk, String toTime, String whereTime) {
        // Finds rows by whereTime and rewrites msgId, isSendOk and msgTime itself. Afterwards the
        // row is found only by toTime, so later msgTime-keyed updates such as updateChatSendState
        // must use toTime. Passing the same value for both keeps msgTime unchanged.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("msgId", msgId);
        cv.put("isSendOk", isSendOk);
        cv.put("msgTime", toTime);

        String whereClause = "msgTime=?";
        db.update("chat_quick_history", cv, whereClause, new String[]{String.valueOf(whereTime)});
        closeDatabase();
    }

    /**
     * 方法:更新Id 状态 参数:msgTime 返回值:void
     */
    public static void updateChatMsgIdAndSendState(Context context, long msgId, int isSendOk, String msgTime) {
        // Works like updateChatMsgByTime but leaves msgTime as it is, so the row stays reachable
        // by the same msgTime.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("msgId", msgId);
        cv.put("isSendOk", isSendOk);
        String whereClause = "msgTime=?";
        db.update("chat_quick_history", cv, whereClause, new String[]{String.valueOf(msgTime)});
        closeDatabase();
    }

    /**
     * 方法:查询数据库最大值 参数:userId 返回值:long
     */
    public static long getMaxMsgId(Context context, String userId) {
        // Takes the maximum over all of the user's messages, regardless of conversation; the
        // aggregate always yields one row, whose value is NULL when the user has no messages.
        String queryMaxId = "select max(msgId) from chat_quick_history where userId=?";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(queryMaxId, new String[]{String.valueOf(userId)});
        // 0 is the fallback when isCursorEmpty reports no row.
        long maxId = 0;
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            maxId = cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return maxId;
    }

    /**
     * 方法:删除单条聊天记录 参数:userId 参数:msgId 返回值:void
     */
    public static void deleteChatHistory(Context context, String userId, long msgId) {
        // Deletes by userId and msgId across all of the user's conversations;
        // deleteChatHistoryByClient narrows the match by clientId.
        SQLiteDatabase db = openDatabase(context);
        String whereClose = "userId=? and msgId=?";
        db.delete("chat_quick_history", whereClose, new String[]{String.valueOf(userId), String.valueOf(msgId)});
        closeDatabase();
    }

    /**
     * 删除单条聊天记录
     */
    public static void deleteChatHistoryByClient(Context context, String userId, long clientId, long msgId) {
        // Adds clientId to the match, so a message with the same msgId under another clientId is
        // kept.
        SQLiteDatabase db = openDatabase(context);
        String whereClose = "userId=? and clientId=? and msgId=?";
        db.delete("chat_quick_history", whereClose, new String[]{String.valueOf(userId), String.valueOf(clientId), String.valueOf(msgId)});
        closeDatabase();
    }

    /**
     * 方法:判断是否是chat_quick_history表的最大msgId值 参数:userId 参数:sheetUuId 返回值:boolean
     */
    public static boolean isLatestMsgId(Context context, String sheetUuId, long friendClientId, String userId, long sqlmsgId) {
        // Compares sqlmsgId with the largest msgId of one conversation. The result is true only on
        // equality, and false when they differ or when isCursorEmpty reports no row. Example:
        // stored ids 5, 9 and 12 give true only for 12.
        String queryMaxMsgId = "select max(msgId) from chat_quick_history where userId=? and clientId=? and sheetUuId=?";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(queryMaxMsgId, new String[]{String.valueOf(userId), String.valueOf(friendClientId), String.valueOf(sheetUuId)});
        boolean isLatest = false;
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            int maxMsgId = (int) cursor.getLong(0);
            if (maxMsgId == sqlmsgId) {
                isLatest = true;
            }
            cursor.close();
            closeDatabase();
        }
        return isLatest;
    }

    /**
     * 方法:查询数据库最小值 参数:userId 返回值:int
     */
    public static int getMinMsgId(Context context, String userId, String sheetUuId) {
        // The minimum is taken over userId and sheetUuId only, without clientId. When two
        // clientIds share a sheetUuId, the smaller msgId across both is returned.
        String queryMinId = "select min(msgId) from chat_quick_history where userId=? and sheetUuId=?";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(queryMinId, new String[]{String.valueOf(userId), String.valueOf(sheetUuId)});
        int minId = 0;
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            minId = (int) cursor.getLong(0);
            cursor.close();
            closeDatabase();
        }
        return minId;
    }

    /**
     * 方法:将已查看、已付费且未评价记录的最后信息置为系统信息 参数:userId 返回值:void
     */
    public static void markSystemMessages(Context context, String userId) {
        // Rewrites the last-message fields of every record of the user with recordState 1,
        // isEvaluated 0 and isPaid 1: msgType 7, contentType 2, fromSelf 0, empty msgContent and
        // isSendOk 1. msgTime and unReadCount are not changed. The msgType <> 7 condition excludes
        // rows already holding this msgType, so an immediate second call rewrites nothing.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("msgType", 7);
        cv.put("contentType", 2);
        cv.put("fromSelf", 0);
        cv.put("msgContent", "");
        cv.put("isSendOk", 1);
        String whereClause = "userId=? and recordState = 1 and isEvaluated = 0 and isPaid = 1 and msgType <> 7";
        db.update("quick_record", cv, whereClause, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    /**
     * 方法:信息发送失败 参数:userId 返回值:void
     */
    public static void markSendFailed(Context context, String userId, long friendClientId, String sheetUuId) {
        // Only rows of this conversation whose isSendOk is still 0 change to 2. Rows at any other
        // value are left alone, so repeated calls change nothing further.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isSendOk", 2);
        String whereClause = "userId=? and clientId=? and sheetUuId=? and isSendOk= 0";
        db.update("chat_quick_history", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendClientId), String.valueOf(sheetUuId)});
        closeDatabase();
    }

    /**
     * 方法:已读 参数:userId 返回值:void
     */
    public static void markChatRead(Context context, String userId, long friendClientId, String msgTime) {
        // Marks as read only the unread message at this exact msgTime for the user and clientId.
        // No sheetUuId condition applies, so a msgTime shared by two conversations with the same
        // clientId marks both.
        SQLiteDatabase db = openDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("isRead", 1);
        String whereClause = "userId=? and clientId=? and msgTime=? and isRead= 0";
        db.update("chat_quick_history", cv, whereClause, new String[]{String.valueOf(userId), String.valueOf(friendClientId), String.valueOf(msgTime)});
        closeDatabase();
    }
}
