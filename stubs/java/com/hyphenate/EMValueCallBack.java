// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): the result callback of an operation with a value.
package com.hyphenate;

public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
