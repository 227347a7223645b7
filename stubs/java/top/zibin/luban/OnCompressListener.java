// Stand-in for the Luban image-compression library (top.zibin.luban), which is not served here.
package top.zibin.luban;

import java.io.File;

/**
 * Compression callbacks: onStart on the calling thread, onSuccess/onError on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
