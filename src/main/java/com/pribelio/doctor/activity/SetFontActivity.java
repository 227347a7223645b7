/*
 * Lets the user choose between normal and enlarged chat text, previewing the choice on the
 * enlarged radio button's label and storing it only when the title bar's save button is pressed.
 * initViews reads "key_im_font_size", where 1 means enlarged and any other value means normal. It
 * checks the matching button, styles the label through one shared SpannableString, and installs
 * the save handler. Saving writes 0 or 1, calls dataManager.dispatch and closes the screen.
 */
package com.pribelio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.utils.ToastUtils;

/**
 * 设置字体
 */
public class SetFontActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioButton biggerRadio;
    /**
     * Spans pile up on this one instance: each preview call adds spans and re-sets the label text
     * rather than rebuilding the string.
     */
    private SpannableString spannableString;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, SetFontActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_font);
        initViews();
    }

    private void setupSaveButton(final RadioGroup group) {
        // Without a title layout no save button is set up, so a selection can never be stored.
        if (getTitleLayout() == null) return;
        getTitleLayout().setTitle("字体设置").setRightText("保存").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.getCheckedRadioButtonId() == R.id.rb_normal) {
                    PrefsHelper.putInt(context, "key_im_font_size", 0);
                } else {
                    PrefsHelper.putInt(context, "key_im_font_size", 1);
                }
                dataManager.dispatch(1, -1, 1049, null);
                ToastUtils.showLongToast(context, "修改成功");
                finish();
            }
        });
    }

    private void initViews() {
        int fontSize = PrefsHelper.getInt(this, "key_im_font_size");
        RadioGroup group = findView(R.id.rg_font);
        biggerRadio = (RadioButton) findViewById(R.id.rb_bigger);
        // The listener is attached before group.check, so the initial check also reaches
        // onCheckedChanged. In the enlarged case, showBigPreview therefore runs from both places.
        group.setOnCheckedChangeListener(this);
        spannableString = new SpannableString("放大 (咨询对话中的文字将被放大)");
        if (fontSize == 1) {
            group.check(R.id.rb_bigger);
            showBigPreview();
        } else {
            group.check(R.id.rb_normal);
            showSmallPreview();
        }
        setupSaveButton(group);
    }

    private void showSmallPreview() {
        // The span covers characters 0 to 2, which is the two-character word before the space. It
        // uses 17dp converted to pixels for this display.
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(this,
                        17.0F)), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        biggerRadio.setText(spannableString);
    }

    private void showBigPreview() {
        String prefix = "放大 (咨询对话中的文字将被放大)";
        // The parenthesis is preceded by two characters and a space, so index is 3. The bracketed
        // text is 14 characters long, so the colour span runs from 3 to 17, the end of the string.
        int index = prefix.indexOf("(咨询对话中的文字将被放大)");
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.eh_dark)), index, index + "(咨询对话中的文字将被放大)".length(), 0);
        // Reapplies the size span and pushes the updated string to the label.
        showSmallPreview();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rb_bigger changes the preview. Selecting normal adds nothing, so spans already
        // applied stay on the label.
        int id = group.getCheckedRadioButtonId();
        switch (id) {
            case R.id.rb_bigger:
                showBigPreview();
                break;

            default:
                break;
        }
    }
}
