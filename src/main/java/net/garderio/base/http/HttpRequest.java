package net.garderio.base.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A StringRequest that stores cookies from every response through HttpUtil and sends the shared
 * header map, which holds the saved Cookie, with every request.
 */
public class HttpRequest extends StringRequest {
    private String url;

    public HttpRequest(int method, String url, HttpListener<String> listener) {
        super(method, url, listener, listener);
        this.url = url;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        HttpUtil.setCookie(url, response);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // 使用保存的Cookie请求头
        return HttpUtil.mHeaders;
    }
}
