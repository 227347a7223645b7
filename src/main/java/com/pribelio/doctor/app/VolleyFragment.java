/*
 * Fragment base with its own Volley request queue, created in onCreate and stopped in onDestroy
 * after cancelling pending requests that carry this fragment's tag. Requests reach that cancel
 * only if callers set the tag from getRequestTag on them.
 */
package com.pribelio.doctor.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pribelio.doctor.utils.volley.VolleyRequest;

public class VolleyFragment extends BaseFragment {
    private RequestQueue requestQueue;
    protected Object requestTag;

    /**
     * Defaults lazily to the fragment's hash code as a string and stays fixed after that, unless a
     * subclass sets requestTag first.
     */
    protected Object getRequestTag(){
        if(requestTag == null){
            requestTag = String.valueOf(hashCode());
        }
        return requestTag;
    }
    protected void cancelRequests(){
        requestQueue.cancelAll(getRequestTag());
    }
    // sets up the request queue
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is built from the application context, and getActivity must be non-null at
        // this point.
        requestQueue = VolleyRequest.newRequestQueue(getActivity().getApplicationContext());
    }
    protected void addRequest(Request request){
        requestQueue.add(request);
    }
    // cancels this fragment's pending requests
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
        requestQueue.stop();
    }
}
