/*
 * Manages the app's single SQLite database through ORMLite: one shared helper built from the
 * application context, a per-class DAO cache, table creation for a fresh install, and a versioned
 * upgrade chain. onUpgrade enters a switch at the stored version and falls through every later
 * migration step in order, so a database at version N runs steps N to 45 and ends at version 46.
 * Each step adds tables or columns, or clears tables. Each step that adds columns skips its ALTERs
 * when the old version is 1. When the reached version differs from the requested one,
 * dropAllTables discards every table and rebuilds the schema through onCreate.
 */
package com.pribelio.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.db.bean.AdviceDocumentDbBean;
import com.pribelio.doctor.db.bean.ChatDraftDbBean;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.ChatPlanDraftDbBean;
import com.pribelio.doctor.db.bean.ChatPlanHistoryDbBean;
import com.pribelio.doctor.db.bean.ChatQuickDraftDbBean;
import com.pribelio.doctor.db.bean.ChatQuickHistoryDbBean;
import com.pribelio.doctor.db.bean.ChatTelHistoryDbBean;
import com.pribelio.doctor.db.bean.ConsultDbBean;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.db.bean.DataRecordDbBean;
import com.pribelio.doctor.db.bean.LabelDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.db.bean.SubsidyRulesDbBean;
import com.pribelio.doctor.protocol.bean.EMsgBean;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class PribelioDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Context passed to the constructor; when the helper comes from getInstance this is the
	 * application context.
	 */
	private Context context;
	/**
	 * DAOs built by getDao, keyed by the entity class's simple name, so each class's DAO is built
	 * once and then reused.
	 */
	private Map<String, Dao> daoCache = new HashMap<> ();

	/**
	 * Shared helper, created lazily by getInstance.
	 */
	private static PribelioDatabaseHelper instance;

	/**
	 * Returns the shared helper, creating it on the first call. The method is already static
	 * synchronized, which locks the same class object, so the inner check and lock repeat that
	 * guard. Later calls ignore their context argument and return the existing instance. The
	 * caller's context is swapped for the application context, so the singleton keeps the
	 * application-wide context rather than the caller's.
	 */
	public static synchronized PribelioDatabaseHelper getInstance(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (PribelioDatabaseHelper.class) {
				if (instance == null) {
					instance = new PribelioDatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Opens PribelioDoctor.db at schema version 46 with the default cursor factory. This number
	 * must match the value onUpgrade assigns after its last step; otherwise every upgrade ends in
	 * dropAllTables.
	 */
	public PribelioDatabaseHelper(Context context) {
		super(context, "PribelioDoctor.db", null,
				46);
		this.context = context;
	}

	@Override
	public void close() {
		super.close();

		for (String key : daoCache.keySet()) {
			Dao dao = daoCache.get(key);
		}
	}

	/**
	 * Returns the cached DAO for the class's simple name, or asks ORMLite's parent getDao for one
	 * and caches it. Synchronized, so two threads asking for the same class at once store a single
	 * DAO. Example: the first call for RecordDbBean.class builds the DAO and stores it under
	 * RecordDbBean, and every later call returns that same object.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		String className = clazz.getSimpleName();

		if (daoCache.containsKey(className)) {
			dao = daoCache.get(className);
		}
		if (dao == null) {
			dao = super.getDao(clazz);
			daoCache.put(className, dao);
		}
		return dao;
	}

	/**
	 * Builds all twenty entity tables, both on a fresh install and from dropAllTables. The calls
	 * run in order inside one try, so an SQLException on any table is logged and leaves every
	 * table after it uncreated; the exception does not reach the caller.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

		try {
			TableUtils.createTable(connectionSource, ContactFriendDbBean.class);
			TableUtils.createTable(connectionSource, ChatHistoryDbBean.class);
			TableUtils.createTable(connectionSource, RecordDbBean.class);
			TableUtils.createTable(connectionSource, ShortcutReplyDbBean.class);
			TableUtils.createTable(connectionSource, AdviceDocumentDbBean.class);
			TableUtils.createTable(connectionSource, ChatDraftDbBean.class);
			TableUtils.createTable(connectionSource, LabelDbBean.class);
			TableUtils.createTable(connectionSource, ChatQuickHistoryDbBean.class);
			TableUtils.createTable(connectionSource, RecordQuickDbBean.class);
			TableUtils.createTable(connectionSource, ChatQuickDraftDbBean.class);
			TableUtils.createTable(connectionSource, SubsidyRulesDbBean.class);
			TableUtils.createTable(connectionSource, DataRecordDbBean.class);
			TableUtils.createTable(connectionSource, RecordTelDbBean.class);
			TableUtils.createTable(connectionSource, ChatTelHistoryDbBean.class);
			TableUtils.createTable(connectionSource, EMsgBean.class);
			TableUtils.createTable(connectionSource, FocusPatient.class);
			TableUtils.createTable(connectionSource, TagGrouping.class);

			TableUtils.createTable(connectionSource, RecordPlanDbBean.class);
			TableUtils.createTable(connectionSource, ChatPlanHistoryDbBean.class);
			TableUtils.createTable(connectionSource, ChatPlanDraftDbBean.class);

		} catch (SQLException e) {
			Log.e("DataHelper", "创建数据库失败", e);
			e.printStackTrace();
		}

	}

	/**
	 * Runs the migration chain. No case has a break, so control enters at oldVersion and falls
	 * through every later case; labels with no statement, such as 20 or 24, share the next step.
	 * Example: oldVersion 43 runs addRecordAllergyColumns, addVisiableColumns and
	 * addRecordWithdrawColumns, then reaches 46. A stored version outside 1 to 45 matches no case
	 * and keeps currentVersion at oldVersion.
	 */
	@SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// 逐级升级后达到的版本, 未匹配任何升级步骤时保持旧版本
		int currentVersion = oldVersion;
		switch (oldVersion) {
		case 1:
			// Only version 1 enters here. The rebuilt tables come from the current beans, and the
			// column steps below skip their ALTERs for this version.
			recreateCoreTables(database, connectionSource);
		case 2:
			addRecordFeedbackResource(database, oldVersion);
		case 3:
			migrateShortcutReplyTable(database, connectionSource, oldVersion);
		case 4:
			addRecordReadColumns(database, oldVersion);
		case 5:
			createQuickTables(database, oldVersion);
		case 6:
			createSubsidyRulesTable(database, oldVersion);
		case 7:
			addQuickPaidColumn(database, oldVersion);
		case 8:
			addQuickCancelColumns(database, oldVersion);
		case 9:
			// Creates DataRecord before the clear steps at 11 through 19, so for any old version
			// below 9 the table exists before it is first cleared.
			createDataRecordTable();
		case 10:
			addAppraisalColumns(database, oldVersion);
		case 11:
			addLastAccessTimeColumns(database, oldVersion);
		case 12:
			clearDataRecordAtStep12(database, oldVersion);
		case 13:
			clearDataRecordAtStep13(database, oldVersion);
		case 14:
			addEvaluateTagColumns(database, oldVersion);
		case 15:
			clearDataRecordAtStep15();
		case 16:
			clearDataRecordAtStep16();
		case 17:
			clearDataRecordAtStep17();
		case 18:
			clearDataRecordAtStep18();
		case 19:
			clearDataRecordAtStep19();
		case 20:
		case 21:
			addReferralInfoColumn(database, oldVersion);
		case 22:
			addRejectColumns(database, oldVersion);
		case 23:
			addMarkedReplyColumns(database, oldVersion);
		case 24:
		case 25:
			createTelTables(database, oldVersion);
		case 26:
		case 27:
			addTelReservationColumns(database, oldVersion);
		case 28:
		case 29:
		case 30:
			createEMsgTable();
		case 31:
		case 32:
			addRecordPatientDetailColumns(database, oldVersion);
		case 33:
			addRecordConsulterTypeColumn(database, oldVersion);
		case 34:
			createFocusPatientTable();
		case 35:
			addConsulterColumns(database, oldVersion);
		case 36:
			rebuildFocusPatientColumns(database, oldVersion);
		case 37:
			addTagGroupingTable(database, oldVersion);
		case 38 :
			addRecordVipColumns(database, oldVersion);
		case 39 :
			addTelCountDownColumns(database, oldVersion);
		case 40 :
			addFirstQuestionColumns(database, oldVersion);

		case 41:
			addQuickRecordCaseDesc(database, oldVersion);//给快速问诊表增加简述描述

		case 42 :
			createPlanTables(database, oldVersion);
		case 43:
			addRecordAllergyColumns(database, oldVersion);//给病历增加过敏信息

		case 44 :
			addVisiableColumns(database, oldVersion);
		case 45:
			addRecordWithdrawColumns(database, oldVersion);
			// Set only after the last step, so any entry into the chain ends at 46. A new step
			// appended after case 45 would have to move this value together with the constructor's
			// version.
			currentVersion = 46;
		}
		// Reached when no case matched or newVersion is not 46. Example: a stored version of 0
		// with newVersion 46 leaves currentVersion at 0, so all tables are wiped and recreated.
		if (currentVersion != newVersion) {
			this.dropAllTables(database, connectionSource);
		}
	}

	/**
	 * Drops the twenty tables that onCreate builds, then calls onCreate, all in one transaction.
	 * ignoreErrors is true, so a failing drop, such as one for a table that doesn't exist, doesn't
	 * stop the rest. An exception that escapes the drops or onCreate skips
	 * setTransactionSuccessful, so endTransaction rolls everything back. onCreate catches its own
	 * SQLException, so only other exceptions take that path.
	 */
	private void dropAllTables(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			database.beginTransaction();
			TableUtils.dropTable(connectionSource, ContactFriendDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatHistoryDbBean.class, true);
			TableUtils.dropTable(connectionSource, RecordDbBean.class, true);
			TableUtils.dropTable(connectionSource, ShortcutReplyDbBean.class, true);
			TableUtils.dropTable(connectionSource, AdviceDocumentDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatDraftDbBean.class, true);
			TableUtils.dropTable(connectionSource, LabelDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatQuickHistoryDbBean.class, true);
			TableUtils.dropTable(connectionSource, RecordQuickDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatQuickDraftDbBean.class, true);
			TableUtils.dropTable(connectionSource, SubsidyRulesDbBean.class, true);
			TableUtils.dropTable(connectionSource, DataRecordDbBean.class, true);
			TableUtils.dropTable(connectionSource, RecordTelDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatTelHistoryDbBean.class, true);
			TableUtils.dropTable(connectionSource, EMsgBean.class, true);
			TableUtils.dropTable(connectionSource, FocusPatient.class, true);
			TableUtils.dropTable(connectionSource, TagGrouping.class, true);
			TableUtils.dropTable(connectionSource, RecordPlanDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatPlanHistoryDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatPlanDraftDbBean.class, true);
			// onCreate runs inside the open transaction, so the drops and the new tables commit
			// together.
			onCreate(database, connectionSource);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * 更新表结构
	 * 1. 创建LabelDbBean 表
	 * 2. 将 shortcut_reply 重命名为临时表
	 * 3. 重建 shortcut_reply 表
	 * 4. 从临时表向主表插入数据
	 * 5. 删除临时表
	 *
	 * @param database
	 * @param connectionSource
	 * @param oldVersion
	 */
	private void migrateShortcutReplyTable(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion) {
		// Has no version guard, so it runs for every old version up to 3, including 1. It doesn't
		// open a transaction, so each statement takes effect on its own.
		try {

			TableUtils.createTable(connectionSource, LabelDbBean.class);

			// Renaming keeps the old rows while createTable builds shortcut_reply under the
			// original name with the bean's current columns.
			database.execSQL("ALTER TABLE `" + "shortcut_reply" + "` RENAME TO " + "shortcut_reply" + "_temp");
			TableUtils.createTable(connectionSource, ShortcutReplyDbBean.class);

			String time = String.valueOf(System.currentTimeMillis());
			// Copies _id, content and userId from each old row, so row identities survive. The new
			// columns are filled with constants: labelIds empty, replyId 0 and type 1, with
			// createTime and recentUserTime both set to the same millisecond reading as text.
			// Example: if the clock reads 5000, every copied row gets createTime and
			// recentUserTime 5000.
			database.execSQL("insert into `" + "shortcut_reply" + "`("
					+ "_id, content, userId, labelIds" + "," + "replyId" + "," + "type" + "," + "createTime" + "," + "recentUserTime"
					+ ") select _id, content, userId, \"\",0,1,\"" +time + "\",\"" + time+"\" from " + "shortcut_reply" + "_temp");

			// The temporary table is dropped only after the copy, so it is not removed if any
			// statement before it fails.
			database.execSQL("DROP TABLE " + "shortcut_reply" + "_temp");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * add field "feedbackResource"
	 */
	private void addRecordFeedbackResource(SQLiteDatabase database,
			int oldVersion) {
		// For oldVersion 1, recreateCoreTables has just rebuilt record from RecordDbBean, so this
		// ALTER is skipped for that version.
		if (oldVersion != 1) {
			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN feedbackResource VARCHAR;");
		}
	}

	/**
	 * 将 recordState 为 0 的病历的 feedbackResource 置为空字符串
	 *
	 * @param database
	 */
	private void resetRecordFeedbackResource(SQLiteDatabase database) {
		// Despite its name, this ContentValues drives an update, not an insert. Every record row
		// with recordState 0 gets feedbackResource set to the empty string; rows in other states
		// keep their value.
		ContentValues insertValues = new ContentValues();
		insertValues.put("feedbackResource", "");
		database.update("record", insertValues, "recordState=0", null);
	}

	/**
	 * 1. record 表添加已读、红点、内容类型、草稿、位置及宝宝信息等字段
	 * 2. chat_history 表添加 msgLocalCreateTime 字段
	 * 3. 重置 feedbackResource
	 *
	 * @param database
	 * @param oldVersion
	 */
	private void addRecordReadColumns(SQLiteDatabase database, int oldVersion) {
		// These statements have no try, so a failing ALTER throws out of onUpgrade instead of
		// being caught as in the later steps.
		if (oldVersion != 1) {

			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN isMarkUnread INTEGER;");

			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN " + "recordIsRead" + " INTEGER;");
			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN " + "recordIsSetRedPoint" + " INTEGER;");

			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN contentType INTEGER;");

			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN feedbackResourceDraft VARCHAR;");

			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN recordLocalCreateTime VARCHAR;");

			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN recordLocation VARCHAR;");
			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN recordBabyGender INTEGER;");
			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN recordbabyMotherAge INTEGER;");
			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN recordBabyAge VARCHAR;");
			database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN recordPatientType INTEGER;");


			database.execSQL("ALTER TABLE `" + "chat_history" + "` ADD COLUMN msgLocalCreateTime VARCHAR;");

			// Runs last, and only when all twelve ALTERs above succeeded, since any failure throws
			// before this point.
			resetRecordFeedbackResource(database);
		}
	}

	/**
	 * Last step of the chain, run by every upgrade that enters it. The single catch means the
	 * first failing ALTER, such as one adding a duplicate column, skips every statement after it,
	 * so the tables later in the list can stay without their columns.
	 */
	private void addRecordWithdrawColumns(SQLiteDatabase database,int oldVersion){
		if(oldVersion != 1){
			try{
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN isWithDraw VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN isVisiable VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN lastSeconed VARCHAR;");

				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN isVisiable VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN lastSeconed VARCHAR;");

				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN isVisiable VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN lastSeconed VARCHAR;");

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/*
	为聊天记录表添加可见字段, chat_history 另加撤回字段
	 */
	private void addVisiableColumns(SQLiteDatabase database,int oldVersions){
		if(oldVersions !=1){
			try{
                // This step adds is_visiable to three history tables, and is_withdraw only to
                // chat_history. A failure partway through skips the rest of the statements, so
                // chat_quick_history, which createQuickTables built from its bean (with is_visiable)
                // for old versions up to 5, is altered only when it already existed.
                if (oldVersions > 5) {
                    database.execSQL("ALTER TABLE `" + "chat_quick_history" + "` ADD COLUMN is_visiable VARCHAR;");
                }
				database.execSQL("ALTER TABLE `" + "chat_history" + "` ADD COLUMN is_visiable VARCHAR;");
                database.execSQL("ALTER TABLE `" + "chat_history" + "` ADD COLUMN is_withdraw VARCHAR;");
                // Runs last of the three tables, so a failure on either chat_history column leaves
                // chat_tel_history without is_visiable.
                database.execSQL("ALTER TABLE `" + "chat_tel_history" + "` ADD COLUMN is_visiable VARCHAR;");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加快速问诊相关数据表
	 */
	private void createQuickTables(SQLiteDatabase database, int oldVersion) {
		// Uses the connectionSource field inherited from OrmLiteSqliteOpenHelper rather than the
		// one onUpgrade received. Runs for every old version up to 5, including 1. As in the other
		// create steps, an SQLException is printed, the remaining creates here are skipped, and
		// the chain continues.
		try {
			TableUtils.createTable(connectionSource, ChatQuickHistoryDbBean.class);
			TableUtils.createTable(connectionSource, RecordQuickDbBean.class);
			TableUtils.createTable(connectionSource, ChatQuickDraftDbBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 清空表, 有部分结构更新
	 */
	private void recreateCoreTables(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Drops the contact, chat history, record and ConsultDbBean tables, then rebuilds the
		// first three from their beans. AdviceDocument and ChatDraft are created without being
		// dropped. ConsultDbBean's table is not created again, either here or in onCreate. Any
		// exception leaves the transaction unmarked, so endTransaction rolls back every drop and
		// create.
		try {
			database.beginTransaction();
			TableUtils.dropTable(connectionSource, ContactFriendDbBean.class, true);
			TableUtils.dropTable(connectionSource, ChatHistoryDbBean.class, true);
			TableUtils.dropTable(connectionSource, RecordDbBean.class, true);
			TableUtils.dropTable(connectionSource, ConsultDbBean.class, true);

			TableUtils.createTable(connectionSource, ContactFriendDbBean.class);
			TableUtils.createTable(connectionSource, ChatHistoryDbBean.class);
			TableUtils.createTable(connectionSource, RecordDbBean.class);

			//不清空数据
			TableUtils.createTable(connectionSource, AdviceDocumentDbBean.class);
			TableUtils.createTable(connectionSource, ChatDraftDbBean.class);
			database.setTransactionSuccessful();

		} catch (SQLException e) {
			Log.e("DataHelper", "更新数据库失败", e);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 添加补贴规则表
	 */
	private void createSubsidyRulesTable(SQLiteDatabase database, int oldVersion) {
		// Runs for old versions up to 6, including 1.
		try {
			TableUtils.createTable(connectionSource, SubsidyRulesDbBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 快速问诊表添加 isPaid 字段
	 */
	private void addQuickPaidColumn(SQLiteDatabase database, int oldVersion) {
		// isPaid has no default, so existing quick_record rows read null until they are written.
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN isPaid INTEGER;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 快速问诊表添加取消相关字段
	 */
	private void addQuickCancelColumns(SQLiteDatabase database, int oldVersion) {
		// Both columns share one try, so if the isCancel ALTER fails, cancelType is not added
		// either.
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN isCancel INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN cancelType INTEGER;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加 DataRecord 表
	 */
	private void createDataRecordTable() {
		// Takes no version, so it also runs for oldVersion 1. Within the upgrade chain, this is
		// the only place DataRecord is created.
		try {
			TableUtils.createTable(connectionSource, DataRecordDbBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 病历表添加评价与申诉相关字段
	 */
	private void addAppraisalColumns(SQLiteDatabase database, int oldVersion) {
		// Adds the same nine appraisal columns to record and then to quick_record. A failure
		// anywhere in record's list skips all of quick_record's columns.
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN canAppeal INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN comment VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN isPraise INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN recSpeed INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN medicalLevel INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN serviceAttitude INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN clientAssessId INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN score INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN doctorAppealState INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN canAppeal INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN comment VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN isPraise INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN recSpeed INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN medicalLevel INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN serviceAttitude INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN clientAssessId INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN score INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN doctorAppealState INTEGER;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 增加病历 lastAccessTime
	 */
	private void addLastAccessTimeColumns(SQLiteDatabase database,
			int oldVersion) {
		// DataRecord is cleared before the version check, so it is emptied even for oldVersion 1.
		clearDataRecordTable();

		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN lastAccessTime VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN lastAccessTime VARCHAR;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each clear step from 11 through 19 empties DataRecord again; clearing a table that is
	 * already empty changes nothing. Example: oldVersion 15 clears it five times, at 15, 16, 17,
	 * 18 and 19, and it ends empty.
	 */
	private void clearDataRecordAtStep12(SQLiteDatabase database,
			int oldVersion) {
		clearDataRecordTable();
	}

	private void clearDataRecordAtStep13(SQLiteDatabase database,
			int oldVersion) {
		clearDataRecordTable();
	}

	/**
	 * Like step 11, this clears DataRecord for every old version before adding evaluateTagList to
	 * record and quick_record.
	 */
	private void addEvaluateTagColumns(SQLiteDatabase database, int oldVersion) {
		/**
		 * 添加病历表evaluateTagList字段
		 */
		clearDataRecordTable();

		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN evaluateTagList VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN evaluateTagList VARCHAR;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private void clearDataRecordAtStep15() {
		clearDataRecordTable();
	}

	/**
	 * 1. tel_record 表添加倒计时状态字段
	 * 2. quick_record 表添加病情图片和描述字段
	 */
	private void addTelCountDownColumns(SQLiteDatabase database, int oldVersion) {
		// diseasePicList and diseaseDesp are added to quick_record for every old version from 2 to
		// 39.
		if (oldVersion != 1) {
			try {
				// createTelTables built tel_record from its bean (with countDownTimeState) for old
				// versions up to 25; a duplicate column there would skip the quick_record columns.
				if (oldVersion > 25) {
					database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN countDownTimeState VARCHAR;");
				}
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN diseasePicList VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN diseaseDesp VARCHAR;");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 添加方案相关表
	 */
	private void createPlanTables(SQLiteDatabase database, int oldVersion) {
		// Runs for old versions up to 42, including 1. It creates the same three tables that
		// onCreate builds last.
		try {
			TableUtils.createTable(connectionSource, RecordPlanDbBean.class);
			TableUtils.createTable(connectionSource, ChatPlanHistoryDbBean.class);
			TableUtils.createTable(connectionSource, ChatPlanDraftDbBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * DEFAULT '0' on an INTEGER column gives existing rows the integer 0 through SQLite's type
	 * affinity, while allergy starts null. The tables are altered in the order record,
	 * quick_record, tel_record, and the first failure skips the rest.
	 */
	private void addRecordAllergyColumns(SQLiteDatabase database, int oldVersion) {
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN allergy VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN allergyState INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN allergy VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN allergyState INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN allergy VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN allergyState INTEGER DEFAULT '0';");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	private void clearDataRecordAtStep16() {
		clearDataRecordTable();
	}

	private void clearDataRecordAtStep17() {
		clearDataRecordTable();
	}

	private void clearDataRecordAtStep18() {
		clearDataRecordTable();
	}

	/**
	 * isFirstQuestion defaults to 0 for rows already in record and quick_record.
	 */
	private void addFirstQuestionColumns(SQLiteDatabase database, int oldVersion) {
		if (oldVersion != 1) {
			try {

				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN isFirstQuestion INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN isFirstQuestion INTEGER DEFAULT '0';");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Only quick_record gets caseDesc; the step runs for old versions 2 through 41.
	 */
	private void addQuickRecordCaseDesc(SQLiteDatabase database, int oldVersion) {
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN caseDesc VARCHAR;");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Last of the clear steps; upgrades from version 20 or later keep DataRecord's rows.
	 */
	private void clearDataRecordAtStep19() {
		clearDataRecordTable();
	}

	/**
	 * 清空 DataRecord 表
	 */
	private void clearDataRecordTable() {
		try {
			TableUtils.clearTable(connectionSource, DataRecordDbBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 添加转诊信息字段
	 */
	private void addReferralInfoColumn(SQLiteDatabase database, int oldVersion) {
		// Only record gets referralInfo; quick_record is left unchanged by this step.
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN referralInfo VARCHAR;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加拒绝原因字段
	 */
	private void addRejectColumns(SQLiteDatabase database, int oldVersion) {
		// record's columns come first, so a failure there leaves quick_record without either
		// reject column.
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN rejectTitle VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN rejectReason VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN rejectTitle VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN rejectReason VARCHAR;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加 isMarkedReply 字段
	 */
	private void addMarkedReplyColumns(SQLiteDatabase database, int oldVersion) {
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN isMarkedReply INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN isMarkedReply INTEGER;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加电话问诊相关表
	 */
	private void createTelTables(SQLiteDatabase database, int oldVersion) {
		// Runs for old versions up to 25, including 1. The later tel_record steps alter the table
		// created here.
		try {
			TableUtils.createTable(connectionSource, RecordTelDbBean.class);
			TableUtils.createTable(connectionSource, ChatTelHistoryDbBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加电话预约字段
	 */
	private void addTelReservationColumns(SQLiteDatabase database, int oldVersion) {
		// recordIsOrder defaults to 0, while the four BIGINT columns start null on existing
		// tel_record rows.
		if (oldVersion != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN recordIsOrder INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN reservationId BIGINT;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN remainDuration BIGINT;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN estimatedDuration BIGINT;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN startTime BIGINT;");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加聊天消息表
	 */
	private void createEMsgTable() {
		// Reached from cases 28 to 30 and from every earlier entry, including version 1.
		try {
			TableUtils.createTable(connectionSource, EMsgBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 优化病例数据
	 */
	private void addRecordPatientDetailColumns(SQLiteDatabase database, int i) {
		// i is the old version, and the ALTERs are skipped when it is 1. Six columns go to record,
		// then the two reject columns go to tel_record; the first failure skips everything after
		// it.
		if (i != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN beenHospital INTEGER;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN symptoms VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN problem VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN consulterName VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN consulterAvatar VARCHAR;");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN consulterId INTEGER;");

				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN rejectTitle VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN rejectReason VARCHAR;");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 优化病例数据, 添加 consulterType 字段
	 */
	private void addRecordConsulterTypeColumn(SQLiteDatabase database, int i) {
		if (i != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN consulterType INTEGER;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 优化病例数据
	 * 加入focuspatient表
	 */
	private void createFocusPatientTable() {
		// Runs for old versions up to 34. Steps 36 to 38 then alter the FocusPatient table created
		// here.
		try {
			TableUtils.createTable(connectionSource, FocusPatient.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 优化病例数据
	 * 修改quick_record和tel_record表
	 */
	private void addConsulterColumns(SQLiteDatabase database, int i) {
		// Eight columns go to quick_record and nine to tel_record, the extra one being
		// consulterLocation. The first failing ALTER skips every statement after it.
		if (i != 1) {
			try {
				//给quick_record和tel_record表添加字段
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN consulterId INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN consulterName VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN consulterAvatar VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN consulterGender INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN consulterAge VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN consulterDate VARCHAR;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN consulterType INTEGER;");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN patientType INTEGER;");

				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterId INTEGER;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterName VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterAvatar VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterGender INTEGER;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterAge VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterDate VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterType INTEGER;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN consulterLocation VARCHAR;");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN patientType INTEGER;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 优化病例数据
	 * 修改focuspatient表
	 */
	private void rebuildFocusPatientColumns(SQLiteDatabase database, int i) {
		// Clears FocusPatient's rows before adding four columns, so existing patients are removed
		// rather than kept with null values. The clear shares the try with the ALTERs, so a failed
		// clear skips them too.
		if (i != 1) {
			try {
				//清空focuspatient数据
				TableUtils.clearTable(connectionSource, FocusPatient.class);
				LogUtil.debug("test", "执行了清空操作");
				//给focus表添加字段
				database.execSQL("ALTER TABLE `" + "FocusPatient" + "` ADD COLUMN vipType INTEGER;");
				database.execSQL("ALTER TABLE `" + "FocusPatient" + "` ADD COLUMN isScanUser INTEGER;");
				database.execSQL("ALTER TABLE `" + "FocusPatient" + "` ADD COLUMN mTagListStr VARCHAR;");
				database.execSQL("ALTER TABLE `" + "FocusPatient" + "` ADD COLUMN focusId INTEGER;");


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建标签分组表
	 * 给focuspatient表添加备注名字段
	 */
	private void addTagGroupingTable(SQLiteDatabase database, int i) {
		// createTable and the ALTER share one try, so a failed createTable, such as one for a
		// table that already exists, also skips adding remarkName.
		try {
			//创建标签分组Table, 版本1也需要创建
			TableUtils.createTable(connectionSource, TagGrouping.class);
			//在已有表加入remarkName字段; 版本1时FocusPatient表刚由bean创建, 已有该字段
			if (i != 1) {
				database.execSQL("ALTER TABLE `" + "FocusPatient" + "` ADD COLUMN remarkName VARCHAR;");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加 VIP 用户字段
	 * RecordDbBean
	 * RecordQuickDbBean
	 * FocusPatient
	 * RecordTelDbBean
	 */
	private void addRecordVipColumns(SQLiteDatabase database, int i) {
		// Adds five DEFAULT '0' columns: canVoice and isVip on record, and isVip on quick_record,
		// tel_record and FocusPatient. Existing rows read 0, and the first failing ALTER skips the
		// rest.
		if (i != 1) {
			try {
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN canVoice INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "record" + "` ADD COLUMN isVip INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "quick_record" + "` ADD COLUMN isVip INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "tel_record" + "` ADD COLUMN isVip INTEGER DEFAULT '0';");
				database.execSQL("ALTER TABLE `" + "FocusPatient" + "` ADD COLUMN isVip INTEGER DEFAULT '0';");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
