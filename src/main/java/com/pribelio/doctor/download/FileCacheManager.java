/*
 * Caches downloaded files on local storage, one directory per numeric type, with file names built
 * from the URL through FileUtil.buildCacheKey. loadResource answers at once from a non-empty
 * cached file; otherwise it makes a CacheTask that starts immediately when idle or is pushed onto
 * the front of the queue. Every completion path of fetchFile calls requestUrl(pollTask()), so each
 * following task first asks DownloadKeyRequest for a URL suffix whatever its urgent flag.
 * fetchSync does the lookup and download on the caller's thread without touching the queue.
 */
package com.pribelio.doctor.download;

import android.content.Context;
import android.text.TextUtils;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.FileUtil;
import com.pribelio.doctor.protocol.DownloadKeyRequest;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class FileCacheManager {
    Context context;
    /**
     * The task whose work is in flight, or null when idle; enqueue starts a task directly only
     * while this is null and the queue is empty.
     */
    private CacheTask current;

    /**
     * enqueue adds at the front and pollTask removes from the front, so the most recently added
     * waiting task runs next.
     */
    private LinkedList<CacheTask> queue = new LinkedList<>();

    private static FileCacheManager instance;

    public FileCacheManager(Context context) {
        this.context = context;
    }

    /**
     * Sets current to the head task, or to null when the queue is empty so the next enqueue starts
     * at once; returns that same task.
     */
    private CacheTask pollTask() {
        CacheTask task = null;
        if (queue.size() > 0) {
            this.current = queue.removeFirst();
            task = current;
        } else
            this.current = null;
        return task;
    }

    /**
     * Keeps the context of the first call; later calls get the same instance whatever context they
     * pass.
     */
    public static FileCacheManager getInstance(Context context) {
        if (instance == null)
            instance = new FileCacheManager(context);
        return instance;
    }

    /**
     * 根据类型返回对应上级目录名称
     */
    public static String getDirectory(int type) {
        // Returns null for any type other than 1 to 7.
        String dir = null;
        if (type == 1) {
            dir = FileUtil.getAppDirectory() + "/temp/";
        } else if (type == 3) {
            dir = FileUtil.getAppDirectory() + "/voice/";
        } else if (type == 2) {
            dir = FileUtil.getAppDirectory() + "/image/";
        } else if (type == 4) {
            dir = FileUtil.getAppDirectory() + "/user_head_image/";
        } else if (type == 5) {
            dir = FileUtil.getAppDirectory() + "/baby_head_image/";
        } else if (type == 6) {
            dir = FileUtil.getAppDirectory() + "/record/";
        } else if (type == 7) {
            dir = FileUtil.getAppDirectory() + "/db/";
        }
        return dir;
    }

    /**
     * 获取文件路径
     */
    public static String getFilePath(int type, String url) {
        String dir = getDirectory(type);
        String name = FileUtil.buildCacheKey(url);
        String path = dir + name;
        return path;
    }

    /**
     * 根据文件类型获取存储的文件路径
     */
    public static String getExistingFilePath(String url, int type) {
        // Returns the path whenever the file exists, even if empty, whereas loadResource treats an
        // empty file as missing.
        String path = getDirectory(type) + FileUtil.buildCacheKey(url);
        File file = new File(path);
        if (file.exists()) {
            return path;
        } else {
            return null;
        }
    }

    private void enqueue(CacheTask task) {
        if (queue.isEmpty() && current == null) {
            this.current = task;
            if (current.urgent) {
                requestUrl(current);
            } else {
                // A non-urgent first task downloads the bare key directly, skipping the suffix
                // request.
                fetchFile(current.key, task);
            }
        } else {
            queue.addFirst(task);
        }
    }

    private void notifyCallback(CacheTask task, String url, String path, boolean isSuccess) {
        if (task.callback != null) {
            task.callback.onResult(url, path, isSuccess);
        }
    }

    private void fetchFile(final String url, final CacheTask task) {
        if (task != null) {
            String path = getFilePath(task.type, task.key);
            File file = new File(path);
            // A non-empty file at the path built from the bare key counts as done; an empty one is
            // deleted and downloaded again.
            if (file.exists()) {
                if (file.length() > 0) {
                    notifyCallback(task, url, path, true);
                    requestUrl(pollTask());
                    return;
                } else
                    file.delete();
            }
            // Progress is ignored; success and failure both report to the callback and then
            // advance the queue.
            FileDownloader downloader = new FileDownloader(new FileDownloader.DownloadListener(){
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(String path) {
                    notifyCallback(task, url, path, true);
                    requestUrl(pollTask());
                }

                @Override
                public void onFailure(int errorCode) {
                    notifyCallback(task, url, null, false);
                    requestUrl(pollTask());
                }
            });
            try {
                // An IOException while creating the target file is only printed and the download
                // still starts.
                FileUtil.createFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloader.setNotifyProgress(true);
            downloader.downloadAsync(url, path);
        }
    }

    /**
     * With refresh the file is deleted and recreated; otherwise a non-empty cached file returns
     * true at once. The suffix comes from a blocking syncSubmit, and a null suffix or request
     * error leaves the bare key as the URL.
     */
    public boolean fetchSync(CacheTask task, boolean refresh) {
        if (task == null) return false;
        String tempPath = getFilePath(task.type, task.key);
        try {
            File file = new File(tempPath);
            if (refresh) {
                if (file.exists())
                    file.delete();
                FileUtil.createFile(tempPath);
            } else if (file.exists() && file.length() > 0) {
                return true;
            } else
                FileUtil.createFile(tempPath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String realUrl = task.key;
        try {
            String suffix = (String) new DownloadKeyRequest(context, task.key).syncSubmit();
            if (suffix != null)
                realUrl = task.key + suffix;
        } catch (Request.ErrorResponse errorResponse) {
            errorResponse.printStackTrace();
        }
        try {
            FileDownloader downloader = new FileDownloader(null);
            downloader.setUseHandler(false);
            // With the handler turned off, the downloader's boolean result is returned directly;
            // any exception gives false.
            return downloader.downloadAsync(realUrl, tempPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据url请求文件(key)
     */
    private void requestUrl(final CacheTask task) {
        // A null task means the queue was empty, and the chain of downloads stops here.
        if (task != null) {
            DownloadKeyRequest request = new DownloadKeyRequest(context, task.key);
            request.registerListener(498, new Request.SuccessResponseListner() {
                public void onKeyReceived(int id, String suffix) {
                    // The download url is key plus suffix; the cache path is built from the bare
                    // key, as loadResource checks.
                    String url = task.key + suffix;
                    fetchFile(url, task);
                }

                @Override
                public void onSucess(int id, Object result) {
                    onKeyReceived(id, (String) result);
                }
            }, new Request.FailResponseListner() {
                @Override
                public void onFailure(int errType, int errKey, int errCode, String errMsg) {
                    // On key failure the bare key is the download URL, so the task still completes
                    // and the queue moves on.
                    fetchFile(task.key, task);
                }
            });
            request.submit();
        }
    }

    /**
     * 插入下载任务
     */
    private void addTask(String url, int type, CacheCallback callback, boolean immediate) {
        this.enqueue(new CacheTask(type, url, callback, immediate));
    }

    /**
     * 加载资源图片
     */
    public void loadResource(String url, int type, CacheCallback callback) {
        // Defaults immediate to true, so the task requests a key suffix before downloading.
        loadResource(url, type, callback, true);
    }

    /**
     * 加载资源图片
     */
    public void loadResource(String url, int type, CacheCallback callback, boolean immediate) {
        // An empty or null url fails at once through the callback, without queueing.
        if (TextUtils.isEmpty(url)) {
            if (callback != null)
                callback.onResult(url, null, false);
            return;
        }
        String path = getFilePath(type, url);
        File file = new File(path);
        // The cache shortcut applies only when a callback exists; with a null callback the task is
        // queued and fetchFile finds the file.
        if (file.exists() && callback != null) {
            if (file.length() > 0) {
                callback.onResult(url, path, true);
                return;
            } else
                file.delete();
        }

        addTask(url, type, callback, immediate);
    }

    public static class CacheTask {
        String key;
        CacheCallback callback;
        int type;
        boolean urgent;

        public CacheTask(String key, int type) {
            this.key = key;
            this.type = type;
        }

        public CacheTask(int type, String key, CacheCallback callback, boolean urgent) {
            this.type = type;
            this.key = key;
            this.callback = callback;
            this.urgent = urgent;
        }

        public CacheTask() {
        }

    }


    public interface CacheCallback {
        public void onResult(String url, String filePath, boolean isSuccess);
    }

}
