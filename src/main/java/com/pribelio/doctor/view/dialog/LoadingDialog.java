/*
 * Loading dialog that shows one line of text in the dialog_clear_storage layout; the text is
 * R.string.msg_load_ing unless setMessage replaces it. The view exists only after onCreate, so
 * setMessage stores the text and updates the view only when it is already there.
 */
package com.pribelio.doctor.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;

/**适用于loading状态，弹窗的宽度由布局文件决定
 *
 * eg;
 * LoadingDialog loadingDialog = new LoadingDialog(context);
 * loadingDialog.showForSeconds("loading");//显示后两秒自动消失
 */
public class LoadingDialog extends AlertDialog {
    private String message = null;
    private Handler handler;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        message = getContext().getResources().getString(R.string.msg_load_ing);
        // The Handler binds to the Looper of the constructing thread, so the dialog must be built
        // on a thread that has one, normally the main thread.
        handler = new Handler();
    }

    public void setMessage(String message) {
        this.message = message;
        if(messageView != null){
            messageView.setText(this.message);
        }
    }

    public void showForSeconds(String message) {
        setMessage(message);
        try{
            show();
            if (handler != null) {
                // Each call posts its own dismiss after 2000 ms; an earlier pending dismiss is not
                // removed and can close a later showing sooner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 2000);
            }
        }catch (Exception e){
            // Failures from show are logged rather than thrown to the caller.
            e.printStackTrace();
            LogUtil.debug("ClearStorageDialog", "show error =" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clear_storage);
        messageView = (TextView) findViewById(R.id.tips_loading_msg);
        messageView.setText(message);
    }
}
