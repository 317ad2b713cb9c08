/*
 * Shows stations near a point, fetched from the app's server, and reports the row the user taps
 * through an LJDo callback. The constructor searches around the given LatLng at once. The Search
 * action opens SearchJyzDialog, and the place picked there replaces the point and reruns the same
 * request. Each non-empty server response replaces the list's contents.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.ok619.ybg.R;
import com.ok619.ybg.YbgApp;
import com.ok619.ybg.adapter.SearchJyzAdapter;
import com.ok619.ybg.adapter.SelectJyzAdapter;
import com.ok619.ybg.view.ActionBar;

import java.util.HashMap;
import java.util.Map;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.base.http.HttpHandler;
import net.garderio.bean.LJJson;

import org.json.JSONArray;

public class SelectJyzDialog extends Dialog {

    private ListView listview;
    private SelectJyzAdapter baseAdapter;

    private Context context;

    public SelectJyzDialog(final Context context, LatLng latLng, final LJDo viewdo) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_selelectjyz);
        this.context = context;

        ActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.initLeft(R.drawable.action_btn_back, new LJDo() {
            @Override
            public void toDo(View v) {
                dismiss();
            }
        });
        // The callback gets the clicked result row from SearchJyzDialog; its Holder info holds the
        // latitude and longitude put there in onGetPoiResult. SearchJyzDialog then closes itself,
        // leaving this dialog open with the new list.
        actionBar.initRight("搜索", new LJDo() {
            @Override
            public void toDo(View v) {
                new SearchJyzDialog(context, new LJDo() {
                    @Override
                    public void toDo(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof SearchJyzAdapter.Holder) {
                            SearchJyzAdapter.Holder holder = (SearchJyzAdapter.Holder) tag;
                            LJJson info = holder.info;
                            LatLng latLng = new LatLng(info.getDouble("latitude"), info.getDouble("longitude"));
                            search(latLng);

                        }
                    }
                }).show();
            }
        });

        listview = findViewById(R.id.listview);
        baseAdapter = new SelectJyzAdapter((LJActivity) context);
        listview.setAdapter(baseAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped row view goes to the callback before the dialog closes; with a null
                // callback a tap only closes it.
                if (viewdo != null) {
                    viewdo.toDo(v);
                }
                dismiss();
            }
        });

        search(latLng);

    }

    private void search(LatLng latLng) {

        // The server takes longitude as x and latitude as y, so swapping them would search a
        // different spot. HttpHandler is given the context and a loading text.
        Map<String, String> p = new HashMap<>();
        p.put("x", latLng.longitude + "");
        p.put("y", latLng.latitude + "");
        YbgApp.post("YBG_saveSearchFjJyz", p, new HttpHandler(context, "正在加载...") {
            @Override
            public void onSuccess(JSONArray array) {
                int len = array.length();
                // An empty array is reported through onFailure and leaves the current rows
                // untouched.
                if (len <= 0) {
                    onFailure("未找到加油站信息!");
                } else {
                    // Rows are cleared only after data has arrived, then refilled in server order.
                    baseAdapter.getListData().clear();
                    try {
                        for (int i = 0; i < len; i++) {
                            LJJson item = new LJJson(array.getJSONObject(i));
                            baseAdapter.getListData().add(item);
                        }
                        baseAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        onFailure(e);
                    }
                }
            }
        });
    }

}
