/*
 * Adapts KeyboardHeightWatcher, built on the activity's content view, into a single listener that
 * receives an open flag and a height. The height is read from the watcher when the keyboard shows,
 * and is always 0 when it hides.
 */
package com.pribelio.doctor.utils;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 监听软键盘弹出/收起（基于 KeyboardHeightWatcher），回调中带键盘高度
 */
public class KeyboardStateWatcher {

    private final KeyboardHeightWatcher watcher;

    public KeyboardStateWatcher(Activity activity) {
        watcher = new KeyboardHeightWatcher(activity,
                (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public void setOnKeyboardStateChangeListener(final OnKeyboardStateChangeListener listener) {
        // Each call attaches a new adapter to the same watcher. The height is read from the
        // watcher at the moment it reports the keyboard shown, so the listener gets whatever value
        // the watcher holds then.
        watcher.attach(new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                listener.onKeyboardStateChanged(true, watcher.getKeyboardHeight());
            }

            @Override
            public void onKeyboardHidden() {
                listener.onKeyboardStateChanged(false, 0);
            }
        });
    }

    public interface OnKeyboardStateChangeListener {
        void onKeyboardStateChanged(boolean isOpen, int keyboardHeight);
    }
}
