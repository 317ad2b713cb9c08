/*
 * Static lookup tables, filled once in the static initializer, that map numeric code strings to
 * Chinese display labels for payment types and price discounts. They also hold the list of talk
 * categories. getMapValue reads any of the string maps and never returns null.
 */
package com.ok619.ybg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garderio.bean.LJJson;

public class ZdbUtil {
	public static Map<String, String> paytypeMap = new HashMap<String, String>();
	public static Map<String, String> jgyhMap = new HashMap<String, String>();
	public static Map<String, String> serviceMap = new HashMap<String, String>();
	public static Map<String, String> zjlxMap = new HashMap<String, String>();
	public static Map<String, LJJson> talkMap = new HashMap<String, LJJson>();
	public static List<LJJson> talkList = new ArrayList<LJJson>();
	static {
		paytypeMap.put("1", "现金");
		paytypeMap.put("2", "银联卡");
		paytypeMap.put("3", "信用卡");
		paytypeMap.put("4", "加油卡");
		paytypeMap.put("5", "支付宝");
		paytypeMap.put("6", "微信");
		paytypeMap.put("7", "滴滴");
		paytypeMap.put("8", "百度钱包");
		paytypeMap.put("9", "天翼");
		paytypeMap.put("10", "车e族");
		paytypeMap.put("11", "ETC支付");
		paytypeMap.put("12", "易捷支付");
		paytypeMap.put("13", "移动和包支付");

		jgyhMap.put("1","时段优惠");
		jgyhMap.put("2","加油卡");
		jgyhMap.put("3","信用卡");
		jgyhMap.put("4","自助加油");
		jgyhMap.put("5","出租车");
		jgyhMap.put("6","满减优惠");
		jgyhMap.put("7","滴滴支付");
		jgyhMap.put("8","天翼支付");

		// Each category carries a code, a display name and a tipnum counter starting at "0"; type
		// 5 has no tipnum.
		talkList.add(new LJJson().put("typecode", "1").put("typename", "加油站").put("tipnum", "0"));
		talkList.add(new LJJson().put("typecode", "2").put("typename", "保险理赔").put("tipnum", "0"));
		talkList.add(new LJJson().put("typecode", "3").put("typename", "自恋狂").put("tipnum", "0"));
		talkList.add(new LJJson().put("typecode","4").put("typename","反馈中心").put("tipnum", "0"));
		talkList.add(new LJJson().put("typecode","5").put("typename","其它"));
		// talkMap indexes the same LJJson objects held in talkList by typecode, so a change made
		// through one is visible through the other.
		for (LJJson item : talkList) {
			talkMap.put(item.get("typecode"), item);
		}
	}

	/**
	 * A key with no entry yields "" instead of null, so callers can display the result directly.
	 */
	public static String getMapValue(Map<String, String> map, String key) {
		String rtn = map.get(key);
		return rtn == null ? "" : rtn;
	}

}
