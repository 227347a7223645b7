/*
 * Packs the app database and the PribelioDoctorLog.txt file into Log.zip in the files directory,
 * then uploads that archive. upload builds the file list, sets a ZipHelper callback and zips.
 * ZipHelper calls back before zipFiles returns, so the upload starts on the same thread. Upload
 * results arrive through FileUploader with event type 7 and go to a static listener, so
 * setListener on any instance replaces the listener for all instances.
 */
package com.pribelio.doctor.utils;

import android.content.Context;

import com.pribelio.doctor.download.FileUploader;
import com.pribelio.doctor.protocol.FileUploadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogUploader {
    private Context context;
    private ZipHelper zipper;
    private List<File> files;
    private static ResultCallback listener;

    /**
     * Only event type 7, the value this class passes to FileUploader, is forwarded to the
     * listener.
     */
    private FileUploader.UploadListener uploadListener = new FileUploader.UploadListener() {
        @Override
        public void onUploadComplete(String filePath, String url, String fileName, boolean isSuccess, long startTime, long endTime, long downloadTime, int eventType, long fileSize) {
            switch (eventType) {
                case 7:
                    if (listener != null) {
                        listener.onResult(isSuccess);
                    }
                    break;
            }
        }
    };

    public LogUploader(Context context) {
        this.context = context;
    }

    public void upload() {
        final File dbFile = context.getDatabasePath("PribelioDoctor.db");
        File spFile = new File(context.getFilesDir().getAbsolutePath() + File.separator
                + "PribelioDoctorLog.txt");

        files = new ArrayList<>();
        files.add(dbFile);
        files.add(spFile);

        zipper = new ZipHelper();
        zipper.setCallback(
                new ZipHelper.ZipCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            // This path must match the target path given to zipFiles below.
                            String path = context.getFilesDir().getAbsolutePath() + File.separator
                                    + "Log.zip";
                            long start = System.currentTimeMillis();
                            uploadFile(path, start);
                        } else {
                            ToastUtils.showShortToast(context, "上传中处理压缩文件失败");
                            if (listener != null)
                            listener.onResult(false);
                        }
                    }
                }
        );

        // A missing source file makes FileInputStream throw, which ZipHelper reports as failure,
        // so the toast and a false result follow.
        zipper.zipFiles(files,
                new File(context.getFilesDir().getAbsolutePath()
                    + File.separator + "Log.zip"));
    }

    public void setListener(ResultCallback listener) {
        LogUploader.listener = listener;
    }

    /**
     * Can also be called directly with any path. start is handed to FileUploader, and the result
     * still comes back through event type 7.
     */
    public void uploadFile(String filePath, long start) {
        FileUploader uploader = new FileUploader(
                context,
                7,
                uploadListener,
                start,
                0L
        );

        uploader.uploadFile(filePath, 0, 0, FileUploadRequest.TYPE_LOG);
    }

    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }
}
