/*
 * Lets the user pick a point by moving a Baidu map. The marker starts at info's baiduy/baidux
 * position and jumps to the map centre whenever a pan or zoom ends. Each new point is reverse
 * geocoded, and the listener writes the address into locaddr; its tag holds the address only while
 * it belongs to currentPt. The locbtn button recentres on the device's location. The confirm
 * button passes longitude, latitude and address to JyzJcStep11NewFragment.instance and then
 * removes this fragment.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.base.BaiduLocationListener;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.util.LogUtil;

//定位选择中心点
public class JyzJcStep113Fragment extends LJFragment {
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private UiSettings mUiSettings;
	/**
	 * Created once in initUI, then only repositioned to follow currentPt.
	 */
	private Marker mMarkerA;
	private TextView locaddr;
	// 搜索相关
	private LatLng currentPt;
	private GeoCoder mSearch = null; // 搜索模块

	@Override
	public void initUI() {
		if(actionBar!=null){
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					context.finish();
				}
			});
			actionBar.initRight("确认", new LJDo() {
				@Override
				public void toDo(View v) {
					// Longitude comes first, then latitude, both as strings. The address is empty
					// while a lookup is pending or after it failed, because the tag is null then.
					JyzJcStep11NewFragment.instance.pxpy(currentPt.longitude+"",currentPt.latitude+"",locaddr.getTag()!=null?(locaddr.getTag()+""):"");
					remove();
				}
			});
		}


		locaddr = view.findViewById(R.id.locaddr);
		mMapView = view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		mUiSettings.setCompassEnabled(true);
		mMapView.removeViewAt(1);//移除地图控件的第二个子视图
		mUiSettings.setAllGesturesEnabled(true);
		// Keeps zoom between level 8 and level 19.
		mBaiduMap.setMaxAndMinZoomLevel(19, 8);

		// baiduy is read as latitude and baidux as longitude.
		currentPt = new LatLng(info.getDouble("baiduy"), info.getDouble("baidux"));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentPt));
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.dingwei);
		MarkerOptions option = new MarkerOptions().position(currentPt).icon(bitmap);
		mMarkerA = (Marker) mBaiduMap.addOverlay(option);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * @param status 地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status){

			}
			/**
			 * 地图状态开始改变（带原因）
			 * @param status 地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status, int reason){

			}
			/**
			 * 地图状态改变结束
			 * @param status 地图状态改变结束后的地图状态
			 */
			public void onMapStatusChangeFinish(MapStatus status){
				// Once a gesture or status update finishes, the picked point is always the map
				// centre.
				currentPt = status.target;
				mMarkerA.setPosition(currentPt);
				geoCoder();
			}
			/**
			 * 地图状态变化中
			 * @param status 当前地图状态
			 */
			public void onMapStatusChange(MapStatus status){
			}
		});

		send_to_talk_ico=view.findViewById(R.id.send_to_talk_ico);
		send_to_talk_ico.setTag("0");
		super.initOnClickListener(new int[]{R.id.send_to_talk, R.id.locbtn});

		// The geocoder and its listener must exist before the first geoCoder call, which resolves
		// the starting point.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		geoCoder();
	}
	//地址异步监听回调
	private OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null result or any error clears the tag, so confirming then sends an empty
			// address.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				locaddr.setText("无结果!");
				locaddr.setTag(null);
				return;
			}
			locaddr.setText(result.getAddress());
			locaddr.setTag(result.getAddress());
		}
	};
	private void location(){
		locaddr.setText("定位中...");
		// The callback is stored in BaiduMapUtil.locDo before requestLocation is called. When it
		// runs, it zooms in to 15 only if the map is farther out, then centres the map and the
		// marker on the stored local position and resolves its address.
		BaiduMapUtil.locDo = new LJDo() {
			@Override
			public void toDo(View v) {
				if(mBaiduMap.getMapStatus().zoom < 15){
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
				}
				currentPt = new LatLng(M.localInfo.getLocalLatitude(), M.localInfo.getLocalLongitude());
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentPt));
				mMarkerA.setPosition(currentPt);
				((YbgApp) YbgApp.instance).postInfo();
				if(BaiduLocationListener.locData!=null){
					mBaiduMap.setMyLocationData(BaiduLocationListener.locData);
				}
				geoCoder();
			}
		};
		BaiduMapUtil.requestLocation(context);
	}
	private void geoCoder(){
		locaddr.setText("正在解析地址...");
		locaddr.setTag(null); // the last address is not the new point's
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(currentPt));
	}
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_jyzjc_step1_1_3;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown errors are only logged, so closing the fragment goes on even if releasing the
		// geocoder or map fails.
		try {
			mSearch.destroy();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
		} catch (Exception e) {
			LogUtil.e(TAG, "清空定位地图出错"+e.getMessage());
		}
	}

	private ImageView send_to_talk_ico;
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case R.id.send_to_talk:
				// "0".endsWith(tag) is true for the tag "0", so "0" flips to "1" and any other tag
				// flips back to "0", swapping the switch image each time.
				if("0".endsWith(""+send_to_talk_ico.getTag())){
					send_to_talk_ico.setImageResource(R.drawable.switch_on);
					send_to_talk_ico.setTag("1");
				}else{
					send_to_talk_ico.setImageResource(R.drawable.switch_off);
					send_to_talk_ico.setTag("0");
				}
				break;
			case R.id.locbtn:
				location();
				break;
		}
	}
}
