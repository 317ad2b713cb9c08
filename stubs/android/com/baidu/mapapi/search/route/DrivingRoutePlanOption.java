// Stand-in for the Baidu search SDK's DrivingRoutePlanOption: start and end of a driving search.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
    PlanNode from, to;

    public DrivingRoutePlanOption from(PlanNode v) { from = v; return this; }

    public DrivingRoutePlanOption to(PlanNode v) { to = v; return this; }
}
