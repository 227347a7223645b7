/*
 * Wraps one FileUploader per task, so the context, type, timestamp and duration are fixed at
 * construction. Each upload call then gives only the file or bitmap, the client id and the file
 * type, always with task id 0. The uploader's completion is turned into a single
 * UploadCallback.onUploadFinished call.
 */
package com.pribelio.doctor.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.pribelio.doctor.download.FileUploader;

/**
 * 以消息时间戳为标识上传图片或语音（FileUploader），结果回调 UploadCallback
 */
public class UploadTask {

    private final FileUploader uploader;

    public UploadTask(Context context, int type, final UploadCallback callback, long timeStamp, long duration) {
        uploader = new FileUploader(context, type, new FileUploader.UploadListener() {
            @Override
            public void onUploadComplete(String url, String name, String cacheFileName, boolean isSuccess,
                                         long sourceId, long clientId, long taskId, int uploadType, long userId) {
                if (callback != null) {
                    // On failure the message string is null, so callers tell success from failure
                    // by that value alone. The uploader's sourceId is passed on as the callback's
                    // timestamp.
                    callback.onUploadFinished(sourceId, isSuccess ? url : null, uploadType);
                }
            }
        }, timeStamp, duration);
    }

    public void uploadFile(String filePath, long clientId, int fileType) {
        uploader.uploadFile(filePath, clientId, 0, fileType);
    }

    public void uploadBitmap(Bitmap bitmap, long clientId, int fileType) {
        uploader.uploadBitmap(bitmap, clientId, 0, fileType);
    }
}
