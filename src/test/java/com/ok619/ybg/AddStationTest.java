/*
 * Robolectric tests that drive the add-station form, the submitted-stations list and the
 * fuel-record form through real clicks and text input. After each save they read back what was
 * stored by sending form-encoded POSTs to the backend at backendUrl(). The helpers click and
 * clickItem advance the clock by 10 after each action so posted work can run. pickPosition and
 * takePhoto walk through the position screen and the camera flow. A second group checks validation
 * toasts, distance limits and editing a stored record.
 */
package com.ok619.ybg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ok619.ybg.dialog.AddJyzTipDialog;
import com.ok619.ybg.dialog.SearchJyzDialog;
import com.ok619.ybg.dialog.SelectJyzDialog;
import com.ok619.ybg.fragment.AddJyzNewFragment;
import com.ok619.ybg.fragment.LoginFragment;
import com.ok619.ybg.fragment.MapFragment;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Adding a station, the submitted stations, the fuel-up record. */
public class AddStationTest extends AppTestBase {

	// ---------- jobs ----------

	@Test
	public void addStation() throws Exception {
		signIn("u1001", "老王", "13800000001");
		LJActivity main = startMain();
		main.findViewById(R.id.main_select).performClick();
		LJActivity add = follow(main);
		View v = add.findFragment("AddJyzNewFragment").getView();
		GridView brands = v.findViewById(R.id.grid_view_yzpp);
		// The brand grid fills in later, so the test waits until it has more than one cell.
		waitFor("dictionaries", () -> brands.getAdapter().getCount() > 1);
		clickItem(brands, 4); // 民营
		((EditText) v.findViewById(R.id.yzmc)).setText("测试新站");
		((EditText) v.findViewById(R.id.sjhm)).setText("01012345678");
		click(v.findViewById(R.id.yh_btn_bg));
		((EditText) v.findViewById(R.id.yh)).setText("洗车免费");
		click(v.findViewById(R.id.fw_btn_bg));
		clickItem(v.findViewById(R.id.grid_view_fw), 1); // 洗车
		click(v.findViewById(R.id.paytype_btn_bg));
		clickItem(v.findViewById(R.id.grid_view_paytype), 0); // 现金
		String address = pickPosition(add, new LatLng(39.916, 116.406));
		// The form must show the same address the position screen resolved.
		assertEquals(address, text(v, R.id.addr));
		click(v.findViewById(R.id.addyqzl));
		Dialog yqzl = dialog();
		clickItem(yqzl.findViewById(R.id.listview), 0); // 92#
		click(yqzl.findViewById(R.id.okbtn));
		LinearLayout prices = v.findViewById(R.id.yqzlbg);
		// Picking one fuel adds exactly one price row.
		assertEquals(1, prices.getChildCount());
		((EditText) prices.getChildAt(0).findViewById(R.id.yqzl_price)).setText("7.50");
		takePhoto(add, v);

		click(v.findViewById(R.id.okbtn));
		// Saving finishes the add screen. The tip dialog then shows on the main screen, whose
		// activity is the dialog's base context.
		waitFor("saved", add::isFinishing);
		assertTrue(dialog() instanceof AddJyzTipDialog && dialog().isShowing()); // on the main screen
		assertEquals(main, ((android.content.ContextWrapper) dialog().getContext()).getBaseContext());

		JSONObject saved = mine("u1001", "民营-测试新站");
		// fields joins the values with single spaces in key order. The grid cells are stored as
		// codes: brand cell 4 as MY, service cell 1 as 2 and payment cell 0 as 1.
		assertEquals("MY 01012345678 洗车免费 2 1 92#=7.50 39.916 116.406 " + address,
				fields(saved, "yzpp", "dh", "yhhd", "fwlx", "paytype", "newjgxx", "px", "py", "addr"));
		// The photo is stored as an upload link, not as image data.
		assertTrue(saved.getString("yzpj").startsWith("util/upfile?downimg="));
	}

