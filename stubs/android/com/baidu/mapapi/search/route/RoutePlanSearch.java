// Stand-in for the Baidu search SDK's RoutePlanSearch: a straight driving route from start to end split into 10 steps, delivered on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private static final int STEPS = 10;
    /**
     * A fixed 30 km/h gives each step's duration, where the SDK reports times from its own route
     * planning.
     */
    private static final double SPEED = 30 / 3.6; // metres per second
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener l) {
        listener = l;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null || destroyed) return false;
        LatLng a = option.from.getLocation(), b = option.to.getLocation();
        final DrivingRouteResult r = new DrivingRouteResult();
        if (a == null || b == null) {
            r.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
        } else if (DistanceUtil.getDistance(a, b) < 10) {
            r.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        } else {
            // Unlike the SDK, which plans along roads on its servers, the one route here is a
            // straight line cut into ten equal steps.
            DrivingRouteLine line = new DrivingRouteLine();
            line.starting = RouteNode.location(a);
            line.terminal = RouteNode.location(b);
            line.steps = new ArrayList<>();
            for (int i = 0; i < STEPS; i++) {
                LatLng p = lerp(a, b, i / (double) STEPS), q = lerp(a, b, (i + 1) / (double) STEPS);
                DrivingRouteLine.DrivingStep s = new DrivingRouteLine.DrivingStep();
                s.entrance = RouteNode.location(p);
                s.exit = RouteNode.location(q);
                s.wayPoints = Arrays.asList(p, q);
                s.distance = (int) Math.round(DistanceUtil.getDistance(p, q));
                s.duration = (int) Math.round(s.distance / SPEED);
                s.instructions = "直行" + s.distance + "米";
                line.steps.add(s);
                line.distance += s.distance;
                line.duration += s.duration;
            }
            r.routeLines = Collections.singletonList(line);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) listener.onGetDrivingRouteResult(r);
            }
        });
        return true;
    }

    private static LatLng lerp(LatLng a, LatLng b, double t) {
        return new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
