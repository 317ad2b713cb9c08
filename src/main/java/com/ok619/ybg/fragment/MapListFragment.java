/*
 * Shows a list of map search results that are held in MapFragment's static list, and lets the user
 * re-sort that list with three tabs. initUI binds the views and registers the tab ids, which
 * handleMessage then switches on. Each tab disables itself, enables the other two and sorts the
 * adapter's list in place. onResume copies MapFragment.mapjyz into the adapter and highlights the
 * filter button when any filter is set. When MapFragment.filterload is set, it re-posts the search
 * and refills both the shared list and the adapter.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.MaplistAdapter;
import com.ok619.ybg.base.EntitySorter;
import com.ok619.ybg.util.M;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class MapListFragment extends LJFragment{
	
	private ListView listView;
	private MaplistAdapter adapter;
	private ImageView filter_btn;
	private View tabbtn1;
	private View tabbtn2;
	private View tabbtn3;

	@Override
	public int getLayoutViewId() {
		return  R.layout.fragment_maplist;
	}

	@Override
	public void initUI() {
		if (actionBar != null) {
			actionBar.initLeft("", new LJDo() {
	
				@Override
				public void toDo(View view) {
				}
			});
		}
		listView = view.findViewById(R.id.listview);
		filter_btn = view.findViewById(R.id.filter_btn);
		filter_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.jumpLJActivity(MapFiterFragment.class, info);
			}
		});

		adapter = new MaplistAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's data comes from the view's tag, not from the position; rows whose tag
				// is not a MaplistAdapter.Holder do nothing when clicked.
				Object o = view.getTag();
				if(o instanceof MaplistAdapter.Holder){
					context.jumpLJActivity(JyzinfoFragment.class, ((MaplistAdapter.Holder)o).info);
				}
			}
		});

		tabbtn1 = view.findViewById(R.id.tabbtn1);
		tabbtn2 = view.findViewById(R.id.tabbtn2);
		tabbtn3 = view.findViewById(R.id.tabbtn3);
		
		
		// handleMessage switches on these same ids to tell which control was pressed.
		super.initOnClickListener(new int[]{
			R.id.jyztab1change,
			R.id.tabbtn1,
			R.id.tabbtn2,
			R.id.tabbtn3
		});

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
			case R.id.jyztab1change:{ 
				if(context instanceof MainActivity){
					((MainActivity) context).changeTab1(1);
				}
				break;
			}
			case R.id.tabbtn1: { // 距离
				tabbtn1.setEnabled(false);
				tabbtn2.setEnabled(true);
				tabbtn3.setEnabled(true);
				
				// The sort reorders the adapter's own list in place, so MapFragment.mapjyz keeps
				// its previous order.
				Collections.sort(adapter.getListData(), new EntitySorter(EntitySorter.SORTERTYPE.DISTANCE));
				adapter.setShowYh(false);
				break;
			}
			case R.id.tabbtn2: { // 默认
				tabbtn1.setEnabled(true);
				tabbtn2.setEnabled(false);
				tabbtn3.setEnabled(true);
				
				Collections.sort(adapter.getListData(), new EntitySorter(EntitySorter.SORTERTYPE.DEFPRICE));
				adapter.setShowYh(false);
				break;
			}
			case R.id.tabbtn3: { // 优惠
				tabbtn1.setEnabled(true);
				tabbtn2.setEnabled(true);
				tabbtn3.setEnabled(false);
				
				Collections.sort(adapter.getListData(), new EntitySorter(EntitySorter.SORTERTYPE.YH));
				// Only this tab turns on the yh display; the distance and default tabs both turn
				// it off.
				adapter.setShowYh(true);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(MapFragment.mapjyz != null){
			// Clearing and then calling addAll fills the adapter with the same entries as the
			// shared list, in the shared list's current order.
			adapter.getListData().clear();
			adapter.getListData().addAll(MapFragment.mapjyz);
			adapter.notifyDataSetChanged();
		}
		
		// The pressed image appears when mapparams has at least one entry or getFiteryqzl is
		// non-empty; otherwise the normal image is shown.
		if(MapFragment.mapparams.size() > 0 || CommonUtil.isNotEmpty(M.localInfo.getFiteryqzl())){
			filter_btn.setImageResource(R.drawable.new_index_map_right_pressed);
		}else{
			filter_btn.setImageResource(R.drawable.new_index_map_right_normal);
		}
		
		if(MapFragment.filterload){
			// With no earlier search point, the search centres on the stored device location, and
			// that point is kept for later loads.
			if(MapFragment.lastsearchpoint == null){
				MapFragment.lastsearchpoint = new LatLng(M.localInfo.getLocalLatitude(), M.localInfo.getLocalLongitude());
			}
			Map<String,String> params = new HashMap<String, String>();
			// Here x carries the longitude and y the latitude. mapparams is added afterwards, so
			// an "x" or "y" key in it replaces these values.
			params.put("x", MapFragment.lastsearchpoint.longitude + "");
			params.put("y", MapFragment.lastsearchpoint.latitude + "");
			params.putAll(MapFragment.mapparams);
			YbgApp.post("YBG_saveSearchFjJyz", params, new HttpHandler(null, "加载中...") {
				@Override
				public void onSuccess(JSONArray array) {
					int len = array.length();
					MapFragment.mapjyz.clear();
					for (int i = 0; i < len; i++) {
						try {
							LJJson json = new LJJson(array.getJSONObject(i));
							// Distance runs from the device location to the entry's baiduy/baidux
							// point. An entry missing these fields throws JSONException and is
							// logged and skipped, while the remaining entries still load.
							json.put("distance", DistanceUtil.getDistance(new LatLng(M.localInfo.getLocalLatitude(), M.localInfo.getLocalLongitude()), new LatLng(json.getDouble("baiduy"), json.getDouble("baidux"))));
							MapFragment.mapjyz.add(json);
						} catch (JSONException e) {
							LogUtil.e(TAG, "装载数据出错!");
						}
					}
					Collections.sort(MapFragment.mapjyz, new EntitySorter(EntitySorter.SORTERTYPE.DISTANCE));
					// The flag is cleared only inside onSuccess, so after a request that does not
					// succeed it stays set and the next onResume posts the search again.
					MapFragment.filterload = false;
					
					adapter.getListData().clear();
					adapter.getListData().addAll(MapFragment.mapjyz);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
