/*
 * Receives either a result tagged by command number, or a failure with category, command, error
 * code and message.
 */
package com.pribelio.doctor.mvp.callback.listener;

public interface ResponseListener {
    void onResult(int cmd, Object data);

    void onFailure(int category, int cmd, int error, String errorMsg);
}
