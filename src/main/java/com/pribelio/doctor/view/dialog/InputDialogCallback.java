/*
 * A text-input dialog with a confirm button and a dismiss button, which reports the entered text
 * through OnInputConfirmListener. onCreate inflates dialog_edit and assigns the protected views,
 * which subclasses fill in after calling super.onCreate. The confirm button does not close the
 * dialog, so the listener or caller decides when to dismiss. Back key and outside touch are
 * disabled, leaving the gray button as the built-in way out.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.doctor.R;

public class InputDialogCallback extends Dialog {
    public InputDialogCallback(Context context) {
        super(context, R.style.alert);

    }

    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setConfirmListener(OnInputConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private OnInputConfirmListener confirmListener;
    protected EditText editText;
    protected TextView blueButton;
    protected TextView grayButton ;

    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        editText = (EditText) findViewById(R.id.dialog_edit);
        blueButton = (TextView) findViewById(R.id.dialog_blue_btn);
        grayButton = (TextView) findViewById(R.id.dialog_gray_btn);
        titleView = (TextView) findViewById(R.id.dialog_edit_title);

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, the blue button does nothing.
                if (confirmListener != null) {
                    confirmListener.onConfirm(editText.getText().toString());
                }
            }
        });
        grayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The window shrinks when the keyboard appears, so the edit field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public interface OnInputConfirmListener {
        void onConfirm(String value);
    }
}
