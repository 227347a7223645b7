// Stand-in for the XG (Xinge) push SDK (not served here): the result callback of an operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
