// Stand-in for the Baidu search SDK's PoiSearch: answers city keyword searches from the StubPlaces table, on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) {
        listener = l;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        if (option == null || option.keyword == null || option.city == null || destroyed) return false;
        // Unlike the Baidu SDK, which queries its servers, places come from a fixed table matched
        // by keyword within name or address.
        List<PoiInfo> all = StubPlaces.search(option.city, option.cityLimit, option.keyword);
        final PoiResult r = new PoiResult();
        int from = Math.min(all.size(), option.pageNum * option.pageCapacity);
        r.pois = all.subList(from, Math.min(all.size(), from + option.pageCapacity));
        r.totalPoiNum = all.size();
        r.currentPageNum = option.pageNum;
        r.currentPageCapacity = option.pageCapacity;
        if (r.pois.isEmpty()) {
            r.pois = null;
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) listener.onGetPoiResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
