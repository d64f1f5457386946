package com.fenmelio.jobs.networkcall;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one form request and hands the reply to an IResult on the main thread.
 */
public class VolleyService {

    IResult mResultCallback;
    Context mContext;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void postStringRequest(Context context, String requestType, String url, Map<String, String> params, String token) {
        sendRequest(requestType, url, params, token);
    }

    public void getStringRequest(Context context, String requestType, String url, Map<String, String> params, String token) {
        sendRequest(requestType, url, params, token);
    }

    private void sendRequest(final String requestType, String url, final Map<String, String> params, final String token) {
        // The queue is made here, not in the constructor, so that no threads start for a
        // service that never sends; it is stopped once the reply or error is delivered.
        final RequestQueue queue = Volley.newRequestQueue(mContext.getApplicationContext());
        int method = "GET".equals(requestType) ? Request.Method.GET : Request.Method.POST;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                mResultCallback.notifySuccess(requestType, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                mResultCallback.notifyError(requestType, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        // No retries: a slow POST must not reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        queue.add(request);
    }
}
