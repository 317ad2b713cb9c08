// Stand-in for the WeChat SDK's SendMessageToWX: the request to share a message into a chat or Moments.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public String toString() {
            return "SendMessageToWX.Req{transaction=" + transaction + ", scene=" + scene + ", message=" + message + "}";
        }
    }
}
