/*
 * Robolectric tests for the station detail screen (JyzinfoFragment) and the screens and dialogs it
 * opens: services, map navigation intents, the closed-station notice, price discounts, activities,
 * pausing a fuel, the attendant application and wallet items. Station data comes from an HTTP
 * backend at backendUrl(). backend() posts directly to that backend so assertions can compare the
 * UI with what it returns or has stored. Small static helpers open a detail, find a fuel row,
 * click and flush the main looper, fake installed packages and set the user's location. Several
 * tests share static state (ZdbUtil.serviceMap, MapFragment.mapjyz and mapparams, M.localInfo) and
 * clear or set it before relying on it.
 */
package com.ok619.ybg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ok619.ybg.dialog.Hd2pauseDialog;
import com.ok619.ybg.dialog.Hd2zlDialog;
import com.ok619.ybg.dialog.Hditem2Dialog;
import com.ok619.ybg.dialog.HditemDialog;
import com.ok619.ybg.dialog.JgyhDialog;
import com.ok619.ybg.dialog.JyzStopDialog;
import com.ok619.ybg.dialog.MapDriverSelectDialog;
import com.ok619.ybg.dialog.YhhdDialog;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.fragment.MapFragment;
import com.ok619.ybg.util.M;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class StationDetailTest extends AppTestBase {

	/** Asks the backend stand-in directly, to read back what the app stored. */
	static JSONObject backend(String method, String... kv) throws Exception {
		// The body is form-encoded as method=X&k1=v1&k2=v2. kv alternates key and value; only
		// values are URL-encoded, and an odd count throws at kv[i + 1]. For example,
		// ("queryJyzById", "jyzid", "jyz003") gives method=queryJyzById&jyzid=jyz003.
		StringBuilder body = new StringBuilder("method=" + method);
		for (int i = 0; i < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(backendUrl() + "app.do").openConnection();
		// setDoOutput turns the request into a POST with the body written below.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream sends the request; the whole reply must be one JSON object, and
		// an HTTP error status makes getInputStream throw an IOException.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Opens the detail as the feed's station link does (id only) and waits for queryJyzById. */
	static LJActivity detail(String id) {
		// Only the id is passed, so the fragment must load everything else itself.
		LJActivity a = open(JyzinfoFragment.class, new LJJson().put("id", id));
		// A non-empty name field is the sign that the station query has returned and filled the
		// screen.
		waitFor("station " + id, () -> ((TextView) a.findViewById(R.id.name)).length() > 0);
		return a;
	}

	static String all(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static String all(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/** The fuel row of the detail that shows this fuel name. */
	static View fuelRow(Activity a, String fuel) {
		// yqzlbg holds one row per fuel. The first row whose text starts with the given name wins,
		// so the name should be a prefix unique to that row.
		ViewGroup rows = a.findViewById(R.id.yqzlbg);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (texts(rows.getChildAt(i)).startsWith(fuel)) return rows.getChildAt(i);
		throw new AssertionError("no row " + fuel);
	}

	static void clickItem(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a fresh row; the position also serves as the
		// item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		// Registering the package with the shadow package manager makes the app's installed-app
		// checks find it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	static void locateAt(double lat, double lon) {
		// Writes the shared M.localInfo, so the location stays set for later code in the same
		// test, such as the distance check before a correction.
		M.localInfo.setLocalLatitude(lat);
		M.localInfo.setLocalLongitude(lon);
	}

	/** Clicks the view and runs what the click posted; returns the latest dialog. */
	static Dialog tap(View v) {
		v.performClick();
		// Idling runs work the click posted. If the click showed nothing, dialog() still returns
		// whatever dialog came before.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog();
	}

	@Test
	public void detailLoadsTheStation() throws Exception {
		// Cleared first, so the size check below proves this load filled the map.
		ZdbUtil.serviceMap.clear();
		LJActivity a = detail("jyz001");
		String t = all(a);
		JSONObject jyz = backend("queryJyzById", "jyzid", "jyz001").getJSONArray("list").getJSONObject(0);
		// The rating text is the backend's plpf double followed by the unit suffix, so it must
		// match exactly what the server returns.
		assertEquals(jyz.getDouble("plpf") + "分", ((TextView) a.findViewById(R.id.plpf)).getText().toString());
		for (String s : new String[] { "中石化王府井加油站", "北京市东城区东单北大街12号", "00:00-24:00", "正常营业", "中石化直营", "92#汽油",
				"7.62/升", "指导价:  ¥7.70", "1种优惠活动", "时段优惠:每日22点后92#每升优惠0.30元", "0#柴油", "加油送洗车", "单笔加满300元送普通洗车一次" })
			assertTrue(s + " in\n" + t, t.contains(s));
		ViewGroup fw = a.findViewById(R.id.fwlb);
		// Three service entries plus a fourth "more" entry, checked next.
		assertEquals(4, fw.getChildCount());
		assertEquals("更多\n", texts(fw.getChildAt(3)));
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.yqzlbg)).getChildCount());
		// the station's own pay types come first
		assertEquals("现金\n", texts(((ViewGroup) a.findViewById(R.id.paytypeline)).getChildAt(0)));
		// Loading the detail fills the service map with six entries, keyed by service id.
		assertEquals(6, ZdbUtil.serviceMap.size());
		assertEquals("洗车", ZdbUtil.serviceMap.get("2"));
	}

	@Test
	public void moreInfoListsAllServicesOwnFirst() {
		LJActivity a = detail("jyz002");
		tap(a.findViewById(R.id.topbtn));
		LJActivity more = follow(a);
		assertTrue(all(more).contains("中石油西单加油站\n北京市西城区西单北大街88号"));
		GridView grid = more.findViewById(R.id.gridview);
		// The grid lists every known service, not only this station's.
		assertEquals(ZdbUtil.serviceMap.size(), grid.getAdapter().getCount());
		assertEquals("便利店\n", texts(grid.getAdapter().getView(0, null, grid)));
		assertEquals("洗车\n", texts(grid.getAdapter().getView(3, null, grid)));
		assertEquals("现金\n", texts(((ViewGroup) more.findViewById(R.id.paytypeline)).getChildAt(0)));
		// jcbtn opens the first correction step; addr opens the map app chooser.
		tap(more.findViewById(R.id.jcbtn));
		assertEquals("com.ok619.ybg.fragment.JyzJcStep1Fragment", nextFragment(more));
		tap(more.findViewById(R.id.addr));
		assertTrue(dialog() instanceof MapDriverSelectDialog);
	}

	@Test
	public void navigateWithAMapApp() throws Exception {
		// With both map packages installed, the chooser buttons launch the apps instead of web
		// pages.
		install("com.baidu.BaiduMap");
		install("com.autonavi.minimap");
		LJActivity a = detail("jyz002");
		tap(a.findViewById(R.id.top_btn3));
		tap(dialog().findViewById(R.id.select_btn1));
		Intent baidu = shadowOf(a).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// The app URI carries the station's latitude and longitude and its Uri-encoded name.
		assertTrue(baidu.getDataString(), baidu.getDataString().contains("latlng:39.9065,116.374|name:" + android.net.Uri.encode("中石油西单加油站") + "&"));

		// the web page's navigate link: getNaviData -> MainActivity.routeplanToNavi
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LJActivity web = open(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-jyzinfo.jsp?jyzid=jyz003"));
		WebFragment page = (WebFragment) web.getSupportFragmentManager().getFragments().get(0);
		JSONObject jyz = backend("queryJyzById", "jyzid", "jyz003").getJSONArray("list").getJSONObject(0);
		// The backend's station JSON is handed over as the page's script call would hand it.
		page.getNaviData(jyz.toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog() instanceof MapDriverSelectDialog);
		tap(dialog().findViewById(R.id.select_btn2));
		Intent amap = shadowOf(main).getNextStartedActivity();
		assertTrue(amap.getDataString(), amap.getDataString().startsWith("androidamap://navi?")
				&& amap.getDataString().contains("&lat=39.908&lon=116.435&"));
	}

	@Test
	public void closedStationNoticeListsTheOthers() {
		locateAt(39.915, 116.404);
		MapFragment.mapparams.clear(); // no filters left from other tests (static state)
		MapFragment.mapjyz.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The map loads stations asynchronously; the test needs jyz004, which the backend reports
		// as closed.
		waitFor("map stations", () -> MapFragment.mapjyz.stream().anyMatch(j -> "jyz004".equals(j.get("id"))));
		LJJson closed = MapFragment.mapjyz.stream().filter(j -> "jyz004".equals(j.get("id"))).findFirst().get();
		ZdbUtil.serviceMap.clear();
		LJActivity a = open(JyzinfoFragment.class, closed); // as a list row passes it
		waitFor("load", () -> !ZdbUtil.serviceMap.isEmpty());
		assertTrue(all(a).contains("停止营业"));
		// The stop notice appears one second after the detail loads.
		advance(1000);
		Dialog stop = dialog();
		assertTrue(stop instanceof JyzStopDialog);
		assertTrue(all(stop).contains("加油站未停业?"));
		AdapterView<?> list = stop.findViewById(R.id.listview);
		// The notice lists every map station except the closed one itself.
		assertEquals(MapFragment.mapjyz.size() - 1, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertFalse("jyz004".equals(((LJJson) list.getAdapter().getItem(i)).get("id")));
		clickItem(list, 0);
		assertEquals("com.ok619.ybg.fragment.JyzinfoFragment", nextFragment(a));
		String other = ((LJJson) list.getAdapter().getItem(0)).get("id");
		// The next detail receives the chosen station as JSON in the "json" extra.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("json").contains("\"id\":\"" + other + "\""));

		// This location is near enough that a correction is allowed, unlike the far location in
		// detailRulesByStationState.
		locateAt(39.883, 116.412);
		tap(stop.findViewById(R.id.jcbtn));
		assertEquals("com.ok619.ybg.fragment.JyzJcStep1Fragment", nextFragment(a));
	}

	@Test
	public void fuelDiscountsDialog() {
		LJActivity a = detail("jyz001");
		// 92# costs 7.62 with a 0.30 discount, so the row shows 7.32 paid, 7.62 original and 0.30
		// saved.
		Dialog d = tap(fuelRow(a, "92#"));
		assertTrue(d instanceof JgyhDialog);
		AdapterView<?> list = d.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("每日22点后92#每升优惠0.30元", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// paid, original and saving
		assertEquals("7.32元", ((TextView) row.findViewById(R.id.price1)).getText().toString());
		assertEquals("7.62元", ((TextView) row.findViewById(R.id.price2)).getText().toString());
		assertEquals("0.30元", ((TextView) row.findViewById(R.id.price3)).getText().toString());
		// The "go to station" button is hidden because the dialog is already opened from that
		// station.
		assertEquals(View.GONE, d.findViewById(R.id.jyzbtn).getVisibility());
	}

	@Test
	public void activitiesDialog() {
		LJActivity a = detail("jyz001");
		tap(a.findViewById(R.id.yhhd_head));
		Dialog d = dialog();
		assertTrue(d instanceof YhhdDialog);
		AdapterView<?> list = d.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		String row = texts(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("加油送洗车\n2024-05-01 09:00:00\n单笔加满300元送普通洗车一次"));
		assertTrue(all(d).contains("中石化王府井加油站"));
	}

	@Test
	public void pauseAFuel() throws Exception {
		signIn("u1001", "老王", "13800000001");
		LJActivity a = detail("jyz003");
		// The pause button sits inside the 95# row, not on the screen.
		Dialog d = tap(fuelRow(a, "95#").findViewById(R.id.yqzl_btn));
		assertTrue(d instanceof Hd2pauseDialog);
		// text4 chooses own hours; an oversized hour value is rejected with the same choose-a-time
		// toast.
		d.findViewById(R.id.text4).performClick();
		((TextView) d.findViewById(R.id.hour)).setText("99999999999");
		d.findViewById(R.id.btn1).performClick();
		assertEquals("请选择暂停时间!", toast());
		// text2 is a one-hour preset: the row counts down from 01:00:00, and the backend stores
		// the pause as 95#=60, in minutes.
		d.findViewById(R.id.text2).performClick();
		d.findViewById(R.id.btn1).performClick();
		waitFor("paused row", () -> fuelRow(a, "95#").findViewById(R.id.yqzl_tip_bg).getVisibility() == View.VISIBLE);
		TextView left = fuelRow(a, "95#").findViewById(R.id.yqzl_tip);
		assertEquals("暂停提供01:00:00", left.getText().toString());
		advance(1000);
		assertEquals("暂停提供00:59:59", left.getText().toString());
		assertTrue(backend("queryJyzById", "jyzid", "jyz003").getJSONArray("list").getJSONObject(0).getString("pause_yqbm").contains("95#=60"));
	}

	@Test
	public void becomeTheAttendant() throws Exception {
		signIn("u1002", "小李", "13900000002");
		// as a list hands its station, here without guide prices: the fuel rows still show
		LJJson listed = new LJJson(backend("queryJyzById", "jyzid", "jyz001").getJSONArray("list").getJSONObject(0).toString()).put("guidingprice", "");
		LJActivity b = open(JyzinfoFragment.class, listed);
		assertTrue(all(b), all(b).contains("92#汽油\n7.62/升\n指导价:  ¥"));
		// Finished, so the later follow and dialog calls only see the second detail.
		b.finish();
		LJActivity a = detail("jyz001");
		tap(a.findViewById(R.id.top_btn4));
		Dialog d = dialog();
		assertTrue(d instanceof Hd2zlDialog);
		assertTrue(all(d).contains("中石化王府井加油站"));
		// btn1 accepts and opens an intro screen, whose submit button opens the form prefilled
		// with the station and the signed-in phone.
		d.findViewById(R.id.btn1).performClick();
		LJActivity intro = follow(a);
		tap(intro.findViewById(R.id.btn_sumit));
		LJActivity form = follow(intro);
		assertEquals("中石化王府井加油站", ((TextView) form.findViewById(R.id.jyzmc)).getText().toString());
		assertEquals("13900000002", ((TextView) form.findViewById(R.id.tel)).getText().toString());
		((EditText) form.findViewById(R.id.name)).setText("李小");
		((EditText) form.findViewById(R.id.jyztel)).setText("010-65120001");
		((EditText) form.findViewById(R.id.code)).setText("INV1");
		form.findViewById(R.id.btn_sumit).performClick();
		waitFor("success screen", () -> "com.ok619.ybg.fragment.Hd2jyysuccessFragment".equals(nextFragment(form)));
		// Sending the same application again gets the already-submitted message, which proves the
		// form's submission was stored.
		JSONObject again = backend("YBG_createApplyHdjyy", "uid", "u1002", "yzid", "jyz001", "apply_name", "李小", "apply_sjhm", "13900000002");
		assertEquals("您已提交过申请，请等待审核!", again.getString("message"));
	}

	@Test
	public void walletItems() throws Exception {
		signIn("u1001", "老王", "13800000001");
		LJActivity a = detail("jyz002");
		// The balance is read from the backend first, so the dialog must show exactly that value.
		String ye = backend("YBG_getVipYe", "uid", "u1001").getJSONArray("list").getJSONObject(0).getString("ye");
		tap(a.findViewById(R.id.hdbtn1));
		Dialog d = dialog();
		assertTrue(d instanceof HditemDialog);
		waitFor("balance", () -> ((TextView) d.findViewById(R.id.item_money)).getText().toString().equals("余额:" + ye));
		Dialog guide = tap(d.findViewById(R.id.item_btn_1));
		assertTrue(guide instanceof Hditem2Dialog);
		// Three taps step through the guide dialog, and the last one launches the package checked
		// below.
		for (int i = 0; i < 3; i++)
			tap(guide.findViewById(R.id.item2_btn));
		assertEquals("com.tencent.mm", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

		tap(a.findViewById(R.id.hdbtn1));
		tap(dialog().findViewById(R.id.item_btn_2));
		assertEquals("com.ok619.ybg.fragment.JyzJcStep1Fragment", nextFragment(a));
		// Drains the started intent so later reads see only launches from the next wallet item.
		shadowOf(a).getNextStartedActivity();

		tap(a.findViewById(R.id.hdbtn1));
		tap(dialog().findViewById(R.id.item_btn_3));
		LJActivity money = follow(a);
		// The first entry of page 1 is the newest log line the money screen must show.
		JSONObject newest = backend("YBG_queryYeLogPage", "uid", "u1001", "pageIndex", "1").getJSONArray("list").getJSONObject(0);
		waitFor("balance log", () -> all(money).contains(newest.optString("bdlxmc") + "\n" + newest.optString("gxsj")));

		tap(a.findViewById(R.id.hdbtn1));
		tap(dialog().findViewById(R.id.item_btn_4));
		LJActivity got = follow(a);
		waitFor("withdrawal log", () -> all(got).contains("2024-05-06 16:00:00"));
		assertTrue(all(got).contains("提现\n2024-05-06 16:00:00\n-10.00"));
	}

	@Test
	public void navigationFallsBackToWebPages() throws Exception {
		// Only an https handler is registered and no map app is installed, so both choices fall
		// back to web pages that can resolve.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		pm.addIntentFilterForActivity(browser, web);
		LJActivity a = detail("jyz002");
		Dialog d = tap(a.findViewById(R.id.top_btn3));
		// The third choice is hidden in this setup.
		assertEquals(View.GONE, d.findViewById(R.id.select_btn3).getVisibility());
		tap(d.findViewById(R.id.select_btn1));
		assertEquals("您尚未安装百度地图APP!", toast());
		// The web link carries the same latlng and name as the app URI, but URL-encoded.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
				.startsWith("https://api.map.baidu.com/direction?destination=latlng%3A39.9065%2C116.374%7Cname%3A"));
		tap(tap(a.findViewById(R.id.top_btn3)).findViewById(R.id.select_btn2));
		assertEquals("您尚未安装高德地图APP!", toast());
		// This web link takes longitude before latitude (116.374,39.9065), the reverse of the
		// order used in the other link.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://uri.amap.com/navigation?from=&to=116.374%2C39.9065%2C"));
	}

	@Test
	public void detailRulesByStationState() throws Exception {
		// an open station: no notice, no activity header, no pause buttons, no attendant button
		LJActivity open = detail("jyz002");
		assertEquals("中国石油", ((TextView) open.findViewById(R.id.yzpp_bottom)).getText().toString());
		assertEquals(View.VISIBLE, open.findViewById(R.id.yzpp_bottom).getVisibility());
		advance(1000);
		assertFalse(dialog() instanceof JyzStopDialog);
		assertEquals(View.GONE, open.findViewById(R.id.yhhd_head).getVisibility());
		assertEquals(View.GONE, fuelRow(open, "92#").findViewById(R.id.yqzl_btn).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.top_btn4).getVisibility());
		// a paused station (zl_flag 3): the notice asks differently, the attendant button says so
		LJActivity paused = detail("jyz003");
		assertEquals("已占领", ((TextView) paused.findViewById(R.id.top_btn4_text)).getText().toString());
		advance(1000);
		Dialog stop = dialog();
		assertTrue(stop instanceof JyzStopDialog);
		assertTrue(all(stop).contains("加油站未暂停营业?"));
		// too far away for a correction
		locateAt(39.80, 116.30);
		tap(stop.findViewById(R.id.jcbtn));
		assertTrue(toast(), toast().startsWith("亲,您距离加油站约"));
		assertNull(nextFragment(paused));
		// the web bridge's station link opens the detail
		LJActivity web = open(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-jyzinfo.jsp?jyzid=jyz002"));
		((WebFragment) web.getSupportFragmentManager().getFragments().get(0)).getJyzinfo("{\"id\":\"jyz002\",\"str\":\"info\"}");
		assertEquals("com.ok619.ybg.fragment.JyzinfoFragment", nextFragment(web));
	}

	@Test
	public void pauseDialogNeedsATime() throws Exception {
		signIn("u1001", "老王", "13800000001");
		LJActivity a = detail("jyz003");
		Dialog d = tap(fuelRow(a, "98#").findViewById(R.id.yqzl_btn));
		// Sending with nothing chosen only warns.
		tap(d.findViewById(R.id.btn1));
		assertEquals("请选择暂停时间!", toast());
		tap(d.findViewById(R.id.text1));
		tap(d.findViewById(R.id.text4)); // own hours: the preset is dropped
		assertEquals(View.VISIBLE, d.findViewById(R.id.hour).getVisibility());
		tap(d.findViewById(R.id.btn1));
		assertEquals("请选择暂停时间!", toast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.hour)).setText("2");
		tap(d.findViewById(R.id.btn1));
		waitFor("paused 98#", () -> !d.isShowing());
		assertTrue(backend("queryJyzById", "jyzid", "jyz003").getJSONArray("list").getJSONObject(0).getString("pause_yqbm").contains("98#=120"));
	}

	@Test
	public void attendantFormNeedsNamePhoneAndStationPhone() {
		signIn("u1002", "小李", "13900000002");
		LJActivity a = detail("jyz001");
		Dialog prompt = tap(a.findViewById(R.id.top_btn4));
		// Cancelling closes the prompt without opening the application screens.
		tap(prompt.findViewById(R.id.cancelbtn));
		assertFalse(prompt.isShowing());
		assertNull(nextFragment(a));
		LJActivity form = open(com.ok619.ybg.fragment.Hd2jyyFragment.class, new LJJson().put("id", "jyz006").put("name", "中石化三里屯加油站"));
		View send = form.findViewById(R.id.btn_sumit);
		tap(send);
		assertEquals("请输入真实姓名!", toast());
		((EditText) form.findViewById(R.id.name)).setText("李小");
		((EditText) form.findViewById(R.id.tel)).setText("");
		tap(send);
		assertEquals("请输入手机号!", toast());
		((EditText) form.findViewById(R.id.tel)).setText("13900000002");
		// The checks run in order: name, then phone, then station phone; none passes, so nothing
		// opens.
		tap(send);
		assertEquals("请输入油站电话!", toast());
		assertNull(nextFragment(form));
	}

	@Test
	public void walletNeedsLoginAndSaysWhenLogsAreEmpty() {
		// Blank sign-in data counts as logged out, so the wallet button opens the login screen
		// instead of the dialog.
		signIn("", "", "");
		LJActivity a = detail("jyz002");
		assertFalse(tap(a.findViewById(R.id.hdbtn1)) instanceof HditemDialog);
		assertEquals("com.ok619.ybg.fragment.LoginFragment", nextFragment(a));
		// Drains the login launch so the following follow calls see the wallet screens.
		shadowOf(a).getNextStartedActivity();
		signIn("u1002", "小李", "13900000002");
		tap(a.findViewById(R.id.hdbtn1));
		tap(dialog().findViewById(R.id.item_btn_3));
		follow(a);
		waitFor("empty balance log", () -> "暂无记录!".equals(toast()));
		// Reset so the next wait cannot be satisfied by the toast already shown.
		ShadowToast.reset();
		tap(a.findViewById(R.id.hdbtn1));
		tap(dialog().findViewById(R.id.item_btn_4));
		LJActivity got = follow(a);
		waitFor("empty withdrawal log", () -> "暂无记录!".equals(toast()));
		advance(100);
		assertFalse(all(got), all(got).contains("提现中")); // the placeholder row is cleared
	}
}
