/*
 * Holds one process-wide user session (user id, numeric uin, login and ready flags, and a 16-byte
 * session value) and persists it through the app's shared preferences. loadFromPreferences fills
 * the singleton from stored keys, and saveToPreferences writes them back, splitting the 16 bytes
 * into two longs. The byte array is cloned on both set and get, so callers never hold the
 * session's own array.
 */
package com.pribelio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pribelio.common.util.PrefsHelper;

import java.nio.ByteBuffer;

/**
 * The current user session
 */
public class UserSession {
    /**
     * Indicates the current user is logged in
     */
    private boolean loggedIn;
    /**
     * Indicates this user session is ready.
     */
    private boolean ready;
    /**
     * Bytes for holding user session bytes
     */
    private byte[] sessionBytes;
    /**
     * The user id
     */
    private String userId;
    /**
     * The user UIN
     */
    private int uin;
    /**
     * A static instance of current session.
     */
    private static UserSession instance;

    /**
     * Defaults give an empty user id and zero uin; sessionBytes stays null until it is set or
     * first read.
     */
    private UserSession() {
        loggedIn = false;
        ready = false;
        uin = 0;
        userId = "";
    }

    /**
     * Retrieve the current user session instance.
     */
    public static synchronized UserSession getInstance() {
        // Creates the single instance on the first call; every later call returns the same object.
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }

        return instance;
    }

    public static UserSession loadFromPreferences(Context context) {
        final UserSession session = getInstance();
        SharedPreferences prefs = PrefsHelper.getPrefs(context);

        final String userId = prefs.getString("user_id", "");
        boolean loggedIn = prefs.getBoolean("is_login", false);
        int uin = prefs.getInt("user_uin", 0);
        long session1 = prefs.getLong("session_num1", 0);
        long session2 = prefs.getLong("session_num2", 0);

        // Without a stored user id nothing is applied, so uin, the login flag and the session
        // bytes keep their current values.
        if (!TextUtils.isEmpty(userId)) {
            session.setUserId(userId);
            session.setUin(uin);
            session.setLoggedIn(loggedIn);

            // Both halves must be nonzero to rebuild the bytes; ByteBuffer is big-endian by
            // default, so session1 fills bytes 0–7 and session2 fills bytes 8–15.
            if (session1 != 0 && session2 != 0) {
                ByteBuffer buffer = ByteBuffer.allocate(16);
                buffer.putLong(session1);
                buffer.putLong(session2);
                session.setSessionBytes(buffer.array());
            }
        }
        return session;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }

    public void saveToPreferences(Context context) {
        SharedPreferences.Editor editor = PrefsHelper.getPrefs(context).edit();
        editor.putInt("user_uin", uin);
        editor.putString("user_id", userId);
        editor.putBoolean("is_login", loggedIn);
        // Requires sessionBytes to hold at least 16 bytes, since two 8-byte reads follow; this
        // reverses the packing done in loadFromPreferences.
        ByteBuffer buffer = ByteBuffer.wrap(sessionBytes);
        long session1 = buffer.getLong();
        long session2 = buffer.getLong();
        editor.putLong("session_num1", session1);
        editor.putLong("session_num2", session2);
        editor.commit();

    }

    /**
     * Set the user id.
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Set logged in status
     *
     * @param isLoggedIn
     */
    public void setLoggedIn(boolean isLoggedIn) {
        loggedIn = isLoggedIn;
    }

    /**
     * set session bytes
     *
     * @param session
     */
    public void setSessionBytes(byte[] session) {
        // A null argument becomes 16 zero bytes rather than null.
        if (session == null) {
            sessionBytes = new byte[16];
        } else
            sessionBytes = session.clone();
    }

    /**
     * Set session ready
     */
    public void setReady(boolean val) {
        ready = val;
    }

    public boolean hasSessionBytes() {
        if (sessionBytes != null) {
            for (int i = 0; i < sessionBytes.length; i++) {
                // Returns true at the first nonzero byte; null or all-zero bytes count as no
                // session.
                if (sessionBytes[i] != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Get current session bytes
     */
    public byte[] getSessionBytes() {
        if (sessionBytes == null) {
            // Replaces a null value with 16 zero bytes, so callers never receive null.
            sessionBytes = new byte[16];
        }
        return sessionBytes.clone();
    }

    /**
     * Get current uin
     */
    public int getUin() {
        return uin;
    }

    /**
     * Retrieve current user id
     */
    public String getUserId() {
        return userId;
    }

    public boolean isReady() {
        return ready;
    }
}
