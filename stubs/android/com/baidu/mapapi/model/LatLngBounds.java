// Stand-in for the Baidu map SDK's LatLngBounds: a south-west/north-east box with a builder.
package com.baidu.mapapi.model;

/**
 * Builder widens the box to cover each non-null point; if none is included, build gives a
 * zero-sized box at 0,0.
 */
public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    public static final class Builder {
        private double n = -90, s = 90, e = -180, w = 180;
        private boolean any;

        public Builder include(LatLng p) {
            if (p == null) return this;
            n = Math.max(n, p.latitude);
            s = Math.min(s, p.latitude);
            e = Math.max(e, p.longitude);
            w = Math.min(w, p.longitude);
            any = true;
            return this;
        }

        public LatLngBounds build() {
            if (!any) return new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
            return new LatLngBounds(new LatLng(n, e), new LatLng(s, w));
        }
    }
}
