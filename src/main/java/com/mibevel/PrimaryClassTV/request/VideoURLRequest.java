/*
 * Asks the server for the playback address of one section of a book as a signed Volley GET and
 * returns it as a single string. getUrl builds the URL from the domain, the video path and params.
 * params carries the book, chapter, section and user IDs plus an MD5 pkey over bookID, uid, time
 * and a constant suffix. parseNetworkResponse decodes the body with the header charset and
 * parseVideo takes video_url from the first element of the video array. deliverResponse passes the
 * result to the listener unless release has cleared it.
 */
package com.mibevel.PrimaryClassTV.request;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: VideoURLRequest
 * Package:com.mibevel.PrimaryClassTV.request
 */
public class VideoURLRequest extends Request<String> {
    private Response.Listener<String> mListener;
    private BasicParams basicParams;
    private String bookID;
    private String uid;
    private String chapterID;
    /**
     * Sent as sectionid. ChapterRequest fills a Video's videoID from section_id, so that value
     * fits here.
     */
    private String videoID;

    public VideoURLRequest(BasicParams params, String bookID, String uid, String chapterID,String videoID,Response.ErrorListener errorListener, Response.Listener<String> listener) {
        super(Method.GET, "", errorListener);
        this.basicParams = params;
        this.bookID = bookID;
        this.uid = uid;
        this.chapterID = chapterID;
        this.videoID = videoID;
        this.mListener  = listener;
    }

    @Override
    public void release() {
        mErrorListener = null;
        // After this, deliverResponse finds no listener and drops the result.
        mListener = null;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> res;
        try {
            String video_url = null;
            if (response != null) {
                String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                video_url = parseVideo(str);
            }
            // A null address is delivered as success for a non-200 code, an empty array or
            // unreadable JSON. A ClassCastException from parseVideo becomes an error response
            // instead.
            res = Response.success(video_url, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            res = Response.error(new VolleyError(e));
        }
        return res;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getUrl() {
        String url = ConstantURL.getDomain() + ConstantURL.VOD_URL_GET_URL;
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

        String time = DateUtil.getString(new Date());
        // chapterID and videoID are sent but not hashed. Only bookID, uid and time go into pkey,
        // in that order, followed by the suffix.
        String pkey = MD5.getMD5(bookID + uid + time + "SIGN_SALT_PLACEHOLDER");

        params.put("time", time);
        params.put("bookid", bookID);
        params.put("sectionid", videoID);
        params.put("chapterid", chapterID);
        params.put("userid",uid);
        params.put("pkey", pkey);
        params.put("appVersion", basicParams.appVersion);
        params.put("deviceID", basicParams.deviceID);
        params.put("appkey", basicParams.appkey);
        params.put("random", basicParams.random);

        return params;
    }

    private String parseVideo(String resStr){
        String video_url = null;
        if (StringUtil.isNotNull(resStr)) {
            try {
                JSONObject object = new JSONObject(resStr);
                String code = object.optString("code");
                // optString gives an empty code when the key is missing, so the comparison fails
                // without throwing.
                if (code.equals("200")) {
                    // A missing video array throws JSONException, which leaves the result null.
                    JSONArray jsonArray  = object.getJSONArray("video");
                    if(jsonArray != null && jsonArray.length() > 0){
                        // Only the first entry is used; any further entries are ignored.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                        if(jsonObject != null){
                            // optString returns an empty string when video_url is absent, so the
                            // caller can receive an empty string as well as null.
                            video_url = jsonObject.optString("video_url");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return video_url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", MyApplication.userAgent);
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // A 5000 ms first attempt and one retry. The retry waits up to 10000 ms because the
        // multiplier adds 5000 × 1.0.
        RetryPolicy policy = new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
        return policy;
    }
}
