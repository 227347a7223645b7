/*
 * A Volley request whose body is decoded to a String and handed to a listener, with errors reduced
 * to integer codes for its own ErrorListener. Every delivery, success or error, also reports the
 * URL, a result flag and the elapsed milliseconds to AnalyticsReporter. newRequestQueue builds
 * queues over one shared HurlStack.
 */
package com.pribelio.doctor.utils.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.pribelio.common.request.RequestReportEntity;
import com.pribelio.common.util.AnalyticsReporter;


import java.io.UnsupportedEncodingException;

public class VolleyRequest extends Request<String> {
    protected ErrorListener errorListener;
    private final Response.Listener<String> listener;

    private static HurlStack sHttpStack = new HurlStack();
    private final int timeoutMs = 20 * 1000;

    private long startTime;

    public VolleyRequest(int method, String url, Response.Listener<String> listener, ErrorListener errorListener) {
        // Volley's own error listener is null; errors reach errorListener through deliverError
        // instead.
        super(method, url, null);
        this.listener = listener;
        this.errorListener = errorListener;

        // Timing starts at construction, so the reported duration includes queue wait and retries.
        startTime = System.currentTimeMillis();

        // Initial timeout of 20 s, the library's default retry count and a backoff multiplier of
        // 1.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1);
        setRetryPolicy(retryPolicy);
    }

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context, sHttpStack);
    }

    private void reportStat(int retCode) {
        RequestReportEntity entity = new RequestReportEntity(1, getUrl(), retCode,
                (int) (System.currentTimeMillis() - startTime));

        AnalyticsReporter.reportRequest(entity);
    }

    @Override
    protected void deliverResponse(String response) {
        deliverString(response);
    }

    protected void deliverString(String result) {
        listener.onResponse(result);

        reportStat(0);
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        int errorCode;

        // 把Volley的error转换为errorCode
        if (volleyError instanceof NetworkError) {
            errorCode = 1000;
        } else if (volleyError instanceof NoConnectionError) {
            errorCode = 1001;
        } else if (volleyError instanceof TimeoutError) {
            errorCode = 1002;
        } else if (volleyError instanceof ServerError) {
            errorCode = 1003;
        } else {
            errorCode = 1004;
        }

        // The stat is reported before the listener runs, the reverse of the order on the success
        // path.
        reportStat(1);
        errorListener.onErrorCode(errorCode);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset taken from the response headers; if that charset is
            // unsupported, the platform default charset is used.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    public interface ErrorListener {
        void onErrorCode(int errorCode);
    }
}
