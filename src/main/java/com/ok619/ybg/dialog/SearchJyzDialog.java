/*
 * Lets the user find a place by keyword through the map SDK's POI city search and hands the chosen
 * result back through an LJDo callback. When the dialog is built, it lists up to ten saved names
 * from the search_history preferences. If none are saved, it searches the current city name
 * instead. Typing two or more characters, or pressing the keyboard's search action, calls
 * search(); its results arrive asynchronously in onGetPoiResult and fill the result list. Clicking
 * a result runs the callback with the row view, prepends the name to the history and closes the
 * dialog; dismiss() destroys the PoiSearch, so a closed instance cannot search again.
 */
package com.ok619.ybg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ok619.ybg.R;
import com.ok619.ybg.adapter.SearchJyzAdapter;
import com.ok619.ybg.adapter.SearchJyzOldAdapter;
import com.ok619.ybg.util.M;

import java.util.ArrayList;
import java.util.List;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class SearchJyzDialog extends Dialog implements OnGetPoiSearchResultListener {

    private EditText searchtext;
    private View loading, emptyText;
    private ListView listview, oldlistview;
    private SearchJyzAdapter baseAdapter;
    private SearchJyzOldAdapter oldAdapter;

    private Context context;
    /**
     * Created near the end of the constructor; search() relies on it, so the initial city search
     * there must stay after its creation.
     */
    private PoiSearch mPoiSearch = null;

    /**
     * Set only when no history entry is saved; it makes the constructor search for the current
     * city so the dialog does not open without results.
     */
    private boolean initsearch = false;

    public SearchJyzDialog(final Context context, final LJDo viewdo) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_searchjyz);
        this.context = context;

        searchtext = findViewById(R.id.searchtext);

        // 历史加载
        String userdata = context.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", "");
        // An empty preference splits into one empty entry, and a trailing comma adds none, so
        // "A,B," gives A and B; blank parts are skipped below and at most ten names are kept,
        // newest first.
        String[] array = userdata.split(",");
        List<String> oldhistory = new ArrayList<>();
        oldAdapter = new SearchJyzOldAdapter((LJActivity) context);
        for (int i = 0; i < array.length && oldhistory.size() < 10; i++) {
            String dstr = array[i];
            if (CommonUtil.isNotEmpty(dstr)) {
                oldhistory.add(dstr);
            }
        }
        // With no saved names a single placeholder row is shown; the click handler below
        // recognises it by the same text and does nothing.
        if (CommonUtil.isEmpty(oldhistory)) {
            oldhistory.add("暂无搜索记录");
            initsearch = true;
        }
        oldAdapter.addData(oldhistory);

        loading = findViewById(R.id.loading);
        emptyText = findViewById(R.id.emptyText);
        emptyText.setVisibility(View.GONE);

        listview = findViewById(R.id.listview);
        oldlistview = findViewById(R.id.oldlistview);
        oldlistview.setAdapter(oldAdapter);
        oldlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's Holder tag carries the history string in info; rows without that
                // tag are ignored.
                Object tag = view.getTag();
                if (tag instanceof SearchJyzOldAdapter.Holder) {
                    SearchJyzOldAdapter.Holder oldholder = (SearchJyzOldAdapter.Holder) tag;
                    String val = oldholder.info;
                    if ("暂无搜索记录".equals(val)) {
                        return;
                    }
                    search(val, true);
                    searchtext.setText(val);
                }
            }
        });
        // Only the history list is visible until the first search starts.
        loading.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchtext.getApplicationWindowToken(), 0);
                }
                dismiss();
            }
        });
        searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // UNSPECIFIED covers the Enter key on keyboards that send no search action;
                // returning false lets the default editor handling run as well.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        && CommonUtil.isNotEmpty("" + v.getText())) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    search("" + v.getText(), true);
                }
                return false;
            }
        });
        searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches start at two characters: "a" sends nothing, "ab" sends a request, and
                // every later edit sends another; deleting down to one character leaves the last
                // results shown.
                String keyword = searchtext.getText() + "";
                if (keyword.length() > 1) {
                    search(keyword, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        baseAdapter = new SearchJyzAdapter((LJActivity) context);
        listview.setAdapter(baseAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The callback runs before dismiss while the row view still carries its Holder
                // tag, which is where callers read the chosen place's coordinates.
                if (viewdo != null) {
                    viewdo.toDo(v);
                }

                Object tag = v.getTag();
                if (tag instanceof SearchJyzAdapter.Holder) {
                    SearchJyzAdapter.Holder holder = (SearchJyzAdapter.Holder) tag;
                    LJJson info = holder.info;
                    // Only the name is stored in the history, so picking a history entry later
                    // repeats a keyword search rather than restoring the exact place.
                    String val = info.get("name");

                    SharedPreferences preferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
                    String userdata = preferences.getString("history", "");
                    // New names are prepended with a trailing comma, which keeps the string newest
                    // first; a name is matched whole, between commas. commit() writes synchronously before the dialog closes.
                    if (!("," + userdata).contains("," + val + ",")) {
                        // Example: with "A,B," stored, choosing B finds ",B," in ",A,B," and
                        // writes nothing, while choosing C stores "C,A,B,".
                        userdata = val + "," + userdata;

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("history", userdata);
                        editor.commit();
                    }
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchtext.getApplicationWindowToken(), 0);
                }
                dismiss();
            }
        });

        // POI初始化搜索模块，注册搜索事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // Placed after PoiSearch is set up and its listener registered, so the answer to this
        // first query reaches onGetPoiResult.
        if (initsearch) {
            search(M.localInfo.getCity(), false);
        }

    }

    /**
     * Ignores empty keywords. Otherwise it shows the loading view, hides both lists and asks for
     * the first page of up to 20 POIs matching val, searched from the current city;
     * cityLimit(false) lets places outside that city be returned. The answer comes back in
     * onGetPoiResult.
     */
    private void search(String val, boolean show) {
        if (CommonUtil.isEmpty(val)) {
            return;
        }
        loading.setVisibility(View.VISIBLE);
        oldlistview.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(M.localInfo.getCity())
                .cityLimit(false)
                .keyword(val)
                .pageCapacity(20)
                .pageNum(0));
    }

    @Override
    public void dismiss() {
        // Each opening builds a new dialog, so its search and listener are released on close.
        mPoiSearch.destroy();
        super.dismiss();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Detail results are not displayed; this only clears the loading view.
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult result) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // On a null or failed result the previous rows stay in the adapter but the list is hidden
        // behind the empty message; the next successful result clears and replaces them.
        loading.setVisibility(View.GONE);
        //获取POI检索结果
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            listview.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        List<PoiInfo> infos = result.getAllPoi();
        baseAdapter.getListData().clear();
        for (PoiInfo poi : infos) {
            if (poi.location == null) { // an area or route entry has no point to go to
                continue;
            }
            // Each row is an LJJson with name, addr, latitude, longitude and the box text;
            // SelectJyzDialog reads latitude and longitude from it after a click.
            LJJson info = new LJJson();
            info.put("name", poi.name);
            info.put("addr", poi.address);
            info.put("latitude", poi.location.latitude);
            info.put("longitude", poi.location.longitude);
            // This is the text in the box when the answer arrives, which may already differ from
            // the keyword that produced it.
            info.put("searchtext", "" + searchtext.getText());
            baseAdapter.getListData().add(info);
        }
        listview.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        // Needed because the adapter's list was changed in place rather than replaced.
        baseAdapter.notifyDataSetChanged();
    }

}
