/*
 * Shows a title and a message, both read from string resources, with an OK button and an optional
 * cancel button, and reports which button was tapped to a DialogCallback. The constructor resolves
 * both strings and stores the callback and extras. onCreate inflates the layout and sends both
 * buttons through one click listener to onOkClick or onCancelClick. Each of those dismisses the
 * dialog before calling the callback with confirmed true or false and the extras Bundle from the
 * constructor.
 */
package com.pribelio.doctor.hxchat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.doctor.R;

/**
 * 提示框
 *
 */
public class EaseAlertDialog extends Dialog {
    private String title;
    private String message;
    private DialogCallback callback;
    private Bundle extras;
	/**
	 * Defaults to false. onCreate only ever sets the cancel button VISIBLE when this is true and
	 * never hides it, so otherwise the button keeps whatever visibility the layout gives it.
	 */
	private boolean showCancel = false;
    
    public interface DialogCallback{
        
        /**
         * 点击事件
         *
         * @param confirmed true-点击了确认
         * @param bundle    extra data from the constructor
         */
        void onResult(boolean confirmed, Bundle bundle);
    
    }
    
    public EaseAlertDialog(Context context, int titleIdRes, int msgIdRes, Bundle extras, DialogCallback callback, boolean showCancel) {
        super(context);
        this.title = context.getResources().getString(titleIdRes);
        this.message = context.getResources().getString(msgIdRes);
        this.callback = callback;
        this.extras = extras;
        this.showCancel = showCancel;
        // The callback is only called from the two button paths, so a tap outside closes the
        // dialog without reporting any result.
        setCanceledOnTouchOutside(true);
    }
   
    /**
     * 点击确定
     */
    public void onOkClick(View view){
        dismiss();
        // A null callback is allowed; the dialog is still dismissed.
        if (callback != null){
            callback.onResult(true, extras);
        }
    }
    
    /**
     * 点击取消
     */
    public void onCancelClick(View view){
        dismiss();
        if (callback != null){
            callback.onResult(false, extras);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ease_alert_dialog);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        setTitle(title);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The same listener is on both buttons, so the view id decides which result is
                // reported.
                if (v.getId() == R.id.btn_ok){
                    onOkClick(v);
                } else if (v.getId() == R.id.btn_cancel){
                    onCancelClick(v);
                }
            }

        };
        btn_cancel.setOnClickListener(click);
        btn_ok.setOnClickListener(click);
        if (title != null){
            titleTextView.setText(title);
        }
        if (showCancel){
			btn_cancel.setVisibility(View.VISIBLE);
		}
        if (message != null){
            TextView messageView = (TextView) findViewById(R.id.alert_message);
            messageView.setText(message);
        }
    }
    
}
