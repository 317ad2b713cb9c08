// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that draws markers and lines on a blank background and owns a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Owns one BaiduMap and repaints the inner Surface whenever the map changes. Unlike the SDK's
 * MapView, it draws no map tiles: it shows only lines, markers and the location dot on a flat
 * colour.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final View surface, scale, zoomControls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SDKInitializer.setContextIfMissing(context);
        // Children in the SDK's order: map surface, logo, scale bar, zoom buttons (callers remove index 1).
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new View(context), new LayoutParams(1, 1));
        scale = new View(context);
        addView(scale, new LayoutParams(1, 1));
        zoomControls = new View(context);
        addView(zoomControls, new LayoutParams(1, 1));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scale.setVisibility(show ? VISIBLE : GONE);
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Does nothing here, whereas the SDK's MapView resumes map rendering in onResume.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onAttached();
    }

    void invalidateMap() {
        surface.invalidate();
    }

    /** Draws the overlays at their Web-Mercator positions around the map centre. */
    private final class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Surface(Context c) {
            super(c);
        }

        private float[] toScreen(LatLng p, MapStatus s) {
            double world = 256 * Math.pow(2, s.zoom);
            double[] a = mercator(p, world), c = mercator(s.target, world);
            return new float[]{(float) (a[0] - c[0] + getWidth() / 2.0), (float) (a[1] - c[1] + getHeight() / 2.0)};
        }

        private double[] mercator(LatLng p, double world) {
            double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
            return new double[]{(p.longitude + 180) / 360 * world, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            MapStatus s = map.getMapStatus();
            canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 60) : Color.rgb(242, 239, 233));
            // Lines are drawn before markers, each in the order added, and zIndex is ignored. The
            // SDK instead stacks overlays by their z-index.
            for (Overlay o : map.getOverlays()) {
                if (o instanceof Polyline) {
                    Polyline l = (Polyline) o;
                    paint.setColor(l.getColor());
                    paint.setStrokeWidth(l.getWidth());
                    List<LatLng> pts = l.getPoints();
                    for (int i = 1; i < pts.size(); i++) {
                        float[] a = toScreen(pts.get(i - 1), s), b = toScreen(pts.get(i), s);
                        canvas.drawLine(a[0], a[1], b[0], b[1], paint);
                    }
                }
            }
            for (Overlay o : map.getOverlays()) {
                if (!(o instanceof Marker)) continue;
                Marker m = (Marker) o;
                float[] p = toScreen(m.getPosition(), s);
                Bitmap b = m.getIcon() != null ? m.getIcon().getBitmap() : null;
                if (b != null && !b.isRecycled()) {
                    canvas.drawBitmap(b, p[0] - b.getWidth() / 2f, p[1] - b.getHeight(), null);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(p[0], p[1], 8, paint);
                }
            }
            MyLocationData d = map.getLocationData();
            if (d != null && map.isMyLocationEnabled()) {
                float[] p = toScreen(new LatLng(d.latitude, d.longitude), s);
                paint.setColor(Color.BLUE);
                canvas.drawCircle(p[0], p[1], 10, paint);
            }
        }
    }
}
