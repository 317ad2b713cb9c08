// Stand-in for the Baidu search SDK's GeoCoder: reverse-geocodes to the nearest StubPlaces address, on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || destroyed) return false;
        final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        r.location = option.location;
        // Unlike the Baidu SDK, which asks its servers, any point gets the address of the nearest
        // place in a fixed table.
        if (option.location == null) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else r.address = StubPlaces.nearest(option.location).address;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) listener.onGetReverseGeoCodeResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
