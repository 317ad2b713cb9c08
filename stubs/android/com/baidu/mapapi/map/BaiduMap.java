// Stand-in for the Baidu map SDK's BaiduMap (the renderer's controller): keeps overlays, map status and flags, and calls the registered listeners on the main looper.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        default void onMapStatusChangeStart(MapStatus status, int reason) {
        }

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    // The SDK opens on Beijing's centre at zoom 12.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private float minZoom = 4f, maxZoom = 21f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, myLocationEnabled, notifyPending, attached, loadedDelivered, destroyed;
    private MyLocationData locationData;
    private OnMapStatusChangeListener statusListener;
    private OnMapClickListener clickListener;
    private OnMarkerClickListener markerListener;
    private OnMapLoadedCallback loadedCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        status = new MapStatus(status.target, clamp(status.zoom));
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Applies the update at once and reports start/change/finish to the status listener on the main looper. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        MapStatus s = update.apply(status, view.getWidth(), view.getHeight());
        status = new MapStatus(s.target, clamp(s.zoom));
        invalidate();
        if (notifyPending || destroyed) return;
        notifyPending = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                notifyPending = false;
                OnMapStatusChangeListener l = statusListener;
                if (l == null || destroyed) return;
                MapStatus s = status;
                l.onMapStatusChangeStart(s);
                l.onMapStatusChange(s);
                l.onMapStatusChangeFinish(s);
            }
        });
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.build();
        o.map = this;
        overlays.add(o);
        invalidate();
        return o;
    }

    void removeOverlay(Overlay o) {
        overlays.remove(o);
        invalidate();
    }

    public void clear() {
        for (Overlay o : new ArrayList<>(overlays)) o.map = null;
        overlays.clear();
        invalidate();
    }

    public void hideInfoWindow() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        clickListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListener = l;
    }

    /** Called back once, on the main looper, after the MapView is attached to a window. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback cb) {
        loadedCallback = cb;
        if (attached) postLoaded();
    }

    // ---- stand-in hooks for tests ----

    /** All overlays currently on the map, in the order added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** The markers currently on the map, in the order added. */
    public List<Marker> getMarkers() {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : overlays) if (o instanceof Marker) list.add((Marker) o);
        return list;
    }

    /** Simulates a tap on a marker: hands it to the marker click listener and returns its answer. */
    public boolean performMarkerClick(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }

    /** Simulates a tap on the map (not on a marker) at the given point. */
    public void performMapClick(LatLng point) {
        if (clickListener != null) clickListener.onMapClick(point);
    }

    // ---- called by MapView ----

    void onAttached() {
        attached = true;
        postLoaded();
    }

    void onDestroy() {
        destroyed = true;
    }

    private void postLoaded() {
        if (loadedCallback == null || loadedDelivered) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback cb = loadedCallback;
                if (cb == null || loadedDelivered || destroyed) return;
                loadedDelivered = true;
                cb.onMapLoaded();
            }
        });
    }

    void invalidate() {
        view.invalidateMap();
    }

    private float clamp(float z) {
        return Math.max(minZoom, Math.min(maxZoom, z));
    }
}
