/*
 * Receives each location fix from the Baidu location SDK and, when a web page is registered,
 * passes city, province, longitude (px), latitude (py) and address to it. City and address, when
 * not empty, are copied into the shared M.localInfo. A fix whose latitude is between 10 and 200,
 * exclusive, also stores the coordinates, saves the info, stops locating through BaiduMapUtil and
 * builds map location data. Either way the pending BaiduMapUtil.locDo callback runs once with null
 * and is then cleared; on the failing path its exceptions are logged.
 */
package com.ok619.ybg.base;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MyLocationData;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.CommonUtil;
import net.garderio.util.LogUtil;

/**
 * 百度定位
 */
public class BaiduLocationListener implements BDLocationListener {
    /**
     * Last accepted fix as map location data, shared statically; it is replaced only on the
     * accepting path below.
     */
    public static MyLocationData locData ;
    /**
     * When set, every fix is forwarded to this page, including fixes that fail the latitude check.
     */
    public static WebFragment web ;
    @Override
    public void onReceiveLocation(BDLocation location) {
        if(web!=null){
            LJJson json = new LJJson();
            json.put("city",location.getCity());
            json.put("province",location.getProvince());
            json.put("px",location.getLongitude());
            json.put("py",location.getLatitude());
            json.put("addr",location.getAddrStr());
            web.setLocaiton(json);
        }
        String city = location.getCity();
        if(CommonUtil.isNotEmpty(city)) M.localInfo.setCity(city);
        if(CommonUtil.isNotEmpty(location.getAddrStr())) M.localInfo.setLocaladdr( location.getAddrStr() );
        // Only this range counts as a usable fix; zero coordinates fail it, because 0 is not above
        // 10.
        if(location.getLatitude()>10 && location.getLatitude()<200){
            M.localInfo.setLocalLongitude(location.getLongitude());
            M.localInfo.setLocalLatitude(location.getLatitude());
            M.saveLocalInfo();
            BaiduMapUtil.stop();
            locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            // Clearing after the call means a later fix cannot run the same callback again unless
            // it is assigned anew.
            if(BaiduMapUtil.locDo!=null){ BaiduMapUtil.locDo.toDo(null); BaiduMapUtil.locDo = null ;}
            LogUtil.e("定位成功", location.getAddrStr()) ;
        }else{
            if(BaiduMapUtil.locDo!=null){
                try{
                    BaiduMapUtil.locDo.toDo(null);
                }catch (Exception e){
                    LogUtil.e("定位失败", CommonUtil.getStackTrace(e)) ;
                }finally {
                    BaiduMapUtil.locDo =null ;
                }
            }
        }

    }

}
