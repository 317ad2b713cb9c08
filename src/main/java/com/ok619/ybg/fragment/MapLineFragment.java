/*
 * Shows a Baidu map centred on the user and, on locbtn, plans a driving route from the current
 * location to a destination. The first route line is drawn, and the entrance of each of its steps
 * triggers a post that finds nearby fuel stations. Each successful reply is sorted by distance
 * into the static mapjyz and drawn as markers through addToList, which skips station ids already
 * drawn. Tapping a marker fills the bottom station panel and the marker fields, recentres the map,
 * and replays the last reply to decide whether the panel stays open. The static markerList and
 * mapjyz outlive the instance until onDestroy clears the markers.
 */
package com.ok619.ybg.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.base.BaiduLocationListener;
import com.ok619.ybg.base.DrivingRouteOverlay;
import com.ok619.ybg.base.EntitySorter;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.dialog.LoadingDialog;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 线路规划
 */
public class MapLineFragment extends LJFragment {

	/**
	 * Set in initMap; every map call in this class assumes initMap has already run.
	 */
	private MapView mMapView = null;
	private UiSettings mUiSettings;
	private BaiduMap mBaiduMap = null;
	// 当前选中点
	private LatLng currentPt;

	private ImageView newmap_btn1;
	private TextView marker_yzmc;
	private TextView marker_addr;
	private ImageView marker_yzpp;

	/**
	 * Replaced on each successful search, so it holds only the most recent reply's stations,
	 * sorted by distance from the current location.
	 */
	public static List<LJJson> mapjyz = new ArrayList<>();// 地图上显示的加油站
	private View mapjyzinfo;
	/**
	 * Reset to false after each successful search.
	 */
	public static boolean filterload = false;// 是否正在搜索加载附近的加油站
	private static boolean hd2maptip = true;

	// 搜索模块，也可去掉地图模块独立使用
	private RoutePlanSearch mSearch;
	/**
	 * Current location, written by the location callback each time it centres the map.
	 */
	private LatLng firstTarget;
	/**
	 * Filled by addToList and emptied, with each marker removed from the map, by clearMarker.
	 */
	public static List<Marker> markerList = new ArrayList<>();
	/**
	 * Last search reply, replayed by the marker click so the panel check runs against it.
	 */
	private JSONArray _response;
	/**
	 * Ids that already have a marker; addToList skips these, so overlapping searches along one
	 * route draw each station once.
	 */
	private Set<String> set = new HashSet<>();
	/**
	 * Station whose panel was opened by the last marker click; null until a marker is tapped.
	 */
	private LJJson mInfoWindowJo;// 当前弹窗信息
	private LoadingDialog loadingDialog = null;

	/**
	 * Removes each marker from the map and recycles its icon bitmap before the list is emptied.
	 */
	private void clearMarker() {
		for (Marker marker : markerList) {
			marker.remove();
			marker.getIcon().recycle();
		}
		markerList.clear();
	}

