/*
 * Shows a paged list of follow relations and opens a user's InfoFragment when a row is tapped.
 * With an empty "attrname" in info it lists the local user's own entries and offers an add button;
 * otherwise it lists another user's entries, titled by whether info holds a "uid". onResume and
 * pull-to-refresh reset pageIndex and reuse onLoadMore, whose success handler fills the adapter,
 * switches between the list and the add view, and turns load-more on or off.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.AttentionAdapter;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.xlistview.XListView;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.json.JSONArray;

public class AttentionFragment extends LJFragment implements XListView.IXListViewListener {

    private AttentionAdapter adapter;
    private XListView listview;
    /**
     * Count of pages loaded so far; a request asks for pageIndex + 1 and only a successful
     * response advances it, so a failed load retries the same page.
     */
    private int pageIndex = 0;
    private View addattention;

    private String attrname;

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_attention;
    }

    @Override
    public void initUI() {
        attrname = info.get("attrname");
        if (actionBar != null) {
            actionBar.initLeft(R.drawable.action_btn_back,
                    new LJDo() {
                        @Override
                        public void toDo(View v) {
                            context.finish();
                        }
                    });
            // Empty attrname means the own list. The button's handler reads addattention when
            // tapped, so it may be set up before addattention is assigned below.
            if (CommonUtil.isEmpty(attrname)) {
                actionBar.initRight("添加",
                        new LJDo() {
                            @Override
                            public void toDo(View v) {
                                // Reuses the add view's click so both entry points reach the same
                                // handleMessage case.
                                addattention.performClick();
                            }
                        });
            } else {
                // A "uid" in info picks the "的关注" suffix; without one the "的粉丝" suffix is used,
                // and onLoadMore then remaps the rows.
                if (CommonUtil.isNotEmpty(info.get("uid"))) {
                    actionBar.setTitle(attrname + "的关注");
                } else {
                    actionBar.setTitle(attrname + "的粉丝");
                }
            }
        }
        addattention = view.findViewById(R.id.addattention);
        listview = view.findViewById(R.id.listview);
        super.initOnClickListener(new int[] { R.id.addattention });
        adapter = new AttentionAdapter(context, attrname);
        listview.setAdapter(adapter);
        // Starts with the add view shown and the list hidden until a response reports a positive
        // dataCount.
        addattention.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose tag is not an AttentionAdapter.Holder are ignored; the target user
                // comes from the row's gzuid and gzyhm, renamed to uid and yhm for InfoFragment.
                Object objHolder = view.getTag();
                if (objHolder instanceof AttentionAdapter.Holder) {
                    LJJson info = ((AttentionAdapter.Holder) objHolder).info;
                    LJJson tempInfo = new LJJson();
                    tempInfo.put("uid", info.get("gzuid"));
                    tempInfo.put("yhm", info.get("gzyhm"));
                    context.jumpLJActivity(InfoFragment.class, tempInfo);
                }
            }
        });
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 whenever the fragment returns to the foreground.
        pageIndex = 0;
        onLoadMore();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case R.id.addattention:
            // 添加关注
            context.jumpLJActivity(AddAttentionFragment.class, info);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        Map<String, String> params = new HashMap<String, String>();
        // Own list queries by the local user's uid; another user's list passes both uid and gzuid
        // from info.
        if (CommonUtil.isEmpty(attrname)) {
            params.put("uid", M.localInfo.getUid());
        } else {
            params.put("uid", info.get("uid"));
            params.put("gzuid", info.get("gzuid"));
        }
        params.put("pageIndex", (pageIndex + 1) + "");
        YbgApp.post("YBG_queryUserAttentionPage", params,
                new HttpHandler(context, "加载中...") {
                    @Override
                    public void onSuccess(JSONArray dataArray, int dataCount) {
                        try {
                            pageIndex++;
                            // pageIndex becomes 1 only for the first page, so that response clears
                            // the old rows before appending.
                            if (pageIndex == 1) {
                                adapter.getListData().clear();
                            }
                            int len = dataArray.length();
                            if (dataCount > 0) {
                                if (len > 0) {
                                    for (int i = 0; i < len; i++) {
                                        LJJson info = new LJJson(dataArray.getJSONObject(i));
                                        // The local info shadows the fragment field, hence the
                                        // explicit outer reference. In the fan view (attrname set,
                                        // no uid in info) each row's own uid and yhm are copied
                                        // into gzuid and gzyhm, so a tap opens that person.
                                        if (CommonUtil.isNotEmpty(attrname) && CommonUtil.isEmpty(AttentionFragment.this.info.get("uid"))) {
                                            info.put("gzuid", info.get("uid"));
                                            info.put("gzyhm", info.get("yhm"));
                                        }
                                        adapter.getListData().add(info);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                // Any positive dataCount shows the list, even when this page
                                // returned no rows.
                                addattention.setVisibility(View.GONE);
                                listview.setVisibility(View.VISIBLE);
                            } else {
                                // A dataCount of zero or less shows the add view and notifies the
                                // adapter, which on page 1 was just cleared.
                                addattention.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                            listview.stopRefresh();
                            listview.stopLoadMore();
                            // Load-more stays on while the reported total exceeds the rows held,
                            // or when dataCount is -1 or lower; e.g. total 25 with 20 rows keeps
                            // it on, 25 of 25 turns it off.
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
                });
    }

}
