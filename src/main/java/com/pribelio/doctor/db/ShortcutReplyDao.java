/*
 * Stores and reads, per user, shortcut replies in the shortcut_reply table and their labels in the
 * shortcut_reply_label table, with every query and change filtered by userId. A reply keeps its
 * labels as one comma-separated labelIds string; getReply and getReplies resolve it into label
 * text through getLabelTexts, which turns the string into bound placeholders with
 * labelIdPlaceholders. Most methods pair openDatabase with closeDatabase around a single
 * statement. The nested getLabelTexts call opens and closes again while the outer cursor is still
 * open.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and keep no state between calls; each call takes the database from
 * BaseDao.
 */
public class ShortcutReplyDao extends BaseDao {
	
	/**
	 * 插入快捷回复
	 * @param context
	 * @param content
	 * @param userId
	 * @param replyId
	 */
	public static void insertReply(Context context, final String content, final String userId,
								   final int type, final String createTime,
								   final String recentUserTime,
			final String labelIds, final long replyId){
		// No check for an existing replyId is made, so inserting the same replyId twice yields two
		// rows; hasReplyId or hasReply can test first.
		SQLiteDatabase db = openDatabase(context);
		
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("userId", userId);
		values.put("type",type);
		values.put("createTime",createTime);
		values.put("recentUserTime",recentUserTime);
		values.put("labelIds", labelIds);
		values.put("replyId", replyId);
		
		// The "_id" null-column hack only matters when values is empty, which it never is here.
		db.insert("shortcut_reply", "_id", values);
		
		closeDatabase();
	}
	
	/**
	 * 是否存在该replyId的快捷回复
	 * @param context
	 * @return
	 */
	public static boolean hasReplyId(Context context, String userId,long id){
		boolean has = false;
		
		SQLiteDatabase db = openDatabase(context);
		
		final String selection = "userId=?";
		
		// Only userId is filtered in SQL; replyId is matched row by row below. On an empty cursor
		// isAfterLast is already true, so the loop is skipped and false is returned.
		Cursor c = db.query("shortcut_reply", null, selection, new String[]{String.valueOf(userId)}, null, null, null,null);
		
		int replyId = c.getColumnIndex("replyId");
		c.moveToFirst();
		while(!c.isAfterLast()){
			// The first matching row ends the scan; later duplicates are not visited.
			if(id == c.getLong(replyId)){
				has = true;
				break;
			}
			
			c.moveToNext();
		}
		c.close();
		closeDatabase();
		return has;
	}
	
	/**
	 * 快捷回复总数
	 * @param context
	 * @return
	 */
	public static int countReplies(Context context,String userId){
		int count = 0;
		
		// count(*) always yields exactly one row, so getLong(0) reads the total, narrowed to int.
		String sql = "select count(*) from shortcut_reply where userId=?";
		
		SQLiteDatabase db = openDatabase(context);
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if(!isCursorEmpty(c)){
			c.moveToFirst();
			count = (int) c.getLong(0);
			c.close();
			closeDatabase();
		}
		
		return count;
	}
	
