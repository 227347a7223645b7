/*
 * Input dialog for adding a tag: it keeps the inherited input layout and only sets the hint and
 * title from string resources and the two button labels to fixed text.
 */
package com.pribelio.doctor.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.pribelio.doctor.R;

/**
 * 加标签的弹窗
 */
public class AddTagDialog extends InputDialogCallback {

    private Context context;
    private Resources resources;

    public AddTagDialog(final Context context) {
        super(context);
        this.context = context;
        // Resources are kept so onCreate can read the hint and title strings.
        resources = context.getResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText.setHint(resources.getString(R.string.edit_add_tag_hint_9));
        titleView.setText(resources.getString(R.string.add_tag_title));
        blueButton.setText("新增");
        grayButton.setText("取消");
    }
}
