package net.garderio.base.http;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.garderio.bean.LJJson;

/**
 * Volley listener that turns a response or error into the handler's messages. A response is routed
 * by runtime type and is followed by finish. An error sends finish first, so the loading dialog
 * closes before the failure is shown.
 */
public class HttpListener<T> implements Response.ErrorListener, Response.Listener<T> {
	private BaseHttpHandler httpHandler;

	public HttpListener(BaseHttpHandler httpHandler) {
		this.httpHandler = httpHandler;
	}

	@Override
	public void onResponse(T content) {
		if (content instanceof LJJson)
			httpHandler.sendSuccessMessage((LJJson) content);
		else if (content instanceof Bitmap)
			httpHandler.sendBitmapMessage((Bitmap) content);
		else
			httpHandler.sendSuccessMessage(content.toString());
		httpHandler.sendFinishMessage();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		httpHandler.sendFinishMessage();
		httpHandler.sendFailureMessage(error);
	}
}
