/*
 * Turns the input dialog into a tag editor by setting a fixed title, hint and button labels once
 * the base layout exists.
 */
package com.pribelio.doctor.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.pribelio.doctor.R;

public class EditTagDialog extends InputDialogCallback {

    public EditTagDialog(Context context) {
        super(context);
        this.context = context;
        resources = context.getResources();
    }

    private Context context;
    private Resources resources;

    /**
     * editText is assigned in the base onCreate, so this must be called after the dialog has been
     * created. The cursor is placed after the text, and null or empty text leaves the field
     * unchanged.
     */
    public void setInitialText(String text) {
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it inflates the layout and assigns the views used
        // below.
        super.onCreate(savedInstanceState);
        titleView.setText("修改标签");
        editText.setHint(resources.getString(R.string.edit_add_tag_hint_9));
        blueButton.setText("确定");
        grayButton.setText("取消");
    }
}
