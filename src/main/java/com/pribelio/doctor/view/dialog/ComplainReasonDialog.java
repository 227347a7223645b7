/*
 * Shows a title and a message with a close icon. The setters only store the text, and onCreate
 * copies it into the views, so the text must be set before the first show. Unlike the delay
 * dialog, back or an outside tap can dismiss it.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;

public class ComplainReasonDialog extends Dialog {

    private String title;

    private String message;

    private ComplainCloseListener closeListener;

    private Context context;

    public ComplainReasonDialog(Context context){
        super(context, R.style.alert);
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setCloseListener(ComplainCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * This String overload only stores text for the title view and does not set the window title;
     * calls with a String argument resolve here rather than to Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complain_reason);
        ImageView close = (ImageView) findViewById(R.id.dialog_close);
        TextView titleText = (TextView) findViewById(R.id.dialog_title);
        TextView messageText = (TextView) findViewById(R.id.dialog_message);

        titleText.setText(this.getTitle());
        messageText.setText(this.getMessage());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon does not dismiss the dialog itself; with no listener set, a tap
                // does nothing.
                if(closeListener != null){
                    closeListener.onCloseClick(v);
                }
            }
        });

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    public interface ComplainCloseListener{
        public void onCloseClick(View source);
    }

}
