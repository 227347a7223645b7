/*
 * Progress dialog that downloads an APK from apkUrl into the app directory on a background thread
 * and then opens the system installer. show starts the download only when a URL is set and no
 * download has begun. The downloaded flag is set when the thread starts and cleared on failure, so
 * a later show tries again. FileDownloader's listener drives the progress bar, and on success this
 * process is ended after the file is handed to the installer.
 */
package com.pribelio.doctor.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.pribelio.common.util.FileUtil;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.download.FileDownloader;
import com.pribelio.doctor.utils.ToastUtils;

import java.io.File;

/**
 * 下载进度弹窗
 */
public class DownloadDialog extends ProgressDialog {

    private static final String TAG = DownloadDialog.class.getSimpleName();
    private Context context;
    private String apkUrl;
    private File apkFile;
    private boolean downloaded;

    public DownloadDialog(Context context) {
        // Theme 0 selects the default theme.
        this(context,0);
        this.context = context;
    }

    public DownloadDialog(Context context, int theme) {
        super(context, theme);
        setTitle(context.getResources().getString(R.string.dialog_download_title));
        setMessage("开始下载");
        this.context = context;
    }

    private void startDownload() {
        final FileDownloader mDownloader = new FileDownloader(new FileDownloader.DownloadListener() {

            @Override
            public void onProgress(int progress) {
                // progress is treated as a percentage and shown both on the bar and in the
                // message.
                setProgress(progress);
                setMessage("当前已下载" + progress + "%");
            }

            @Override
            public void onSuccess(String path) {
                if (new File(path).exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is set because startActivity may be called from a context that is
                    // not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(
                            Uri.fromFile(new File(path)),
                            "application/vnd.android.package-archive");
                    getContext().startActivity(intent);
                    // The process is killed right after the installer starts; the dismiss call
                    // below is reached only when the file is missing.
                    Process.killProcess(Process.myPid());
                }else{
                    LogUtil.info("RecomAdapter", "apk文件不存在!");
                    ToastUtils.showShortToast(context, "操作失败, 安装异常!.");
                    if(apkFile != null && apkFile.exists()){
                        apkFile.delete();
                    }
                }
                dismiss();
            }

            @Override
            public void onFailure(int statusCode) {
                LogUtil.debug(TAG, "statusCode:" + statusCode);
                // Codes 210 and 211 each get their own toast; other codes are only logged.
                if(statusCode == 210){
                    ToastUtils.showShortToast(context, "网络异常，请重试!");
                }else if(statusCode == 211){
                    ToastUtils.showShortToast(context, "硬件错误，请重试!");
                }
                if(apkFile != null && apkFile.exists()){
                    apkFile.delete();
                }
                setProgress(0);
                // Clearing the flag lets the next show start a new download.
                downloaded = false;
                dismiss();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fixed file name in the app directory, so every download targets the same path.
                apkFile = new File(FileUtil.getAppDirectory(),"PribeLioDoctor.apk");
                downloaded = true;
                mDownloader.download(apkUrl, apkFile.getAbsolutePath());
            }
        }).start();
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back cannot close the dialog; it ends only through the download callbacks.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        if(!TextUtils.isEmpty(apkUrl) && !downloaded){
            startDownload();
        }
    }
}
