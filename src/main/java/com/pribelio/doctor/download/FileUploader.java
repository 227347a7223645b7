/*
 * Uploads a local file or a Bitmap as a multipart form and reports the outcome to an
 * UploadListener. uploadFile and uploadBitmap first submit a FileUploadRequest, whose success
 * listener passes the returned service address, file name and type to queueFileUpload or
 * queueBitmapUpload. Those methods fill an UploadRequest and start a FileUploadTask or
 * BitmapUploadTask. The task's background step posts the form, reads FileAddr from the JSON reply
 * and writes a local copy under pathPrefix plus a cache key of that address. Its onPostExecute
 * then calls notifyResult, which adds the sourceId, uploadType and userId fixed at construction.
 */
package com.pribelio.doctor.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.FileUtil;
import com.pribelio.doctor.protocol.FileUploadRequest;
import com.pribelio.doctor.utils.MultipartForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class FileUploader {

    /**
     * Raw AsyncTask; doInBackground takes the UploadRequest passed to execute and returns the
     * server file address, or null on failure.
     */
    private static class BitmapUploadTask extends AsyncTask {

        /**
         * Strong reference kept for the task's lifetime, used to build cache paths and to report
         * the result.
         */
        private FileUploader owner;
        private String fileName;
        private long clientId;
        private long taskId;

        public BitmapUploadTask(FileUploader owner) {
            this.owner = owner;
        }

        /**
         * fileName, clientId and taskId are copied onto the task before any network work, so
         * onUploadDone can report them even after a failure.
         */
        protected String uploadInBackground(UploadRequest... params) {
            // Upload
            String result = null;
            UploadRequest request = params[0];
            this.fileName = request.fileName;
            this.clientId = request.clientId;
            this.taskId = request.taskId;

            try {
                MultipartForm form = new MultipartForm(params[0].uploadUrl);
                // The bitmap is encoded to JPEG at quality 80 in memory and sent under the form
                // field uploadfile.
                form.addFileData("uploadfile" ,fileName , toJpegBytes(request.bitmap));
                form.addField("client_id",
                        new StringBuilder(String.valueOf(params[0].clientId)).toString());
                // Both client_id and doctor_id carry the request's clientId.
                form.addField("doctor_id",
                        new StringBuilder(String.valueOf(params[0].clientId)).toString());
                form.addField("file_name", params[0].fileName);
                form.addField("file_type", params[0].fileType);
                String resp = new String(form.finish());
                JSONObject responseObject = new JSONObject(resp);
                // optString gives an empty string when FileAddr is missing. onUploadDone then
                // reports failure, though the cache copy below is still written.
                String fileAddr = responseObject.optString("FileAddr");
                result = fileAddr;
                File destFile = FileUtil.createFile(owner.buildPath(result));
                OutputStream out = new FileOutputStream(destFile, false);
                // The bitmap is encoded again, this time into the cache file, and only then
                // recycled, since a recycled Bitmap cannot be compressed.
                request.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                if (request.bitmap != null) {
                    if (!request.bitmap.isRecycled()) {
                        request.bitmap.recycle();
                        request.bitmap = null;
                    }

                }
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        /**
         * Runs on the UI thread. Success passes the server address as url along with its cache
         * path; failure passes a null cache path.
         */
        protected void onUploadDone(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                owner.notifyResult(result, fileName, owner.buildPath(result), true, clientId,
                        taskId);
            } else {
                owner.notifyResult(result, fileName, null, false, clientId, taskId);
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return uploadInBackground((UploadRequest) args[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadDone((String) result);
        }
    }

    /**
     * Filled by the queue methods; filePath is read only by file uploads and bitmap only by bitmap
     * uploads.
     */
    public static class UploadRequest {
        String filePath;
        String fileName;
        String fileType;
        Bitmap bitmap;
        String uploadUrl;
        long clientId;
        long taskId;
    }

    private Context context;

    public interface UploadListener {
        public void onUploadComplete(String url, String name, String cacheFileName, boolean isSuccess,
                long sourceId,
                long clientId,
                long taskId, int uploadType, long userId);
    }

    UploadListener callback;
    private int uploadType;
    /**
     * Fixed at construction and passed unchanged with every result, together with uploadType.
     * userId is passed too, except on the null-bitmap path of queueBitmapUpload, which passes 0.
     */
    private final long sourceId;
    String pathPrefix;
    private long userId;

    public FileUploader(Context context, int uploadType, UploadListener callback, long sourceId,
            long userId) {
        this.callback = callback;
        this.context = context;
        this.uploadType = uploadType;
        this.sourceId = sourceId;
        this.userId = userId;
        // Cache directory for this upload type; every cached copy goes under it.
        pathPrefix = FileCacheManager.getDirectory(uploadType);
    }

    /**
     * The cache path is pathPrefix followed by FileUtil.buildCacheKey of the server address
     * returned by the upload.
     */
    private String buildPath(String result) {
        return pathPrefix + FileUtil.buildCacheKey(result);
    }

    private void startUploadTask(UploadRequest request) {
        new BitmapUploadTask(this).execute(request);
    }

    /**
     * Counterpart of BitmapUploadTask for files on disk; its background step delegates to
     * uploadFileSync and reports the same way.
     */
    private static class FileUploadTask extends AsyncTask {

        private FileUploader owner;
        private String fileName;
        private long clientId;
        private long taskId;

        public FileUploadTask(FileUploader owner) {
            this.owner = owner;
        }

        protected String uploadInBackground(UploadRequest... params) {
            // Upload
            String result;
            this.fileName = params[0].fileName;
            this.clientId = params[0].clientId;
            this.taskId = params[0].taskId;
            result = uploadFileSync(owner, params);
            return result;
        }

        protected void onUploadDone(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                owner.notifyResult(result, fileName, owner.buildPath(result), true, clientId,
                        taskId);
            } else {
                owner.notifyResult(result, fileName, null, false, clientId, taskId);
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return uploadInBackground((UploadRequest) args[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadDone((String) result);
        }
    }

    /**
     * Paths starting with http count as already uploaded: nothing is sent and the path itself
     * becomes the result, so the listener sees success with that path as url. Other paths are
     * posted as multipart, then copied into the cache in 2048-byte chunks.
     */
    private static String uploadFileSync(FileUploader owner, UploadRequest... params) {
        String result = null;
        try {
            if (!params[0].filePath.startsWith("http")) {
                File file = new File(params[0].filePath);
                MultipartForm form = new MultipartForm(params[0].uploadUrl);
                form.addFile("uploadfile", file);
                form.addField("client_id",
                        new StringBuilder(String.valueOf(params[0].clientId)).toString());
                form.addField("doctor_id",
                        new StringBuilder(String.valueOf(params[0].clientId)).toString());
                form.addField("file_name", params[0].fileName);
                form.addField("file_type", params[0].fileType);
                String resp = new String(form.finish());
                JSONObject responseObject = new JSONObject(resp);
                result = responseObject.optString("FileAddr");
                // A debuglog upload with no FileAddr counts as success when ErrCode is 0, and
                // optInt also gives 0 when ErrCode is absent. The cache copy is then named from
                // the word success.
                if (TextUtils.isEmpty(result) && responseObject.optInt("ErrCode") == 0
                        && "debuglog".equals(params[0].fileType)) {
                    result = "success";
                }
                File destFile = FileUtil.createFile(owner.buildPath(result));
                OutputStream out = new FileOutputStream(destFile, false);
                InputStream input = new FileInputStream(file);
                int readBytes = 0;
                byte data[] = new byte[2048];
                // Loops until read returns -1 at end of file.
                while ((readBytes = input.read(data, 0, data.length)) > 0) {
                    out.write(data, 0, readBytes);
                }
                input.close();
                out.flush();
                out.close();
            } else {
                result = params[0].filePath;
            }

        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Two-step upload: the FileUploadRequest supplies the upload service, server file name and
     * type, and only its success starts the actual transfer. msgType is passed to that request.
     */
    public void uploadFile(final String filePath, final long clientId, final long taskId,
            final int msgType) {
        FileUploadRequest request = new FileUploadRequest(context);
        request.registerListener(2 + 87, new Request.SuccessResponseListner() {

            // Helper on the anonymous listener; onSucess casts the result and forwards it here.
            public void handleResponse(int userInfo,
                    FileUploadRequest.FileUploadInfo info) {
                queueFileUpload(filePath, info.getUploadService(),
                        info.getFileName(), clientId, taskId, info.getFileType());
            }

            @Override
            public void onSucess(int userInfo, Object result) {
                handleResponse(userInfo, (FileUploadRequest.FileUploadInfo)result);
            }
        }, new Request.FailResponseListner() {

            @Override
            public void onFailure(int errorType, int errorCode, int userInfo,
                    String errorDesc) {
                // On failure the local filePath fills the cache-name slot, while url and file name
                // are null.
                notifyResult(null, null, filePath, false, clientId, taskId);
            }
        });
        request.setMsgType(msgType);
        request.submit();
    }

    public void queueFileUpload(final String filePath, String service,
            String fileName, long clientId, long taskId, String fileType) {
        UploadRequest request = new UploadRequest();
        request.filePath = filePath;
        request.uploadUrl = service;
        request.fileName = fileName;
        request.fileType = fileType;
        request.clientId = clientId;
        request.taskId = taskId;
        new FileUploadTask(this).execute(request);
    }

    /**
     * The whole JPEG image at quality 80 is held in memory, so a large bitmap costs a full extra
     * copy.
     */
    private static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
        return outStream.toByteArray();
    }

    public void uploadBitmap(final Bitmap bitmap, final long clientId, final long taskId,
            final int msgType) {
        FileUploadRequest fileUploadRequest = new FileUploadRequest(context);
        // Same flow as uploadFile, with the listener registered under 1 and the bitmap held by the
        // closure until the service answers.
        fileUploadRequest.registerListener(1, new Request.SuccessResponseListner() {

            public void handleResponse(int userInfo,
                    FileUploadRequest.FileUploadInfo info) {
                queueBitmapUpload(bitmap, info.getUploadService(),
                        info.getFileName(), clientId, taskId, info.getFileType());

            }

            @Override
            public void onSucess(int userInfo, Object result) {
                handleResponse(userInfo, (FileUploadRequest.FileUploadInfo)result);
            }
        }, new Request.FailResponseListner() {

            @Override
            public void onFailure(int errorType, int errorCode, int userInfo,
                    String errorDesc) {
                // Failure here reports only the ids; url, name and cache path are all null.
                notifyResult(null, null, null, false, clientId, taskId);

            }

        });

        fileUploadRequest.setMsgType(msgType);
        fileUploadRequest.submit();

    }

    /**
     * Argument order matters: fileName becomes the listener's name and name becomes its
     * cacheFileName. Nothing is reported when callback is null.
     */
    private void notifyResult(String url, String fileName, String name, boolean isSuccess,
            long clientId, long taskId) {
        if (callback != null) {
            callback.onUploadComplete(url, fileName, name, isSuccess, sourceId, clientId, taskId,
                    uploadType, userId);
        }
    }

    public void queueBitmapUpload(Bitmap bitmap, String service, String fileName, long clientId,
            long taskId, String fileType) {
        // A null bitmap is reported as failure at once, with the service address as both url and
        // cache name and with userId 0. This path calls callback directly, so callback must not be
        // null.
        if (bitmap == null) {
            callback.onUploadComplete(service, fileName, service, false, this.sourceId, clientId,
                    taskId, this.uploadType, 0);
            return;
        }
        UploadRequest request = new UploadRequest();
        request.bitmap = bitmap;
        request.uploadUrl = service;
        request.fileName = fileName;
        request.fileType = fileType;
        request.clientId = clientId;
        request.taskId = taskId;
        startUploadTask(request);
    }

}
