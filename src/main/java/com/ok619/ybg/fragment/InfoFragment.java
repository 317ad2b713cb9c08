/*
 * Shows a paged list of posts from the YBG_queryJyzTalkPage service, filtered by values in the
 * fragment's info. Each resume or pull-down goes through onRefresh, which resets pageIndex to 0.
 * Scrolling to the end calls onLoadMore for the next page. The success handler only advances
 * pageIndex when rows arrive. Tapping a row opens that post as a web page.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.InfoAdapter;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.xlistview.XListView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.DateUtil;
import net.garderio.util.SpUtil;

import org.json.JSONArray;

/**
 * 通告
 */
public class InfoFragment extends LJFragment implements XListView.IXListViewListener{
	private XListView listview;
	private InfoAdapter adapter;

	@Override
	public void initUI() {
		if(actionBar!=null){
			actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
				@Override
				public void toDo(View v) {
					context.finish();
				}
			});
		}

		// The adapter is tied to the list view it fills. Refresh and load-more both start enabled;
		// load-more is switched off later once every row is shown.
		listview = view.findViewById(R.id.listview);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new InfoAdapter(context,listview);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose view tag is an InfoAdapter.Holder respond to a tap. The post id
				// is read from the row's talk object, and an empty id does nothing.
				Object tag = view.getTag();
				if(tag instanceof InfoAdapter.Holder){
					InfoAdapter.Holder holder = (InfoAdapter.Holder)tag;
					LJJson info = holder.info;
					LJJson talk = info.getLJJson("talk");
					String val = talk.get("id");
					if(CommonUtil.isNotEmpty(val)){
						context.jumpLJActivity(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-oil-info.jsp?isclose=1&id="+val+"&uid="+M.localInfo.getUid()));
					}
				}
			}
		});
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_info;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page one on every resume, so returning from the web page shows fresh data.
		onRefresh();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			default:
				break;
		}
	}

	/**
	 * Number of pages already loaded. Zero means the next reply is treated as a refresh, and each
	 * request asks for pageIndex + 1.
	 */
	private int pageIndex = 0;
	@Override
	public void onRefresh() {
		pageIndex= 0;
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		Map<String, String> params = new HashMap<String, String>();
		// gzuid is sent only when info carries a uid; the other filters are sent as they are, even
		// when empty.
		if(CommonUtil.isNotEmpty(info.get("uid"))){
			params.put("gzuid", info.get("uid"));
		}
		params.put("listtype", info.get("listtype"));
		params.put("attention", info.get("attention"));
		params.put("type", info.get("typecode"));
		params.put("pageIndex", (pageIndex + 1) + "");
		params.put("uid", M.localInfo.getUid());
		YbgApp.post("YBG_queryJyzTalkPage",params, new HttpHandler() {
			@Override
			public void onSuccess(JSONArray acceptjosnarray, int count) {
				try {
					int countPage = acceptjosnarray.length();
					if(countPage==0){
						if(pageIndex==0){ // a refresh that finds nothing drops the old rows
							adapter.getListData().clear();
							adapter.notifyDataSetChanged();
						}
						listview.stopRefresh();
						listview.stopLoadMore();
						return;
					}
					// The counter moves only on a non-empty page, so after an empty or failed load
					// the same page is requested again.
					pageIndex++;
					if(pageIndex==1){
						adapter.getListData().clear();

						// On the first page, the first record also serves as a header row. Its
						// nested other and attention objects and the fragment's info are merged
						// into it, and it is listed only if it has a talknum.
						LJJson header = new LJJson(acceptjosnarray.getJSONObject(0));
						LJJson other = header.getLJJson("other");
						header.add(other);
						LJJson attention = header.getLJJson("attention");
						header.add(attention);
						header.add(info);
						if(CommonUtil.isNotEmpty(header.get("talknum"))){
							adapter.getListData().add(header);
						}
					}
					if(count>0 && countPage > 0){
						for(int i=0;i<countPage;i++){
							adapter.getListData().add(new LJJson(acceptjosnarray.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					}
					listview.stopRefresh();
					listview.stopLoadMore();

					// Load-more is turned off once the adapter holds at least count rows. For
					// example, count 25 with 20 rows keeps it on, while 30 rows turns it off. A
					// count of -1 or less always leaves it on.
					if(count > -1 && count <= adapter.getCount()){
						listview.setPullLoadEnable(false);
					}else{
						listview.setPullLoadEnable(true);
					}
				} catch (Exception e) {
					onFailure(e);
				}
			}

			@Override
			public void onSuccess(JSONArray acceptjosnarray) {

			}

			@Override
			public void onSuccess(LJJson dataJson) {
				super.onSuccess(dataJson);
				// Saves the reply time as readdate_<typecode> in yyyy-MM-dd HH:mm:ss form. A zero
				// time or an empty typecode leaves the stored value unchanged.
				long resptime = dataJson.getLong("resptime");
				String typecode = info.get("typecode");
				if(resptime>0 && CommonUtil.isNotEmpty(typecode)){
					SpUtil.instance().saveSp("readdate_"+ typecode, DateUtil.formateDate(new Date(resptime), "yyyy-MM-dd HH:mm:ss"));
				}
			}

			@Override
			public void onFailure(final String strMsg) {
				// A failure only stops the spinners; the list and pageIndex stay as they were.
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		});
	}
}
