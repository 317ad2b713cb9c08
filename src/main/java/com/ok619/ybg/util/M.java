/*
 * Keeps one static LocalInfo and stores it in shared preferences under the key "localInfo" as
 * serialized bytes. getLocalInfo reloads it into the field, and saveLocalInfo writes the current
 * field back.
 */
package com.ok619.ybg.util;

import com.ok619.ybg.base.LocalInfo;

import net.garderio.util.CommonUtil;
import net.garderio.util.SpUtil;

public class M {
    public static LocalInfo localInfo;

    public static void saveLocalInfo() {
        try {
            SpUtil.instance().saveSp("localInfo", CommonUtil
                    .getObjectToBytes(localInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a fresh LocalInfo when nothing is stored or decoding throws; in every case the
     * static field is replaced.
     */
    public static LocalInfo getLocalInfo() {
        String localsavedInfo = SpUtil.instance().getSp("localInfo");
        if (CommonUtil.isNotEmpty(localsavedInfo)) {
            try {
                localInfo = (LocalInfo) CommonUtil.getBytesToObject(localsavedInfo);
            } catch (Exception e) {
                localInfo = new LocalInfo();
            }
        } else {
            localInfo = new LocalInfo();
        }
        return localInfo;
    }
}
