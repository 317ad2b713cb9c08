// Stand-in for the Baidu search SDK's PoiCitySearchOption: city, keyword and paging of a city search.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city, keyword;
    boolean cityLimit = true;
    int pageCapacity = 10, pageNum;

    public PoiCitySearchOption city(String v) { city = v; return this; }

    public PoiCitySearchOption keyword(String v) { keyword = v; return this; }

    public PoiCitySearchOption cityLimit(boolean v) { cityLimit = v; return this; }

    public PoiCitySearchOption pageCapacity(int v) { pageCapacity = v; return this; }

    public PoiCitySearchOption pageNum(int v) { pageNum = v; return this; }
}
