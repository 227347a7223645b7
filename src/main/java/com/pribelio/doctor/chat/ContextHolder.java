/*
 * Holds the context that a chat manager uses for its requests and database calls; subclasses set
 * it when they create their singleton.
 */
package com.pribelio.doctor.chat;

import android.content.Context;

/**
 * Base of the chat managers: holds the context they work with, set once by their getInstance.
 */
public abstract class ContextHolder {

    protected Context mContext;

    public void setContext(Context context) {
        this.mContext = context;
    }
}
