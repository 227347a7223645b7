package com.pribelio.doctor.db;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelio.doctor.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Upgrading a database of an old version leaves every table and column the app reads. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /** Writes a database at oldVersion with only the given tables, upgrades it, and lists table's columns. */
    private List<String> columnsAfterUpgrade(int oldVersion, String table, String... creates) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is written directly with SQLiteDatabase rather than the helper, so it holds
        // only the tables given in creates.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("PribelioDoctor.db"), null);
        for (String create : creates) {
            old.execSQL(create);
        }
        // The stored user_version is the only thing marking this file as oldVersion; it is closed
        // before the helper opens the same path.
        old.setVersion(oldVersion);
        old.close();
        Screens.freshProcess(PribelioDatabaseHelper.class);
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = PribelioDatabaseHelper.getInstance(context).getWritableDatabase()
                .rawQuery("PRAGMA table_info(`" + table + "`)", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return columns;
    }

    @Test
    public void fromVersion1TheTagGroupingTableIsCreated() throws Exception {
        // Step 3 copies shortcut_reply and stops the upgrade if the table is missing.
        List<String> columns = columnsAfterUpgrade(1, "TagGrouping",
                "CREATE TABLE shortcut_reply (_id INTEGER PRIMARY KEY, content VARCHAR, userId VARCHAR)");
        assertTrue(columns.contains("tagId"));
    }

    @Test
    public void fromVersion5ChatHistoryGetsItsVisibleAndWithdrawColumns() throws Exception {
        // The seed table has only _id, so both checked columns must come from the upgrade.
        List<String> columns = columnsAfterUpgrade(5, "chat_history", "CREATE TABLE chat_history (_id INTEGER PRIMARY KEY)");
        assertTrue(columns.contains("is_visiable") && columns.contains("is_withdraw"));
    }

    @Test
    public void fromVersion25QuickRecordGetsItsDiseaseColumns() throws Exception {
        List<String> columns = columnsAfterUpgrade(25, "quick_record", "CREATE TABLE quick_record (_id INTEGER PRIMARY KEY)");
        assertTrue(columns.contains("diseasePicList") && columns.contains("diseaseDesp"));
    }
}
