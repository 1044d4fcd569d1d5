/*
 * Fetches the sections of one book from the server as a Volley GET request and turns them into
 * Video objects. The URL is not fixed at construction: getUrl joins the domain and chapter path
 * with the query from params, which adds a timestamp and an MD5 pkey over book ID, time and a
 * constant suffix. Volley passes the raw response to parseNetworkResponse off the main thread,
 * which decodes the body with the charset named in the headers and hands it to parseVideo.
 * deliverResponse then gives the list to the listener, unless release has cleared the listener.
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
import com.mibevel.PrimaryClassTV.db.vod.Video;
import com.utils.DateUtil;
import com.utils.StringUtil;
import com.utils.crypto.MD5;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: ChapterRequest
 * Package:com.mibevel.PrimaryClassTV.request
 */
public class ChapterRequest extends Request<List<Video>> {
    /**
     * Success callback. Once release nulls it, a late response is dropped.
     */
    private Response.Listener<List<Video>> mListener;
    private BasicParams basicParams;
    private String bookID;

    public ChapterRequest(BasicParams params,String bookID, Response.ErrorListener errorListener, Response.Listener<List<Video>> listener) {
        // The empty URL is not what gets requested, because getUrl is overridden to build the real
        // one.
        super(Method.GET, "", errorListener);
        this.basicParams = params;
        this.bookID  = bookID;
        this.mListener  = listener;
    }

    @Override
    public void release() {
        // Clears both listeners. deliverResponse checks for null, so nothing is called after
        // release.
        mErrorListener = null;
        mListener = null;
    }

    @Override
    protected Response<List<Video>> parseNetworkResponse(NetworkResponse response) {
        Response<List<Video>> res;
        try {
            List<Video> videos = null;
            if (response != null) {
                String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                videos = parseVideo(str);
            }
            // A null list still counts as success: a non-200 code or an empty productList reaches
            // the listener as null. Exceptions thrown here, including a ClassCastException
            // escaping parseVideo, become error responses.
            res = Response.success(videos, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            res = Response.error(new VolleyError(e));
        }
        return res;
    }

    @Override
    protected void deliverResponse(List<Video> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getUrl() {

        // Each call rebuilds params, so time and pkey are computed again. Two calls can give
        // different URLs if the time string changes between them.
        String url = ConstantURL.getDomain()+ConstantURL.VOD_CHAPTER_GET_URL;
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
        // The hash input is bookID, then time, then the constant suffix, joined with no separator.
        // Changing the order or the time format changes pkey.
        String pkey = MD5.getMD5(bookID + time + "SIGN_SALT_PLACEHOLDER");

        params.put("time", time);
        params.put("bookid", bookID);
        params.put("pkey", pkey);
        params.put("appVersion", basicParams.appVersion);
        params.put("deviceID", basicParams.deviceID);
        params.put("appkey", basicParams.appkey);
        params.put("random", basicParams.random);

        return params;
    }

    private List<Video> parseVideo(String resStr){
        List<Video> videos = null;
        if (StringUtil.isNotNull(resStr)) {
            try {
                JSONObject object = new JSONObject(resStr);
                String code = object.optString("code");
                // optString gives an empty string when code is missing, so this comparison cannot
                // throw; it just fails.
                if (code.equals("200")) {
                    // A missing productList throws JSONException, which is caught below, and null
                    // is returned.
                    JSONArray jsonArray  = object.getJSONArray("productList");
                    if(jsonArray != null){
                        int count = jsonArray.length();
                        if(count > 0){
                            videos = new ArrayList<>();

                            for (int j = 0; j < count; j++) {
                                // A non-object element throws ClassCastException. It is not caught
                                // here, so the whole response becomes an error.
                                JSONObject mObject = (JSONObject) jsonArray.get(j);
                                Video video = new Video();
                                // The book ID comes from the request, not from the item. The
                                // section fields map onto Video: section_id becomes videoID and
                                // section_name becomes videoName.
                                video.setBookID(bookID);
                                video.setVideoID(mObject.optString("section_id"));
                                video.setVideoName(mObject.optString("section_name"));
                                video.setChapterID(mObject.optString("chapter_id"));
                                video.setChapterName(mObject.optString("chapter_name"));
                                video.setDownloadUrl(mObject.optString("video_url"));
                                videos.add(video);
                            }
                        }
                    }
                } else {
                    object.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videos;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", MyApplication.userAgent);
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // The timeout starts at 5000 ms with one retry. Volley adds timeout × multiplier on retry,
        // so with 1.0 the retry waits up to 5000 + 5000 = 10000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
        return policy;
    }
}
