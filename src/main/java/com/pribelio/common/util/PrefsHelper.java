/*
 * Static shortcuts over one SharedPreferences file named "pribelio", opened in mode 0 (private).
 * Every put opens its own editor and calls apply, which updates the in-memory values at once and
 * writes to disk in the background. Getters without a default fall back to 0, an empty string or
 * true.
 */
package com.pribelio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pribelio", 0);
    }

    public static void putInt(Context context, String key, int val) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void putLong(Context context, String key, long val) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public static void putString(Context context, String key, String val) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean val) {
        SharedPreferences.Editor preference = getPrefs(context).edit();
        preference.putBoolean(key, val);
        preference.apply();
    }

    // Missing keys read as true
    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, true);
    }

    public static String getString(Context context, String key) {
        // SharedPreferences treats putString with null as a removal, so after such a write this
        // also returns the empty string.
        return getPrefs(context).getString(key, "");
    }

    /**
     * All six login keys are removed in one editor with one apply, so readers never see some keys
     * removed while others remain.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences.Editor prefs = getPrefs(context).edit();
        prefs.remove("user_name");
        prefs.remove("user_uin");
        prefs.remove("session_num1");
        prefs.remove("session_num2");
        prefs.remove("user_id");
        prefs.remove("is_login");
        prefs.apply();
    }

    /**
     * As with every typed getter here, reading a key that was stored with a different type throws
     * ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }
}
