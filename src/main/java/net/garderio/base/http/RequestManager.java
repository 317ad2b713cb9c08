/*
 * Holds one process-wide Volley queue. init builds it over an OkHttp client that resolves names
 * through EngDNS and is wrapped in OkHttpStack, and getRequestQueue throws IllegalStateException
 * until init has run.
 */
package net.garderio.base.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import okhttp3.OkHttpClient;

public class RequestManager {
    private static RequestQueue mRequestQueue;

    /**
     * 初始化RequestQueue
     *
     * @param context application context
     */
    public static void init(Context context) {
        // 初始化网络请求队列
        OkHttpClient okHttpClient = new OkHttpClient.Builder().dns(new EngDNS()).build();
        // Calling init again replaces the queue, while earlier callers keep their old reference.
        mRequestQueue = Volley.newRequestQueue(context, new OkHttpStack(okHttpClient));
    }

    /**
     * 获取RequestQueue
     *
     * @return
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }
}
