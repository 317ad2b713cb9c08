/*
 * Drives MainActivity's map tab end to end under Robolectric and checks what each tap leaves on
 * screen, on the map, in saved settings and in the backend. Each test starts from reset static
 * MapFragment and YbgApp state, calls startMap, and then works through markers, cards, dialogs,
 * list rows and the filter screen. The helpers read station ids from MapFragment.mapjyz, find
 * markers by the id in their "info" extra, and lay list rows out so they can be read and clicked.
 * Every click idles the main looper so posted work runs before the next assertion, and later
 * results are polled with waitFor against a condition.
 */
package com.ok619.ybg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import androidx.viewpager.widget.ViewPager;

import com.ok619.ybg.adapter.MapPageAdapter;
import com.ok619.ybg.dialog.JgyhDialog;
import com.ok619.ybg.dialog.LineJyzDialog;
import com.ok619.ybg.dialog.SearchJyzDialog;
import com.ok619.ybg.dialog.UserYhhdDialog;
import com.ok619.ybg.dialog.YhaddSelectDialog;
import com.ok619.ybg.fragment.Hd2zlFragment;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.fragment.MapFragment;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;
import com.ok619.ybg.view.ActionBar;
import com.pl.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garderio.LJApp;
import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;
import net.garderio.util.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map tab's jobs, from MainActivity's map tab against the backend stand-in. */
public class MapTabTest extends AppTestBase {
	/**
	 * Kept so tests can pause, stop and restart MainActivity around the filter activity, which
	 * makes the map search again on resume.
	 */
	private ActivityController<MainActivity> ctl;
	private MainActivity main;
	private View root;
	/**
	 * The main map's BaiduMap, read for markers, map type, traffic and camera target; route tests
	 * fetch their own map from the route activity.
	 */
	private BaiduMap bmap;

	@Before
	public void consentAndPermission() {
		// Static state a fresh process would not have, left by earlier tests in this JVM.
		MapFragment.mapparams.clear();
		MapFragment.mapLineParams.clear();
		MapFragment.mapjyz.clear();
		MapFragment.filterload = false;
		MapFragment.lastsearchpoint = null;
		// The limit starts at 500 and not loaded, so waits for maxdis == 5000 can tell when the
		// real limit has arrived.
		YbgApp.initmaxdis = false;
		YbgApp.maxdis = 500;
		// As the privacy consent and the granted location permission leave the app.
		M.localInfo.setAgreePrivacy("1");
		M.saveLocalInfo();
		BaiduMapUtil.init(RuntimeEnvironment.getApplication(), true);
		// Granting fine location lets the map take a fix at start and on the locate button.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void deviceBack() {
		// A few tests set stub.location to place the fix; clearing it keeps the next test from
		// inheriting that position.
		System.clearProperty("stub.location");
	}

	/** Starts MainActivity and waits until its map tab shows the stations around the fix. */
	private void startMap() {
		// setup() drives create, start and resume, so the map fragment's view exists right after
		// this line.
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		main = ctl.get();
		root = main.findFragment("MapFragment").getView();
		bmap = ((MapView) root.findViewById(R.id.bmapView)).getMap();
		// The marker count is compared with at least, not equal, because the map can hold markers
		// that are not stations.
		waitFor("stations on the map", () -> !MapFragment.mapjyz.isEmpty() && bmap.getMarkers().size() >= MapFragment.mapjyz.size());
	}

