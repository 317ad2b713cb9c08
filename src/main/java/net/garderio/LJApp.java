/*
 * Application class that, at startup, publishes itself in a static field, starts the shared Volley
 * request queue and routes Glide image loads through it, installs the crash handler, reads the
 * installed version and pins the font scale. Server calls go through the static post, which checks
 * connectivity and then sends the method name plus default parameters to baseUrl + "app.do".
 */
package net.garderio;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.volley.VolleyUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.ok619.ybg.util.M;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.garderio.base.CrashHandler;
import net.garderio.base.http.BaseHttpHandler;
import net.garderio.base.http.HttpUtil;
import net.garderio.base.http.RequestManager;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;

public class LJApp extends Application {
	public static LJApp instance;
	public static boolean DEBUG = true;
	public static String baseUrl = "https://www.service.example/";
	public String vname="1.1";
	/**
	 * Kept only if the package lookup in onCreate throws; otherwise replaced by the installed
	 * versionName and versionCode.
	 */
	public int vcode=2;
	
	public void onCreate() {
		super.onCreate();
		instance = this;
		RequestManager.init(instance);
		// RequestManager.init must come first, since its queue is what Glide's Volley loader is
		// built on.
		Glide.get(this).register(GlideUrl.class, InputStream.class,new VolleyUrlLoader.Factory(RequestManager.getRequestQueue()));
		
		CrashHandler crashHandler = CrashHandler.getInstance();// 拦截错误
		crashHandler.init(this);
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			vname=pi.versionName;
			vcode=pi.versionCode;
			
	        Resources res = getResources();  
	        Configuration config = new Configuration();  
	        // Text is drawn at scale 1.0 whatever the system font size setting.
	        config.fontScale = 1.0f;  
	        res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {}
	}

	/**
	 * Adds defaults into the caller's map, or a new one when null, and returns it; post("A", null,
	 * h) yields maptype, x, y, uid when one is stored, then method=A, ostype, version, softtype
	 * and tempid.
	 */
	private static Map<String, String> initBaseParams(String method, Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("maptype", "baidu");
		// Only the presence of x is checked; when x is missing, any caller y is overwritten too.
		if(!params.containsKey("x")){
			params.put("x", ""+M.localInfo.getLocalLongitude());
			params.put("y", ""+M.localInfo.getLocalLatitude());
		}
		if (!params.containsKey("uid") && CommonUtil.isNotEmpty(M.localInfo.getUid())) {
			params.put("uid", M.localInfo.getUid());
		}

		String sign = "";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue();
			if(value == null) continue;
			if (CommonUtil.isNotEmpty(sign))
				sign += "&";
			try {
				sign += entry.getKey() + "=" + URLEncoder.encode(value, "UTF-8");
			} catch (Exception e1) {
				LogUtil.e("initBaseParams", "请求参数编码出错");
			}
		}
		// These five keys are written last, so they replace any caller value under the same key.
		params.put("method", method);
		params.put("ostype", "android");
		params.put("version", instance.vname);
		params.put("softtype", "YBG");
		params.put("tempid", M.localInfo.getTempid());
		return params;
	}
	
	public String getUrl(String url){
		// "a.jsp" becomes baseUrl + "a.jsp"; anything containing "://" is returned unchanged.
		if(url.indexOf("://")>-1){
			return url;
		}
		return baseUrl+url;
	}

	public static void post(String method, Map<String, String> params, BaseHttpHandler handler) {
		
		// Offline, the handler's onFailure runs at once on the calling thread and no request is
		// made.
		if (!CommonUtil.isNetworkConnected(instance)) {
			handler.onFailure(new Throwable("没有可用网络,请检查网络是否打开!"));
			return;
		}
		HttpUtil.post(baseUrl + "app.do", initBaseParams(method, params), handler);
	}

}
