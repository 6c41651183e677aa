/*
 * A singleton HTTP client for the SDK. post and get reject empty URLs and throttle repeats per URL
 * using timestamps stored in SpUtil. postURL then runs the request on a pool thread: it sends the
 * stored cookies, saves any new ones, and unwraps a JSON reply whose errno field decides success,
 * token expiry or error. Every callback is posted to the main looper, so the order on the main
 * thread is start, then success or error, then end.
 */
package com.rallabex.sdk.base.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.thread.ThreadPoolProxyFactory;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WanRequest {

    /**
     * volatile is what makes the double-checked lazy creation in getInstance publish a fully built
     * object.
     */
    private static volatile WanRequest instance = null;
    /**
     * Bound to the main looper so that callbacks and the token reset run on the UI thread,
     * although the request itself runs on a pool thread.
     */
    private Handler handler;

    private WanRequest() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static WanRequest getInstance() {

        if (instance == null) {
            synchronized (WanRequest.class) {
                if (instance == null) {
                    instance = new WanRequest();
                }
            }
        }
        return instance;
    }

    private void setRequestTime(String url) {
        SpUtil.put(url, System.currentTimeMillis());
    }

    private boolean canRequestAgain(String url) {
        // The last request time is stored per URL. The default of 0 lets the first request for a
        // URL through.
        long requestTime = (long) SpUtil.get(url, 0L);
        // Milliseconds are divided to whole seconds before the comparison. For example, 3999 ms
        // gives 3, which is blocked, so a repeat needs at least 4000 ms.
        return ((System.currentTimeMillis() - requestTime) / 1000) > 3;
    }

    /**
     * @param activity 使用的activity
     * @param url      请求连接
     * @param extraMap 数据
     */
    public void post(Activity activity, final String url, Map<String, Object> extraMap, boolean isAddSign, final HttpCallback callBack) {
        if (TextUtils.isEmpty(url)) {
            onError(callBack, "请求地址为空");
            return;
        }

        // A throttled post returns without calling the callback at all, whereas get reports an
        // error.
        if (!canRequestAgain(url)) {
            LogUtil.i("cant't request again ,cause too quick");
            return;
        }
        // The timestamp is recorded before sending, so a failed request also blocks a retry for
        // the same window.
        setRequestTime(url);


        String extraData = null;

        if (extraMap != null) {
            extraData = JsonUtils.mapToJsonString(extraMap);
        }

        // A null map or an empty JSON string leaves the body as "".
        if (TextUtils.isEmpty(extraData)) {
            extraData = "";
        }

        String requestUrl = url;
        if (isAddSign) {
            // The sign is computed over the exact body string that gets sent and concatenated
            // straight onto url, with no separator added.
            String sign = DesTool.getSign(extraData);
            requestUrl = requestUrl + sign;
        }

        postURL(activity, requestUrl, extraData, "POST", callBack);
    }

    public void get(Activity activity, final String url, final HttpCallback callBack) {
        // get requires a callback, unlike post, which accepts null and then simply posts nothing.
        if (callBack == null) {
            LogUtil.i("请求支付回调为空！");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            onError(callBack, "请求地址为空");
            return;
        }

        if (!canRequestAgain(url)) {
            LogUtil.i("cant't request again ,cause too quick");
            onError(callBack, "请勿频繁请求");
            return;
        }
        setRequestTime(url);



        postURL(activity, url, "", "GET", callBack);
    }

    private void postURL(final Context context, String url, final String extraData, String method, final HttpCallback callBack) {

        // onStart is posted before the URL check, so an empty URL here gives start and then error,
        // with no end call.
        onStart(callBack);

        // Method names are matched exactly. An empty value becomes POST and anything other than
        // "POST" becomes GET, so "post" is sent as GET.
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        } else if (!"POST".equals(method)) {
            method = "GET";
        }

        if (TextUtils.isEmpty(url)) {
            onError(callBack, "url is null");
            return;
        }

        final String finalHttpMethod = method;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                boolean error = false;
                String msg = "";
                StringBuilder retMsg = new StringBuilder("");
                HttpURLConnection conn = null;

                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(finalHttpMethod);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setConnectTimeout(15000);
                    conn.setDoOutput(true);// 设置是否向httpUrlConnection输出，默认情况下是false;
                    conn.setDoInput(true);// 设置是否从httpUrlConnection读入，默认情况下是true;
                    conn.setUseCaches(false);//Post 请求不能使用缓存
                    String cookie = CookieUtil.getCookie(context, url);
                    conn.setRequestProperty("Cookie", cookie);//获得cookie

                    OutputStream os = conn.getOutputStream();
                    os.write(extraData.getBytes());
                    os.flush();
                    os.close();

                    // readLine drops line breaks, so the reply body is joined into one line before
                    // parsing.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        retMsg.append(line);
                    }
                    rd.close();

                    //保存服务器回传的cookie
                    CookieUtil.setCookie(context, conn);

                    String retResult = retMsg.toString();
                    if (TextUtils.isEmpty(retResult)) {
                        error = true;
                        msg = "data is null";
                    } else {
                        JSONObject jsonObj = new JSONObject(retResult);
                        // A reply without an integer errno throws and is reported as a local error
                        // by the catch below.
                        int errno = jsonObj.getInt("errno");
                        if (errno == 1) {
                            String data = jsonObj.getString("data");
                            if (TextUtils.isEmpty(data)) {
                                LogUtil.e("data error：json value of data is null");
                                error = true;
                                msg = "data error：json value of data is null";
                            } else {

                                JSONTokener jsonParser = new JSONTokener(data);
                                Object dataValue = jsonParser.nextValue();
                                // An empty JSON array in data is turned into "{}". A non-empty
                                // array or an object is passed on unchanged.
                                if (dataValue instanceof JSONArray) {
                                    if (((JSONArray) dataValue).length() == 0) {
                                        data = "{}";
                                    }
                                }
                                onSuccess(callBack, data);
                            }
                        } else if (errno == 2) {//token校验失败
                            error = true;
                            msg = "token invaild";
                            // The token reset is delayed by 2 s, so the error callback posted
                            // below reaches the main thread first.
                            loginInVail();
                        } else {
                            error = true;
                            msg = jsonObj.getString("msg");
                            LogUtil.e(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including network errors, an HTTP error status or malformed
                    // JSON, ends up here with its message prefixed.
                    error = true;
                    msg = "local error:" + e.getMessage();
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // At most one error callback is posted, and the end callback always follows. Both
                // are queued on the same looper after the success or error post.
                if (error) {
                    onError(callBack, msg);
                }
                onEnd(callBack);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);

    }

    private void loginInVail() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginImpl.getInstance().setTokenInVail();
            }
        }, 2000);
    }

    private void onStart(final HttpCallback callBack) {
        // A null callback is allowed everywhere: nothing is posted and the request still runs.
        if (callBack == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpStart();
            }
        });
    }

    private void onSuccess(final HttpCallback callBack, final String data) {
        if (callBack == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpSuccess(data);
            }
        });
    }

    private void onError(final HttpCallback callBack, final String errMsg) {
        if (callBack == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpError(errMsg);
            }
        });
    }

    private void onEnd(final HttpCallback callBack) {
        if (callBack == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpEnd();
            }
        });
    }
}