	/**
	 * Joins the current station ids in mapjyz order, e.g. "jyz001 jyz005 jyz003"; trim drops the
	 * trailing space, and an empty list gives "".
	 */
	private static String ids() {
		StringBuilder sb = new StringBuilder();
		for (LJJson j : MapFragment.mapjyz) sb.append(j.get("id")).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Only markers whose extra bundle carries an "info" string count as stations; markers without
	 * that extra are skipped.
	 */
	private static List<Marker> stations(BaiduMap map) {
		List<Marker> l = new ArrayList<>();
		for (Marker m : map.getMarkers())
			if (m.getExtraInfo() != null && m.getExtraInfo().getString("info") != null) l.add(m);
		return l;
	}

	/**
	 * Parses each station marker's info JSON and matches on its id; the AssertionError names the
	 * missing id so the failure is readable.
	 */
	private static Marker marker(BaiduMap map, String id) {
		for (Marker m : stations(map))
			if (id.equals(new LJJson(m.getExtraInfo().getString("info")).get("id"))) return m;
		throw new AssertionError("no marker for " + id);
	}

	/** A tap, then the main looper runs what it posted. */
	private static void click(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View v(View root, int id) {
		return root.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lays the list out so its rows exist, and returns the row at position. */
	private static View row(AbsListView list, int position) {
		// Measuring at an exact 1080x6000 makes the list lay out enough rows to hold the tested
		// positions. Children are indexed from the first visible row, so with first visible 2,
		// position 5 is child 3.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 6000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(AbsListView list, int position) {
		// Passes the laid-out row and the adapter's item id, as a real tap on that row would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Linear scan over the adapter's LJJson items; the first row whose key matches wins, and no
	 * match fails the test.
	 */
	private static int position(AbsListView list, String key, String value) {
		for (int i = 0; i < list.getCount(); i++)
			if (value.equals(((LJJson) list.getItemAtPosition(i)).get(key))) return i;
		throw new AssertionError("no row with " + key + "=" + value);
	}

	/** Types into the search dialog the button opened and picks the first place. */
	private void pickPlace(int button, String typed) {
		// The button must open a SearchJyzDialog. Typing starts the place search, the list is
		// awaited until visible and non-empty, and picking row 0 must close the dialog.
		click(v(root, button));
		Dialog d = dialog();
		assertTrue(d instanceof SearchJyzDialog && d.isShowing());
		((EditText) d.findViewById(R.id.searchtext)).setText(typed);
		AbsListView list = d.findViewById(R.id.listview);
		waitFor("places", () -> list.getVisibility() == View.VISIBLE && list.getCount() > 0);
		clickRow(list, 0);
		assertFalse(d.isShowing());
	}

	private View openList() {
		// jyztab1change swaps the map for the list fragment; the same button on the list swaps
		// back.
		click(v(root, R.id.jyztab1change));
		return main.findFragment("MapListFragment").getView();
	}

	private static int drawable(View iv) {
		// Gives the resource id the ImageView's drawable came from, so pressed and normal icons
		// can be compared with R.drawable ids.
		return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
	}

	/** A station as the backend's next search returns it. */
	private static JSONObject searched(String name) throws Exception {
		// Posts method=YBG_saveSearchFjJyz with the URL-encoded name to app.do and returns the
		// first entry of "list". The tests use it to read fields the backend stored, such as
		// user_lsyh_readcount.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backendUrl() + "app.do").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("method=YBG_saveSearchFjJyz&query=" + java.net.URLEncoder.encode(name, "UTF-8")).getBytes("UTF-8"));
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		return new JSONObject(body).getJSONArray("list").getJSONObject(0);
	}

	@Test
	public void nearbyStationsFollowTheCameraAndTheFix() {
		startMap();
		// The two nearest stations lead the list; jyz007 only appears once the camera pans east.
		assertTrue(ids(), ids().startsWith("jyz001 jyz005") && !ids().contains("jyz007"));
		assertTrue(text(root, R.id.todayyj).matches(".*92#.*7\\.70"));
		// Each marker: offer or price, and the paused or closed state.
		assertEquals("优惠0.30\n", texts(marker(bmap, "jyz001").getIcon().getView()));
		assertEquals("￥8.11\n", texts(marker(bmap, "jyz006").getIcon().getView()));
		assertTrue(texts(marker(bmap, "jyz003").getIcon().getView()).matches("●.暂停营业\n￥8.25\n"));
		assertTrue(texts(marker(bmap, "jyz004").getIcon().getView()).matches("●.停业关闭\n￥7.55\n"));
		// A paused station's icon carries an extra state line above its price, so its bitmap is
		// taller than a plain price icon.
		assertTrue(marker(bmap, "jyz003").getIcon().getBitmap().getHeight() > marker(bmap, "jyz006").getIcon().getBitmap().getHeight());

		// btn1 turns traffic on and shows its pressed icon; btn2 switches the map to satellite.
		click(v(root, R.id.newmap_btn1));
		click(v(root, R.id.newmap_btn2));
		assertTrue(bmap.isTrafficEnabled());
		assertEquals(R.drawable.newmap_ico1_pressed, drawable(v(root, R.id.newmap_btn1)));
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, bmap.getMapType());

		// The user pans east: the stations around the new centre come.
		bmap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.88, 116.49)));
		waitFor("stations in the east", () -> ids().startsWith("jyz007"));

		// The device has moved: locate centres on the new fix and searches there.
		System.setProperty("stub.location", "39.899,116.398");
		click(v(root, R.id.locbtn));
		waitFor("stations at the fix", () -> ids().startsWith("jyz005"));
		// Locating moves both the camera and the stored local fix to the new latitude.
		assertEquals(39.899, bmap.getMapStatus().target.latitude, 1e-9);
		assertEquals(39.899, M.localInfo.getLocalLatitude(), 1e-9);
	}