	@Test
	public void submittedStations() throws Exception {
		signIn("u1001", "老王", "13800000001");
		// Eleven more stations make the list longer than one page of 10.
		for (int i = 0; i < 11; i++) // enough for a second page
			backend("YBG_saveDzqb", "uid", "u1001", "px", "39.92", "py", "116.41", "yzmc", "分页站" + i);
		// The total includes stations the user already had, so the loop below knows when every
		// page is in.
		int total = backend("YBG_queryDzqb", "uid", "u1001", "pageIndex", "1").getInt("totalCount");
		LJActivity add = open(AddJyzNewFragment.class, new LJJson());
		click(add.findViewById(R.id.rightText)); // 提交记录
		LJActivity log = follow(add);
		ListView list = log.findViewById(R.id.listview);
		// XListView wraps the adapter with its header and footer. The wrapped adapter counts only
		// data rows.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// More than 2 rows means at least one data row besides the header and footer.
		waitFor("first page", () -> rows.getCount() > 2);
		assertEquals(10, rows.getWrappedAdapter().getCount());
		// The first page has 10 rows with the newest first, so the last station saved leads.
		assertEquals("分页站10", ((LJJson) rows.getWrappedAdapter().getItem(0)).get("yzmc"));
		while (rows.getWrappedAdapter().getCount() < total) { // "加载更多" at the foot of the list
			int shown = rows.getWrappedAdapter().getCount();
			// The last row is the footer LinearLayout, and child 0 is its load-more hint.
			TextView more = (TextView) ((LinearLayout) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
			assertEquals(View.VISIBLE, more.getVisibility());
			click(more);
			// shown is per iteration, so the wait checks for growth beyond that page.
			waitFor("next page", () -> rows.getWrappedAdapter().getCount() > shown);
		}
		View done = row(rows, list, "东四民营加油站"), pending = row(rows, list, "分页站0");
		// An already processed station shows its status text. A pending one hides its processing
		// note, and the two rows use different icons.
		assertTrue(texts(done).contains("提交时间:2024-04-28 10:00:00\n已核实并上线"));
		assertEquals(View.GONE, pending.findViewById(R.id.clnr).getVisibility());
		assertEquals(R.drawable.addjyz_log_ico2, shadowOf(((ImageView) done.findViewById(R.id.sfcl)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.addjyz_log_ico0, shadowOf(((ImageView) pending.findViewById(R.id.sfcl)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fuelRecord() throws Exception {
		signIn("u1002", "小李", "13900000002");
		LJActivity main = startMain();
		LJActivity rec = openRecordLink(main, "add-record-jd.jsp");
		View v = rec.findFragment("AddYhjlFragment").getView();
		LinearLayout stations = v.findViewById(R.id.jyzlist);
		EditText dj = v.findViewById(R.id.dj);
		waitFor("nearby stations", () -> stations.getChildCount() > 0);
		// The nearest station is picked automatically and fills in its price.
		assertEquals("中石化王府井加油站", texts(stations.getChildAt(0)).trim()); // the nearest, chosen
		assertEquals("7.62", dj.getText().toString());

		click(v.findViewById(R.id.morebtn));
		Dialog select = shown(SelectJyzDialog.class);
		ListView around = select.findViewById(R.id.listview);
		waitFor("stations around the fix", () -> around.getAdapter().getCount() > 0);
		// The dialog first lists stations around the current fix, so a distant station is missing
		// until the search moves the centre.
		assertFalse(names(around).contains("中石油京哈高速服务区加油站"));
		click(select.findViewById(R.id.rightText)); // 搜索
		Dialog search = shown(SearchJyzDialog.class);
		((EditText) search.findViewById(R.id.searchtext)).setText("国贸");
		ListView places = search.findViewById(R.id.listview);
		// The place list appears only once results arrive.
		waitFor("places", () -> places.getVisibility() == View.VISIBLE && names(places).contains("国贸"));
		clickItem(places, names(places).indexOf("国贸"));
		waitFor("stations around 国贸", () -> names(around).contains("中石油京哈高速服务区加油站"));
		clickItem(around, names(around).indexOf("中石油京哈高速服务区加油站"));
		assertEquals("中石油京哈高速服务区加油站", texts(stations.getChildAt(0)).trim());
		// Choosing the station also switches the price to its default fuel.
		assertEquals("7.45", dj.getText().toString()); // its default fuel, 0#柴油

		click(v.findViewById(R.id.jyrq_bg));
		// Confirms the date picker unchanged, so the date stays today.
		click(findByText(dialog().getWindow().getDecorView(), "确定"));
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(day, text(v, R.id.jyrq_date));
		((EditText) v.findViewById(R.id.lcds)).setText("15000");
		click(v.findViewById(R.id.tabbtn2)); // detailed
		click(v.findViewById(R.id.yqbm_bg));
		((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1); // 95#
		advance(10);
		assertEquals("95# 8.20", text(v, R.id.yqbm) + " " + dj.getText());
		((EditText) v.findViewById(R.id.zje)).setText("300");
		// Litres = 300 / 8.20 = 36.585..., shown rounded to two places.
		assertEquals("36.59", text(v, R.id.jyl));
		((EditText) v.findViewById(R.id.czyh)).setText("8");
		((EditText) v.findViewById(R.id.czyhlcs)).setText("450");
		click(v.findViewById(R.id.ph_rb_2));
		click(v.findViewById(R.id.scyhbz_bg));
		// The stored time has seconds appended as :00.
		String when = day + " " + text(v, R.id.jyrq_time) + ":00";
		click(rec.findViewById(R.id.rightText)); // 提交
		waitFor("saved", rec::isFinishing);

		Map<String, Object> saved = null;
		// Keeps the last stored row whose odometer is 15000.
		for (Map<String, Object> r : backendRows("fuelRecords", "uid", "u1002"))
			if ("15000".equals(r.get("lcds"))) saved = r;
		// The expected yhlk is 2 from the second radio button, and scyhbz is 1 after its row was
		// tapped.
		assertEquals("jyz007 95# 300 8.20 " + when + " 8 450 2 1", fields(new JSONObject(saved), "jyzid", "yqbm", "zje", "dj", "jyrq", "czyh", "czyhlcs", "yhlk", "scyhbz"));
	}

	// ---------- rules and error paths ----------

	@Test
	public void addStationRules() throws Exception {
		LJActivity main = startMain();
		// While signed out, the button opens the login fragment instead of the add screen.
		click(main.findViewById(R.id.main_select)); // not signed in: the login screen instead
		assertEquals(LoginFragment.class.getName(), nextFragment(main));
		// Drains the login intent so the next follow(main) gets the add screen.
		shadowOf(main).getNextStartedActivity();

		signIn("u1002", "小李", "13900000002");
		click(main.findViewById(R.id.main_select));
		LJActivity add = follow(main);
		View v = add.findFragment("AddJyzNewFragment").getView();
		// Counted first, to prove the save below adds exactly one station.
		int before = backend("YBG_queryDzqb", "uid", "u1002", "pageIndex", "1").getInt("totalCount");
		click(v.findViewById(R.id.okbtn)); // no name
		assertEquals("请选择加油站品牌并输入加油站名称!", toast());
		GridView brands = v.findViewById(R.id.grid_view_yzpp);
		waitFor("dictionaries", () -> brands.getAdapter().getCount() > 1);
		// Cell 5 first expands the brand list and then reads 添加; the second click picks a name
		// with no brand.
		clickItem(brands, 5); // 更多
		assertEquals("添加", texts(brands.getAdapter().getView(5, null, brands)).trim());
		clickItem(brands, 5); // 添加: a name without a brand
		((EditText) v.findViewById(R.id.yzmc)).setText("远处的站");
		pickPosition(add, new LatLng(40.1, 116.404)); // about 20 km away
		click(v.findViewById(R.id.okbtn));
		// The message contains the measured distance in metres and the YbgApp.maxdis limit, and
		// the screen stays open.
		assertTrue(toast(), toast().matches("亲,您距离加油站约\\d+米,请您新增加油站附近" + YbgApp.maxdis + "米之内操作!"));
		advance(100);
		assertFalse(add.isFinishing());

		// A photo taken and then deleted must leave no yzpj in the stored station.
		takePhoto(add, v); // a photo taken and deleted again is not sent
		LinearLayout photos = v.findViewById(R.id.photo_bg);
		click(photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.delete));
		// confirmed before the moved point's address is known: no address, not the last one
		click(add.findViewById(R.id.locbtn));
		LJActivity pos = follow(add);
		TextView locaddr = pos.findViewById(R.id.locaddr);
		waitFor("address", () -> locaddr.getTag() != null);
		((MapView) pos.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.93, 116.42)));
		click(pos.findViewById(R.id.okbtn));
		assertEquals("", text(v, R.id.addr));
		pickPosition(add, new LatLng(39.915, 116.405));
		// With no map stations, the area code comes from the located position.
		MapFragment.mapjyz.clear(); // the map has no stations yet: the located area is sent
		click(v.findViewById(R.id.okbtn));
		waitFor("saved", add::isFinishing);
		JSONObject saved = mine("u1002", "远处的站");
		assertEquals(M.localInfo.getDqbm(), saved.getString("dqbm"));
		assertEquals(before + 1, backend("YBG_queryDzqb", "uid", "u1002", "pageIndex", "1").getInt("totalCount"));
		assertFalse(saved.has("yzpj") || saved.has("yzpp"));
		// With no fuels picked, the price list is stored as an empty string.
		assertEquals("", saved.getString("newjgxx"));
	}

	@Test
	public void fuelRecordRules() throws Exception {
		signIn("u1001", "老王", "13800000001");
		LJActivity main = startMain();
		LJActivity rec = openRecordLink(main, "add-record-jd.jsp");
		View v = rec.findFragment("AddYhjlFragment").getView();
		EditText dj = v.findViewById(R.id.dj), zje = v.findViewById(R.id.zje);
		waitFor("nearby stations", () -> ((LinearLayout) v.findViewById(R.id.jyzlist)).getChildCount() > 0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(v, R.id.jyrq_date));
		dj.setText("."); // a price begun with its point
		// Input beyond the limits is cut back: 55 is over 50 and stays 5, 1005 is over 1000 and
		// stays 100, and 100 / 5 gives 20.00 litres.
		dj.setText("55"); // price up to 50, amount up to 1000
		zje.setText("1005");
		assertEquals("5 100 20.00", dj.getText() + " " + zje.getText() + " " + ((TextView) v.findViewById(R.id.jyl)).getText());
		// The station row is the text's parent, so the click goes there.
		click((View) findByText(v.findViewById(R.id.jyzlist), "中石油西单加油站").getParent()); // the station's own fuels, each with its price
		click(v.findViewById(R.id.tabbtn2));
		click(v.findViewById(R.id.yqbm_bg));
		AlertDialog fuels = (AlertDialog) dialog();
		// That station offers three fuels, each listed with its own price.
		assertEquals(3, fuels.getListView().getAdapter().getCount());
		fuels.getListView().performItemClick(null, 2, 2);
		advance(10);
		assertEquals("0#柴油 7.33", text(v, R.id.yqbm) + " " + dj.getText());
		// Without an odometer reading the form toasts and stays open.
		click(rec.findViewById(R.id.rightText)); // no odometer reading
		assertEquals("请输入里程表读数!", toast());
		assertFalse(rec.isFinishing());

		// with a jlid the form is filled from the stored record, and saving changes that record
		String jlid = backend("YBG_saveWdyhjl", "uid", "u1001", "jyzid", "jyz001", "clxh", "C9", "lcds", "20000", "yqbm", "92#", "zje", "250",
				"dj", "7.62", "jyrq", "2024-06-01 09:30", "saveall", "1", "czyh", "8", "czyhlcs", "500", "yhlk", "2", "scyhbz", "1")
				.getJSONArray("list").getJSONObject(0).getString("jlid");
		String page = new String(new URL(backendUrl() + "app/ybg/ybg-ok619.jsp?uid=u1001").openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Looks for the link to the detailed form for this jlid in the page's HTML.
		Matcher link = Pattern.compile("href='(add-record-fz\\.jsp\\?jlid=" + jlid + "&[^']*)'").matcher(page); // the detailed form: it has car readings
		assertTrue(page, link.find());
		// The HTML escapes & as &amp;, which is undone before the link is followed.
		LJActivity edit = openRecordLink(main, link.group(1).replace("&amp;", "&"));
		View e = edit.findFragment("AddYhjlFragment").getView();
		// Waits until both the record's values and the station list are filled in.
		waitFor("record", () -> ((TextView) e.findViewById(R.id.czyh)).getText().length() > 0
				&& ((LinearLayout) e.findViewById(R.id.jyzlist)).getChildCount() > 0);
		assertEquals("92# 20000 250 8 500 2024-06-01 09:30", text(e, R.id.yqbm) + " " + text(e, R.id.lcds) + " " + text(e, R.id.zje) + " " + text(e, R.id.czyh) + " "
				+ text(e, R.id.czyhlcs) + " " + text(e, R.id.jyrq_date) + " " + text(e, R.id.jyrq_time));
		assertEquals(View.VISIBLE, e.findViewById(R.id.czyh_bg).getVisibility());
		// The stored yhlk of 2 selects the second radio button.
		assertEquals(R.id.ph_rb_2, ((RadioGroup) e.findViewById(R.id.yhlk)).getCheckedRadioButtonId());
		((EditText) e.findViewById(R.id.zje)).setText("260");
		click(edit.findViewById(R.id.rightText));
		waitFor("saved", edit::isFinishing);
		JSONObject saved = backend("YBG_queryWdyhjlById", "jlid", jlid).getJSONArray("list").getJSONObject(0);
		// Only the amount changed. Every other field survives the edit, and the time gains its :00
		// seconds.
		assertEquals("260 20000 8 500 2 1 2024-06-01 09:30:00 C9", fields(saved, "zje", "lcds", "czyh", "czyhlcs", "yhlk", "scyhbz", "jyrq", "clxh"));
	}

	// ---------- helpers ----------

	/** A user who agreed to the privacy notice, granted the permissions and has GPS on: MainActivity with its first stations. */
	static LJActivity startMain() {
		// Sets up a user who agreed to the privacy notice, has the location, storage and camera
		// permissions, GPS and mounted storage, then waits for a location fix and the first map
		// stations.
		M.localInfo.setAgreePrivacy("1");
		M.saveLocalInfo();
		BaiduMapUtil.init(YbgApp.instance, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("map stations", () -> M.localInfo.getLocalLatitude() > 0 && !MapFragment.mapjyz.isEmpty());
		return main;
	}

	/** The "我的" tab's page follows a link, as its WebView hands it to the app. */
	static LJActivity openRecordLink(LJActivity main, String href) {
		WebFragment page = (WebFragment) ((MainActivity) main).fragmentMap.get(R.id.main_tab_4);
		// Hands the URL to the tab-4 WebView's client, as if a link were tapped there.
		shadowOf(page.webview).getWebViewClient().shouldOverrideUrlLoading(page.webview, backendUrl() + "app/ybg/" + href);
		return follow(main);
	}

	/** locbtn, the map moved to the point, okbtn: returns the address shown for it. */
	static String pickPosition(LJActivity add, LatLng point) {
		click(add.findViewById(R.id.locbtn));
		LJActivity pos = follow(add);
		((MapView) pos.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		TextView locaddr = pos.findViewById(R.id.locaddr);
		waitFor("address", () -> locaddr.getTag() != null);
		String address = locaddr.getText().toString();
		click(pos.findViewById(R.id.okbtn));
		// okbtn must close the position screen.
		assertTrue(pos.isFinishing());
		return address;
	}

	/** selectPic, 拍照, and the camera hands back a picture; waits for its thumbnail. */
	static void takePhoto(LJActivity add, View v) {
		LinearLayout photos = v.findViewById(R.id.photo_bg);
		int before = photos.getChildCount();
		click(v.findViewById(R.id.photo_btn));
		((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
		advance(10);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// Waits for the new photo view and then for its thumbnail.
		waitFor("photo", () -> photos.getChildCount() > before);
		ImageView thumb = photos.getChildAt(before).findViewById(R.id.img);
		waitFor("thumbnail", () -> thumb.getDrawable() != null);
	}

	/** The latest shown dialog of that class (a loading dialog may have come after it). */
	static Dialog shown(Class<? extends Dialog> type) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog backwards and returns the first match.
		for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i))) return all.get(i);
		throw new AssertionError("not shown: " + type.getSimpleName());
	}

	static void click(View view) {
		view.performClick();
		advance(10);
	}

	static void clickItem(AdapterView<?> list, int position) {
		// Passes a freshly built row view, so click listeners that read the view get a real one.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		advance(10);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String fields(JSONObject json, String... keys) {
		StringBuilder sb = new StringBuilder();
		// optString gives "" for a missing key. A missing first key adds no space, so keys a, b
		// with only b = "x" give "x".
		for (String k : keys) sb.append(sb.length() > 0 ? " " : "").append(json.optString(k));
		return sb.toString();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Each item's "name" value, in adapter order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((LJJson) list.getAdapter().getItem(i)).get("name"));
		return names;
	}

	static View row(HeaderViewListAdapter rows, ListView list, String name) {
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof LJJson && name.equals(((LJJson) rows.getItem(i)).get("yzmc"))) return rows.getView(i, null, list);
		throw new AssertionError("no row " + name);
	}

	static View findByText(View root, String text) {
		// Depth first in child order; returns the first match, or null when none is found.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** The submitted station of that user with that name, as the stand-in stored it. */
	static JSONObject mine(String uid, String yzmc) throws Exception {
		// Only the first page of results is searched.
		JSONArray list = backend("YBG_queryDzqb", "uid", uid, "pageIndex", "1").getJSONArray("list");
		for (int i = 0; i < list.length(); i++)
			if (yzmc.equals(list.getJSONObject(i).getString("yzmc"))) return list.getJSONObject(i);
		throw new AssertionError("not stored: " + yzmc);
	}

	/** Asks the backend stand-in directly, as a reader of what the app stored. */
	static JSONObject backend(String method, String... kv) throws Exception {
		StringBuilder body = new StringBuilder("method=" + method);
		// kv must hold key and value pairs. Values are URL-encoded and keys are sent as they are;
		// an odd count fails on the last key.
		for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(backendUrl() + "app.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply is decoded as UTF-8 and parsed as one JSON object.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

}
