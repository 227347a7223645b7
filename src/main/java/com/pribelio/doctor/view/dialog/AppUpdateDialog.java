/*
 * Update prompt with a title, a description, and cancel and confirm buttons. getInstance keeps at
 * most one dialog: later calls return the existing one and ignore their arguments until dismiss or
 * detaching clears the static field. Confirm hands the download URL to a DownloadDialog when a
 * network is available; cancel only reports the update type to the UpdateListener.
 */
package com.pribelio.doctor.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.common.util.AnalyticsReporter;
import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.ProductClickReporter;

/**
 * 版本更新弹窗
 */
public class AppUpdateDialog extends BaseDialog implements View.OnClickListener {

    private String downloadUrl;
    private String description;
    private String title;
    private Button cancelButton;
    private Button confirmButton;
    private int updateType;
    private static AppUpdateDialog instance = null;
    private UpdateListener updateListener;

    /**
     * Double-checked creation under the class lock; once the instance exists, the arguments of
     * later calls are not used.
     */
    public static AppUpdateDialog getInstance(Context context, String downloadUrl, String description,
                                              String title, int updateType){
        if(instance == null){
            synchronized (AppUpdateDialog.class){
                if(instance == null){
                    instance = new AppUpdateDialog(context, downloadUrl, description, title, updateType);
                }
            }
        }
        return instance;
    }

    public AppUpdateDialog(Context context, String downloadUrl, String description,
                           String title, int updateType) {
        super(context);
        this.downloadUrl = downloadUrl;
        this.description = description;
        this.title = title;
        this.updateType = updateType;
        setGravity(Gravity.CENTER);
        initViews();
    }

    private void initViews(){
        setContentView(R.layout.dialog_appupdate);
        TextView textTips = (TextView) findViewById(R.id.text_tips);
        textTips.setText(title);
        TextView textDesc = (TextView) findViewById(R.id.text_desc);
        textDesc.setText(description);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the field lets the next getInstance build a fresh dialog with new arguments.
        instance = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The identity check keeps an old, detached dialog from clearing a newer instance.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported, with the update type in the label, before it is handled.
        ProductClickReporter.getInstance().reportProductClick("AppUpdateDialog,type ="
                +updateType,v.getId());
        switch (v.getId()){
            case R.id.btn_cancel:
                // Cancel does not dismiss the dialog here; closing it is left to the listener.
                if(updateListener != null){
                    updateListener.onCancel(updateType);
                }
                break;
            case R.id.btn_confirm:
                // Both buttons are hidden to block repeat taps and are restored if no network is
                // available, so the user can try again.
                cancelButton.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                // context is the protected field set by BaseDialog's one-argument constructor,
                // which this class's constructor calls.
                if(AnalyticsReporter.isNetworkAvailable(context)){
                    DownloadDialog downloadDialog = new DownloadDialog(getContext());
                    downloadDialog.setApkUrl(downloadUrl);
                    downloadDialog.show();
                    // The download dialog takes over, and dismiss also frees the singleton slot.
                    dismiss();
                }else {
                    Toast.makeText(context,"当前网络不可用", Toast.LENGTH_LONG).show();
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                }

                break;
        }
        super.onClick(v);
    }

    public interface UpdateListener{
        void onCancel(int updateType);
    }
}
