/*
 * Reads the server's JSON envelope. When the success flag is true, it passes the list array and
 * totalCount to onSuccess(JSONArray, int), which by default forwards to the abstract
 * onSuccess(JSONArray), and then shows any server message as a tip. When the flag is false, or
 * reading the envelope or the subclass's handler throws, it ends in onFailure, which uses a
 * default text if the message is empty and shows it when a context exists.
 */
package net.garderio.base.http;

import android.content.Context;

import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

/**
 * 网络请求处理的基类
 */
public abstract class HttpHandler extends BaseHttpHandler {

    /**
     * Creates a new HttpHandler.
     *
     * @param context the Context object of the caller.
     */
    public HttpHandler(final Context context, String msg) {
        super(context, msg);
    }

    /**
     * Creates a new HttpHandler.
     */
    public HttpHandler() {
    }

    @Override
    public void onFailure(Throwable e) {
        e.printStackTrace();
        String msg = e.getMessage();
        if (CommonUtil.isEmpty(msg))
            msg = "系统服务异常!";
        onFailure(msg);
        LogUtil.e("onFailure", CommonUtil.getStackTrace(e));
    }

    public void onFailure(String msg) {
        if (context != null)
            MsgUtil.info(context, msg);
    }

    @Override
    public void onSuccess(LJJson json) {
        String message = null;
        try {
            // The first entry of messages is preferred, and the message field is read only when
            // that is missing or empty.
            message = json.getArray("messages").getString(0);
        } catch (Exception e) {
        }
        try {
            if (CommonUtil.isEmpty(message))
                message = json.get("message");
        } catch (Exception e) {
        }
        try {
            if (json.getBoolean("success")) {
                JSONArray array = new JSONArray();
                try {
                    // A missing list leaves an empty array, so subclasses still get a non-null
                    // array.
                    array = json.getArray("list");
                } catch (Exception e) {
                }
                onSuccess(array, json.getInt("totalCount"));
                onSuccessTip(message);
            } else {
                // The server's message becomes the exception text, so it is what the user sees
                // through onFailure.
                throw new Exception(message);
            }
        } catch (Exception e) {
            onFailure(e);
        }
    }

    public void onSuccessTip(String message) {
        if (CommonUtil.isNotEmpty(message))
            MsgUtil.info(context, message);
    }

    public void onSuccess(JSONArray array, int totalCount) {
        onSuccess(array);
    }

    public abstract void onSuccess(JSONArray array);

}
