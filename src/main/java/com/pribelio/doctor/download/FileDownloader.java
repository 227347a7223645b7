/*
 * Downloads a URL over HTTP GET into a local file and reports success, percentage progress and
 * failure codes to a DownloadListener. download opens the connection, downloadToFile opens the
 * output file, and copyStream copies in 1024-byte chunks while calling notifySuccess,
 * reportProgress, onConnectionLost or onStreamError. Each report reaches dispatchMessage either
 * directly on the current thread or, while useHandler is true (the default), as a Message posted
 * to DownloadHandler, which calls dispatchMessage on the handler's thread. downloadAsync moves the
 * work onto an AsyncTask only in handler mode.
 */
package com.pribelio.doctor.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

public class FileDownloader {

    private DownloadListener listener;
    private boolean notifyProgress = true;
    private DownloadHandler handler;
    /**
     * Polled before each chunk is written in copyStream. Once true, the partial file is deleted
     * and copying stops with no listener callback.
     */
    public boolean cancelled = false;
    /**
     * Chooses between posting Messages to DownloadHandler and calling dispatchMessage directly. It
     * also decides whether downloadAsync runs in the background.
     */
    private boolean useHandler = true;

    public interface DownloadListener {

        public void onSuccess(String fileName);

        public void onProgress(int progress);

        public void onFailure(int error);
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper. In handler mode
     * the object must therefore be built on a thread that has one, and callbacks arrive on that
     * thread.
     */
    public FileDownloader(DownloadListener listener) {
        this.listener = listener;
        if (handler == null) {
            handler = new DownloadHandler(this);
        }
    }

    /**
     * Code 1 is success with the file name as object, 2 is progress in arg1, and -1, 3 and 4 are
     * failures with their code in arg1. With a null listener every message is dropped.
     */
    private void dispatchMessage(int msgId, int arg1, int arg2, Object object) {
        if (listener != null) {
            switch (msgId) {
                case 1:
                    listener.onSuccess((String) object);
                    break;
                case -1:
                    listener.onFailure(arg1);
                    break;
                case 2:
                    listener.onProgress(arg1);
                    break;
                case 3:
                    listener.onFailure(arg1);
                    break;
                case 4:
                    listener.onFailure(arg1);
                    break;
            }

        }
    }

    public void setUseHandler(boolean flag) {
        useHandler = flag;
    }

    public FileDownloader setNotifyProgress(boolean notify) {
        this.notifyProgress = notify;
        return this;
    }

    private void deleteFileIfExists(String fileName) {
        File outputFile = new File(fileName);
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    public void deleteFile(String fileName) {
        deleteFileIfExists(fileName);
    }

    /**
     * totalReadCount is not forwarded; only the percentage travels, in arg1.
     */
    public void reportProgress(int progress, long totalReadCount) {
        if (useHandler) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        } else {
            dispatchMessage(2, progress, 0, null);
        }
    }

    public boolean copyStream(InputStream in, OutputStream out, String fileName,
            long streamLength) {
        boolean success = false;
        if ((in != null) && (out != null)) {
            BufferedInputStream bis = new BufferedInputStream(in);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            long totalCount = 0;
            byte[] buffer = new byte[1024];
            int readCount;
            try {
                while ((readCount = bis.read(buffer)) != -1) {
                    if (cancelled) {
                        deleteFile(fileName);
                        break;
                    }
                    bos.write(buffer, 0, readCount);
                    totalCount += readCount;
                    // Integer percentage: 1024 of 4096 bytes gives 25. A streamLength of zero
                    // throws ArithmeticException, which the generic catch turns into
                    // onStreamError.
                    int progress = (int) (totalCount * 100 / streamLength);
                    if (notifyProgress) {
                        reportProgress(progress, totalCount);
                    }
                    // Success is declared here rather than at end of stream. A stream that ends
                    // short of streamLength leaves the loop with success false and no callback.
                    if (totalCount == streamLength || progress == 100) {
                        bos.flush();
                        notifySuccess(fileName);
                        success = true;
                        break;
                    }
                }

            } catch (SocketException se) {
                se.printStackTrace();
                onConnectionLost(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                onStreamError(fileName);
            } finally {
                // Both the buffered wrappers and the streams passed in are closed here, so callers
                // must not reuse in or out afterwards.
                try {
                    bos.flush();
                    bos.close();
                    out.close();
                    bis.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public boolean downloadToFile(InputStream in, String fileName, long streamLength)
            throws FileNotFoundException {
        boolean success = false;
        if (in != null && fileName != null) {
            // Creates or truncates the file. FileNotFoundException propagates, and download turns
            // it into the -1 failure.
            OutputStream out = new FileOutputStream(fileName);
            success = copyStream(in, out, fileName, streamLength);
        }
        return success;
    }

    public boolean download(String url, String fileName) {
        boolean success = false;
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            } else {
                URL u = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                connection.setRequestMethod("GET");
                // Asks for an uncompressed body so the content length matches the bytes the stream
                // yields, which the percentage and completion checks rely on.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                InputStream in = connection.getInputStream();
                long downloadLength = connection.getContentLength();
                // getContentLength returns -1 when the server sends no length. In that case
                // nothing is written, no callback fires and false is returned.
                if (downloadLength > 0) {
                    success = downloadToFile(in, fileName, downloadLength);
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (useHandler) {
                Message msg = new Message();
                msg.what = -1;
                msg.arg1 = 211;
                handler.sendMessage(msg);
            } else {
                dispatchMessage(-1, 211, 0, null);
            }
            success = false;
        }
        return success;
    }

    public void notifySuccess(String fileName) {
        if (useHandler) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = fileName;
            handler.sendMessage(msg);
        } else {
            dispatchMessage(1, 0, 0, fileName);
        }
    }

    /**
     * In handler mode it returns false at once and the outcome reaches only the listener.
     * Otherwise it downloads on the calling thread and returns the real result.
     */
    public boolean downloadAsync(final String url, final String fileName) {
        boolean success = false;
        if (useHandler) {
            new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    download(url, fileName);
                    return null;
                }

            }.execute();
        } else {
            success = download(url, fileName);
        }
        return success;
    }

    public void onStreamError(String fileName) {
        deleteFileIfExists(fileName);
        if (useHandler) {
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = 211;
            handler.sendMessage(msg);
        } else {
            dispatchMessage(4, 211, 0, null);
        }
    }

    public void onConnectionLost(String fileName) {
        deleteFileIfExists(fileName);
        if (useHandler) {
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = 210;
            handler.sendMessage(msg);
        } else {
            dispatchMessage(3, 210, 0, null);
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep the downloader alive. Messages
     * arriving after it is collected are dropped.
     */
    public static class DownloadHandler extends Handler {

        WeakReference<FileDownloader> ownerRef;

        public DownloadHandler(FileDownloader owner) {
            ownerRef = new WeakReference<FileDownloader>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FileDownloader owner = ownerRef.get();
            if (owner != null) {
                owner.dispatchMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
            }

        }
    }
}
