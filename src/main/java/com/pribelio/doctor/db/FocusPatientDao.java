/*
 * Stores each user's followed patients in the local SQLite table FocusPatient, one row per userId
 * plus patientId plus patientType, which every lookup, update and delete uses as its key. Rows are
 * written whole by insertPatient, overwritten field by field by updatePatient or savePatient, and
 * read back into FocusPatient objects or single column values. Every method opens the database
 * through BaseDao, does one statement or query, and closes it again before returning. Tags are
 * kept per row as a JSON string in mTagListStr, which updatePatientTag parses, edits and writes
 * back when a tag grouping's value changes.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.utils.JsonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FocusPatientDao extends BaseDao {

    /**
     * Projection shared by the full-row reads; values are fetched by getColumnIndex name lookups,
     * so the order here does not matter, and the id column is selected but never copied into a
     * FocusPatient.
     */
    private static final String[] focusPatientColumns = {"id", "patientHeadUrl",
            "patientName", "patientAge", "patientSex", "patientId", "clientId",
            "patientType", "clientInfoSeq", "patientState", "userId", "mTagListStr", "focusId",
            "isScanUser", "vipType", "remarkName", "isVip"};


    /**
     * Loads the row matching the three-part key into a new FocusPatient; when no row matches, the
     * object comes back with none of its setters called, so this never returns null.
     */
    public static FocusPatient findPatient(Context context, String userId, long patientId, int patientType) {
        FocusPatient patient = new FocusPatient();
        String selection = "userId=? and patientId=? and patientType=?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(patientId), String.valueOf(patientType)};
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("FocusPatient", focusPatientColumns, selection, selectionArgs, null, null, null, null);
        int headIdx = cursor.getColumnIndex("patientHeadUrl");
        int nameIdx = cursor.getColumnIndex("patientName");
        int ageIdx = cursor.getColumnIndex("patientAge");
        int sexIdx = cursor.getColumnIndex("patientSex");
        int patientIdIdx = cursor.getColumnIndex("patientId");
        int clientIdIdx = cursor.getColumnIndex("clientId");
        int patientTypeIdx = cursor.getColumnIndex("patientType");
        int clientInfoSeqIdx = cursor.getColumnIndex("clientInfoSeq");
        int patientStateIdx = cursor.getColumnIndex("patientState");
        int vipTypeIdx = cursor.getColumnIndex("vipType");
        int mIsScanUserIdx = cursor.getColumnIndex("isScanUser");
        int mTagListStrIdx = cursor.getColumnIndex("mTagListStr");
        int focusIdIdx = cursor.getColumnIndex("focusId");
        int remarkNameIdx = cursor.getColumnIndex("remarkName");
        int isVipIdx = cursor.getColumnIndex("isVip");
        // Each matching row overwrites the same object, so if duplicates exist the last row read
        // wins.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            patient.setPatientHeadUrl(cursor.getString(headIdx));
            patient.setPatientName(cursor.getString(nameIdx));
            patient.setPatientAge(cursor.getString(ageIdx));
            patient.setPatientSex(cursor.getString(sexIdx));
            patient.setPatientId(cursor.getLong(patientIdIdx));
            patient.setClientId(cursor.getLong(clientIdIdx));
            patient.setPatientType(cursor.getInt(patientTypeIdx));
            patient.setClientInfoSeq(cursor.getLong(clientInfoSeqIdx));
            patient.setPatientState(cursor.getInt(patientStateIdx));
            patient.setVipType(cursor.getInt(vipTypeIdx));
            patient.setIsScanUser(cursor.getInt(mIsScanUserIdx));
            patient.setTagListStr(cursor.getString(mTagListStrIdx));
            patient.setFocusId(cursor.getInt(focusIdIdx));
            patient.setRemarkName(cursor.getString(remarkNameIdx));
            patient.setIsVip(cursor.getInt(isVipIdx));
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return patient;
    }

    /**
     * 更新指定用户的关注病人（包括 clientInfoSeq）
     *
     * @param userId  the userId of the focus event
     */
    public static void savePatient(Context context, FocusPatient patient, String userId) {
        // Passing true means clientInfoSeq is overwritten too; like any update, nothing is written
        // when no row with this key exists yet.
        updatePatient(context, patient, userId, true);
    }

    /**
     * Writes every patient field plus the owning userId as a new row; it does not check for an
     * existing row with the same key, so existsPatient is the way to tell insert from update
     * apart.
     */
    public static void insertPatient(Context context, FocusPatient patient, String userId) {
        SQLiteDatabase db = openDatabase(context);

        ContentValues values = new ContentValues();
        values.put("patientHeadUrl", patient.getPatientHeadUrl());
        values.put("patientName", patient.getPatientName());
        values.put("patientAge", patient.getPatientAge());
        values.put("patientSex", patient.getPatientSex());
        values.put("patientId", patient.getPatientId());
        values.put("clientId", patient.getClientId());
        values.put("patientType", patient.getPatientType());
        values.put("clientInfoSeq", patient.getClientInfoSeq());
        values.put("patientState", patient.getPatientState());
        values.put("vipType", patient.getVipType());
        values.put("isScanUser", patient.getIsScanUser());
        values.put("mTagListStr", patient.getTagListStr());
        values.put("focusId", patient.getFocusId());
        values.put("remarkName", patient.getRemarkName());
        values.put("userId", userId);
        values.put("isVip", patient.getIsVip());
        // The "id" null-column hack only matters for an empty ContentValues, which cannot happen
        // here since all fields are always put.
        db.insert("FocusPatient", "id", values);
        closeDatabase();
    }

    /**
     * Overwrites the stored fields of the row keyed by userId, patient id and patient type; the
     * key columns themselves are never changed, and clientInfoSeq is left as stored unless
     * updateClientInfoSeq is true.
     */
    public static void updatePatient(Context context, FocusPatient patient, String userId, boolean updateClientInfoSeq) {
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("patientHeadUrl", patient.getPatientHeadUrl());
        values.put("patientName", patient.getPatientName());
        values.put("patientAge", patient.getPatientAge());
        values.put("patientSex", patient.getPatientSex());
        values.put("patientState", patient.getPatientState());
        values.put("vipType", patient.getVipType());
        values.put("isScanUser", patient.getIsScanUser());
        values.put("mTagListStr", patient.getTagListStr());
        values.put("focusId", patient.getFocusId());
        values.put("remarkName", patient.getRemarkName());
        values.put("clientId", patient.getClientId());
        values.put("isVip", patient.getIsVip());
        // With false, a newer sequence already saved in the row is kept, so queryMaxClientInfoSeq
        // is unaffected by this update.
        if (updateClientInfoSeq) {
            values.put("clientInfoSeq", patient.getClientInfoSeq());
        }
        // Zero matching rows makes the update a no-op rather than an insert.
        String whereSql = "userId=? and patientId=? and patientType=?";
        String[] whereArgs = {String.valueOf(userId), String.valueOf(patient.getPatientId()),
                String.valueOf(patient.getPatientType())};
        db.update("FocusPatient", values, whereSql, whereArgs);
        closeDatabase();
    }

    /**
     * Reports whether a row with this patient's id and type exists for userId.
     */
    public static boolean existsPatient(Context context, FocusPatient patient, String userId) {
        String[] columns = {"patientId", "patientType", "userId"};
        String selection = "userId=? and patientId=? and patientType=?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(patient.getPatientId()),
                String.valueOf(patient.getPatientType())};
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("FocusPatient", columns, selection, selectionArgs,
                null, null, null, null);
        // On an empty result the method returns here without reaching the close calls below.
        if (isCursorEmpty(cursor)) {
            return false;
        }
        int userIdIdx = cursor.getColumnIndex("userId");
        int patientTypeIdx = cursor.getColumnIndex("patientType");
        int patientIdIdx = cursor.getColumnIndex("patientId");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Repeats the WHERE conditions in Java, so a row counts only if all three columns
            // equal the requested key exactly.
            if (patient.getPatientId() == cursor.getLong(patientIdIdx)
                    && userId.equals(cursor.getString(userIdIdx))
                    && patient.getPatientType() == cursor.getInt(patientTypeIdx)) {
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
     * Returns one FocusPatient per matching row, in the order the query yields them, or an empty
     * list when none match.
     */
    public static List<FocusPatient> listPatientsByUser(Context context, String userId) {
        List<FocusPatient> patientList = new ArrayList<FocusPatient>();
        // Only rows with patientState 0 are listed; rows with any other state stay stored but are
        // left out.
        String selection = "userId=? and patientState=0";
        String[] selectionArgs = {String.valueOf(userId)};
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("FocusPatient", focusPatientColumns, selection,
                selectionArgs, null, null, null, null);
        int headIdx = cursor.getColumnIndex("patientHeadUrl");
        int nameIdx = cursor.getColumnIndex("patientName");
        int ageIdx = cursor.getColumnIndex("patientAge");
        int sexIdx = cursor.getColumnIndex("patientSex");
        int patientIdIdx = cursor.getColumnIndex("patientId");
        int clientIdIdx = cursor.getColumnIndex("clientId");
        int patientTypeIdx = cursor.getColumnIndex("patientType");
        int clientInfoSeqIdx = cursor.getColumnIndex("clientInfoSeq");
        int patientStateIdx = cursor.getColumnIndex("patientState");
        int vipTypeIdx = cursor.getColumnIndex("vipType");
        int mIsScanUserIdx = cursor.getColumnIndex("isScanUser");
        int mTagListStrIdx = cursor.getColumnIndex("mTagListStr");
        int focusIdIdx = cursor.getColumnIndex("focusId");
        int remarkNameIdx = cursor.getColumnIndex("remarkName");
        int isVipIdx = cursor.getColumnIndex("isVip");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FocusPatient p = new FocusPatient();
            p.setPatientHeadUrl(cursor.getString(headIdx));
            p.setPatientName(cursor.getString(nameIdx));
            p.setPatientAge(cursor.getString(ageIdx));
            p.setPatientSex(cursor.getString(sexIdx));
            p.setPatientId(cursor.getLong(patientIdIdx));
            p.setClientId(cursor.getLong(clientIdIdx));
            p.setPatientType(cursor.getInt(patientTypeIdx));
            p.setClientInfoSeq(cursor.getLong(clientInfoSeqIdx));
            p.setPatientState(cursor.getInt(patientStateIdx));
            p.setVipType(cursor.getInt(vipTypeIdx));
            p.setIsScanUser(cursor.getInt(mIsScanUserIdx));
            p.setTagListStr(cursor.getString(mTagListStrIdx));
            p.setFocusId(cursor.getInt(focusIdIdx));
            p.setRemarkName(cursor.getString(remarkNameIdx));
            p.setIsVip(cursor.getInt(isVipIdx));
            patientList.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return patientList;
    }

    /**
     * 查询指定用户最大客户端同步序列号
     */
    public static int queryMaxClientInfoSeq(Context context, String userId) {
        // Stays 0 when the cursor is reported empty.
        int maxSeq = 0;
        // MAX is an aggregate, so the query yields one row even when the user has no patients.
        String sql = "select max(clientInfoSeq) from FocusPatient where userId=?";
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            long mLongMaxSeq = cursor.getLong(0);
            // The stored value is read as a long and narrowed to int for the caller.
            maxSeq = (int) mLongMaxSeq;
            cursor.close();
            closeDatabase();
        }
        return maxSeq;
    }

    /**
     * Removes all followed-patient rows of this user in one statement, whatever their state.
     */
    public static void deletePatientsByUser(Context context, String userId) {
        SQLiteDatabase db = openDatabase(context);
        String selection = "userId=?";
        db.delete("FocusPatient", selection, new String[]{String.valueOf(userId)});
        closeDatabase();
    }

    /**
     * Applies the grouping's new tag value to every listed patient; because listPatientsByUser
     * filters on patientState 0, patients in other states keep their old tag JSON, and each
     * patient is rewritten with its own database open and close.
     */
    public static void updateTagForAllPatients(Context context, String userId, TagGrouping grouping) {
        List<FocusPatient> list = listPatientsByUser(context, userId);
        for (int i = 0; i < list.size(); i++) {
            FocusPatient mPatient = list.get(i);
            updatePatientTag(context, userId, grouping, mPatient);
        }
    }

    /**
     * Replaces the value of the tag with the grouping's id inside this patient's stored tag JSON
     * and writes the JSON back; the passed patient object keeps its old tag string.
     */
    public static void updatePatientTag(Context context, String userId, TagGrouping grouping, FocusPatient patient) {
        // When JsonUtils.fromJson yields null for the stored string, nothing is written.
        TagGroupingBean mTagGroupingBean = JsonUtils.fromJson(patient.getTagListStr(), TagGroupingBean.class);
        if (null == mTagGroupingBean) {
            return;
        }
        List<TagGrouping> list = mTagGroupingBean.getTagGroupingList();
        boolean isModified = false;
        for (int i = 0; i < list.size(); i++) {
            TagGrouping t = list.get(i);
            // Only the first entry with a matching tag id is changed; for example, entries with
            // ids 3, 7 and 7 and a grouping of id 7 update just the second entry.
            if (t.getTagId() == grouping.getTagId()) {
                t.setTagValue(grouping.getTagValue());
                list.set(i, t);
                isModified = true;
                break;
            }
        }
        // With no matching tag id the database is not touched at all.
        if (!isModified) {
            return;
        }
        mTagGroupingBean.setTagGroupingList(list);
        Gson gson = new Gson();
        String jsonString = gson.toJson(mTagGroupingBean);
        // Only the mTagListStr column of the row keyed by userId, patient id and patient type is
        // overwritten with the re-serialized JSON.
        SQLiteDatabase db = openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("mTagListStr", jsonString);
        String whereSql = "userId=? and patientId=? and patientType=?";
        String[] whereArgs = {String.valueOf(userId), String.valueOf(patient.getPatientId()),
                String.valueOf(patient.getPatientType())};
        db.update("FocusPatient", values, whereSql, whereArgs);
        closeDatabase();
    }

    /**
     * Returns the vipType of the matching row, the last one read if several match, or 0 when none
     * match.
     */
    public static int queryVipType(Context context, String userId, long patientId, int patientType) {
        int patientVipType = 0;
        String selection = "userId=? and patientId=? and patientType=?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(patientId), String.valueOf(patientType)};
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("FocusPatient", focusPatientColumns, selection, selectionArgs, null, null, null, null);
        final int vipTypeIdx = cursor.getColumnIndex("vipType");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            patientVipType = cursor.getInt(vipTypeIdx);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return patientVipType;
    }

    public static int queryPatientState(Context context, String userId, long patientId, int patientType) {
        // A missing row reports 1, not 0, so such a patient reads like one that listPatientsByUser
        // would leave out.
        int patientState = 1;
        String selection = "userId=? and patientId=? and patientType=?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(patientId), String.valueOf(patientType)};
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("FocusPatient", focusPatientColumns, selection, selectionArgs, null, null, null, null);
        final int stateIdx = cursor.getColumnIndex("patientState");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            patientState = cursor.getInt(stateIdx);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return patientState;
    }

    /**
     * Returns the isScanUser flag of the matching row, or 0 when none match.
     */
    public static int queryIsScanUser(Context context, String userId, long patientId, int patientType) {
        int isScanUser = 0;
        String selection = "userId=? and patientId=? and patientType=?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(patientId), String.valueOf(patientType)};
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("FocusPatient", focusPatientColumns, selection, selectionArgs, null, null, null, null);
        final int identityIdx = cursor.getColumnIndex("isScanUser");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            isScanUser = cursor.getInt(identityIdx);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return isScanUser;
    }

    /**
     * Looks up the remark name using the app's current user id instead of a userId argument.
     */
    public static String queryRemarkName(Context context, long patientId, int patientType) {
        String mRemarkName = "";
        String selection = "userId=? and patientId=? and patientType=?";
        String[] selectionArgs = {String.valueOf(BasePribeLioApp.getInstance().getUserId()),
                String.valueOf(patientId), String.valueOf(patientType)};
        SQLiteDatabase db = openDatabase(context);
        Cursor cursor = db.query("FocusPatient", focusPatientColumns, selection, selectionArgs, null, null, null, null);
        final int remarkNameIdx = cursor.getColumnIndex("remarkName");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mRemarkName = cursor.getString(remarkNameIdx);
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        // A missing row or a NULL column both come back as the empty string, never null.
        return mRemarkName != null ? mRemarkName : "";
    }

    /**
     * Changes only remarkName on the row keyed by the app's current user id and this patient's id
     * and type; a null patient writes nothing.
     */
    public static void updateRemarkName(Context context, FocusPatient mCurrentPatient, String mModifiedRemarkName) {
        if (mCurrentPatient != null) {
            SQLiteDatabase db = openDatabase(context);
            ContentValues values = new ContentValues();
            values.put("remarkName", mModifiedRemarkName);
            String whereSql = "userId=? and patientId=? and patientType=?";
            String[] whereArgs = {String.valueOf(BasePribeLioApp.getInstance().getUserId()),
                    String.valueOf(mCurrentPatient.getPatientId()),
                    String.valueOf(mCurrentPatient.getPatientType())};
            db.update("FocusPatient", values, whereSql, whereArgs);
            closeDatabase();
        }
    }

    /**
     * Prefers the remark name and falls back to the patient name; for example, remark "" and name
     * "A" give "A", while remark "B" gives "B".
     */
    public static String queryDisplayName(Context context, long patientId, int patientType) {
        FocusPatient fp = findPatient(context, BasePribeLioApp.getInstance().getUserId(), patientId, patientType);
        if (fp == null) {
            return null;
        } else {
            return TextUtils.isEmpty(fp.getRemarkName()) ? fp.getPatientName() : fp.getRemarkName();
        }
    }

}
