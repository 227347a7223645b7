/*
 * Stores and reads per-user encyclopedia messages in the encyclopedia_msg table, mapping each
 * EMsgBean field to a column of the same name. Every method opens the shared BaseDao connection
 * and releases it before returning. The read methods rely on isCursorEmpty to close both cursor
 * and connection when no row matches the user.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.doctor.protocol.bean.EMsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncyclopediaMsgDao extends BaseDao {

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails; the
     * connection reference is released in both cases.
     */
    public static long insertMessage(Context context, EMsgBean bean) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("commentId", bean.getCommentId());
        values.put("createTime", bean.getCreateTime());
        values.put("docDepartment", bean.getDocDepartment());
        values.put("docHospital",bean.getDocHospital());
        values.put("docName", bean.getDocName());
        values.put("doctorId", bean.getDoctorId());
        values.put("docHeadUrl", bean.getDocHeadUrl());
        values.put("msgType", bean.getMsgType());
        values.put("msgContent", bean.getMsgContent());
        values.put("msgId", bean.getMsgId());
        values.put("hotspotId", bean.getHotspotId());
        values.put("userId", bean.getUserId());
        long id = db.insert("encyclopedia_msg", "_id", values);
        closeDatabase();
        return id;
    }


    /**
     * Returns every row for the user in the order the query yields, since no sort order is passed;
     * with no match it returns an immutable empty list, so callers must not add to the result.
     */
    public static List<EMsgBean> queryMessages(Context context, String userId) {
        List<EMsgBean> result = new ArrayList<>();
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("encyclopedia_msg", null, "userId=?", new String[]{String.valueOf(userId)}, null, null, null);
        if (isCursorEmpty(cursor)) {
            result = Collections.emptyList();
        } else {
            // Column positions are looked up once before the loop rather than once per row.
            int commentIdIndex = cursor.getColumnIndex("commentId");
            int createTimeIndex = cursor.getColumnIndex("createTime");
            int docDepartmentIndex = cursor.getColumnIndex("docDepartment");
            int docHospitalIndex = cursor.getColumnIndex("docHospital");
            int docNameIndex = cursor.getColumnIndex("docName");
            int doctorIdIndex = cursor.getColumnIndex("doctorId");
            int docHeadUrlIndex = cursor.getColumnIndex("docHeadUrl");
            int msgTypeIndex = cursor.getColumnIndex("msgType");
            int msgContentIndex = cursor.getColumnIndex("msgContent");
            int msgIdIndex = cursor.getColumnIndex("msgId");
            int hotspotIdIndex = cursor.getColumnIndex("hotspotId");
            int userIdIndex = cursor.getColumnIndex("userId");

            // isCursorEmpty already moved to the first row; this repositions there before walking
            // forward until isAfterLast.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EMsgBean bean = new EMsgBean();
                bean.setCommentId(cursor.getLong(commentIdIndex));
                bean.setDocDepartment(cursor.getString(docDepartmentIndex));
                bean.setCreateTime(cursor.getString(createTimeIndex));
                bean.setDocHospital(cursor.getString(docHospitalIndex));
                bean.setDocName(cursor.getString(docNameIndex));
                bean.setDoctorId(cursor.getLong(doctorIdIndex));
                bean.setDocHeadUrl(cursor.getString(docHeadUrlIndex));
                bean.setMsgType(cursor.getInt(msgTypeIndex));
                bean.setMsgContent(cursor.getString(msgContentIndex));
                bean.setMsgId(cursor.getLong(msgIdIndex));
                bean.setHotspotId(cursor.getLong(hotspotIdIndex));
                bean.setUserId(cursor.getString(userIdIndex));
                result.add(bean);
                cursor.moveToNext();
            }
            // The cursor and connection are released only in this branch because the empty case
            // was already closed inside isCursorEmpty.
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * Returns the msgId of the last row the unsorted query yields for the user, or 0 when the user
     * has no rows; for example rows with msgId 5 then 9 in query order give 9.
     */
    public static long getLatestMsgId(Context context, String userId) {
        long latestId = 0;
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("encyclopedia_msg", null, "userId=?", new String[]{String.valueOf(userId)}, null, null, null);
        if (isCursorEmpty(cursor)) {
            latestId = 0;
        } else {
            cursor.moveToLast();
            latestId= cursor.getLong(cursor.getColumnIndex("msgId"));
            cursor.close();
            closeDatabase();
        }
        return latestId;
    }



}
