/*
 * Shows a paged record list from YBG_queryYeLogPage for the local user, with load-more only, since
 * pull-to-refresh is off. onResume calls onRefresh, which resets pageIndex to 0 and reuses
 * onLoadMore; each successful page advances pageIndex and either replaces rows on page 1 or
 * appends them. Zero records or a parse exception goes to onFailure, which shows the message and
 * ends the spinners.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.HdMoneyLogAdapter;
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

public class HdMoneyLogFragment extends LJFragment implements
		XListView.IXListViewListener {

	private HdMoneyLogAdapter adapter;
	private XListView listview;
	/**
	 * Count of pages already received; the next request asks for pageIndex + 1.
	 */
	private int pageIndex = 0;

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_hdmoneylog;
	}

	@Override
	public void initUI() {
		if (actionBar != null) {
			actionBar.initLeft(R.drawable.action_btn_back,
					new LJDo() {
						@Override
						public void toDo(View v) {
							// Back removes only this fragment, not the activity.
							remove();
						}
					});
		}
		listview = view.findViewById(R.id.listview);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new HdMoneyLogAdapter(context);
		listview.setAdapter(adapter);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page each time the fragment resumes.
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
		params.put("pageIndex", (pageIndex + 1) + "");
		YbgApp.post("YBG_queryYeLogPage",
				params, new HttpHandler(context,
						"加载中..") {
					@Override
					public void onSuccess(JSONArray dataArray, int dataCount) {
						try {
							pageIndex++;
							if (pageIndex == 1) {
								// The first page replaces the rows from the previous load instead
								// of appending to them.
								adapter.getListData().clear();
							}
							int len = dataArray.length();
                            if (dataCount > 0) {
                                if (len > 0) {
                                    for (int i = 0; i < len; i++) {
                                        LJJson info = new LJJson(
                                                dataArray.getJSONObject(i));
                                        adapter.getListData().add(info);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // With no records, load-more is turned off and the thrown
                                // exception carries "暂无记录!" to onFailure, skipping the stop calls
                                // below.
                                listview.setPullLoadEnable(false);
                                throw new Exception("暂无记录!");
                            }
							listview.stopRefresh();
							listview.stopLoadMore();
							// Example: dataCount 12 with 10 rows keeps load-more on; 10 of 10
							// turns it off; -1 or lower always keeps it on.
							if (dataCount <= -1
									|| dataCount > adapter
											.getCount()) {
								listview.setPullLoadEnable(true);
							} else {
								listview.setPullLoadEnable(false);
							}
						} catch (Exception e) {
							onFailure(e);
						}
					}

					@Override
					public void onSuccess(JSONArray dataArray) {

					}

					@Override
					public void onFailure(String msg) {
						// Stops both indicators here, since a thrown exception skips the stop
						// calls in the success path.
						MsgUtil.info(context,msg);
						listview.stopRefresh();
						listview.stopLoadMore();
					}
		     		
				});
	}

}
