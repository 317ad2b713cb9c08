// Stand-in data for the Baidu search/location servers: a small table of Beijing places (name, address, city, position).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public final class StubPlaces {
    public static final String CITY = "北京市";
    public static final String PROVINCE = "北京市";

    private static final Object[][] TABLE = {
            // uid, name, address, district, latitude, longitude
            {"p01", "天安门", "北京市东城区东长安街", "东城区", 39.9087, 116.3975},
            {"p02", "王府井", "北京市东城区王府井大街", "东城区", 39.9149, 116.4110},
            {"p03", "北京站", "北京市东城区毛家湾胡同甲13号", "东城区", 39.9029, 116.4270},
            {"p04", "西单", "北京市西城区西单北大街", "西城区", 39.9100, 116.3740},
            {"p05", "前门", "北京市东城区前门大街", "东城区", 39.8990, 116.3980},
            {"p06", "天坛公园", "北京市东城区天坛东里甲1号", "东城区", 39.8822, 116.4066},
            {"p07", "北海公园", "北京市西城区文津街1号", "西城区", 39.9254, 116.3893},
            {"p08", "国贸", "北京市朝阳区建国门外大街1号", "朝阳区", 39.9087, 116.4590},
            {"p09", "东单加油站", "北京市东城区东单北大街", "东城区", 39.9140, 116.4180},
    };

    private StubPlaces() {
    }

    /** All places as PoiInfo, in table order. */
    public static List<PoiInfo> all() {
        List<PoiInfo> list = new ArrayList<>();
        for (Object[] r : TABLE) {
            PoiInfo p = new PoiInfo();
            p.uid = (String) r[0];
            p.name = (String) r[1];
            p.address = (String) r[2];
            p.area = (String) r[3];
            p.city = CITY;
            p.province = PROVINCE;
            p.location = new LatLng((Double) r[4], (Double) r[5]);
            list.add(p);
        }
        return list;
    }

    /** Places whose name or address contains the keyword (a keyword naming the city gives every place in it), optionally limited to the city; table order. */
    public static List<PoiInfo> search(String city, boolean cityLimit, String keyword) {
        List<PoiInfo> list = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) return list;
        String k = keyword.trim();
        for (PoiInfo p : all()) {
            if (cityLimit && city != null && !p.city.startsWith(city.replace("市", ""))) continue;
            boolean cityWord = p.city.equals(k) || p.city.replace("市", "").equals(k);
            if (cityWord || p.name.contains(k) || p.address.contains(k)) list.add(p);
        }
        return list;
    }

    /** The place nearest to the point. */
    public static PoiInfo nearest(LatLng point) {
        List<PoiInfo> list = all();
        PoiInfo best = list.get(0);
        for (PoiInfo p : list) {
            if (DistanceUtil.getDistance(point, p.location) < DistanceUtil.getDistance(point, best.location)) best = p;
        }
        return best;
    }
}
