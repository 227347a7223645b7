/*
 * Checks that the Application the runner creates has read its configured self-service host and
 * base URL and has set up the IM helper's notifier. It then checks that onCreate restores a stored
 * login from prefs only when both session halves pass. Each set of prefs is written with commit()
 * before onCreate runs, so the restarted app reads the new values.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.hx.core.helper.HXBaseHelper;
import com.pribelio.doctor.utils.AppConfig;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application named in the manifest starts: settings, session, IM. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void theApplicationStartsFromTheSettingsAndTheStoredSession() {
        DoctorApplication app = (DoctorApplication) RuntimeEnvironment.getApplication();
        assertEquals("127.0.0.1", BasePribeLioApp.selfServiceHost);
        assertEquals("http://127.0.0.1:8081", AppConfig.getBaseUrl());
        // The notifier is checked on the helper singleton, so it shows that IM setup ran during
        // the runner's own start of the app.
        assertNotNull(HXBaseHelper.getInstance().getNotifier());

        // both halves of the stored session must be non-zero for it to be restored
        PrefsHelper.getPrefs(app).edit().putString("user_id", "13800138000").putLong("session_num1", 7).putLong("session_num2", 0).commit();
        // The runner has already called onCreate once, so this second call re-reads the prefs
        // written just above.
        app.onCreate();
        assertFalse(app.getUserSession().hasSessionBytes());

        // ByteBuffer writes big-endian by default, so the expected 16 bytes are the first long's
        // eight bytes followed by the second's; the app must rebuild its session bytes in that
        // same order.
        ByteBuffer key = ByteBuffer.allocate(16).putLong(0x0102030405060708L).putLong(0x090a0b0c0d0e0f10L);
        PrefsHelper.getPrefs(app).edit().putString("user_id", "13800138000").putInt("user_uin", 10001)
                .putLong("session_num1", 0x0102030405060708L).putLong("session_num2", 0x090a0b0c0d0e0f10L).commit();
        app.onCreate();
        assertEquals("13800138000", app.getUserId());
        assertEquals(10001, app.getUin());
        assertArrayEquals(key.array(), app.getSessionBytes());
    }
}
