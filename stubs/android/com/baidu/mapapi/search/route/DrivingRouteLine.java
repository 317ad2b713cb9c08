// Stand-in for the Baidu search SDK's DrivingRouteLine: one driving route made of steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

/**
 * Unlike the SDK class, this one has no RouteLine base; its package-private fields are set by
 * RoutePlanSearch.
 */
public class DrivingRouteLine {
    RouteNode starting, terminal;
    List<DrivingStep> steps;
    int distance, duration;

    public List<DrivingStep> getAllStep() { return steps; }

    public RouteNode getStarting() { return starting; }

    public RouteNode getTerminal() { return terminal; }

    /** Metres. */
    public int getDistance() { return distance; }

    /** Seconds. */
    public int getDuration() { return duration; }

    public static class DrivingStep {
        RouteNode entrance, exit;
        List<LatLng> wayPoints;
        int distance, duration;
        String instructions;

        public RouteNode getEntrance() { return entrance; }

        public RouteNode getExit() { return exit; }

        public List<LatLng> getWayPoints() { return wayPoints; }

        public int getDistance() { return distance; }

        public int getDuration() { return duration; }

        public String getInstructions() { return instructions; }
    }
}
