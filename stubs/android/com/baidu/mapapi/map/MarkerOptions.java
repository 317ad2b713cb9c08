// Stand-in for the Baidu map SDK's MarkerOptions: position, icon, z-index and draggable flag.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Gathers marker settings and builds the Marker, copying the z-index onto it.
 */
public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;

    public MarkerOptions position(LatLng p) { position = p; return this; }

    public MarkerOptions icon(BitmapDescriptor d) { icon = d; return this; }

    public MarkerOptions zIndex(int z) { zIndex = z; return this; }

    public MarkerOptions draggable(boolean d) { draggable = d; return this; }

    public LatLng getPosition() { return position; }

    @Override
    Overlay build() {
        if (position == null) throw new IllegalStateException("when you add marker, you must set the position");
        Marker m = new Marker(position, icon, draggable);
        m.zIndex = zIndex;
        return m;
    }
}
