/*
 * Interface through which an upload reports its progress and its final result for the message
 * identified by timeStamp.
 */
package com.pribelio.doctor.upload;

/**
 * 上传进度与结果；失败时 msgStr 为 null
 */
public interface UploadCallback {
    void onUploading(long timeStamp, long durationProgress, int progress);

    void onUploadFinished(long timeStamp, String msgStr, int type);
}