	@Test
	public void stationCardOpensDetailsOffersAndOccupation() {
		startMap();
		View card = v(root, R.id.mapjyzinfo);
		// A marker tap fills and shows the station card from that marker's info.
		bmap.performMarkerClick(marker(bmap, "jyz001"));
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("中石化王府井加油站", text(card, R.id.name));
		assertEquals("¥7.62", text(card, R.id.price));
		assertEquals("578.91m", text(card, R.id.distance));
		assertEquals("便利店\n洗车\n卫生间\n更多\n", texts(v(card, R.id.fwlb)));
		assertTrue(texts(v(card, R.id.paytypeline)).startsWith("现金\n银联卡\n加油卡\n支付宝\n微信\n"));
		click(v(card, R.id.vbtn));
		// vbtn opens the station detail fragment.
		assertEquals(JyzinfoFragment.class.getName(), nextFragment(main));

		// The time-offer banner shows the offer text; tapping it opens JgyhDialog.
		View banner = v(root, R.id.jgyh_win);
		assertEquals("时段优惠:每日22点后92#每升优惠0.30元", text(banner, R.id.yhsm));
		click(banner);
		assertTrue(dialog() instanceof JgyhDialog && dialog().isShowing());
		dialog().dismiss();

		// zl_top is tapped before sign-in; once signed in and near enough, zl_img opens
		// Hd2zlFragment. occupyingNeedsLoginAndClosenessUnlessTheLimitIsOff covers the refusals.
		click(v(card, R.id.zl_top));
		signIn("u1001", "老王", "13800000001");
		click(v(card, R.id.zl_img));
		assertEquals(Hd2zlFragment.class.getName(), nextFragment(main));

		// swiping the station pager moves the map to that station
		ViewPager pager = (ViewPager) v(root, R.id.viewpager);
		// Wraps to page 0 from the last page, e.g. with 5 pages, current 4 gives 0.
		int next = (pager.getCurrentItem() + 1) % pager.getAdapter().getCount();
		LJJson other = ((MapPageAdapter) pager.getAdapter()).getList().get(next);
		pager.setCurrentItem(next);
		// baiduy is compared with the camera latitude and baidux with its longitude.
		waitFor("the map on " + other.get("id"), () -> Math.abs(bmap.getMapStatus().target.latitude - other.getDouble("baiduy")) < 1e-6
				&& Math.abs(bmap.getMapStatus().target.longitude - other.getDouble("baidux")) < 1e-6);
	}

	@Test
	public void searchingAPlaceMovesTheMapAndShowsItsCard() {
		startMap();
		pickPlace(R.id.searchbtn, "王府");
		// The search box shows the picked place's name, not the typed prefix.
		assertEquals("王府井", text(root, R.id.searchtext));
		assertEquals(39.9149, bmap.getMapStatus().target.latitude, 1e-9);
		View poi = v(root, R.id.poiview);
		assertEquals(View.VISIBLE, poi.getVisibility());
		assertEquals("王府井\n597.11m\n沿途油站\n", texts(poi));
		click(v(poi, R.id.poigo));
		// poigo opens a second MapFragment for the route to that place.
		assertEquals(MapFragment.class.getName(), nextFragment(main));

		// The pick is kept in the history shown the next time.
		click(v(root, R.id.searchbtn));
		// The history list sits in oldlistview of the reopened search dialog.
		assertEquals("王府井\n", texts(row((AbsListView) dialog().findViewById(R.id.oldlistview), 0)));
	}

