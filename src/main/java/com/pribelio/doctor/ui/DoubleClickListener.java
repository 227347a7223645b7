/*
 * Opens the full-screen text view for the stored text when two clicks on the view arrive within
 * 600 ms.
 */
package com.pribelio.doctor.ui;

import android.app.Activity;
import android.view.View;

import com.pribelio.doctor.activity.TextFullScreenActivity;

public class DoubleClickListener implements View.OnClickListener {

    private Activity activity;

    private String text;

    public DoubleClickListener(Activity context, String text) {
        this.text = text;
        this.activity = context;
    }

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so a first click never opens; clicks at 1000 and 1400 ms
        // differ by 400 and do.
        if (curClickTime - lastClickTime <= 600) {
            TextFullScreenActivity.start(activity, text);
        }
        lastClickTime = System.currentTimeMillis();
    }
}
