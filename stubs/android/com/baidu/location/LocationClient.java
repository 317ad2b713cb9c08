// Stand-in for the Baidu location SDK's LocationClient (the device's positioning): delivers a fix read from the system property "stub.location" to the registered listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    /** System property with the fix as "latitude,longitude"; "fail" gives a failed fix. Default: Beijing centre. */
    public static final String PROPERTY = "stub.location";
    private static boolean agreed;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started, pending;

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreed) throw new Exception("privacy not agreed");
    }

    public void registerLocationListener(BDLocationListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    /** 0: a fix will be delivered; 1: the client is not started. */
    public int requestLocation() {
        if (!started) return 1;
        deliver();
        return 0;
    }

    private void deliver() {
        if (pending) return;
        pending = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                if (!started) return;
                BDLocation loc = currentFix();
                Log.i("LocationClient", "fix " + loc.latitude + "," + loc.longitude + " " + loc.addrStr);
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(loc);
            }
        });
    }

    /** Stand-in hook: the fix the client would deliver now, built from the "stub.location" property. */
    public static BDLocation currentFix() {
        BDLocation loc = new BDLocation();
        String v = System.getProperty(PROPERTY, "39.915,116.404").trim();
        if (v.equalsIgnoreCase("fail")) return loc;
        String[] p = v.split(",");
        loc.latitude = Double.parseDouble(p[0].trim());
        loc.longitude = Double.parseDouble(p[1].trim());
        loc.radius = 30f;
        loc.locType = BDLocation.TypeNetWorkLocation;
        PoiInfo near = StubPlaces.nearest(new LatLng(loc.latitude, loc.longitude));
        loc.city = near.city;
        loc.province = near.province;
        loc.district = near.area;
        loc.addrStr = near.address;
        return loc;
    }
}
