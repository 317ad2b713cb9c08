/*
 * Base class that carries a request's lifecycle back as Message codes and dispatches them on the
 * Handler made in the constructor, which runs on the looper of the thread that constructed the
 * handler. The send methods post codes 0 (success), 1 (failure), 2 (start), 3 (finish) and 4
 * (bitmap), and handleMessage maps each code to the matching hook. onStart shows a LoadingDialog
 * with msg when a context was given, and onFinish dismisses it. The String success path accepts
 * only text shaped like a JSON object and wraps it in LJJson; anything else becomes a generic
 * failure.
 */
package net.garderio.base.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import net.garderio.LJApp;
import net.garderio.bean.LJJson;
import net.garderio.dialog.LoadingDialog;
import net.garderio.util.LogUtil;

/**
 * 网络请求处理的基类
 */
@SuppressLint("HandlerLeak")
public abstract class BaseHttpHandler {
	@SuppressWarnings("unused")
	protected Context context;
	protected String msg;
	protected Handler handler;
	protected LoadingDialog loadingDialog; // 请求时显示的加载对话框

	/**
	 * Creates a new BaseHttpHandler.
	 *
	 * @param context
	 *            the Context object of the caller.
	 */
	@SuppressWarnings("unused")
	public BaseHttpHandler(final Context context, String msg) {
		this.context = context;
		this.msg = msg;
		// Handler messages are forwarded to the overridable handleMessage, so subclasses see every
		// event on the handler's thread.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BaseHttpHandler.this.handleMessage(msg);
			}
		};
	}

	/**
	 * Creates a new BaseHttpHandler.
	 */
	public BaseHttpHandler() {
		// With no context, onStart creates no loading dialog.
		this(null, "");
	}

	/**
	 * 当开始请求的时候调用
	 */
	public void onStart() {
		// The dialog is created lazily on the first start and then reused for later requests on
		// the same handler.
		if (loadingDialog == null && context != null) {
			loadingDialog = new LoadingDialog(context);
		}
		if (loadingDialog != null) {
			loadingDialog.show(msg);
		}
	}

	/**
	 * 当请求结束的时候调用
	 */
	public void onFinish() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * 当请求成功的时候调用(返回String)
	 * 
	 * @param content
	 *            服务器返回的String
	 */
	@SuppressWarnings("unused")
	public void onSuccess(String content) {
		content = content.trim();
		try {
			// After trimming, for example " {\"a\":1}\n" is accepted, while a top-level array or
			// plain text falls through to the generic failure; errors thrown while building LJJson
			// are caught here too.
			if (content.startsWith("{") && content.endsWith("}")) {
				onSuccess(new LJJson(content));
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			onFailure(new Exception("对不起,系统服务异常!"));
		}
	}

	/**
	 * 当请求成功的时候调用(返回JSONObject)
	 * 
	 * @param json
	 *            返回的是一个json对象
	 */
	public abstract void onSuccess(LJJson json);

	/**
	 * 当请求成功的时候调用(返回Bitmap)
	 * 
	 * @param bitmap
	 *            服务器返回的Bitmap
	 */
	@SuppressWarnings("unused")
	public void onSuccess(Bitmap bitmap) {
	}

	/**
	 * 当请求出错的时候调用
	 * 
	 * @param e
	 *            Throwable
	 */
	@SuppressWarnings("unused")
	public void onFailure(Throwable e) {
	}

	protected void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			onFailure((Throwable) message.obj);
			break;
		case 0:
			if (LJApp.DEBUG)
				LogUtil.e("网络请求返回", message.obj.toString());
			// A response that is already an LJJson skips string parsing, and any other object is
			// cast to String.
			if (message.obj instanceof LJJson) {
				onSuccess((LJJson) message.obj);
			} else {
				onSuccess((String) message.obj);
			}
			break;
		case 2:
			onStart();
			break;
		case 3:
			onFinish();
			break;
		case 4:
			onSuccess((Bitmap) message.obj);
			break;
		}
	}

	/**
	 * Uses the handler's message pool when a handler exists and a plain Message otherwise; what
	 * and obj carry the event code and payload.
	 */
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (this.handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	/**
	 * Posting queues the message for the handler's thread, and without a handler the message is
	 * dispatched directly on the calling thread.
	 */
	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected void sendBitmapMessage(Bitmap bitmap) {
		sendMessage(obtainMessage(4, bitmap));
	}

	protected void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(0, responseBody));
	}

	protected void sendSuccessMessage(LJJson json) {
		sendMessage(obtainMessage(0, json));
	}

	protected void sendFailureMessage(Throwable e) {
		sendMessage(obtainMessage(1, e));
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(2, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(3, null));
	}
}
