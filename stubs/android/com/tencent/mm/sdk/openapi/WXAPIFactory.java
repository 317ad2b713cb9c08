// Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI that logs each request instead of opening WeChat and remembers it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    /** Stand-in hook: every request sent through any api object, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubApi(appId);
    }

    /** Stand-in hook: the last request sent through any api object, or null. */
    public static BaseReq lastRequest() {
        synchronized (SENT) {
            return SENT.isEmpty() ? null : SENT.get(SENT.size() - 1);
        }
    }

    public static final class StubApi implements IWXAPI {
        public String appId;
        public BaseReq lastReq;

        StubApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.i("WXAPI", "registerApp " + appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i("WXAPI", "sendReq " + req);
            lastReq = req;
            synchronized (SENT) {
                SENT.add(req);
            }
            return true;
        }
    }
}
