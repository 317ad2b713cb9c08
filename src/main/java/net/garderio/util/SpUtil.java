/*
 * Lazily created singleton that stores and reads string values in the private "config"
 * SharedPreferences of LJApp.instance, which must already be set.
 */
package net.garderio.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.garderio.LJApp;

public class SpUtil {

    public static final SpUtil instance(){
        return LazyHolder.INSTANCE;
    }

    private SpUtil(){

    }

    private static class LazyHolder {
        private static final SpUtil INSTANCE = new SpUtil();
    }

    public void saveSp(String key,String value){
        SharedPreferences sp = LJApp.instance.getSharedPreferences("config",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously; its success flag is discarded.
        editor.commit();
    }

    public String getSp(String key){
        SharedPreferences sp = LJApp.instance.getSharedPreferences("config",Context.MODE_PRIVATE);

        // A missing key returns "" rather than null.
        return sp.getString(key,"");
    }
}