	@Test
	public void stationsAlongARouteAreFoundAndFiltered() {
		startMap();
		pickPlace(R.id.linebtn, "国贸");
		LJActivity route = follow(main);
		// The route activity has its own MapFragment and map, separate from bmap.
		BaiduMap rmap = ((MapView) route.findFragment("MapFragment").getView().findViewById(R.id.bmapView)).getMap();
		waitFor("the route filter", () -> dialog() instanceof LineJyzDialog && dialog().isShowing());
		assertTrue(rmap.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
		assertFalse(route.findViewById(R.id.jyztab1change).isShown()); // the list toggle acts only in MainActivity
		assertEquals("jyz001 jyz005 jyz003", ids());
		// The toast count matches the three ids listed above.
		assertTrue(ShadowToast.showedToast("成功获取加油站3个！"));
		assertFalse(bmap.getMarkers().isEmpty()); // the route map's search leaves the main map's markers

		Dialog d = dialog();
		ViewGroup brands = d.findViewById(R.id.yzppline);
		// Brand views carry their LJJson in the tag; only the one coded ZSH is toggled before
		// okbtn searches again.
		for (int i = 0; i < brands.getChildCount(); i++)
			if ("ZSH".equals(((LJJson) brands.getChildAt(i).getTag()).get("code"))) click(brands.getChildAt(i));
		click(d.findViewById(R.id.okbtn));
		waitFor("ZSH along the route", () -> ids().equals("jyz001"));
		assertEquals(1, rmap.getOverlays().stream().filter(o -> o instanceof Polyline).count()); // the new route replaced the old

		// a tap redraws the stations' markers (no search follows on a route), it does not add them again
		List<Marker> drawn = stations(rmap);
		rmap.performMarkerClick(marker(rmap, "jyz001"));
		// Same size proves nothing was added twice; disjoint proves each Marker object was
		// replaced.
		waitFor("the markers redrawn", () -> stations(rmap).size() == drawn.size() && Collections.disjoint(stations(rmap), drawn));
	}

	@Test
	public void nearbyFiltersNarrowTheSearchAndReset() {
		startMap();
		click(v(root, R.id.filter_btn));
		LJActivity filter = follow(main);
		// The main activity is paused and stopped as the filter activity covers it; restarting it
		// later makes it search with the new filter.
		ctl.pause().stop();
		View f = filter.findFragment("MapFiterFragment").getView();
		click(v(f, R.id.dis_btn2));
		AbsListView brands = (AbsListView) v(f, R.id.gridview_YZPP);
		click(v(f, R.id.btn_YZPP));
		// The brand grid only fills after btn_YZPP; five brands are offered.
		assertEquals(5, brands.getCount());
		clickRow(brands, position(brands, "code", "ZSY"));
		assertEquals("10km", text(f, R.id.selectdistance));
		assertEquals("中国石油", text(f, R.id.select_YZPP));
		click(v(f, R.id.okbtn));
		// okbtn stores the choice and finishes the filter activity.
		assertTrue(filter.isFinishing());

		ctl.restart().start().resume();
		// With 10 km and ZSY, only jyz002 and jyz007 remain, in that order.
		waitFor("ZSY within 10 km", () -> ids().equals("jyz002 jyz007"));
		// The pressed icon marks that a filter is active.
		assertEquals(R.drawable.new_index_map_right_pressed, drawable(v(root, R.id.filter_btn)));

		// Reset: every station around again, the icon plain.
		click(v(root, R.id.filter_btn));
		filter = follow(main);
		ctl.pause().stop();
		f = filter.findFragment("MapFiterFragment").getView();
		// The reopened filter screen still shows the saved 10 km.
		assertEquals("10km", text(f, R.id.selectdistance));
		// nobtn clears the filter; on resume the default search returns.
		click(v(f, R.id.nobtn));
		ctl.restart().start().resume();
		waitFor("all within 5 km", () -> ids().startsWith("jyz001 jyz005") && !ids().contains("jyz007"));
		assertEquals(R.drawable.new_index_map_right_normal, drawable(v(root, R.id.filter_btn)));
	}

	@Test
	public void stationListSortsCountsReadsAndOpensAStation() throws Exception {
		startMap();
		View l = openList();
		AbsListView list = (AbsListView) v(l, R.id.listview);
		// The list shows exactly the stations held in mapjyz.
		assertEquals(MapFragment.mapjyz.size(), list.getCount());
		String first = texts(row(list, 0));
		assertTrue(first, first.startsWith("中石化直营\n中石化王府井加油站\n") && first.contains("¥7.62\n"));
		// tabbtn2 reorders the list so that another station comes first.
		click(v(l, R.id.tabbtn2));
		assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("前门民营加油站\n¥7.30\n"));

		// Newest user offer first: the temporary one of jyz005 before jyz002's older long-term one.
		click(v(l, R.id.tabbtn3));
		int pos = position(list, "id", "jyz005");
		assertTrue(pos < position(list, "id", "jyz002"));
		// Read count before opening, so the check below expects exactly one more.
		int before = searched("前门民营").getInt("user_lsyh_readcount");
		assertTrue(texts(row(list, pos)).contains("本周末92#直降0.5元，限前100名\n"));
		v(row(list, pos), R.id.yh_open).performClick();
		list.getAdapter().getView(pos, row(list, pos), list); // redrawn twice while the count is sent: sent once
		// The row shows the poster and the count raised by one, even though the row was drawn
		// twice.
		waitFor("read counted", () -> texts(row(list, pos)).contains("老王\n阅读\n" + (before + 1) + "\n"));
		assertEquals(before + 1, searched("前门民营").getInt("user_lsyh_readcount"));

		clickRow(list, pos);
		assertEquals(JyzinfoFragment.class.getName(), nextFragment(main));

		// Toggling back rebuilds the map view, so its BaiduMap is fetched again.
		click(v(l, R.id.jyztab1change));
		BaiduMap again = ((MapView) main.findFragment("MapFragment").getView().findViewById(R.id.bmapView)).getMap();
		waitFor("the map again", () -> again.getMarkers().size() == MapFragment.mapjyz.size());
	}

