// Stand-in for Glide 3's Volley integration (VolleyUrlLoader): loads GlideUrl images through a Volley RequestQueue.
package com.bumptech.glide.integration.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VolleyUrlLoader implements StreamModelLoader<GlideUrl> {
    private final RequestQueue queue;

    public VolleyUrlLoader(RequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
        return new Fetcher(queue, url);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final RequestQueue queue;

        public Factory(RequestQueue queue) {
            this.queue = queue;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new VolleyUrlLoader(queue);
        }

        @Override
        public void teardown() {
        }
    }

    /** Queues a byte request and waits on its future (Glide calls loadData on its own worker thread). */
    static class Fetcher implements DataFetcher<InputStream> {
        private final RequestQueue queue;
        private final GlideUrl url;
        private volatile BytesRequest request;
        private volatile RequestFuture<byte[]> future;

        Fetcher(RequestQueue queue, GlideUrl url) {
            this.queue = queue;
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // The priority argument is ignored here, while Glide's own Volley fetcher passes it on
            // as the Volley request's priority.
            RequestFuture<byte[]> future = this.future = RequestFuture.newFuture();
            BytesRequest r = new BytesRequest(url.toStringUrl(), url.getHeaders(), future);
            request = r;
            future.setRequest(queue.add(r));
            return new ByteArrayInputStream(future.get(60, TimeUnit.SECONDS));
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getId() {
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            BytesRequest r = request;
            if (r != null) r.cancel();
            // Volley delivers nothing for a cancelled request, so the waiting loadData is released here
            RequestFuture<byte[]> f = future;
            if (f != null) f.onErrorResponse(new VolleyError("cancelled"));
        }
    }

    /** A GET whose response is the raw body bytes. */
    static class BytesRequest extends Request<byte[]> {
        private final Map<String, String> headers;
        private final Response.Listener<byte[]> listener;

        BytesRequest(String url, Map<String, String> headers, RequestFuture<byte[]> future) {
            super(Method.GET, url, future);
            this.headers = headers;
            this.listener = future;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            listener.onResponse(response);
        }
    }
}
