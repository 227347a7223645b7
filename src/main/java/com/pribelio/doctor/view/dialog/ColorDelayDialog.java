/*
 * Shows a delay time, a countdown text and a button label in a dialog that cannot be cancelled.
 * The constructor only stores the three strings, and onCreate copies them into the layout, so
 * setters called after the dialog is first created do not change the shown text. The button is the
 * only way out: its click goes to the ButtonClickListener, which decides everything, including
 * dismissal.
 */
package com.pribelio.doctor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.doctor.R;

public class ColorDelayDialog extends Dialog {

    private String delayTime;

    private String countTime;

    private String buttonText;

    private ButtonClickListener buttonListener;

    public ColorDelayDialog(Context context, String delayTime, String countTime, String button){
        super(context, R.style.alert);
        this.setDelayTime(delayTime);
        this.setCountTime(countTime);
        this.setButtonText(button);
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getCountTime() {
        return countTime;
    }

    public void setCountTime(String countTime) {
        this.countTime = countTime;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public void setButtonListener(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_delay_time);
        TextView delay = (TextView) findViewById(R.id.dialog_delay_time);
        TextView countdown = (TextView) findViewById(R.id.dialog_count_time);
        Button button = (Button) findViewById(R.id.dialog_message_btn);

        delay.setText(this.getDelayTime());
        countdown.setText(this.getCountTime());
        button.setText(this.getButtonText());

        // Outside touches and the back key are both ignored, which leaves the button as the only
        // exit.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // ADJUST_RESIZE lets the dialog window shrink when the soft keyboard appears instead of
        // being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buttonListener must be set before the button is tapped, because it is called
                // without a null check.
                buttonListener.onButtonClick(v);
            }
        });
    }


    public interface ButtonClickListener{
        public void onButtonClick(View source);
    }
}
