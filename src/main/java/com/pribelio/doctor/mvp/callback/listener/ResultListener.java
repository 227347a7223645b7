/*
 * Receives results and failures, and also adds a free-text message callback and a completion
 * signal.
 */
package com.pribelio.doctor.mvp.callback.listener;

public interface ResultListener {
    void onResult(int cmd, Object data);

    void onFailure2(int category, int cmd, int error, String errorMsg);

    void onMessage(String msg);

    void onDone();
}
