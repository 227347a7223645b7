/*
 * Keeps each user's tag groupings, pairs of an integer tagId and a text tagValue, in the SQLite
 * table TagGrouping, keyed by userId plus tagId. Inserts, value updates and deletes each run one
 * statement, and reads return either one grouping or a tagId to tagValue map for the user. Each
 * method opens and closes the database through BaseDao's static helpers.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.pribelio.doctor.protocol.bean.TagGrouping;

public class TagGroupingDao {

    /**
     * Projection for the reads; columns are looked up by name, and id is selected but never read.
     */
    private static final String[] tagColumns = {"id", "tagId", "tagValue", "userId"};

    /**
     * Adds a row without checking for an existing one with the same userId and tagId, so repeated
     * calls can leave duplicates.
     */
    public static void insertTagGrouping(Context context, TagGrouping grouping, String userId) {
        SQLiteDatabase db = BaseDao.openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("tagId", grouping.getTagId());
        values.put("tagValue", grouping.getTagValue());
        db.insert("TagGrouping", "id", values);
        BaseDao.closeDatabase();
    }

    /**
     * Removes the grouping's row for this user; userId is passed as given rather than through
     * String.valueOf.
     */
    public static void delete(Context context, String userId, TagGrouping grouping) {
        SQLiteDatabase db = BaseDao.openDatabase(context);
        String whereClause = "tagId = ? and userId = ?";
        db.delete("TagGrouping", whereClause, new String[]{String.valueOf(grouping.getTagId()), userId});
        BaseDao.closeDatabase();
    }

    /**
     * Changes only tagValue on the rows matching userId and the grouping's tagId; zero matches
     * write nothing.
     */
    public static void updateTagValue(Context context, String userId, TagGrouping grouping) {
        SQLiteDatabase db = BaseDao.openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("tagValue", grouping.getTagValue());
        String whereSql = "userId=? and tagId=?";
        String[] whereArgs = {String.valueOf(userId), String.valueOf(grouping.getTagId())};
        db.update("TagGrouping", values, whereSql, whereArgs);
        BaseDao.closeDatabase();
    }

    /**
     * Removes all tag groupings of this user in one statement.
     */
    public static void deleteTagGroupingsByUser(Context context, String userId) {
        SQLiteDatabase db = BaseDao.openDatabase(context);
        String selection = "userId = ?";
        db.delete("TagGrouping", selection, new String[]{userId});
        BaseDao.closeDatabase();
    }

    /**
     * Returns null when no row matches; otherwise a new grouping built from the matching row.
     */
    public static TagGrouping findTagGrouping(Context context, String userId, int tagId) {
        TagGrouping grouping = null;
        String selection = "userId=? and tagId=?";
        String[] selectionArgs = {String.valueOf(userId), String.valueOf(tagId)};
        SQLiteDatabase db = BaseDao.openDatabase(context);
        Cursor cursor = db.query("TagGrouping", tagColumns, selection,
                selectionArgs, null, null, null, null);
        final int tagIdx = cursor.getColumnIndex("tagId");
        final int tagValueIdx = cursor.getColumnIndex("tagValue");
        final int tagUserIdIdx = cursor.getColumnIndex("userId");
        // A new object is built per row, so with duplicates the last row read is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            grouping = new TagGrouping();
            grouping.setTagId(cursor.getInt(tagIdx));
            grouping.setTagValue(cursor.getString(tagValueIdx));
            grouping.setUserId(cursor.getString(tagUserIdIdx));
            cursor.moveToNext();
        }
        cursor.close();
        BaseDao.closeDatabase();
        return grouping;
    }

    /**
     * Maps each tag id of the user to its tag value.
     */
    public static SparseArray<String> mapTagValues(Context context, String userId) {
        // Empty when the user has no groupings.
        SparseArray<String> mapTagValues = new SparseArray<String>();
        String selection = "userId=?";
        String[] selectionArgs = {String.valueOf(userId)};
        SQLiteDatabase db = BaseDao.openDatabase(context);
        Cursor cursor = db.query("TagGrouping", tagColumns, selection,
                selectionArgs, null, null, null, null);
        final int tagIdx = cursor.getColumnIndex("tagId");
        final int tagValueIdx = cursor.getColumnIndex("tagValue");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TagGrouping g = new TagGrouping();
            g.setTagValue(cursor.getString(tagValueIdx));
            g.setTagId(cursor.getInt(tagIdx));
            // SparseArray.put replaces an existing key, so for duplicate tagIds the value of the
            // last row read is kept.
            mapTagValues.put(g.getTagId(), g.getTagValue());
            cursor.moveToNext();
        }
        cursor.close();
        BaseDao.closeDatabase();
        return mapTagValues;
    }

}
