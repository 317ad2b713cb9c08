/*
 * Lets Volley send its requests through OkHttp. Each call uses a client copy with the request's
 * own timeout. The request's headers and the extra headers are merged, and GET or POST is set with
 * its body. The response's code, each header line and its body stream go back as a Volley
 * HttpResponse.
 */
package net.garderio.base.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley的网络层，用OkHttp发请求
 */
public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // 每个请求用自己的超时，newBuilder共用连接池和线程池
        int timeoutMs = request.getTimeoutMs();
        // The same timeout applies separately to connect, read and write. For example, 2500 ms
        // allows up to 2500 ms for each phase.
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Extra headers go in after the request's own headers, so they win on an equal key.
        // HashMap keys are case-sensitive, so keys that differ only in case both pass through.
        Map<String, String> headers = new HashMap<String, String>();
        if (request.getHeaders() != null) {
            headers.putAll(request.getHeaders());
        }
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Entries with a null key or value are skipped rather than handed to OkHttp.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        setMethod(builder, request);

        // A blocking call on the calling thread. The body stream is passed on open, for the caller
        // to read.
        Response response = callClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<Header>();
        Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) {
            // 同名的头(如多个Set-Cookie)逐个保留
            responseHeaders.add(new Header(h.name(i), h.value(i)));
        }
        ResponseBody body = response.body();
        // With no body, the response carries only the code and headers.
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        long length = body.contentLength();
        // An unknown length (-1) or a length beyond int range is passed as -1.
        return new HttpResponse(response.code(), responseHeaders,
                length > Integer.MAX_VALUE ? -1 : (int) length, body.byteStream());
    }

    /** The app sends GET (pages, images) and POST (calls, uploads) only. */
    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            default:
                // Any method other than GET or POST fails here before a call is made.
                throw new IllegalStateException("Unsupported method type.");
        }
    }

    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        String type = request.getBodyContentType();
        // A null body becomes an empty array, so a POST always has a body. A null content type
        // leaves the body without a media type.
        return RequestBody.create(type != null ? MediaType.parse(type) : null, body != null ? body : new byte[0]);
    }
}
