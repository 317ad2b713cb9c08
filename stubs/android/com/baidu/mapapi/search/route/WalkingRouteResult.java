// Stand-in for the Baidu search SDK's WalkingRouteResult (never produced by the stand-in RoutePlanSearch).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
