/*
 * Lists the talk categories. The list is filled at once from the shared ZdbUtil.talkMap cache,
 * then replaced by the reply to YBG_queryJyztalk_type, which also rebuilds talkMap and talkList.
 * The request carries, for each category already shown, the last-read date stored in preferences
 * under "readdate_" plus its typecode. Tapping a row opens TalkTab2Fragment with that row's JSON.
 * A resume triggers a new query only while the main activity's checked radio is main_tab_3.
 */
package com.ok619.ybg.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ok619.ybg.MainActivity;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.ZdbUtil;
import com.ok619.ybg.adapter.Talktab1Adapter;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;
import net.garderio.util.SpUtil;

import org.json.JSONArray;

public class TalkTab1Fragment extends LJFragment {
    private ListView listView;
    private Talktab1Adapter adapter;

    @Override
    public void initUI() {
        listView = view.findViewById(R.id.listview);
        adapter = new Talktab1Adapter(context);
        // Cached categories appear before any reply arrives, and their typecodes decide which read
        // dates the first request sends.
        adapter.getListData().addAll(ZdbUtil.talkMap.values());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                // The row's data comes from the adapter's Holder stored in the view tag. A row
                // with any other tag is ignored.
                if (tag instanceof Talktab1Adapter.Holder) {
                    Talktab1Adapter.Holder holder = (Talktab1Adapter.Holder) tag;
                    context.jumpLJActivity(TalkTab2Fragment.class, holder.info);
                }

            }
        });
        YBG_queryJyztalk_type();
    }

    private void YBG_queryJyztalk_type() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", M.localInfo.getUid());
        String readdate = "";
        for (LJJson json : adapter.getListData()) {
            // readdate briefly holds the typecode and is then overwritten with the stored date.
            // For example, a typecode "a" reads the key readdate_a, and a non-empty value is sent
            // as the parameter readdate_a.
            readdate = json.get("typecode");
            readdate = SpUtil.instance().getSp("readdate_" + readdate);
            if (CommonUtil.isNotEmpty(readdate)) params.put("readdate_" + json.get("typecode"), readdate);
        }
        YbgApp.post("YBG_queryJyztalk_type", params, new HttpHandler(context, "初始化...") {
            @Override
            public void onSuccess(JSONArray ar) {
                int len = ar.length();
                try {
                    // The adapter list and both caches are cleared first, so categories missing
                    // from the reply disappear. talkMap keeps only the last row for a repeated
                    // typecode, while talkList gets every row in reply order.
                    adapter.getListData().clear();
                    ZdbUtil.talkMap.clear();
                    ZdbUtil.talkList.clear();
                    for (int i = 0; i < len; i++) {
                        LJJson info = new LJJson(ar.getJSONObject(i));
                        adapter.getListData().add(info);
                        ZdbUtil.talkMap.put(info.get("typecode"), info);
                    }
                    ZdbUtil.talkList.addAll(adapter.getListData());
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // If a row fails to parse, the handler's failure path runs and the rows added
                    // before it stay in place.
                    onFailure(e);
                }
            }
        });

    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // MainActivity.main may be null, so it is checked before the checked tab is read.
        if (MainActivity.main != null && MainActivity.main.getRadioChecked() == R.id.main_tab_3) {
            YBG_queryJyztalk_type();
        }
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_talktab1;
    }
}
