/*
 * Shows an icon, a main text, an HTML description and one button that closes the dialog. setData
 * only stores the values and onCreate reads them once, so setData must be called before the first
 * show.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;

public class MessageDialog extends Dialog {

    private int iconRes;
    private String content;
    private String desc;
    private String buttonText;
    private ImageView iconView;
    private TextView contentView;
    private TextView descView;
    private Button okButton;

    public MessageDialog(@NonNull Context context) {
        super(context);
    }

    public void setData(int iconRes, String content, String desc, String buttonText) {
        this.iconRes = iconRes;
        this.content = content;
        this.desc = desc;
        this.buttonText = buttonText;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_free_number);
        iconView = (ImageView) findViewById(R.id.dialog_icon);
        contentView = (TextView) findViewById(R.id.dialog_content);
        descView = (TextView) findViewById(R.id.dialog_desc);
        okButton = (Button) findViewById(R.id.dialog_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        iconView.setImageResource(iconRes);
        contentView.setText(content);
        // desc is parsed as HTML, so tags in it render as styled text; content and buttonText are
        // shown as plain text.
        descView.setText(Html.fromHtml(desc));
        okButton.setText(buttonText);

        // The back key closes the dialog, but a touch outside does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }
}
