// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): the result callback of an operation.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
