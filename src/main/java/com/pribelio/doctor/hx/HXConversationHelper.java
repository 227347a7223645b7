/*
 * Stores the HX id and password in a private SharedPreferences file, one key each, to fulfil
 * ConversationProvider.
 */
package com.pribelio.doctor.hx;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.doctor.hx.core.model.ConversationProvider;

/**
 * 把环信客服账号和密码保存在SharedPreferences中
 */
public class HXConversationHelper implements ConversationProvider {

    private static final String PREFS_NAME = "hx_feedback";
    private static final String KEY_HX_ID = "hx_id";
    private static final String KEY_PASSWORD = "hx_password";

    private final SharedPreferences preferences;

    public HXConversationHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean saveHXId(String hxId) {
        // commit() writes synchronously, blocking the calling thread, and its success flag is
        // returned to the caller.
        return preferences.edit().putString(KEY_HX_ID, hxId).commit();
    }

    @Override
    public boolean savePassword(String password) {
        return preferences.edit().putString(KEY_PASSWORD, password).commit();
    }
}
