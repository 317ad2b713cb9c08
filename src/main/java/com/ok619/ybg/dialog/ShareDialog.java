/*
 * Shares a title, text and optional link to WeChat through its SDK. The constructor creates and
 * registers the API object once. Each of btn1 and btn2 builds a message from the constructor
 * arguments, sends it, runs the optional callback with the clicked button and closes the dialog. A
 * non-empty url yields a webpage message with the launcher icon as thumbnail; otherwise only the
 * text is sent. Cancel and a tap on the background only close the dialog.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.ok619.ybg.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import net.garderio.base.LJDo;
import net.garderio.util.CommonUtil;

public class ShareDialog extends Dialog {

    private IWXAPI msgApi;

    public ShareDialog(final Context context, final String title, final String text, final String url, final LJDo viewdo) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_share);
        // Registration happens in the constructor, before any button can be tapped, so both share
        // buttons use an already registered API.
        msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a url the message carries title, text and link; with an empty url only the
                // text goes out and the title is not sent.
                if (CommonUtil.isNotEmpty(url)) {
                    // 初始化一个WXWebpageObject对象
                    WXWebpageObject webpageObj = new WXWebpageObject();
                    webpageObj.webpageUrl = url;
                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpageObj);
                    // The icon is decoded again on every tap because bmpToByteArray recycles the
                    // bitmap it receives.
                    Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                    msg.thumbData = bmpToByteArray(thumb, true);

                    msg.title = title;
                    msg.description = text;
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
                    req.message = msg;
                    // 调用api接口发送数据到微信
                    msgApi.sendReq(req);
                } else {
                    // 初始化一个WXTextObject对象
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = text;
                    // 用WXTextObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = text;
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("text");// transaction字段用于唯一标识一个请求
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
                    // 调用api接口发送数据到微信
                    msgApi.sendReq(req);
                }
                // The callback runs right after the request is handed to the SDK; nothing here
                // waits for a reply from WeChat.
                if (viewdo != null) {
                    viewdo.toDo(v);
                }
                dismiss();

            }
        });
        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same two message shapes as btn1, but req.scene is never set, so the
                // request goes with the SDK's default scene rather than the timeline.
                if (CommonUtil.isNotEmpty(url)) {
                    // 初始化一个WXWebpageObject对象
                    WXWebpageObject webpageObj = new WXWebpageObject();
                    webpageObj.webpageUrl = url;
                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpageObj);
                    Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                    msg.thumbData = bmpToByteArray(thumb, true);

                    msg.title = title;
                    msg.description = text;
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
                    req.message = msg;
                    // 调用api接口发送数据到微信
                    msgApi.sendReq(req);
                } else {
                    // 初始化一个WXTextObject对象
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = text;
                    // 用WXTextObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = text;
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("text");// transaction字段用于唯一标识一个请求
                    req.message = msg;
                    // 调用api接口发送数据到微信
                    msgApi.sendReq(req);
                }
                if (viewdo != null) {
                    viewdo.toDo(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the background closes the dialog without sharing or calling back.
        findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns the bitmap encoded as PNG bytes; with needRecycle true the bitmap is recycled and
     * must not be drawn or encoded again.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes are already copied into
            // result by this point.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Prefixes the type to the current time in milliseconds, so "text" becomes "text" followed by
     * the millisecond count, and a null type gives only the digits. Two taps in the same
     * millisecond get the same value.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
