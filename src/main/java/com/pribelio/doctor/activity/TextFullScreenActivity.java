/*
 * Shows one text string full screen with a dimmed system bar and closes on any tap. The text comes
 * from the intent, or from saved state after recreation, and a stored font-size preference can
 * enlarge it. Click handlers are attached 300 ms after creation, and every handled tap finishes
 * the activity with a fade-out.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.util.DensityUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;

public class TextFullScreenActivity extends BaseActivity {

    private String contentText;
    private int fontSize;
    private TextView contentView;

    public static void start(Activity activity, String content) {
        Intent starter = new Intent(activity, TextFullScreenActivity.class);
        starter.putExtra("content", content);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        setContentView(R.layout.activity_text_full_screen);
        if(savedInstanceState == null) {
            contentText = getIntent().getStringExtra("content");
        } else {
            // After recreation, the copy written by onSaveInstanceState is used instead of the
            // intent.
            contentText = savedInstanceState.getString("content");
        }
        initViews();
        bindClickListeners();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses a fade-out.
        overridePendingTransition(-1, android.R.anim.fade_out);
    }

    private void initViews() {
        fontSize = PrefsHelper.getInt(context, "key_im_font_size");
        contentView = (TextView) findViewById(R.id.text_fullscreen_content);
        contentView.setText(contentText);
        // Empty or missing text closes the page. finish does not return early, so applyFontSize
        // still runs on the empty view.
        if (TextUtils.isEmpty(contentText)) {
            finish();
        }
        applyFontSize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", contentText);
    }

    private void applyFontSize() {
        // Only preference value 1 enlarges the text, to 27sp with 17dp of extra line spacing;
        // other values keep the layout's size.
        if (fontSize == 1) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
            contentView.setLineSpacing(DensityUtils.dpToPx(TextFullScreenActivity.this, 17f), 1f);
        }
    }

    private void bindClickListeners() {
        // Because of the 300 ms delay, taps in the first moments after opening do not close the
        // page.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // All three views use this activity as their listener, so tapping the backdrop,
                // the frame or the text closes it.
                findViewById(R.id.block_view).setOnClickListener(TextFullScreenActivity.this);
                findViewById(R.id.frame_content).setOnClickListener(TextFullScreenActivity.this);
                contentView.setOnClickListener(TextFullScreenActivity.this);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, then the page closes whichever view was tapped.
        super.onClick(v);
        finish();
    }
}
