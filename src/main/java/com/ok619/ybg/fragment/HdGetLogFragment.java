/*
 * Shows a paged record list from YBG_queryHbtxjlPage for the local user, with pull-to-refresh
 * turned off and load-more on. onResume calls onRefresh, which resets pageIndex and reuses
 * onLoadMore; a successful response advances pageIndex, replaces rows on the first page and
 * appends them afterwards. An empty result and any exception during parsing both go through
 * onFailure, which shows the message and stops the list's spinners.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.HdGetLogAdapter;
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

public class HdGetLogFragment extends LJFragment implements XListView.IXListViewListener {

    private HdGetLogAdapter adapter;
    private XListView listview;
    /**
     * Pages loaded so far; incremented only in the success handler, so a failed load retries the
     * same page number.
     */
    private int pageIndex = 0;

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_hdgetlog;
    }

    @Override
    public void initUI() {
        if (actionBar != null) {
            actionBar.initLeft(R.drawable.action_btn_back,
                    new LJDo() {
                        @Override
                        public void toDo(View v) {
                            // Back removes the fragment instead of finishing the activity.
                            remove();
                        }
                    });
        }
        listview = view.findViewById(R.id.listview);
        // Refresh is only triggered by onResume, since the pull gesture is disabled here.
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        adapter = new HdGetLogAdapter(context);
        // A blank placeholder row is shown until the first page succeeds, because the pageIndex ==
        // 1 branch clears the list.
        adapter.getListData().add(new LJJson());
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
        // Every return to the foreground reloads from page 1.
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
        // Page numbers sent to the server start at 1: pageIndex 0 requests page 1.
        params.put("pageIndex", (pageIndex + 1) + "");
        YbgApp.post("YBG_queryHbtxjlPage", params, new HttpHandler(context, "加载中..") {
            @Override
            public void onSuccess(JSONArray dataArray, int dataCount) {
                try {
                    pageIndex++;
                    if (pageIndex == 1) {
                        adapter.getListData().clear();
                    }
                    int len = dataArray.length();
                    if (dataCount > 0) {
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                LJJson info = new LJJson(dataArray.getJSONObject(i));
                                adapter.getListData().add(info);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // No records shows the cleared list, turns off load-more and raises "暂无记录!". That exception skips
                        // the stop calls below, so onFailure must end the spinners.
                        listview.setPullLoadEnable(false);
                        adapter.notifyDataSetChanged();
                        throw new Exception("暂无记录!");
                    }
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    // Load-more stays on while the reported total exceeds the rows held or is -1
                    // or lower; e.g. 30 reported with 20 shown keeps it on.
                    if (dataCount <= -1 || dataCount > adapter.getCount()) {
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
                // Shows the error text, then stops the refresh and load-more indicators that the
                // success path would otherwise stop.
                MsgUtil.info(context, msg);
                listview.stopRefresh();
                listview.stopLoadMore();
            }

        });
    }
}
