/*
 * A loading dialog whose message can be changed before or after its views exist. showSafely and
 * dismissSafely check isShowing first. showSafely logs any exception from show instead of letting
 * it propagate.
 */
package com.pribelio.doctor.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;

public class LoadingDialog2 extends AlertDialog {

    private String message = null;
     private TextView messageView;

    /**
     * Only this constructor sets the default loading text. The themed constructor leaves message
     * null until setMessage is called.
     */
    public LoadingDialog2(Context context) {
        super(context);
        message = getContext().getResources().getString(R.string.msg_load_ing);
    }

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
        setCancelable(true);
    }

    public void showSafely() {
        if (!isShowing()) {
            try {
                show();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("LoadingDialog", "show error =" + e.toString());
            }
        }

    }

    /**
     * Before onCreate, the text is only stored and is applied when the view is created; after
     * that, the view is updated at once.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    public void dismissSafely() {
        if (isShowing())
            dismiss();
    }

    public void updateMessage(String message) {
        setMessage(message);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.view_loading_dialog);
        messageView = (TextView) findViewById(R.id.tips_loading_msg);
        messageView.setText(message);
    }

}
