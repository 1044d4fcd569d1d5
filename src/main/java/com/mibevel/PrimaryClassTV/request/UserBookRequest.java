/*
 * Requests the list of books tied to a user session as a signed Volley GET and turns the bookList
 * array into Book objects. getUrl joins the domain and book-list path with params. params adds
 * uid, sid, app details and an MD5 pkey over editionID, uid, time and a constant suffix.
 * parseNetworkResponse decodes the body with the header charset and calls parseBooks, and
 * deliverResponse hands the list to the listener until release clears it. A null list reaches the
 * listener as a success when the code is not 200, when the array is empty or when the body cannot
 * be parsed.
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
import com.mibevel.PrimaryClassTV.db.book.Book;
import com.utils.DateUtil;
import com.utils.StringUtil;
import com.utils.crypto.MD5;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title: UserBookRequest
 * Package:com.mibevel.PrimaryClassTV.request
 */
public class UserBookRequest extends Request<List<Book>> {
    private Response.Listener<List<Book>> mListener;
    private BasicParams basicParams;
    private String uid;
    private String sid;

    public UserBookRequest(BasicParams params,String uid,String sid, Response.ErrorListener errorListener, Response.Listener<List<Book>> listener) {
        // The request URL comes from getUrl, not from this argument.
        super(Method.GET, "", errorListener);
        this.basicParams = params;
        this.uid = uid;
        this.sid = sid;
        this.mListener  = listener;
    }

    @Override
    public void release() {
        mErrorListener = null;
        // Clearing both listeners makes deliverResponse skip any response that arrives later.
        mListener = null;
    }

    @Override
    protected Response<List<Book>> parseNetworkResponse(NetworkResponse response) {
        Response<List<Book>> res;
        try {
            List<Book> bookList = null;
            if (response != null) {
                String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                bookList = parseBooks(str);
            }
            // Only exceptions outside parseBooks become error responses, such as an unsupported
            // charset when decoding the body. parseBooks catches everything itself.
            res = Response.success(bookList, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            res = Response.error(new VolleyError(e));
        }
        return res;
    }

    @Override
    protected void deliverResponse(List<Book> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getUrl() {
        String url = ConstantURL.getDomain()+ConstantURL.USER_BOOKList_URL;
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
        // editionID is sent as its own parameter and is also the first part of the hash input, so
        // both uses must share one value.
        String editionID = "";
        params.put("editionID",editionID);
        // The hash input order is editionID, uid, time, then the suffix. A null uid is appended as
        // the text null.
        String pkey = MD5.getMD5(editionID+uid+time+"SIGN_SALT_PLACEHOLDER");

        params.put("deviceID", basicParams.deviceID);
        params.put("uid",uid);
        params.put("time", time);
        params.put("pkey", pkey);
        params.put("sid", sid);
        params.put("appVersion", basicParams.appVersion);
        params.put("appVersionCode", basicParams.appVersionCode);
        params.put("packageName", basicParams.packageName);
        params.put("appkey", basicParams.appkey);
        params.put("random", basicParams.random);

        return params;
    }

    private List<Book> parseBooks(String resStr){
        List<Book> books = null;
        if (StringUtil.isNotNull(resStr)) {
            try {
                JSONObject jsonObj = new JSONObject(resStr);
                // getString throws when code is missing. That lands in the catch and the method
                // returns null.
                String code = jsonObj.getString("code");
                if (code != null && code.equals("200")) {
                    JSONArray jsonBookList = jsonObj.getJSONArray("bookList");
                    int count = jsonBookList.length();
                    if (count > 0) {
                        // The list is assigned before the loop. If an item fails partway, the
                        // books parsed before it are still returned.
                        books = new ArrayList<Book>();
                        for (int i = 0; i < count; i++) {
                            JSONObject object = (JSONObject) jsonBookList.get(i);
                            Book book = new Book();
                            book.setBookId(object.optString("bid"));
                            book.setBookCoverUrl(object.optString("bcover_url"));
                            book.setBookName(object.optString("bname"));
                            // getInt throws when the key is missing or not numeric; a numeric
                            // string such as "3" is accepted. A throw ends the loop as described
                            // above. The string fields use optString and fall back to an empty
                            // string.
                            book.setEditionID(object.getInt("bedition_id"));
                            book.setSubjectID(object.getInt("bsubject_id"));
                            book.setGradeID(object.getInt("bgrade_id"));
                            book.setIsFree(object.optString("free_flag"));
                            book.setType(object.getInt("type"));
                            books.add(book);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return books;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", MyApplication.userAgent);
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // A 5000 ms timeout with one retry. The 1.0 multiplier makes the retry timeout 10000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
        return policy;
    }
}
