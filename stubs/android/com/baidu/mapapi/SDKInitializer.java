// Stand-in for the Baidu map SDK's SDKInitializer: records privacy consent and the application context.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {
    private static boolean agreed;
    private static Context context;

    public static void setAgreePrivacy(Context ctx, boolean agree) {
        agreed = agree;
    }

    public static void initialize(Context ctx) {
        if (!agreed) throw new BaiduMapSDKException("privacy not agreed");
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Stand-in helper: the context given to initialize (or to a MapView), used to decode resources. */
    public static Context getContext() {
        return context;
    }

    public static void setContextIfMissing(Context ctx) {
        if (context == null && ctx != null) context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