	@Test
	public void userOfferIsSavedAndShownInTheList() throws Exception {
		startMap();
		View l = openList();
		AbsListView list = (AbsListView) v(l, R.id.listview);
		click(v(l, R.id.tabbtn3));
		int pos = position(list, "id", "jyz004");
		// Without login the add button toasts and starts the login page, whose json extra carries
		// login.jsp.
		click(v(row(list, pos), R.id.yhaddbtn));
		assertEquals("未登录!", toast());
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("json").contains("login.jsp"));

		signIn("u1002", "小李", "13900000002");
		click(v(row(list, pos), R.id.yhaddbtn));
		// When signed in, a YhaddSelectDialog comes first; its btn2 opens the offer form.
		assertTrue(dialog() instanceof YhaddSelectDialog);
		click(dialog().findViewById(R.id.btn2));
		Dialog add = dialog();
		assertTrue(add instanceof UserYhhdDialog);
		((EditText) add.findViewById(R.id.content)).setText("周五95#每升减0.3元");
		// jssjbg opens a date picker; year wheel index 1 is taken to be next year, as the year
		// computed below expects.
		click(add.findViewById(R.id.jssjbg));
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
		((WheelView) dialog().findViewById(R.id.year_wv)).select(1);
		click(dialog().findViewById(R.id.submitbtn));
		String end = ((TextView) add.findViewById(R.id.jssj)).getText().toString();
		assertTrue(end.startsWith(year + "-"));
		// Submitting saves the offer; the form closes only once the save returns.
		click(add.findViewById(R.id.submitbtn));
		waitFor("offer saved", () -> !add.isShowing());

