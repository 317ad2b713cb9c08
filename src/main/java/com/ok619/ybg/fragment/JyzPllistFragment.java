/*
 * Shows a paged list of comments for the item in info, with info itself as the first row. onResume
 * calls onRefresh, which zeroes the shared pageIndex and reuses onLoadMore, so every fetch goes
 * through the same request and success path. The comment button needs a logged-in uid before it
 * opens JyzPlFragment.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.JyzPlListAdapter;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.xlistview.XListView;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.MsgUtil;

import org.json.JSONArray;

public class JyzPllistFragment extends LJFragment implements XListView.IXListViewListener {

    private XListView listview;
    /**
     * Number of pages loaded so far; the request asks for pageIndex + 1, and the value only
     * advances in onSuccess, so a failed page is requested again next time.
     */
    private int pageIndex = 0;
    private JyzPlListAdapter adapter;

    @Override
    public void initUI() {
        if (null != actionBar)
            actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
                @Override
                public void toDo(View v) {
                    remove();
                }
            });
        listview = view.findViewById(R.id.listview);
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new JyzPlListAdapter(context);
        // Seeds the list with info as its first row before any page arrives.
        adapter.getListData().add(info);
        listview.setAdapter(adapter);
        super.initOnClickListener(new int[]{R.id.plbtn, R.id.infobtn});
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.infobtn:
                remove();
                break;
            case R.id.plbtn:
                // With no uid the login web page opens instead of the comment screen.
                if (CommonUtil.isEmpty(M.localInfo.getUid())) {
                    MsgUtil.info(context, "未登录!");
                    context.jumpLJActivity(WebFragment.class, WebFragment.getWebJson("app/ybg/login.jsp"));
                    return;
                }
                context.jumpLJActivity(JyzPlFragment.class, info);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page one each time the fragment resumes, including when it is first shown.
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
        params.put("ywid", info.get("id"));
        params.put("pageIndex", (pageIndex + 1) + "");
        YbgApp.post("YBG_queryJyzTalkPl", params, new HttpHandler(context, "加载中..") {
            @Override
            public void onSuccess(JSONArray array, int totalRow) {
                try {
                    pageIndex++;
                    // After onRefresh sets pageIndex to 0, the first success makes it 1, so page
                    // one replaces the list instead of appending to it.
                    if (pageIndex == 1) {
                        adapter.getListData().clear();
                    }
                    int size = array.length();
                    // With no rows at all, loading is switched off and the thrown message reaches
                    // onFailure through the catch below.
                    if (totalRow <= 0) {
                        listview.setPullLoadEnable(false);
                        throw new Exception("暂无评论!");
                    }
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            LJJson json = new LJJson(array.getJSONObject(i));
                            adapter.getListData().add(json);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    // A negative totalRow keeps loading on; otherwise loading stops once the
                    // adapter holds totalRow rows, e.g. totalRow 25 with 25 rows turns it off, and
                    // 20 rows leave it on.
                    if (totalRow > -1 && totalRow <= adapter.getCount()) {
                        listview.setPullLoadEnable(false);
                    } else {
                        listview.setPullLoadEnable(true);
                    }
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(String error) {
                // Also ends both list animations, so a failed fetch does not leave the indicator
                // running.
                MsgUtil.info(context, error);
                listview.stopRefresh();
                listview.stopLoadMore();
            }

            @Override
            public void onSuccess(JSONArray array) {
            }
        });
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_jyzpllist;
    }

}
