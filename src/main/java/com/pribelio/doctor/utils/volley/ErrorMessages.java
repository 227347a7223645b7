/*
 * Turns the numeric error codes produced by VolleyRequest.deliverError into display strings; codes
 * outside 1000 to 1004 yield null.
 */
package com.pribelio.doctor.utils.volley;

public class ErrorMessages {
    public static String getErrorMessage(int errorCode) {
        String error = null;

        switch (errorCode) {
            // Both codes share one message.
            case 1000:
            case 1001:
                error = "网络连接异常";
                break;
            case 1002:
                error = "获取数据超时";
                break;
            case 1003:
                error = "SERVER_ERROR";
                break;
            case 1004:
                error = "OTHER_ERROR";
                break;
        }

        return error;
    }
}