	/**
	 * 快捷回复是否存在
	 * @param context
	 * @return
	 */
	public static boolean hasReply(Context context,String userId,long replyId){
		boolean has = false;
		
		SQLiteDatabase db = openDatabase(context);
		
		// Same row-by-row search as hasReplyId, but each row's userId is also compared in Java.
		Cursor c = db.query("shortcut_reply", null, "userId=?", new String[]{String.valueOf(userId)}, null, null, null, null);
		if(!isCursorEmpty(c)){
			int replyIdIndex = c.getColumnIndex("replyId");
			int userIndex = c.getColumnIndex("userId");
			c.moveToFirst();
			while(!c.isAfterLast()){
				// userId.equals needs a non-null userId once any row is present.
				if(userId.equals(c.getString(userIndex)) && replyId==c.getLong(replyIdIndex)){
					
					has = true;
					break;
				}
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		}
		
		return has;
	}
	
	/**
	 * 删除快捷回复
	 * @param context
	 * @param replyId
	 */
	public static void deleteReply(Context context,String userId,long replyId){
		SQLiteDatabase db = openDatabase(context);
		
		String where = "userId=? and replyId=?";
		// Removes every row with this userId and replyId pair, including duplicates; nothing
		// changes when none match.
		db.delete("shortcut_reply", where, new String[]{String.valueOf(userId), String.valueOf(replyId)});
		
		closeDatabase();
	}
	
	/**
	 * 删除某个用户快捷回复
	 * @param context
	 */
	public static void deleteRepliesByUser(Context context,String userId){
		SQLiteDatabase db = openDatabase(context);
		
		String where = "userId=?";
		// Only replies are removed; that user's labels stay until deleteLabelsByUser is called.
		db.delete("shortcut_reply", where, new String[]{String.valueOf(userId)});
		
		closeDatabase();
	}
	
	/**
	 * 更新回复内容
	 * @param context
	 * @param content
	 * @param userId
	 * @param replyId
	 */
	public static void updateReply(Context context, final String content, final String userId,
								   final String createTime, final String recentUserTime,
			final String labelIds, final long replyId){
		
		SQLiteDatabase db = openDatabase(context);
		
		// type and replyId are not put, so they keep their stored values; every row matching the
		// pair is rewritten.
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("createTime",createTime);
		values.put("recentUserTime",recentUserTime);
		values.put("labelIds", labelIds);
		
		String where = "userId=? and replyId=?";
		db.update("shortcut_reply", values, where, new String[]{String.valueOf(userId), String.valueOf(replyId)});
		
		closeDatabase();
		
	}
	
	/**
	 * 更新回复内容的id
	 * @param context
	 * @param content
	 * @param userId
	 * @param replyId
	 */
	public static void updateReplyIdByContent(Context context, final String content, final String userId, final long replyId){
		
		SQLiteDatabase db = openDatabase(context);
		
		ContentValues values = new ContentValues();
		values.put("replyId", replyId);
		
		// Matching is by exact content text, so every reply of the user with that text gets the
		// new id, e.g. two rows both reading "OK" both receive replyId 42.
		String where = "userId=? and content=?";
		db.update("shortcut_reply", values, where,
				new String[]{String.valueOf(userId), String.valueOf(content)});
		
		closeDatabase();
		
	}
	
	/**
	 * 获取快捷回复
	 * @param context
	 * @param replyId
	 * @return
	 */
	public static ShortcutReplyDbBean getReply(Context context,String userId,long replyId){
		ShortcutReplyDbBean bean = null;
		String selection = "userId=? and replyId=?";
		
		SQLiteDatabase db = openDatabase(context);
		
		// Filters on both userId and replyId in SQL, so only matching rows reach the loop.
		Cursor c = db.query("shortcut_reply", null, selection, new String[]{String.valueOf(userId), String.valueOf(replyId)}, null, null, null, null);
		if(!isCursorEmpty(c)){
			int idIndex = c.getColumnIndex("_id");
			int contentIndex = c.getColumnIndex("content");
			int labelIdsIndex = c.getColumnIndex("labelIds");
			int replyIdIndex = c.getColumnIndex("replyId");
			int type = c.getColumnIndex("type");
			int createTime = c.getColumnIndex("createTime");
			int recentUserTime = c.getColumnIndex("recentUserTime");
			
			c.moveToFirst();
			// bean is replaced on each row, so when several rows share the pair the last one is
			// returned; with no row the result stays null.
			while(!c.isAfterLast()){
				String labelIds = c.getString(labelIdsIndex);
				
				bean = new ShortcutReplyDbBean();
				bean.setId(c.getInt(idIndex));
				bean.setContent(c.getString(contentIndex));
				bean.setLabelIds(labelIds);
				bean.setReplyId(c.getLong(replyIdIndex));
				bean.setType(c.getInt(type));
				bean.setCreateTime(c.getString(createTime));
				bean.setRecentUserTime(c.getString(recentUserTime));
				
				// Label text is looked up only when labelIds is non-empty; otherwise labelStrings
				// is left unset on the bean.
				if(!TextUtils.isEmpty(labelIds)){
					bean.setLabelStrings(getLabelTexts(context,userId, labelIds));
				}
				
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		}
		
		return bean;
	}
	
	/**
	 * 更新快捷回复的最新使用时间
	 * @param context
	 * @param userId
	 * @param time
	 */
	public static void updateReplyRecentTime(Context context,String userId,String time,long replyId){
		SQLiteDatabase db = openDatabase(context);
		
		ContentValues values = new ContentValues();
		values.put("recentUserTime", time);
		
		String where = "userId=? and replyId=?";
		db.update("shortcut_reply", values, where, new String[]{String.valueOf(userId), String.valueOf(replyId)});
		
		closeDatabase();
		
	}
	
	/**
	 * 获取全部快捷回复
	 * @param context
	 * @return
	 */
	public static List<ShortcutReplyDbBean> getReplies(Context context,String userId){
		List<ShortcutReplyDbBean> list = new ArrayList<ShortcutReplyDbBean>();
		
		SQLiteDatabase db = openDatabase(context);
		
		// Most recently used replies come first; rows with equal recentUserTime fall back to the
		// highest _id, i.e. the latest inserted.
		Cursor c = db.query("shortcut_reply", null, "userId=?", new String[]{String.valueOf(userId)}, null, null, "recentUserTime DESC,_id DESC", null);
		// Unlike getReply there is no isCursorEmpty check; an empty cursor simply skips the loop
		// and an empty list is returned.
		int idIndex = c.getColumnIndex("_id");
		int contentIndex = c.getColumnIndex("content");
		int labelIdsIndex = c.getColumnIndex("labelIds");
		int replyIdIndex = c.getColumnIndex("replyId");
		int type = c.getColumnIndex("type");
		int createTime = c.getColumnIndex("createTime");
		int recentUserTime = c.getColumnIndex("recentUserTime");
		
		c.moveToFirst();
		while(!c.isAfterLast()){
			String labelIds = c.getString(labelIdsIndex);
			
			ShortcutReplyDbBean bean = new ShortcutReplyDbBean();
			bean.setId(c.getInt(idIndex));
			bean.setContent(c.getString(contentIndex));
			bean.setLabelIds(labelIds);
			bean.setReplyId(c.getLong(replyIdIndex));
			bean.setType(c.getInt(type));
			bean.setCreateTime(c.getString(createTime));
			bean.setRecentUserTime(c.getString(recentUserTime));
			
			// One extra label query runs per reply that has labels, while this cursor is still
			// open.
			if(!TextUtils.isEmpty(labelIds)){
				bean.setLabelStrings(getLabelTexts(context,userId, labelIds));
			}
			
			list.add(bean);
			
			c.moveToNext();
		}
		c.close();
		closeDatabase();
		
		return list;
	}
	
	/**
	 * 插入快捷回复标签
	 * @param context
	 * @param labelId 标签id
	 * @param labelName 标签名称
	 * @param userId
	 */
	public static void insertLabel(Context context,final String userId, final String labelName, final long labelId){
		SQLiteDatabase db = openDatabase(context);
		
		ContentValues values = new ContentValues();
		values.put("labelId", labelId);
		values.put("labelText", labelName);
		values.put("userId", userId);
		
		// Like insertReply, no duplicate check; hasLabel can be used to test for an existing
		// labelId first.
		db.insert("shortcut_reply_label", "_id", values);
		
		closeDatabase();
	}
	
	/**
	 * 是否包含标签
	 * @param context
	 * @return
	 */
	public static boolean hasLabel(Context context,String userId,long labelId){
		boolean has = false;
		SQLiteDatabase db = openDatabase(context);
		
		Cursor c = db.query("shortcut_reply_label", null, "userId=?", new String[]{String.valueOf(userId)}, null, null, null, null);
		int labelIdIndex = c.getColumnIndex("labelId");
		int userIndex = c.getColumnIndex("userId");
		c.moveToFirst();
		while(!c.isAfterLast()){
			// The first row whose userId and labelId both match ends the scan; an empty cursor
			// returns false.
			if(userId.equals(c.getString(userIndex)) && labelId==c.getLong(labelIdIndex)){
				
				has = true;
				break;
			}
			c.moveToNext();
		}
		c.close();
		closeDatabase();
		
		return has;
	}
	
	/**
	 * 标签总数
	 * @param context
	 * @return
	 */
	public static int countLabels(Context context,String userId){
		int count = 0;
		
		String sql = "select count(*) from shortcut_reply_label where userId=?";
		
		SQLiteDatabase db = openDatabase(context);
		// One-row count query as in countReplies, over the label table.
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
		if(!isCursorEmpty(c)){
			c.moveToFirst();
			count = (int) c.getLong(0);
			c.close();
			closeDatabase();
		}
		
		return count;
	}
	
	/**
	 * 获取全部标签
	 * @param context
	 * @return
	 */
	public static List<LabelDbBean> getLabels(Context context, String userId){
		List<LabelDbBean> list = new ArrayList<LabelDbBean>();
		
		SQLiteDatabase db = openDatabase(context);
		
		Cursor c = db.query("shortcut_reply_label", null, "userId=?", new String[]{String.valueOf(userId)}, null, null, null, null);
		int labelId = c.getColumnIndex("labelId");
		int labelTextIndex = c.getColumnIndex("labelText");
		int userIdIndex = c.getColumnIndex("userId");
		c.moveToFirst();
		while(!c.isAfterLast()){
			LabelDbBean bean = new LabelDbBean();
			bean.setLabelId(c.getLong(labelId));
			bean.setLabelText(c.getString(labelTextIndex));
			// These beans carry userId, unlike those built by getLabelsByIds.
			bean.setUserId(c.getString(userIdIndex));
			
			list.add(bean);
			
			c.moveToNext();
		}
		c.close();
		closeDatabase();
		
		return list;
	}
	
	/**
	 * 获取标签内容
	 * @param context
	 * @param labelIds
	 * @return
	 */
	public static String getLabelTexts(Context context,String userId,String labelIds){
		
		StringBuffer buffer = new StringBuffer();
		
		SQLiteDatabase db = openDatabase(context);
		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		// Argument order must follow placeholder order: userId first, then each label id. For
		// labelIds "3, 7" the selection becomes "userId=? and labelId in (?,?)" with args [userId,
		// "3", "7"].
		String selection = "userId=? and labelId in (" + labelIdPlaceholders(labelIds, args) + ")";
		Cursor c = db.query("shortcut_reply_label", null, selection, args.toArray(new String[args.size()]), null, null, null, null);
		int labelTextIndex = c.getColumnIndex("labelText");
		c.moveToFirst();
		while(!c.isAfterLast()){
			// Rows come back in table order, not in labelIds order, and a label id repeated in
			// labelIds still matches one row only once because IN tests membership.
			buffer.append(c.getString(labelTextIndex)+",");
			
			c.moveToNext();
		}
		
		// Drops the trailing comma: "work,home," becomes "work,home"; with no matching rows the
		// result is "".
		String lables = buffer.length()>0?buffer.toString().substring(0,buffer.length()-1):"";
		c.close();
		closeDatabase();
		
		return lables;
	}
	
	/**
	 * 获取标签对象
	 * @param context
	 * @return
	 */
	public static List<LabelDbBean> getLabelsByIds(Context context,String userId,String labelIds){
		List<LabelDbBean> list = new ArrayList<LabelDbBean>();
		
		SQLiteDatabase db = openDatabase(context);
		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		// Same placeholder building as getLabelTexts, binding userId first and then each id.
		String selection = "userId=? and labelId in (" + labelIdPlaceholders(labelIds, args) + ")";
		Cursor c = db.query("shortcut_reply_label", null, selection, args.toArray(new String[args.size()]), null, null, null, null);
		int labelTextIndex = c.getColumnIndex("labelText");
		int labelIdIndex = c.getColumnIndex("labelId");
		c.moveToFirst();
		while(!c.isAfterLast()){
			// Only labelId and labelText are set; userId stays unset on these beans.
			LabelDbBean bean = new LabelDbBean();
			bean.setLabelId(c.getLong(labelIdIndex));
			bean.setLabelText(c.getString(labelTextIndex));
			list.add(bean);
			
			c.moveToNext();
		}
		c.close();
		closeDatabase();
		
		return list;
	}
	
	/**
	 * 删除标签
	 * @param context
	 * @param labelId
	 */
	public static void deleteLabel(Context context,String userId,long labelId){
		SQLiteDatabase db = openDatabase(context);
		
		String where = "userId=? and labelId=?";
		// Replies whose labelIds still name this id keep it; getLabelTexts then just finds no row
		// for it.
		db.delete("shortcut_reply_label", where, new String[]{String.valueOf(userId), String.valueOf(labelId)});
		
		closeDatabase();
	}
	
	/**
	 * 删除某个用户的全部标签
	 * @param context
	 */
	public static void deleteLabelsByUser(Context context,String userId){
		SQLiteDatabase db = openDatabase(context);
		
		String where = "userId=?";
		// Deletes all of the user's labels but leaves their replies and those replies' labelIds
		// strings in place.
		db.delete("shortcut_reply_label", where, new String[]{String.valueOf(userId)});
		
		closeDatabase();
	}
	
	/**
	 * Writes one "?" per comma-separated piece and appends the trimmed piece to args, so ids are
	 * bound as values and never pasted into the SQL. split drops trailing empty pieces: "3,7,"
	 * gives two placeholders. A leading comma such as ",3" gives an empty first argument, which
	 * takes its own placeholder. A null labelIds becomes the single piece "null" through
	 * String.valueOf.
	 */
	private static String labelIdPlaceholders(String labelIds, List<String> args){
		StringBuilder sb = new StringBuilder();
		for(String id : String.valueOf(labelIds).split(",")){
			// The separator goes before every placeholder but the first, giving "?,?" rather than
			// "?,?,".
			if(sb.length() > 0){
				sb.append(',');
			}
			sb.append('?');
			args.add(id.trim());
		}
		return sb.toString();
	}
}
