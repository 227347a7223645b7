/*
 * Seeds four chat rows for one account and checks the unread count per sheet and per account,
 * before and after marking a message read.
 */
package com.pribelio.doctor.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unread count of a free consultation counts only its own sheet's unread messages. */
@RunWith(RobolectricTestRunner.class)
public class RecordChatDaoTest {

    /**
     * Only the message id, sheet id, read flag and time vary between rows; a read flag of 0 counts
     * as unread.
     */
    private void message(Context context, long msgId, long sheetId, int isRead, String time) {
        RecordChatDao.insertChatHistory(context, msgId, "f", 7, "13800138000", 0, 1, "你好", isRead, time,
                0, 1, sheetId, 0, "", "", 0, time, 1, 0);
    }

    @Test
    public void unreadCountIsPerSheetAndReadingAMessageLowersIt() {
        Context context = RuntimeEnvironment.getApplication();
        message(context, 1, 100, 0, "2026-12-14 10:00:00");
        message(context, 2, 100, 0, "2026-12-14 10:01:00");
        message(context, 3, 100, 1, "2026-12-14 10:02:00");
        message(context, 4, 200, 0, "2026-12-14 10:03:00");

        // Message 3 is already read and message 4 belongs to sheet 200, so neither counts.
        assertEquals(2, RecordChatDao.countUnreadChat(context, "13800138000", 7, 100));
        assertEquals(0, RecordChatDao.countUnreadChat(context, "13800138001", 7, 100));

        RecordChatDao.markChatRead(context, "13800138000", 7, "2026-12-14 10:01:00");
        // One of the two unread messages in sheet 100 stays unread.
        assertEquals(1, RecordChatDao.countUnreadChat(context, "13800138000", 7, 100));
        // The maximum spans sheets, since message 4 is in sheet 200.
        assertEquals(4, RecordChatDao.getMaxMsgId(context, "13800138000"));
    }
}
