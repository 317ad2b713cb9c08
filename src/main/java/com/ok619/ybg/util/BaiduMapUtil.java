/*
 * Sets up the Baidu map SDK and a shared static location client, then starts, stops or triggers
 * location requests on it. init must run first: it passes on the privacy choice, initialises the
 * SDK and builds the client through initBaiduLoc. start, stop and requestLocation all use the
 * client that init leaves behind, and location results go to the shared listener registered on it.
 */
package com.ok619.ybg.util;

import android.app.Application;
import android.view.View;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.ok619.ybg.base.BaiduLocationListener;

import net.garderio.base.LJActivity;
import net.garderio.base.LJDo;

public class BaiduMapUtil {
    public static LJDo locDo;
    public static LocationClient mLocationClient;
    public static BDLocationListener myListener = new BaiduLocationListener();

    /**
     * Builds the shared client with address and device-direction data and a scan span of 100000 ms
     * (100 s between periodic fixes), then resets locDo to a no-op action.
     */
    public static void initBaiduLoc(Application app) throws Exception {
        mLocationClient = new LocationClient(app);
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        //bd09ll：百度经纬度坐标
        option.setCoorType("bd09ll");
        //定位请求的间隔，单位ms
        option.setScanSpan(100000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        locDo = new LJDo() {
            @Override
            public void toDo(View view) {
            }
        };
    }


    public static void start(){
        mLocationClient.start();
    }

    public static void init(Application app,boolean isAgree){
        // Consent is set on both the map SDK and the location client before initialize runs.
        SDKInitializer.setAgreePrivacy(app, isAgree);
        LocationClient.setAgreePrivacy(isAgree);
        try {
            SDKInitializer.initialize(app);
            BaiduMapUtil.initBaiduLoc(app);
        } catch (BaiduMapSDKException e) {
            // 地图SDK初始化异常被忽略
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop(){
        mLocationClient.stop();
    }


    /**
     * Calls start, then asks for a fix; both calls need init to have built mLocationClient, which
     * is null until then.
     */
    public static void requestLocation(final LJActivity activity){
        BaiduMapUtil.start();

        mLocationClient.requestLocation();
    }

}
