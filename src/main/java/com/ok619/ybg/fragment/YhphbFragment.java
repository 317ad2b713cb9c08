package com.ok619.ybg.fragment;

import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.YhphbAdapter;
import com.ok619.ybg.util.M;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJDo;
import net.garderio.base.LJFragment;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;

import org.json.JSONArray;

/**
 * Shows station fuel-consumption rankings in two views: the user's own stations ("wdph") and the
 * whole city ("zbph"). A single YBG_getYhjlph request asks for both and keeps the first reply
 * object in phdata. initData copies the chosen array into the adapter, so switching views re-reads
 * phdata without a new request. handleMessage acts on msg.what values equal to the btn1 and btn2
 * ids registered through initOnClickListener. Tapping a row opens JyzinfoFragment with that row's
 * JSON.
 */
public class YhphbFragment extends LJFragment {
    private TextView btn1_text;
    private TextView btn2_text;
    private TextView tip;
    private View btn1_ico;
    private View btn2_ico;
    private ListView listview;
    private YhphbAdapter adapter;

    @Override
    public void initUI() {
        if (actionBar != null) actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
            @Override
            public void toDo(View contentView) {
                context.finish();
            }
        });
        btn1_text = view.findViewById(R.id.btn1_text);
        btn2_text = view.findViewById(R.id.btn2_text);
        tip = view.findViewById(R.id.tip);
        btn1_ico = view.findViewById(R.id.btn1_ico);
        btn2_ico = view.findViewById(R.id.btn2_ico);

        listview = view.findViewById(R.id.listview);
        adapter = new YhphbAdapter(context);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                if (tag instanceof YhphbAdapter.Holder) {
                    // Only rows whose tag is an adapter Holder open the station screen.
                    context.jumpLJActivity(JyzinfoFragment.class, ((YhphbAdapter.Holder) tag).info);
                }
            }
        });
        super.initOnClickListener(new int[]{R.id.btn1, R.id.btn2});
        loaddata();
        // Sets the initial "mine" labels, icons and tip. The list contents are filled in by
        // onSuccess, which loads "wdph" to match this default.
        view.findViewById(R.id.btn1).performClick();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void loaddata() {
        Map<String, String> params = new HashMap<>();
        // x carries the longitude and y the latitude.
        params.put("x", M.localInfo.getLocalLongitude() + "");
        params.put("y", M.localInfo.getLocalLatitude() + "");
        params.put("uid", M.localInfo.getUid());
        params.put("ccm", M.localInfo.getCcm());
        // Both flags are set, so one reply serves both views.
        params.put("zbph", "1");
        params.put("wdph", "1");

        YbgApp.post("YBG_getYhjlph", params, new HttpHandler(context, "正在加载...") {
            @Override
            public void onSuccess(JSONArray ar) {
                try {
                    // Only the first object of the reply array is used.
                    phdata = new LJJson(ar.getJSONObject(0));
                    initData("wdph");
                } catch (Exception e) {
                    onFailure(e);
                }
            }
        });
    }

    private LJJson phdata;

    /**
     * Always clears the list first. A null phdata, or a missing or empty array for the given type,
     * leaves the list empty. A parse error stops the loop and keeps the rows added before it.
     */
    private void initData(String type) {
        adapter.getListData().clear();
        if (phdata != null) {
            JSONArray ar = phdata.getArray(type);
            if (ar != null && ar.length() > 0) {
                try {
                    int len = ar.length();
                    for (int i = 0; i < len; i++) {
                        adapter.getListData().add(new LJJson(ar.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.btn1: {
                btn1_text.setText("我的");
                // The unselected label is drawn in a lighter colour through an HTML font tag,
                // while the selected one is set as plain text.
                btn2_text.setText(Html.fromHtml("<font color='#FC9B9A'>全城</font>"));
                btn1_ico.setVisibility(View.VISIBLE);
                btn2_ico.setVisibility(View.INVISIBLE);
                tip.setText("我去过的加油站油耗排行");
                initData("wdph");
            }
            break;
            case R.id.btn2: {
                btn2_text.setText("全城");
                btn1_text.setText(Html.fromHtml("<font color='#FC9B9A'>我的</font>"));
                btn2_ico.setVisibility(View.VISIBLE);
                btn1_ico.setVisibility(View.INVISIBLE);
                tip.setText("全城加油站油耗排行");
                // "zbph" is the city-wide ranking array in the same reply.
                initData("zbph");
            }
            break;
        }
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_yhphb;
    }
}
