// Stand-in for the Baidu map SDK's MapStatusUpdate: a pending change of centre, zoom or bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;           // NaN: keep
    final LatLngBounds bounds;  // fit these bounds into width x height pixels
    final int width, height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    MapStatus apply(MapStatus cur, int viewWidth, int viewHeight) {
        LatLng t = target != null ? target : cur.target;
        float z = Float.isNaN(zoom) ? cur.zoom : zoom;
        if (bounds != null) {
            t = bounds.getCenter();
            double lonSpan = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
            double latSpan = Math.max(1e-6, bounds.northeast.latitude - bounds.southwest.latitude);
            int w = width > 0 ? width : viewWidth > 0 ? viewWidth : 1080, h = height > 0 ? height : viewHeight > 0 ? viewHeight : 1920;
            // Web-Mercator world is 256 * 2^zoom pixels wide; latitude span approximated near the centre.
            double zx = Math.log(w * 360.0 / (256 * lonSpan)) / Math.log(2);
            double zy = Math.log(h * 360.0 * Math.cos(Math.toRadians(t.latitude)) / (256 * latSpan)) / Math.log(2);
            z = (float) Math.floor(Math.min(zx, zy) * 10) / 10f;
        }
        return new MapStatus(t, z);
    }
}
