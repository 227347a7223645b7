/*
 * Web view activity that also owns a Volley request queue, made in onCreate. After the parent's
 * teardown, onDestroy cancels the requests tagged with this activity and stops the queue.
 */
package com.pribelio.doctor.app;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pribelio.doctor.utils.volley.VolleyRequest;

public class VolleyWebViewActivity extends BaseWebViewActivity {
    private RequestQueue requestQueue;

    public void addRequest(Request request){
        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = VolleyRequest.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requestQueue != null){
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }
}
