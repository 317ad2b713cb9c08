/*
 * A paged list of this user's submitted records, loaded from "YBG_queryDzqb". onResume calls
 * onRefresh, which resets pageIndex to 0 and calls onLoadMore. onLoadMore requests page pageIndex
 * + 1. On success it counts the page, clears the rows on the first page, appends the new rows, and
 * turns load-more on or off by comparing recordCount with the adapter's count.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.AddJyzLogAdapter;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.xlistview.XListView;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class AddJyzLogFragment extends LJFragment implements XListView.IXListViewListener {
	private AddJyzLogAdapter adapter;
	private XListView listview;
	/**
	 * Number of pages loaded so far, where 0 means none. The next request asks for pageIndex + 1.
	 */
	private int pageIndex = 0;

	@Override
	public void initUI() {
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					AddJyzLogFragment.this.remove();
				}
			});
		}
		listview = view.findViewById(R.id.listview);
		// Pull-to-refresh is off, so only load-more and onResume fetch data.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new AddJyzLogAdapter(context);
		listview.setAdapter(adapter);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page each time the screen resumes.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", M.localInfo.getUid());
		params.put("pageIndex", "" + (pageIndex + 1));
		YbgApp.post("YBG_queryDzqb", params, new HttpHandler(context, "加载中..") {
			@Override
			public void onSuccess(JSONArray array) {
			}

			@Override
			public void onSuccess(JSONArray array, int recordCount) {
				try {
					// The counter is raised before the check, so the first response (0 to 1)
					// replaces the old rows instead of appending to them.
					pageIndex++;
					if (pageIndex == 1) {
						adapter.getListData().clear();
					}
					int len = array.length();
					// When there are no records, load-more is switched off and the thrown message
					// is handed to onFailure(e) by the catch.
					if (recordCount <= 0) {
						listview.setPullLoadEnable(false);
						throw new Exception("暂无记录!");
					}
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							adapter.getListData().add(new LJJson(array.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					}
					// For example, with recordCount 25, load-more stays on after 20 rows and turns
					// off at 25. A recordCount of -1 keeps it on.
					listview.stopRefresh();
					listview.stopLoadMore();
					// stop paging once every record has been loaded
					if (recordCount > -1 && recordCount <= adapter.getCount()) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
					}
				} catch (Exception e) {
					onFailure(e);
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				MsgUtil.info(context, errorMessage);
				// Stops both spinners so the list does not stay stuck in a loading state after an
				// error.
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		});
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_addjyzlog;
	}

}
