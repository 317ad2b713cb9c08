/*
 * Keeps a DrivingRouteLine given by setData and rebuilds its point list on each call of getPoints.
 * Both getOverlayOptions and zoomToSpan derive their output from that list. addToMap first removes
 * the overlays it recorded on an earlier call, then adds the new ones and keeps their handles in
 * overlays for removeFromMap. Call setData before addToMap or zoomToSpan: with no route, or with a
 * null map, both do nothing.
 */
package com.ok619.ybg.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on a map: one polyline through the route's points (start, every step's
 * way points, end) plus a start and an end marker. addToMap replaces whatever this overlay drew
 * before; zoomToSpan fits the camera to the route.
 */
public class DrivingRouteOverlay {
    /**
     * The top byte (AA) is the alpha, so the line is partly translucent and the map shows through
     * it.
     */
    private static final int LINE_COLOR = 0xAA2A7FFF;
    private static final int LINE_WIDTH = 10;

    private final BaiduMap map;
    /**
     * These are the handles returned by map.addOverlay. They are the only way removeFromMap can
     * take this overlay's drawings off the map again.
     */
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    /**
     * This is null until setData is called, and getPoints then returns an empty list.
     */
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    /** The route's points in driving order, without consecutive duplicates. */
    public List<LatLng> getPoints() {
        // The list is rebuilt from the route on every call, so a later setData changes what the
        // next addToMap or zoomToSpan uses.
        List<LatLng> points = new ArrayList<LatLng>();
        if (route == null) {
            return points;
        }
        if (route.getStarting() != null) {
            addPoint(points, route.getStarting().getLocation());
        }
        if (route.getAllStep() != null) {
            // Each step adds its entrance, its way points and its exit, in that order. When one
            // step's exit is the same point as the next step's entrance, addPoint keeps it once.
            for (DrivingRouteLine.DrivingStep step : route.getAllStep()) {
                if (step.getEntrance() != null) {
                    addPoint(points, step.getEntrance().getLocation());
                }
                if (step.getWayPoints() != null) {
                    for (LatLng p : step.getWayPoints()) {
                        addPoint(points, p);
                    }
                }
                if (step.getExit() != null) {
                    addPoint(points, step.getExit().getLocation());
                }
            }
        }
        if (route.getTerminal() != null) {
            addPoint(points, route.getTerminal().getLocation());
        }
        return points;
    }

    private static void addPoint(List<LatLng> points, LatLng p) {
        // The check compares only with the last point added. A repeat that is not consecutive,
        // such as a route that loops back through a point, stays in the list. Null points are
        // skipped.
        if (p != null && (points.isEmpty() || !points.get(points.size() - 1).equals(p))) {
            points.add(p);
        }
    }

    /** The line first, then the start and end markers; empty without a route of two or more points. */
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        List<LatLng> points = getPoints();
        // A polyline needs at least two points, so a route with zero or one point gets neither a
        // line nor markers.
        if (points.size() < 2) {
            return options;
        }
        // The line has zIndex 5 and the markers 10, so the markers are drawn above the line.
        options.add(new PolylineOptions().points(points).color(LINE_COLOR).width(LINE_WIDTH).zIndex(5));
        options.add(new MarkerOptions().position(points.get(0)).icon(label("起", Color.rgb(40, 160, 60))).zIndex(10));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(label("终", Color.rgb(220, 60, 50))).zIndex(10));
        return options;
    }

    public void addToMap() {
        if (map == null) {
            return;
        }
        // Clearing first means repeated calls replace the drawing instead of stacking copies on
        // the map.
        removeFromMap();
        for (OverlayOptions option : getOverlayOptions()) {
            overlays.add(map.addOverlay(option));
        }
    }

    public void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /** Moves the camera to the route's bounds, zoomed to fit them. */
    public void zoomToSpan() {
        List<LatLng> points = getPoints();
        // With no points, the bounds builder would have nothing to include, so the camera is left
        // alone.
        if (map == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : points) {
            builder.include(p);
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /** A round marker image with one character on it. */
    private static BitmapDescriptor label(String text, int color) {
        // The bitmap is 48×48 pixels, and the circle's radius is half of that, so the circle fills
        // it.
        int size = 48;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.55f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this moves the baseline down by half the text height. For
        // example, with ascent -20 and descent 5 the baseline is at 24 + 7.5 = 31.5, which centres
        // the glyph vertically.
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
