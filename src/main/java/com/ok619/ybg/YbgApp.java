/*
 * Application class holding app-wide settings and background reporting. On start it loads saved
 * local info, initialises the map utility only when privacy consent is "1", and applies a saved
 * base URL override. startTimeTask begins a repeating location report every ten minutes and
 * fetches once the maximum distance used by checkInfoDis. Static helpers build image URLs from
 * baseUrl and open an external app.
 */
package com.ok619.ybg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.LJApp;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;
import net.garderio.util.MsgUtil;
import net.garderio.util.SpUtil;

import org.json.JSONArray;

public class YbgApp extends LJApp {


	/**
	 * Maximum allowed distance in metres from a station; 500 until the server value arrives, and
	 * zero or less disables the check.
	 */
	public static Integer maxdis=500;
	public static boolean initmaxdis=false;

	public static boolean checkInfoDis(Context cxt, LJJson zb) {
		// baiduy is used as latitude and baidux as longitude. A computed distance of 812.7 with
		// maxdis 500 shows "约812米" and returns false.
		double dis=DistanceUtil.getDistance(new LatLng(zb.getDouble("baiduy"),zb.getDouble("baidux")),new LatLng(M.localInfo.getLocalLatitude(),M.localInfo.getLocalLongitude()));
		if(maxdis>0&&dis>maxdis){
			MsgUtil.info(cxt, "亲,您距离加油站约"+(int) dis+"米,请您在加油站附近"+maxdis+"米之内操作!");
			return false;
		}
		return true;
	}
	@Override
	public void onCreate() {
		super.onCreate(); 		
		M.getLocalInfo();
		if("1".equals(M.localInfo.getAgreePrivacy())){
			BaiduMapUtil.init(instance,"1".equals(M.localInfo.getAgreePrivacy()));
		}
		// A base URL saved in preferences replaces the default one for the whole process.
		String spurl=SpUtil.instance().getSp("baseUrl");
		if(CommonUtil.isNotEmpty(spurl)){
			baseUrl=spurl;
		}
	}
	/**
	 * Starts the launcher activity of the named component in a new task; if that app is missing, a
	 * long toast asks the user to install it.
	 */
	public static void goToWeixin(Activity ac) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            ac.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ac, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }
	private Handler handler=new Handler();
	/**
	 * Each run reports once and then posts a fresh TimeTask 600000 ms (ten minutes) later, so
	 * every call to startTimeTask starts another independent chain.
	 */
	private class TimeTask implements Runnable{
		@Override
		public void run() {
			synchronized (vname) {
				LogUtil.e("TimeTask-postInfo", "向服务器报告位置...");
				postInfo(); 
				handler.postDelayed(new TimeTask(), 10 * 60000);
			}
		}
	}
	
	public void startTimeTask(){
		handler.post(new TimeTask());
		// initmaxdis is set at the start of onSuccess, before parsing, so later calls skip the
		// fetch even when getInt(0) fails.
		if(!initmaxdis) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", M.localInfo.getUid());
					post("YBG_getJYZHDJL", map, new HttpHandler(null, "加载中...") {
						@Override
						public void onSuccess(JSONArray dataList) {
							try {
								initmaxdis=true;
								maxdis = dataList.getInt(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}
	private static String getYhtxUrl(String txid) {
		String url= baseUrl + "util/upfile?softtype=ybg&downyhtx=1&txid="
				+ txid;
		System.out.printf(url);
		return url;
	}
	/**
	 * A path containing "savePath=" after its first character is reduced to that parameter.
	 * Example: "f?savePath=a/b.png" becomes "a/b.png", which then gets baseUrl prepended; absolute
	 * http/https URLs are returned unchanged.
	 */
	public static String getImgUrl(String img) {
		if(img.indexOf("savePath=")>0){
			Map<String, String> params=CommonUtil.getParameterMap(img);
			img=params.get("savePath");
		}
		img=img.startsWith("http://")||img.startsWith("https://")?img:(baseUrl + img);
		return img;
	}
	/**
	 * Loads the avatar for txid as a bitmap, cached on disk, showing the launcher icon until it
	 * arrives.
	 */
	public static void loadYhtx(Context context,String txid, ImageView iv) {
		((DrawableTypeRequest) Glide.with(context).load(getYhtxUrl(txid))
				.diskCacheStrategy( DiskCacheStrategy.ALL)
				.placeholder(R.drawable.ic_launcher)).asBitmap()
				.into(iv);
	}
	/**
	 * Sends the current coordinates, city and user ids. Region fields are stored and saved only
	 * when the reply's first object has a non-empty dqbm; parse errors are logged and ignored.
	 */
	public void postInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("maptype", "baidu");
		params.put("uid", M.localInfo.getUid());
		params.put("yhm", M.localInfo.getYhm());
		params.put("x", "" + M.localInfo.getLocalLongitude());
		params.put("y", "" + M.localInfo.getLocalLatitude());
		params.put("city", M.localInfo.getCity());
		post("postInfo",params, new HttpHandler() {
			@Override
			public void onSuccess(JSONArray dataList) {
				try {
					LJJson info = new LJJson(dataList.getJSONObject(0));
					String dqbm = info.get("dqbm");
					if (CommonUtil.isNotEmpty(dqbm)) {
						M.localInfo.setDqbm(dqbm);
						M.localInfo.setCcm(info.get("bm"));
						M.localInfo.setXxtip(
								info.get("xxtip"));
						M.localInfo.setXxweek(
								info.get("xxweek"));
						M.saveLocalInfo();
					}
				} catch (Exception e) {
					LogUtil.e("YbgApp", "向服务器报告位置错误!");
				}
			}
		});
	}
}
