/*
 * Volley request whose result is the raw response body wrapped as an InputStream. Volley's network
 * side calls parseNetworkResponse, which wraps the body bytes and attaches cache headers parsed
 * from the same response. deliverResponse then hands the stream to the success listener. release
 * drops the listener and the parameter map, so a request released before delivery hands nothing
 * on.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 返回结果为 InputStream 的请求类
 */
public class InputStreamRequest extends Request<InputStream> {

    protected Response.Listener<InputStream> successListener;
    /**
     * Starts empty and nothing here adds to it, so getParams returns an empty map until release
     * sets it to null.
     */
    private Map<String, String> mParams = new HashMap<String, String>();

    public InputStreamRequest(String url, Response.Listener<InputStream> successListener,
                              Response.ErrorListener listener) {
        this(Method.GET, url, successListener, listener);
    }

    public InputStreamRequest(int method, String url, Response.Listener<InputStream> successListener,
                              Response.ErrorListener listener) {
        super(method, url, listener);
        this.successListener = successListener;
    }

    @Override
    public void release() {
        successListener = null;
        mParams = null;
    }

    @Override
    protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
        InputStream inputStream = null;
        if (response != null) {
            // The stream reads straight from the response's byte array in memory;
            // ByteArrayInputStream does not copy the bytes.
            inputStream = new ByteArrayInputStream(response.data);
        }
        return Response.success(inputStream, HttpHeaderParser.parseCacheHeaders(response));
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new empty map on every call, so the request adds no headers of its own.
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(InputStream response) {
        // Null after release(), in which case the parsed stream is dropped.
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }
}