	/**
	 * Renders the marker layout with the brand image, hidden yhico and blank text into a bitmap,
	 * and places it at baiduy/baidux. The station JSON is stored as a string under "info", which
	 * the marker click listener reads back.
	 */
	public static Marker addMarker(Activity activity, LayoutInflater inflater,
			BaiduMap baiduMap, LJJson jo, boolean draggable, boolean touming) {

		View viewCache = inflater.inflate(R.layout.view_map_marker2, null);
		viewCache.findViewById(R.id.yhico).setVisibility(View.INVISIBLE);
		((ImageView) viewCache.findViewById(R.id.img)).setImageResource(CommonUtil.getYzppID(jo.get("brand")));
		TextView textCache = viewCache.findViewById(R.id.text);
		if (textCache != null) {
			textCache.setText("");
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(viewCache);
		// LatLng takes latitude first, so baiduy is the latitude and baidux the longitude.
		LatLng cenpt = new LatLng(jo.getDouble("baiduy"),jo.getDouble("baidux"));
		Marker m = (Marker) baiduMap.addOverlay(new MarkerOptions()
				.position(cenpt).icon(bitmap).zIndex(9).draggable(draggable));
		Bundle bundle = new Bundle();
		bundle.putString("info", jo.toString());
		m.setExtraInfo(bundle);
		return m;
	}

	private void addToList(JSONArray response) {
		if(response == null){
			return;
		}
		int len = response.length();
		// isYd stays true only while a panel is open and no row of this reply has its id. Example:
		// panel on id 7, reply ids 3 and 5, so the panel and info window are hidden; reply ids 3
		// and 7, so they stay.
		boolean isYd = false;
		if(mInfoWindowJo != null){
			isYd = true;
		}
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				try {
					LJJson jo = new LJJson(response.getJSONObject(i));
					if(isYd){
						if(jo.get("id").equals(mInfoWindowJo.get("id"))){//移到新的一窗
							isYd = false;
						}
					}
					// Dedupes across calls, so replaying a reply adds no markers.
					if (!set.contains(jo.get("id"))) {
						set.add(jo.get("id"));
						markerList.add(addMarker(context,inflater,mBaiduMap,jo,false, mInfoWindowJo != null
								&& jo.get("id").equals(mInfoWindowJo.get("id")) ));
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, "装载数据出错!");
				}
			}
		}
		if(isYd){//没有移动到新的窗口，那么需要将弹窗隐藏
			mapjyzinfo.setVisibility(View.GONE);
			this.mBaiduMap.hideInfoWindow();
		}
	}

	@Override
	public void initUI() {
		if (actionBar != null)
			actionBar.initLeft("返回", new LJDo() {
				@Override
				public void toDo(View v) {
					remove();
				}
			});
		marker_yzmc = view.findViewById(R.id.marker_yzmc);
		marker_addr = view.findViewById(R.id.marker_addr);
		marker_yzpp = view.findViewById(R.id.marker_yzpp);
		newmap_btn1 = view.findViewById(R.id.newmap_btn1);
		// handleMessage switches on these same ids.
		super.initOnClickListener(new int[]{R.id.newmap_btn1, R.id.newmap_btn2,
				R.id.locbtn, R.id.bg_markerinfo, R.id.bg_markerinfo_btn});

		initMap();
		// The map listeners set in initMap read mapjyzinfo only when they fire, after this
		// assignment.
		mapjyzinfo = view.findViewById(R.id.mapjyzinfo);
		mapjyzinfo.setVisibility(View.GONE);// 加油站列表信息框隐藏
	}

	private void initMap() {
		loadingDialog = new LoadingDialog(context);
		mMapView = view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mMapView.showScaleControl(false);// 隐藏比例尺
		mMapView.showZoomControls(false);// 隐藏缩放按钮
		mUiSettings.setCompassEnabled(true);// 指南针显示
		mMapView.removeViewAt(1);// 去掉百度logo
		mUiSettings.setAllGesturesEnabled(true);// 全部手势操作
		// Zoom is held between 8 and 19; the location callback's zoom of 15 lies inside this
		// range.
		mBaiduMap.setMaxAndMinZoomLevel(19, 8);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				// A tap on empty map recentres there and closes both the info window and the
				// station panel.
				currentPt = point;
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(currentPt));
				mBaiduMap.hideInfoWindow();
				mapjyzinfo.setVisibility(View.GONE);// 加油站列表信息框隐藏
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning false leaves POI taps to the map's default handling.
				return false;
			}
		});

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Only driving results are handled; the other route types are ignored.
		OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
			}

			@Override
			public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				loadingDialog.hide();
				// A null result, or any error other than none or an ambiguous address, shows the
				// not-found message.
				if (result == null
						|| (result.error != SearchResult.ERRORNO.NO_ERROR
								&& result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
					Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					Toast.makeText(context, "抱歉，起终点或途经点地址有岐义,请调整后再搜索",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					DrivingRouteOverlay overlay = new DrivingRouteOverlay(
							mBaiduMap);
					// Only the first route line is drawn. A route with N steps fires N searches,
					// each with a radius of 5 around a step entrance.
					if (result.getRouteLines().size() > 0) {
						DrivingRouteLine route = result.getRouteLines().get(0);
						overlay.setData(route);
						overlay.addToMap();

						List<DrivingRouteLine.DrivingStep> alsteps = route.getAllStep();
						if(CommonUtil.isNotEmpty(alsteps)){
							for (DrivingRouteLine.DrivingStep driving : alsteps) {
								searchJyz(driving.getEntrance().getLocation());
							}
						}
					} else {
						Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
			}
		};
		mSearch.setOnGetRoutePlanResultListener(routePlanListener);

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {

			}
		});

		//地图状态改变相关监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
			}
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

			}
		});

		// 加油站单击监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				// A marker without "info" returns false so the map handles the tap itself; all
				// other taps are consumed by returning true.
				try {
					Bundle bundle = m.getExtraInfo();
					if (CommonUtil.isEmpty(bundle.getString("info"))) {
						return false; // 没有jyzid数据
					}

					final LJJson jo = new LJJson(bundle.getString("info"));
					mInfoWindowJo = jo;
					// 初始化弹窗
					initJyzinfo(jo);
					CommonUtil.setYzppImg(context, marker_yzpp, jo.get("brand"));
					marker_yzmc.setText(mInfoWindowJo.get("name"));
					marker_addr.setText(mInfoWindowJo.get("addr"));
					currentPt = new LatLng(jo.getDouble("baiduy"),jo.getDouble("baidux"));
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentPt));
					//点击后为选中状态
					addToList(_response);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "mInfoWindow初始化出错!");
				}
				return true;
			}
		});
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		location();//定位当前位置
	}

	private void initJyzinfo(final LJJson jo) {
		int phoneWidth = context.getResources().getDisplayMetrics().widthPixels;
		View vbtn = mapjyzinfo.findViewById(R.id.vbtn);
		ImageView yzpp = mapjyzinfo.findViewById(R.id.yzpp);
		TextView name = mapjyzinfo.findViewById(R.id.name);
		TextView yzpp_bottom = mapjyzinfo.findViewById(R.id.yzpp_bottom);
		TextView price = mapjyzinfo.findViewById(R.id.price);
		TextView distance = mapjyzinfo.findViewById(R.id.distance);
		LinearLayout fwlb = mapjyzinfo.findViewById(R.id.fwlb);
		LinearLayout paytypeline = mapjyzinfo.findViewById(R.id.paytypeline);

		name.setText(jo.get("name"));
		CommonUtil.setYzppImg(context, yzpp, jo.get("brand"));// 设置图片
		price.setText(jo.getDouble("defprice") > 0d ? "¥"+ jo.getDouble("defprice") : "暂无");
		distance.setText(CommonUtil.getDistanceStr(jo.getDouble("distance")));// 设置距离

		// At most three non-empty services other than "暂无" are shown, plus "更多" when there are
		// more. For example, "A,,暂无,B,C,D" shows A, B and C, counts 4, and adds "更多".
		String[] fwlsmcs = jo.get("fwlsmc").split(",");
		fwlb.removeAllViews();
		int fwlsize = 0;
		for (String fwl : fwlsmcs) {
			if(CommonUtil.isNotEmpty(fwl) && !"暂无".equals(fwl)){
				if(fwlsize < 3){
					View view = View.inflate(context, R.layout.adapter_maplist_service2, null);
					((TextView) view.findViewById(R.id.text)).setText(fwl);
					fwlb.addView(view);
				}
				fwlsize += 1;
			}
		}
		if (fwlsize > 3) {// 超过3个时显示“更多”
			View view = View.inflate(context, R.layout.adapter_maplist_service2, null);
			((TextView) view.findViewById(R.id.text)).setText("更多");
			view.findViewById(R.id.space).setVisibility(View.GONE);
			fwlb.addView(view);
		}
		// Without a company type the brand name is set, but visibility is left as the layout had
		// it.
		if (CommonUtil.isNotEmpty(jo.get("companytypename"))) {
			yzpp_bottom.setText(jo.get("companytypename"));
			yzpp_bottom.setVisibility(View.VISIBLE);
		} else {
			yzpp_bottom.setText(jo.get("brandname"));
		}

		// First the station's own pay types are added with the normal image, skipping codes with
		// no name in paytypeMap; each added code is recorded in isadd.
		paytypeline.removeAllViews();
		String paytype = jo.get("paytype");
		String[] paytypes = paytype.split(",");
		Set<String> isadd = new HashSet<>();
		for (String pt : paytypes) {
			if (!CommonUtil.isEmpty(pt)) {
				String value = ZdbUtil.getMapValue(ZdbUtil.paytypeMap, pt);
				if (CommonUtil.isEmpty(value)) {
					continue;
				}
				View typeView = View.inflate(context, R.layout.adapter_mappagepaytype, null);
				ImageView img = typeView.findViewById(R.id.img);
				TextView text = typeView.findViewById(R.id.text);

				CommonUtil.setPayTypeImg_normal(context, img, pt);
				text.setText(value);
				isadd.add(pt);
				paytypeline.addView(typeView);// 输出支付方式
			}
		}
		//有N个就添加N个支付方式
		int num = (phoneWidth - CommonUtil.dip2px(context, 20)) / CommonUtil.dip2px(context, 45);
		// Fills the remaining slots with other known pay types using the pressed image. If the
		// station's own types already reach num, none are added.
		for (Map.Entry<String, String> entry : ZdbUtil.paytypeMap.entrySet()) {
			if(isadd.size() >= num){
				break;
			}
			if (isadd.contains(entry.getKey())) {
				continue;
			}
			String value = ZdbUtil.getMapValue(ZdbUtil.paytypeMap,entry.getKey());
			if (CommonUtil.isEmpty(value)) {
				continue;
			}
			View typeView = View.inflate(context, R.layout.adapter_mappagepaytype, null);
			ImageView img = typeView.findViewById(R.id.img);
			TextView text = typeView.findViewById(R.id.text);
			CommonUtil.setPayTypeImg_pressed(context, img, entry.getKey());
			text.setText(value);
			isadd.add(entry.getKey());
			paytypeline.addView(typeView);// 输出支付方式
		}

		vbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the station detail page with this station's JSON.
				context.jumpLJActivity(JyzinfoFragment.class, jo);
			}
		});
		mapjyzinfo.setVisibility(View.VISIBLE);// 加油站简介弹窗显示
	}

	// 当前位置定位
	private void location() {
		// BaiduMapUtil.locDo is a single static slot, so this replaces any earlier callback. When
		// it runs, it zooms in to at least 15, centres on the current location, starts position
		// reporting and shows the latest location data.
		BaiduMapUtil.locDo = new LJDo() {
			@Override
			public void toDo(View v) {
				if (mBaiduMap.getMapStatus().zoom < 15) {
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
				}
				firstTarget = new LatLng(M.localInfo.getLocalLatitude(),M.localInfo.getLocalLongitude());
				// 构建一个设置地图状态的更新
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(firstTarget));
				((YbgApp) YbgApp.instance).postInfo();// 启动报送位置
				if (BaiduLocationListener.locData != null) {
					mBaiduMap.setMyLocationData(BaiduLocationListener.locData);
				}
			}
		};

		// A latitude above zero is treated as an existing fix and applied at once; a fresh fix is
		// requested either way.
		if (M.localInfo.getLocalLatitude() > 0) {
			BaiduMapUtil.locDo.toDo(null);// 如果已有定点，直接处理
		}
		BaiduMapUtil.requestLocation(context);// 请求定位
	}

	// 沿途加油站搜索
	private void searchJyz(final LatLng latLng) {
		Map<String, String> params = new HashMap<>();
		// x carries the longitude and y the latitude.
		params.put("x", "" + latLng.longitude);
		params.put("y", "" + latLng.latitude);
		params.put("r", "5");// 搜索半径
		params.put("devuser", "1");
		YbgApp.post("YBG_saveSearchFjJyz", params, new HttpHandler(null,
				"加载加油站...") {
			public void onStart() {
				loadingDialog.show("正在加载沿途加油站..");
			}

			public void onFinish() {
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {
				// Each station gets its distance in metres from the current location, not from the
				// step point, and that distance drives the sort.
				int len = jsonArray.length();
				// mapjyz is cleared per reply, but markers accumulate across replies because
				// addToList never removes any.
				mapjyz.clear();
				for (int i = 0; i < len; i++) {
					try {
						LJJson jo = new LJJson(jsonArray.getJSONObject(i));
						LatLng jyzpt = new LatLng(jo.getDouble("baiduy"), jo.getDouble("baidux"));
						double distance = DistanceUtil.getDistance(new LatLng(M.localInfo.getLocalLatitude(), M.localInfo.getLocalLongitude()), jyzpt);
						jo.put("distance", distance);
						mapjyz.add(jo);
					} catch (JSONException e) {
						LogUtil.e(TAG, "装载数据出错!");
					}
				}
				Collections.sort(mapjyz,new EntitySorter(EntitySorter.SORTERTYPE.DISTANCE));// 根据距离排序
				// Kept so a later marker click can replay this reply.
				_response = jsonArray;
				addToList(jsonArray);
				filterload = false;// 加载完成
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case R.id.bg_markerinfo:{//弹窗点击
				if(mInfoWindowJo != null){
					// Opens the station web page for the open panel's id; nothing happens before a
					// marker has been tapped.
					context.jumpLJActivity(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-jyzinfo.jsp?re=1&jyzid="+mInfoWindowJo.get("id")));
				}
				break;
			}
			case R.id.bg_markerinfo_btn:{
				if(mInfoWindowJo != null){
					((MainActivity)this.context).routeplanToNavi(mInfoWindowJo);// 开始导航
				}
				break;
			}
			case R.id.locbtn:{// 当前位置
				// The route starts from the location held now, before the new location request
				// answers. The loading dialog shown below is hidden in onGetDrivingRouteResult.
				location();
				// 设置起终点信息
				PlanNode stNode = PlanNode.withLocation(new LatLng(M.localInfo.getLocalLatitude(),M.localInfo.getLocalLongitude()));
				PlanNode enNode = PlanNode.withLocation(new LatLng(info.getDouble("baiduy"), info.getDouble("baidux")));
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
				loadingDialog.show("正在规划路线..");
				break;
			}
			case R.id.newmap_btn1:{
				// Toggles traffic, then picks the icon from the state just set.
				mBaiduMap.setTrafficEnabled(!mBaiduMap.isTrafficEnabled());
				if(mBaiduMap.isTrafficEnabled()){
					newmap_btn1.setImageResource(R.drawable.newmap_ico1_pressed);
				}else{
					newmap_btn1.setImageResource(R.drawable.newmap_ico1_normal);
				}
				break;
			}
			case R.id.newmap_btn2:{
				// Any type other than normal switches to normal, so repeated presses alternate
				// between normal and satellite.
				if(mBaiduMap.getMapType() ==BaiduMap.MAP_TYPE_NORMAL){
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view must follow the fragment lifecycle for rendering to pause and resume.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		// Cleanup runs inside try so a failure is only logged and super.onDestroy still runs.
		// Markers are cleared first because the static list would otherwise keep them.
		try {
			clearMarker();
			mBaiduMap.setMyLocationEnabled(false);
			mSearch.destroy();
			mMapView.onDestroy();
		} catch (Exception e) {
			LogUtil.e(TAG, "清空定位地图出错" + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_mapline;
	}
}
