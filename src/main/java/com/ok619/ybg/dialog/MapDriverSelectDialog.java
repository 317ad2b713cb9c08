/*
 * Shows a full-screen chooser that starts driving directions to the destination in the LJJson
 * passed in, through one of three map apps. One click listener serves all five views. Each button
 * branch reads coordinates and the name from info, and the dialog is then dismissed whatever was
 * clicked, so the background and close views just close it. isAvailable decides whether the first
 * two buttons fire a native intent or open a web directions page with ACTION_VIEW. The third
 * button is hidden at construction when its package is absent.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ok619.ybg.R;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.util.MsgUtil;

public class MapDriverSelectDialog extends Dialog{
	private LJActivity activity;

	public MapDriverSelectDialog(final LJActivity activity,final LJDo ljd,final LJJson info) {
		super(activity, R.style.Dialog_Fullscreen);
		setContentView(R.layout.dialog_map_driver_select);
		this.activity=activity;

		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position holds longitude then latitude separated by a comma: for "120.1,30.2",
				// str[0] is 120.1 and str[1] is 30.2, which is why the lat parameters below read
				// str[1]. It is split on every click, including the background and close views.
				String str[] = info.get("position").split(",");
				switch (v.getId()) {
					case R.id.select_btn1:
						if(isAvailable(activity, "com.baidu.BaiduMap")){//传入指定应用包名
							try {
								// The native intent uses the separate baiduy and baidux fields in
								// latitude,longitude order rather than the position string, and
								// only the name is URI-encoded.
								Intent intent = Intent.getIntent("intent://map/direction?" +
										"destination=latlng:"+info.get("baiduy")+","+info.get("baidux")+"|name:"+		//终点信息
										Uri.encode(info.get("name"))+"&" +
										"mode=driving&" +          //导航路线方式
										"&src=车友助手"+
										"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								activity.startActivity(intent); //启动调用
							} catch (URISyntaxException e) {
								Log.e("intent", e.getMessage());
							}
						}else{//未安装
							MsgUtil.info(activity,"您尚未安装百度地图APP!");
							Uri mapUri = Uri.parse("market://details?id=com.baidu.BaiduMap");
							try {
								// Without the app, the whole destination value (coordinates, name
								// and separators) is URL-encoded as UTF-8, so the pipe and colon
								// travel inside one query parameter. The bd09ll coord_type
								// describes the baidux/baiduy fields.
								mapUri = Uri.parse("https://api.map.baidu.com/direction?" +
										"destination=" +URLEncoder.encode("latlng:"+info.get("baiduy")+","+info.get("baidux")+"|name:"+info.get("name"),"UTF-8")  +
										"&mode=driving" +          //导航路线方式
										"&src=com.ok619.ybg" +
										"&coord_type=bd09ll" +
										"&output=html"
								);
							} catch (UnsupportedEncodingException e) {
								// UTF-8 is a standard charset in every Java runtime, so this
								// unencoded form exists to satisfy the checked exception.
								mapUri = Uri.parse("https://api.map.baidu.com/direction?" +
										"destination=latlng:"+info.get("baiduy")+","+info.get("baidux")+"|name:"+		//终点信息
										info.get("name")+
										"&mode=driving" +          //导航路线方式
										"&src=com.ok619.ybg" +
										"&coord_type=bd09ll" +
										"&output=html"
								);
							}
							Intent locationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
							// resolveActivity returns null when nothing can handle the URI, so the
							// start is skipped instead of throwing ActivityNotFoundException.
							if (locationIntent.resolveActivity(activity.getPackageManager()) != null) {
								activity.startActivity(locationIntent);
							}
						}
						break;
					case R.id.select_btn2:
						if (isAvailable(activity, "com.autonavi.minimap")){
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// This scheme takes lat and lon as separate parameters, so the split
							// position is reordered here; only the name is encoded.
							intent.setData(Uri.parse("androidamap://navi?sourceApplication=车友助手&poiname="+Uri.encode(info.get("name"))+"&lat="+str[1]+"&lon="+str[0]+"&dev=1&style=2"));
							activity.startActivity(intent);
						}else {
							MsgUtil.info(activity,"您尚未安装高德地图APP!");
							Uri mapUri = Uri.parse("market://details?id=com.autonavi.minimap");
							try {
								// The web fallback passes position unchanged, longitude first,
								// followed by the name as the to value, and leaves from empty.
								mapUri = Uri.parse(
										"https://uri.amap.com/navigation?" +
												"from=" +
												"&to=" + URLEncoder.encode(info.get("position")+","+info.get("name"),"UTF-8") +
												"&mode=car&src=com.ok619.ybg&callnative=1"
								);
							} catch (UnsupportedEncodingException e) {
								mapUri = Uri.parse(
										"https://uri.amap.com/navigation?"
												+ "from="
												+ "&to="+info.get("position") +","+info.get("name")
												+ "&mode=car&src=com.ok619.ybg&callnative=1");
							}
							Intent locationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
							if (locationIntent.resolveActivity(activity.getPackageManager()) != null) {
								activity.startActivity(locationIntent); //启动调用
							}
						}
						break;
					case R.id.select_btn3:
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse("qqmap://map/routeplan?" +
								"type=drive" +
								"&to=" +Uri.encode(info.get("name"))+
								"&tocoord=" + str[1] +","+ str[0]
						));
						// The third app is not probed with isAvailable here; resolving the intent
						// decides between launching and showing the not-installed message.
						if (intent.resolveActivity(activity.getPackageManager()) != null)
							activity.startActivity(intent);
						else
							MsgUtil.info(activity,"您尚未安装腾讯地图!");
						break;
				}
				// Reached for every clicked view, so both launching an app and tapping the
				// background close the chooser.
				dismiss();
			}
		};
		findViewById(R.id.bg).setOnClickListener(listener);
		findViewById(R.id.select_btn1).setOnClickListener(listener);
		findViewById(R.id.select_btn2).setOnClickListener(listener);
		findViewById(R.id.select_btn3).setOnClickListener(listener);
		findViewById(R.id.new_close).setOnClickListener(listener);

		isAvailable(activity, "com.baidu.BaiduMap");
		isAvailable(activity, "com.autonavi.minimap");
		// Only the third button is hidden up front; the first two stay visible and fall back to
		// web pages when clicked.
		if(!isAvailable(activity, "com.tencent.map")){
			findViewById(R.id.select_btn3).setVisibility(View.GONE);
		}

	}

	/**
	 * Lists every installed package with flags 0, copies the names into a list and checks
	 * membership; a null list yields false. For example, with a.b and com.x installed,
	 * isAvailable(ctx, "com.x") returns true. Because it is called on each click, it reflects apps
	 * installed while the dialog is open.
	 */
	public static boolean isAvailable(Context context, String packageName){
		//获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		//获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		//用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		//将包名逐一取出，存入packageNames中
		if(packageInfos != null){
			for(int i = 0; i < packageInfos.size(); i++){
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}
}
