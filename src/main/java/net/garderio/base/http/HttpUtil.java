/*
 * Static entry points that build Volley requests: get, post with form fields from getParams, and
 * postForm through MultipartRequest. Each one wraps the handler in an HttpListener, then
 * startRequest sets the retry policy and tag, sends the start message and adds the request to the
 * shared queue. The last non-empty Set-Cookie header is kept in _cookie and copied into mHeaders,
 * which HttpRequest returns as headers, and it is also written to the WebView CookieManager for
 * the request URL.
 */
package net.garderio.base.http;

import android.webkit.CookieManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.garderio.LJApp;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;

/**
 * 网络请求的基类
 */
public class HttpUtil {
    public static volatile String _cookie;
    /**
     * A concurrent map, since setCookie writes it while HttpRequest.getHeaders reads it, possibly
     * on different threads.
     */
    public static Map<String, String> mHeaders = new ConcurrentHashMap<String, String>(1);

    public static void setCookie(String url, NetworkResponse response) {
        // Takes one Set-Cookie value from the header map, and a response without one keeps the
        // previous cookie.
        String cookie = response.headers.get("Set-Cookie");
        if (CommonUtil.isNotEmpty(cookie))
            _cookie = cookie;
        if (CommonUtil.isNotEmpty(_cookie))
            mHeaders.put("Cookie", _cookie);
        CookieManager.getInstance().setCookie(url, _cookie);
    }

    public static void postForm(String url, Map<String, Object> params, BaseHttpHandler httpHandler) {
        MultipartRequest request = new MultipartRequest(url, params, new HttpListener<String>(httpHandler));
        startRequest(httpHandler, request, url);
        // In debug builds the params are logged as a query string, for example {a=1, b=2} gives
        // "url?a=1&b=2" in map iteration order.
        if (LJApp.DEBUG) {
            String content = "";
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (CommonUtil.isNotEmpty(content))
                    content += "&";
                content += entry.getKey() + "=" + entry.getValue();
            }
            LogUtil.e("网络请求" + params.get("method"), url + "?" + content);
        }
    }

    public static void post(String url, final Map<String, String> params, BaseHttpHandler httpHandler) {
        HttpRequest request = new HttpRequest(Request.Method.POST, url, new HttpListener<String>(httpHandler)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        startRequest(httpHandler, request, url);
        if (LJApp.DEBUG) {
            String content = "";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (CommonUtil.isNotEmpty(content))
                    content += "&";
                content += entry.getKey() + "=" + entry.getValue();
            }
            LogUtil.e("网络请求" + params.get("method"), url + "?" + content);
        }
    }

    public static void get(String url, BaseHttpHandler httpHandler) {
        HttpRequest request = new HttpRequest(Request.Method.GET, url, new HttpListener<String>(httpHandler));
        startRequest(httpHandler, request, url);
    }

    private static void startRequest(BaseHttpHandler httpHandler, Request<?> request, String tag) {
        // A 50-second initial timeout with a single retry.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // Tagging with the URL lets all pending requests for that URL be cancelled together
        // through the queue.
        request.setTag(tag);
        // The start message is sent before the request is queued, so the loading dialog appears
        // before any response can arrive.
        httpHandler.sendStartMessage();
        RequestManager.getRequestQueue().add(request);
    }
}
