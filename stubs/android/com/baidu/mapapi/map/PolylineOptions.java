// Stand-in for the Baidu map SDK's PolylineOptions: points, colour and width of a line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the given points list and builds a Polyline with the chosen colour, width and z-index.
 */
public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<>();
    private int color = 0xff3a7bd5, width = 5, zIndex;

    public PolylineOptions points(List<LatLng> p) { points = new ArrayList<>(p); return this; }

    public PolylineOptions color(int c) { color = c; return this; }

    public PolylineOptions width(int w) { width = w; return this; }

    public PolylineOptions zIndex(int z) { zIndex = z; return this; }

    @Override
    Overlay build() {
        if (points.size() < 2) throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
        Polyline p = new Polyline(points, color, width);
        p.zIndex = zIndex;
        return p;
    }
}
