/*
 * Sends a user name and password to the login endpoint as a signed Volley GET and returns the
 * server's user fields as ContentValues. getUrl builds the URL from the domain, the login path and
 * params. params puts the credentials, app details from BasicParams and an MD5 pkey over name,
 * password, time and a constant suffix into the query. parseNetworkResponse decodes the body with
 * the header charset and maps it through parseUser. deliverResponse forwards the result to the
 * listener until release clears it.
 */
package com.mibevel.PrimaryClassTV.request;

import android.content.ContentValues;

import com.android.volley.AuthFailureError;
import com.android.volley.BasicParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mibevel.PrimaryClassTV.ConstantURL;
import com.mibevel.PrimaryClassTV.MyApplication;
import com.utils.DateUtil;
import com.utils.StringUtil;
import com.utils.crypto.MD5;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: LoginRequest
 * Package:com.mibevel.PrimaryClassTV.request
 */
public class LoginRequest extends Request<ContentValues> {
    private Response.Listener<ContentValues> mListener;
    private BasicParams basicParams;
    private String userName;
    private String userPsw;

    public LoginRequest(BasicParams params,String userName,String userPsw, Response.ErrorListener errorListener, Response.Listener<ContentValues> listener) {
        // The empty URL is replaced by the output of getUrl.
        super(Method.GET, "", errorListener);
        this.basicParams = params;
        this.userName = userName;
        this.userPsw = userPsw;
        this.mListener  = listener;
    }

    @Override
    public void release() {
        mErrorListener = null;
        mListener = null;
    }

    @Override
    protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
        Response<ContentValues> res;
        try {
            ContentValues cv = null;
            if (response != null) {
                String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                cv = parseUser(str);
            }
            // A body that is not valid JSON yields null ContentValues as a success. The listener
            // must check for null and then inspect the code key.
            res = Response.success(cv, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            res = Response.error(new VolleyError(e));
        }
        return res;
    }

    @Override
    protected void deliverResponse(ContentValues response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getUrl() {
        String url = ConstantURL.getDomain() + ConstantURL.USER_LOGIN_URL;
        //generate  the request url
        return StringUtil.getRequestUrl(url, params());
    }

    /**
     * Builds the signed query parameters, or null without basic params.
     */
    private Map<String, String> params() {
        if (basicParams == null)
            return null;
        Map<String, String> params = new HashMap<String, String>();

        // The timestamp is taken on each getUrl call, so pkey differs between calls whenever the
        // time string changes.
        String ptime = DateUtil.getString(new Date());
        // The hash input is userName, userPsw and ptime joined with the constant suffix, in that
        // order. A null name or password is appended as the text null.
        String pkey = MD5.getMD5(userName + userPsw + ptime + "SIGN_SALT_PLACEHOLDER");

        params.put("time", ptime);
        params.put("deviceID", basicParams.deviceID);
        params.put("username", userName);
        params.put("passwd", userPsw);
        params.put("pkey", pkey);
        params.put("appVersion", basicParams.appVersion);
        params.put("appVersionCode", basicParams.appVersionCode);
        params.put("packageName", basicParams.packageName);
        params.put("appkey", basicParams.appkey);
        params.put("random", basicParams.random);

        return params;
    }

    private ContentValues parseUser(String resStr){
        ContentValues cv = null;
        if (StringUtil.isNotNull(resStr)) {
            try {
                JSONObject object = new JSONObject(resStr);
                // Created only after the JSON parses, so the result is either null or holds all
                // seven keys.
                cv = new ContentValues();
                // optString stores an empty string for any missing key. The outcome is not judged
                // here, so a rejected login still comes back with its code and msg.
                cv.put("code", object.optString("code"));
                cv.put("uid", object.optString("uid"));
                cv.put("username",object.optString("username"));
                cv.put("realname",object.optString("realname"));
                cv.put("sid",object.optString("sid"));
                cv.put("msg",object.optString("msg"));
                cv.put("nickname",object.optString("nickname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", MyApplication.userAgent);
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // A 5000 ms timeout with one retry. The multiplier of 1.0 raises the retry timeout to
        // 10000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
        return policy;
    }
}
