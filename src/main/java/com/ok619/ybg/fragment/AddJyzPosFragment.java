/*
 * A map screen for picking a position by panning: a marker follows the map center, and each time a
 * pan or zoom settles, the center becomes currentPt, the marker moves there and a reverse geocode
 * refreshes the address label. The locate button asks BaiduMapUtil for a device fix and recenters
 * on it. The OK button passes currentPt and the last resolved address to each add fragment that
 * has a live static instance, then removes this fragment. The resolved address lives in the
 * label's tag, so progress or error text shown in the label is never passed back.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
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

public class AddJyzPosFragment extends LJFragment {
	private TextView locaddr;
	private View locbg;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	/**
	 * The chosen point: it starts at the last known local position and is replaced by the map
	 * center after each settled move or by a new fix.
	 */
	private LatLng currentPt;
	private Marker mMarkerA;

	@Override
	public void initUI() {
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					context.finish();
				}
			});
		}
		locaddr = view.findViewById(R.id.locaddr);
		locbg = view.findViewById(R.id.locbg);
		locbg.setVisibility(View.GONE);
		mMapView = view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		mUiSettings.setCompassEnabled(true);
		mMapView.removeViewAt(1);
		mUiSettings.setAllGesturesEnabled(true);
		// Zoom is limited to levels 8 (farthest out) through 19 (closest in).
		mBaiduMap.setMaxAndMinZoomLevel(19, 8);
		currentPt = new LatLng(M.localInfo.getLocalLatitude(),
				M.localInfo.getLocalLongitude());
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentPt));
		// 构建Marker图标
		BitmapDescriptor bitmap =BitmapDescriptorFactory.fromResource(R.drawable.jyzpos_ico);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions options = new MarkerOptions().position(currentPt).icon(bitmap);
		// 在地图上添加Marker，并显示
		mMarkerA = (Marker) mBaiduMap.addOverlay(options);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// status.target is the map center once the gesture or update has settled.
				currentPt = status.target;
				mMarkerA.setPosition(currentPt);
				geoCoder();
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}
		});
		// Clicks on these two ids arrive in handleMessage with the view id as msg.what.
		super.initOnClickListener(new int[] { R.id.okbtn, R.id.locbtn });
		// The geocoder and its listener must exist before the first geoCoder() call below, which
		// resolves the starting point.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		geoCoder();
	}
	private void location(){
		locbg.setVisibility(View.VISIBLE);
		locaddr.setText("定位中...");
		// The callback is stored in BaiduMapUtil's static field before requestLocation is called,
		// and it reads the new position from M.localInfo rather than from any argument.
		BaiduMapUtil.locDo=new LJDo() {
			@Override
			public void toDo(View v) {
				// This only zooms in to 15 when farther out and never zooms out.
				if(mBaiduMap.getMapStatus().zoom<15){		
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
				}
				currentPt = new LatLng(M.localInfo.getLocalLatitude(),
						M.localInfo.getLocalLongitude());
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentPt));
				mMarkerA.setPosition(currentPt);
				((YbgApp)YbgApp.instance).postInfo();
				if(BaiduLocationListener.locData!=null){
					mBaiduMap.setMyLocationData(BaiduLocationListener.locData);
				}
				geoCoder();
			}
		};
		BaiduMapUtil.requestLocation(context);
	}
	private GeoCoder mSearch;
	private void geoCoder(){
		locbg.setVisibility(View.VISIBLE);
		locaddr.setText("正在解析地址...");
		locaddr.setTag(null); // the last address is not the new point's
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentPt));
	}
	private OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onGetReverseGeoCodeResult(
				ReverseGeoCodeResult result) {
			// On a null or failed result the tag is cleared, so OK then passes an empty address.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				locaddr.setText("无结果!");
				locaddr.setTag(null);
				return;
			}
			// Text and tag are both set, because the label text alone may hold a status message.
			locaddr.setText(result.getAddress());
			locaddr.setTag(result.getAddress());
		}
	};
	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_addjyzpos;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first, and any failure while releasing the geocoder and map is
		// logged instead of thrown.
		try {
			mSearch.destroy();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
		} catch (Exception e) {
			LogUtil.e(TAG, "清空定位地图出错"+e.getMessage());
		}
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.locbtn:
			location();
			break;
		case R.id.okbtn:
			// If both add fragments have instances, both receive the same point; the address is an
			// empty string when no address has been resolved for it.
			if(AddJyzNewFragment.addFragment!=null){
				AddJyzNewFragment.addFragment.setPos(currentPt,locaddr.getTag()!=null?locaddr.getTag().toString():"");
			}
			if(AddJyzFragment.addFragment!=null){
				AddJyzFragment.addFragment.setPos(currentPt,locaddr.getTag()!=null?locaddr.getTag().toString():"");
			}
			remove();
			break;
		}
	}
}
