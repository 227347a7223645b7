// Stand-in for the Easemob IM SDK 2.x (not served here): the result callback of an operation.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