		click(v(row(list, pos), R.id.yh_open));
		assertTrue(texts(row(list, pos)).contains("周五95#每升减0.3元\n小李\n"));
		assertTrue(texts(row(list, pos)).contains("至" + end));
		JSONObject st = searched("中化天坛");
		assertEquals("周五95#每升减0.3元", st.getString("user_lsyh"));
		assertEquals("小李", st.getString("user_lsyh_yhm"));
		// The backend stores the chosen end date with 23:59:59 appended.
		assertEquals(end + " 23:59:59", st.getString("user_lsyh_jssj"));
	}

	private void serverDialog(String entry) {
		// A long click on the action bar title opens the server dialog prefilled with the current
		// baseUrl.
		assertTrue(((ActionBar) v(root, R.id.actionbar)).getTitle().performLongClick());
		AlertDialog d = (AlertDialog) dialog();
		EditText url = (EditText) shadowOf(d).getView();
		assertEquals(LJApp.baseUrl, url.getText().toString());
		url.setText(entry);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void serverEntryIsStoredFromTheTitle() {
		startMap();
		serverDialog("http://127.0.0.1:1/");
		assertEquals("更新了配置,请重启应用!", toast());
		assertEquals("http://127.0.0.1:1/", SpUtil.instance().getSp("baseUrl"));
		assertEquals("http://127.0.0.1:1/", LJApp.baseUrl);
		// LJApp.baseUrl is static, so it is pointed back at the backend for the tests that follow.
		LJApp.baseUrl = backendUrl();
	}

	@Test
	public void positionIsReportedEveryTenMinutesAndTheLimitLoaded() {
		startMap();
		// The first report brings the region code and the 5000 m limit.
		waitFor("region and limit", () -> "110101".equals(M.localInfo.getDqbm()) && YbgApp.maxdis == 5000);
		assertEquals("131", M.localInfo.getCcm());
		// Clearing both values lets the wait below see that a fresh report refilled them after ten
		// minutes.
		M.localInfo.setDqbm("");
		M.localInfo.setCcm("");
		advance(10 * 60000);
		waitFor("the next report", () -> "110101".equals(M.localInfo.getDqbm()) && "131".equals(M.localInfo.getCcm()));
	}

	// ---------- the rules the jobs rest on ----------

	@Test
	public void occupyingNeedsLoginAndClosenessUnlessTheLimitIsOff() {
		System.setProperty("stub.location", "39.88,116.49"); // 7.7 km from jyz001
		startMap();
		// The camera pans to jyz001 so its marker loads while the fix stays 7.7 km away.
		bmap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.9135, 116.4105)));
		waitFor("jyz001 on the map", () -> ids().contains("jyz001") && bmap.getMarkers().size() >= MapFragment.mapjyz.size());
		waitFor("the limit", () -> YbgApp.maxdis == 5000);
		View card = v(root, R.id.mapjyzinfo);
		bmap.performMarkerClick(marker(bmap, "jyz001"));
		click(v(card, R.id.zl_top));

		click(v(card, R.id.zl_img));
		assertEquals("未登录!", toast());
		assertEquals(WebFragment.class.getName(), nextFragment(main));
		// Takes the login page's start so it does not linger as the next started activity.
		shadowOf(main).getNextStartedActivity();

		signIn("u1001", "老王", "13800000001");
		click(v(card, R.id.zl_img));
		// 7\d{3} matches any distance from 7000 to 7999 m, around the 7.7 km set above.
		assertTrue(toast().matches("亲,您距离加油站约7\\d{3}米,请您在加油站附近5000米之内操作!"));
		assertNull(nextFragment(main));

		// A limit of 0 turns the distance check off, so occupying goes through from afar.
		YbgApp.maxdis = 0;
		click(v(card, R.id.zl_img));
		assertEquals(Hd2zlFragment.class.getName(), nextFragment(main));
	}

	@Test
	public void emptyEntriesAreRefused() {
		startMap();
		// An empty server entry is refused and leaves both the live and stored baseUrl unchanged.
		serverDialog("");
		assertEquals("请输入服务器配置!", toast());
		assertEquals(backendUrl(), LJApp.baseUrl);
		assertEquals(backendUrl(), SpUtil.instance().getSp("baseUrl"));

		signIn("u1002", "小李", "13900000002");
		View l = openList();
		AbsListView list = (AbsListView) v(l, R.id.listview);
		click(v(l, R.id.tabbtn3));
		click(v(row(list, position(list, "id", "jyz006")), R.id.yhaddbtn));
		click(dialog().findViewById(R.id.btn1));
		Dialog add = dialog();
		((EditText) add.findViewById(R.id.content)).setText("  ");
		click(add.findViewById(R.id.submitbtn));
		assertEquals("请输入优惠内容!", toast());
		assertTrue(add.isShowing());
	}

	@Test
	public void filtersAllowThreeBrandsThreeServicesAndOneGas() {
		startMap();
		click(v(root, R.id.filter_btn));
		View f = ((LJActivity) follow(main)).findFragment("MapFiterFragment").getView();
		AbsListView brands = (AbsListView) v(f, R.id.gridview_YZPP);
		// The fourth brand is refused; the first three remain selected in tap order.
		for (int i = 0; i < 4; i++) clickRow(brands, i);
		assertEquals("至多选择三个品牌!", toast());
		assertEquals("中国石化,中国石油,民营", text(f, R.id.select_YZPP));
		AbsListView services = (AbsListView) v(f, R.id.gridview_JYZFWLX);
		for (int i = 0; i < 4; i++) clickRow(services, i);
		assertEquals("至多选择三个特色服务!", toast());
		assertEquals(3, text(f, R.id.select_JYZFWLX).split(",").length);
		AbsListView gas = (AbsListView) v(f, R.id.gridview_YQZL);
		// Gas type is single choice: the second tap replaces the first, leaving 95#.
		clickRow(gas, 0);
		clickRow(gas, 1);
		assertEquals("95#", text(f, R.id.select_YQZL));
	}

	@Test
	public void routeFilterOpensByItselfOnceUnlessTurnedOff() {
		startMap();
		LJJson place = new LJJson().put("name", "国贸").put("latitude", 39.9087).put("longitude", 116.459);
		// Opening the route map directly with a place also auto-opens the route filter.
		LJActivity route = open(MapFragment.class, place);
		waitFor("the route filter", () -> dialog() instanceof LineJyzDialog && dialog().isShowing());
		Dialog d = dialog();
		// codeflagbg turns the auto-open off; okbtn saves that as "1" under line_jyz_flag.
		click(d.findViewById(R.id.codeflagbg));
		click(d.findViewById(R.id.okbtn));
		assertEquals("1", SpUtil.instance().getSp("line_jyz_flag"));
		click(v(route.findFragment("MapFragment").getView(), R.id.filter_btn));
		// The filter button reshows the same dialog instance rather than a new one.
		assertTrue(dialog() == d && d.isShowing());
		d.dismiss();

		ShadowToast.reset();
		LJActivity route2 = open(MapFragment.class, place);
		// With the flag saved, the route search runs straight away and no filter dialog appears.
		waitFor("the route search", () -> ShadowToast.shownToastCount() > 0 && toast().startsWith("沿途找到"));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof LineJyzDialog && x.isShowing()));

		// a saved highway type stays chosen in a new filter; the reset clears that row too
		MapFragment.mapLineParams.put("hsdztype", "1");
		click(v(route2.findFragment("MapFragment").getView(), R.id.filter_btn));
		Dialog d2 = dialog();
		click(d2.findViewById(R.id.okbtn));
		// okbtn without changes keeps the saved highway type.
		assertEquals("1", MapFragment.mapLineParams.get("hsdztype"));
		d2.show();
		ViewGroup hsdz = d2.findViewById(R.id.jyzhsdztypeline);
		for (int i = 0; i < hsdz.getChildCount(); i++)
			if ("2".equals(((LJJson) hsdz.getChildAt(i).getTag()).get("code"))) click(hsdz.getChildAt(i));
		click(d2.findViewById(R.id.nobtn));
		click(d2.findViewById(R.id.okbtn));
		// The reset then OK leaves hsdztype as an empty string, not the type 2 picked before it.
		assertEquals("", MapFragment.mapLineParams.get("hsdztype"));
	}
}
