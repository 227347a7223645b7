/*
 * Process-wide application object that records screen metrics, packs the manifest version parts
 * into two ints and a dotted string, and holds the device token, a transaction processor and the
 * user session. getInstance and the static fields let other classes reach this state without a
 * Context. The instance is set as soon as the constructor runs, but the session, processor and
 * metrics are set only in onCreate. Every session accessor except setReady and isSessionReady
 * delegates to UserSession without a null check, so those need onCreate to have run first.
 */
package com.pribelio.common;

import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pribelio.common.protocol.TransactionProcessor;
import com.pribelio.common.util.AppLogger;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.common.util.Tools;

public class BasePribeLioApp extends Application {
    public final String logTag = "BasePribeLioApp";
    public static int screenWidth, screenHeight;
    public static float screenDensity;
    public static int versionCodeHigh, versionCodeLow;
    public static String selfServiceHost;
    public static boolean debugMode;
    public static String appVersion;

    static {
        // Loads the native library when the class is first initialized, before any instance
        // exists, so native calls depend on this block having succeeded.
        System.loadLibrary("packet-jni");
    }

    private static BasePribeLioApp instance;

    /**
     * A static singleton instance for this application.
     */
    public static BasePribeLioApp getInstance() {
        return instance;
    }

    /**
     * The android phone's device token
     */
    String deviceToken;
    /**
     * The transaction processor
     */
    TransactionProcessor transactionProcessor;

    /**
     * The User session for Current session
     */
    private UserSession userSession;

    public BasePribeLioApp() {
        super();

        // Android creates one Application per process, so this is the object getInstance returns;
        // before construction it returns null.
        instance = this;
    }

    /**
     * Retrieve the transaction processor, creating it if needed.
     */
    public TransactionProcessor getTransactionProcessor() {
        // Lazily creates the processor for callers that run before onCreate, which then replaces
        // it with a fresh one.
        if (transactionProcessor == null) {
            transactionProcessor = new TransactionProcessor(this);
        }
        return transactionProcessor;
    }

    public void setUin(int uin) {
        userSession.setUin(uin);
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLoggedIn(boolean loggedIn) {
        userSession.setLoggedIn(loggedIn);
    }

    public void setSessionBytes(byte[] sessionBytes) {
        userSession.setSessionBytes(sessionBytes);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setUserId(String userId) {
        userSession.setUserId(userId);
    }

    public void setReady(boolean val) {
        // Unlike the other setters, skips the call when onCreate has not yet loaded the session.
        if (userSession != null)
            userSession.setReady(val);

    }

    public int getUin() {
        return userSession.getUin();
    }

    public byte[] getSessionBytes() {
        return userSession.getSessionBytes();
    }

    public String getUserId() {
        return userSession.getUserId();
    }

    /**
     * Retrieve the user session instance.
     */
    public UserSession getUserSession() {
        return userSession;
    }

    public boolean isLoggedIn() {
        // Login is derived from a non-empty user id, not from the flag stored by setLoggedIn.
        return !TextUtils.isEmpty(getUserId());
    }

    public boolean isSessionReady() {
        return (userSession != null) ? userSession.isReady() : false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        BasePribeLioApp.screenDensity = metrics.density;
        BasePribeLioApp.screenWidth = metrics.widthPixels;
        BasePribeLioApp.screenHeight = metrics.heightPixels;

        int A = Tools.getMetaDataInt(this, "VERSION_A");
        int B = Tools.getMetaDataInt(this, "VERSION_B");
        int C = Tools.getMetaDataInt(this, "VERSION_C");
        int D = Tools.getMetaDataInt(this, "VERSION_D");
        LogUtil.debug(logTag, "A:" + A);
        LogUtil.debug(logTag, "B:" + B);
        LogUtil.debug(logTag, "C:" + C);
        LogUtil.debug(logTag, "D:" + D);
        // Packs two version parts into one int, A in the upper 16 bits and B in the lower; e.g.
        // A=1, B=2 gives 65536 + 2 = 65538. The next line does the same for C and D, and
        // LogUtil.debug discards these messages.
        versionCodeHigh = (A << 16) + B;
        versionCodeLow = (C << 16) + D;
        LogUtil.debug(logTag, "V1:" + versionCodeHigh);
        LogUtil.debug(logTag, "V2:" + versionCodeLow);
        deviceToken = PrefsHelper.getString(this, "device_token");

        transactionProcessor = new TransactionProcessor(this);
        // Returns the shared UserSession singleton filled from stored preferences, so
        // getUserSession and UserSession.getInstance refer to the same object.
        userSession = UserSession.loadFromPreferences(this);

        appVersion = A + "." + B + "." + C + "." + D;

        AppLogger.configureLogging(this);
    }
}
