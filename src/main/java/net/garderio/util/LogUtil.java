package net.garderio.util;

import android.util.Log;

import net.garderio.LJApp;

/**
 * Messages are printed only while LJApp.DEBUG is true. Otherwise both methods do nothing.
 */
public class LogUtil {

    /**
     * 打印错误日志
     * @param TAG 标签
     * @param msg 消息
     */
    public static void e(String TAG, String msg){
        if (LJApp.DEBUG) {
            try {
                Log.e(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 打印信息日志
     * @param TAG 标签
     * @param msg 消息
     */
    public static void i(String TAG, String msg){
        if (LJApp.DEBUG) {
            try {
                Log.i(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
