/*
 * Drives the station-correction screens in Robolectric against the HTTP test backend. Each test
 * opens a screen with open or detailAt, taps views with click, and picks up requested screens with
 * follow. It then checks toasts, the next fragment, or the station as the backend now stores it,
 * read through jyz and backend. Every click idles the main looper so posted work runs before the
 * next assertion, and waitFor covers answers that arrive on Volley's threads. Tests that change a
 * shared station write its seeded values back in a finally block.
 */
package com.ok619.ybg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ok619.ybg.dialog.Hd2jctipDialog;
import com.ok619.ybg.dialog.Hd2redDialog;
import com.ok619.ybg.dialog.Hd2redopenDialog;
import com.ok619.ybg.dialog.YqzlDialog;
import com.ok619.ybg.dialog.YzppDialog;
import com.ok619.ybg.fragment.JyzJcStep11NewFragment;
import com.ok619.ybg.fragment.JyzJcStep12Fragment;
import com.ok619.ybg.fragment.JyzJcStep1Fragment;
import com.ok619.ybg.fragment.JyzJcSuccessFragment;
import com.ok619.ybg.fragment.JyzinfoFragment;
import com.ok619.ybg.fragment.LoginFragment;
import com.ok619.ybg.fragment.MapFragment;
import com.ok619.ybg.util.M;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.frament.WebFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Station corrections (entry, form, red packet, free text, attendant's station). */
public class CorrectionTest extends AppTestBase {

	/**
	 * Runs before each test: it signs in u1001, grants storage and camera permissions and mounts
	 * external storage, so the form's photo steps can start the camera intent.
	 */
	@Before
	public void signedInWithACamera() {
		signIn("u1001", "老王", "13800000001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The detail's 纠错 (at the station) opens the entry: copy, free text, form. */
	@Test
	public void correctionEntryFromTheDetail() {
		// detailAt puts the user at the station's own coordinates, so the distance check behind
		// top_btn2 passes; the far case is covered in entryNeedsToBeNearAndFreeTextIsRequired.
		LJActivity detail = detailAt("jyz001");
		click(detail, R.id.top_btn2);
		// follow starts the activity the detail asked for last, here the correction entry.
		LJActivity entry = follow(detail);
		click(entry, R.id.copy_btn);
		assertEquals("名称已复制!", toast());
		ClipboardManager cb = (ClipboardManager) entry.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only a non-empty clip is required; the copied text is not compared with the station
		// name.
		assertTrue(cb.getPrimaryClip().getItemAt(0).getText().length() > 0);
		click(entry, R.id.btn2);
		// btn2 only requests the free-text screen and finishes the entry; nextFragment peeks at
		// that request without starting it.
		assertEquals(JyzJcStep12Fragment.class.getName(), nextFragment(entry));
		assertTrue(entry.isFinishing());

		// A second entry is opened from the same detail because the first one has finished.
		click(detail, R.id.top_btn2);
		LJActivity entry2 = follow(detail);
		click(entry2, R.id.btn1);
		LJActivity form = follow(entry2);
		// The form arrives with the station's name filled in from the info the entry passed along.
		assertEquals("中石化王府井加油站", ((EditText) form.findViewById(R.id.yzmc)).getText().toString());
	}

	/** Every section of the form, sent and stored. */
	@Test
	public void correctAStation() {
		// The station is read before any change so that the finally block can restore it,
		// whichever step fails.
		LJJson before = jyz("jyz006");
		try {
			correctJyz006();
		} finally { // others read jyz006 as seeded
			// Restores jyz006 through the same correction call the form submits; the position goes
			// back as baiduy,baidux from the saved row, and the price as a single 92# entry.
			backend("YBGHD_createJyzjc", "uid", "u1001", "yzid", "jyz006", "yzmc", before.get("name"), "pp", before.get("brand"), "dh", before.get("dh"),
					"addr", before.get("addr"), "zffs", before.get("paytype"), "fwlx", before.get("service"), "yj", "92#=7.62",
					"pxpy", before.get("baiduy") + "," + before.get("baidux"));
		}
	}

	/**
	 * Walks the form section by section in the order a user would, submits, and then checks every
	 * stored field; the fuel list depends on stations loaded by the main screen.
	 */
	private void correctJyz006() {
		// Building MainActivity fills the static MapFragment.mapjyz, which the fuel picker reads;
		// waitFor blocks until that list is non-empty.
		Robolectric.buildActivity(MainActivity.class).setup(); // the fuels come from the map's stations
		waitFor("stations on the map", () -> !MapFragment.mapjyz.isEmpty());
		LJActivity detail = detailAt("jyz006");
		click(detail, R.id.top_btn2);
		LJActivity entry = follow(detail);
		click(entry, R.id.btn1);
		LJActivity form = follow(entry);

		((EditText) form.findViewById(R.id.yzmc)).setText("三里屯新名加油站");
		click(form, R.id.bg_pp);
		// shown returns the YzppDialog that is showing; its list fills after a network answer, so
		// the test waits for the wanted row before tapping it.
		ListView brands = (ListView) shown(YzppDialog.class).findViewById(R.id.listview);
		waitFor("brands", () -> texts(brands).contains("壳牌"));
		tapRow(brands, "壳牌");
		// The form shows the brand's display name while the backend stores a code, asserted as QP
		// further down.
		assertEquals("壳牌", ((TextView) form.findViewById(R.id.pp)).getText().toString());

		click(form, R.id.bg_pxpy);
		LJActivity pos = follow(form);
		BaiduMap map = ((MapView) pos.findViewById(R.id.bmapView)).getMap();
		// Moving the map centre to 39.9345,116.4555 makes the picker look up an address; the text
		// holds an ellipsis until that lookup answers.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.9345, 116.4555)));
		TextView locaddr = pos.findViewById(R.id.locaddr);
		waitFor("the address", () -> !locaddr.getText().toString().contains("..."));
		assertTrue(locaddr.getText().toString(), locaddr.getText().toString().startsWith("北京市"));
		// rightText confirms the position and closes the picker.
		click(pos.findViewById(R.id.rightText));
		assertTrue(pos.isFinishing());

		click(form, R.id.bg_yj);
		YqzlDialog yqzl = shown(YqzlDialog.class);
		// Tapping the 0# diesel row and confirming leaves 92#,95#,98# on the label, so that tap
		// took diesel out of the selection.
		tapRow((ListView) yqzl.findViewById(R.id.listview), "0#柴油");
		click(yqzl.findViewById(R.id.okbtn));
		// The first price row is then edited to 7.99, which comes back as the first value of the
		// stored price list.
		assertEquals("92#,95#,98#", ((TextView) form.findViewById(R.id.yqbm)).getText().toString());
		((EditText) ((ViewGroup) form.findViewById(R.id.yqbmbg)).getChildAt(0).findViewById(R.id.yqzl_price)).setText("7.99");

		((EditText) form.findViewById(R.id.dh)).setText("010-64169999");
		((EditText) form.findViewById(R.id.addr)).setText("北京市朝阳区工体北路20号");

		click(form, R.id.bg_zffs);
		LJActivity pay = follow(form);
		// The pay-type grid fills from a network answer, so the test waits for the ETC row before
		// tapping it.
		waitFor("pay types", () -> texts(pay.findViewById(R.id.gridview)).contains("ETC支付"));
		click(child(pay.findViewById(R.id.gridview), "ETC支付"));
		// reboundIcon rebinds the cell and reports the icon it loads; for pay types the dropped
		// state loads the _pressed icon.
		assertTrue(reboundIcon(pay.findViewById(R.id.gridview), "ETC支付").endsWith("_pressed.png")); // a dropped pay type
		click(pay.findViewById(R.id.rightText));

		click(form, R.id.bg_fwlx);
		LJActivity fw = follow(form);
		waitFor("services", () -> texts(fw.findViewById(R.id.gridview)).contains("24小时"));
		click(child(fw.findViewById(R.id.gridview), "24小时"));
		// In the service grid the dropped state loads the _normal icon instead, the opposite
		// naming of the pay-type grid.
		assertTrue(reboundIcon(fw.findViewById(R.id.gridview), "24小时").endsWith("_normal.png")); // a dropped service
		click(fw.findViewById(R.id.rightText));

		// ydzt_btn2 picks an operating state and bg2_ydzt opens the photo source dialog, which
		// photo answers with a camera bitmap; the stored ydzt is checked as 2 below.
		click(form, R.id.ydzt_btn2);
		click(form, R.id.bg2_ydzt);
		photo(form);

		click(form, R.id.btn_sumit);
		// Submitting goes over the network, so the success screen is awaited before the stored
		// station is read.
		waitFor("the success screen", () -> nextFragment(form) != null);
		assertEquals(JyzJcSuccessFragment.class.getName(), nextFragment(form));
		LJJson st = jyz("jyz006");
		assertEquals("三里屯新名加油站", st.get("name"));
		assertEquals("QP", st.get("brand"));
		assertEquals("010-64169999", st.get("dh"));
		assertEquals("北京市朝阳区工体北路20号", st.get("addr"));
		assertEquals("7.99,8.11,9.09,7.35", st.get("price"));
		// baidux equals the longitude the map picker was moved to.
		assertEquals(116.4555, st.getDouble("baidux"), 1e-6);
		// The ETC pay type and the 24-hour service toggled above are absent from the stored lists.
		assertEquals("现金,银联卡,信用卡,加油卡,支付宝,微信", st.get("paytypename"));
		assertEquals("便利店,洗车,卫生间,自助加油,充气", st.get("fwlsmc"));
		assertEquals("2", st.get("ydzt"));
	}

	/** An activity correction earns a red packet; it flips, opens, links the wallet; the guide steps. */
	@Test
	public void redPacket() {
		// The station merged with the seeded activity hd001 turns the form into an activity
		// correction, which earns a red packet on success.
		LJJson info = jyz("jyz001").add(activity());
		LJActivity form = open(JyzJcStep11NewFragment.class, info);
		((EditText) form.findViewById(R.id.dh)).setText(info.get("dh"));
		click(form, R.id.btn_sumit);
		waitFor("the success screen", () -> nextFragment(form) != null);
		LJActivity ok = follow(form);
		// The red packet dialog shows on the success screen after a delay; advancing the clock
		// 1000 ms lets it appear.
		advance(1000);
		Hd2redDialog red = shown(Hd2redDialog.class);
		assertEquals("中石化王府井加油站", ((TextView) red.findViewById(R.id.jyzmc)).getText().toString());
		// The first tap starts the flip animation and the claim request.
		click(red.findViewById(R.id.btn1));
		advance(1500);
		click(red.findViewById(R.id.btn1)); // a second tap while the flip plays claims nothing more
		advance(2000);
		// Exactly one loading dialog with that text was shown, so the second tap during the flip
		// sent no second claim.
		assertEquals(1, dialogsSaying("获取红包信息"));
		// The opened packet shows only after the claim answer arrives on a Volley thread, hence
		// waitFor rather than advance.
		waitFor("the opened packet", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Hd2redopenDialog && d.isShowing()));
		Hd2redopenDialog opened = shown(Hd2redopenDialog.class);
		String seen = texts(opened.getWindow().getDecorView());
		assertTrue(seen, seen.contains("中石化王府井加油站\n") && seen.contains("1.88\n") && seen.contains("红包已存入余额，可在余额明细中查看\n"));
		// The first entry of the balance log is the packet just paid, 1.88.
		LJJson log = backend("YBG_queryYeLogPage", "uid", "u1001", "pageIndex", "1");
		assertEquals("纠错红包 1.88", log.get("bdlxmc") + " " + log.get("je"));
		click(opened.findViewById(R.id.btn1));
		// The wallet button starts a web screen whose json points at the balance page for the
		// signed-in uid.
		assertTrue(shadowOf(ok).getNextStartedActivity().getStringExtra("json").contains("yeindex.jsp?uid=u1001"));

		// item2_btn steps through a guide: the first tap shows item2_img, the second changes the
		// button text, the third starts an activity in the WeChat package.
		click(ok, R.id.item2_btn);
		assertEquals(View.VISIBLE, ok.findViewById(R.id.item2_img).getVisibility());
		click(ok, R.id.item2_btn);
		assertEquals("立即关注", ((TextView) ok.findViewById(R.id.item2_btn)).getText().toString());
		click(ok, R.id.item2_btn);
		assertEquals("com.tencent.mm", shadowOf(ok).getNextStartedActivity().getComponent().getPackageName());
	}

	/** The entry's 其他纠错 sends the text and opens the success screen. */
	@Test
	public void freeTextCorrection() {
		// The entry is opened directly with jyz002's info, skipping the detail and its distance
		// check.
		LJActivity entry = open(JyzJcStep1Fragment.class, jyz("jyz002"));
		click(entry, R.id.btn2);
		LJActivity free = follow(entry);
		((EditText) free.findViewById(R.id.jc_text)).setText("便利店已关闭");
		// rightText sends the text; the success screen is requested once the backend answers.
		click(free.findViewById(R.id.rightText));
		waitFor("the success screen", () -> nextFragment(free) != null);
		assertEquals(JyzJcSuccessFragment.class.getName(), nextFragment(free));
		assertTrue(free.isFinishing());
	}

	/** The attendant's page opens the station header; 详情; unbinding asks, removes the role, closes and flags the tabs. */
	@Test
	public void attendantsStation() {
		// getJyzinfo with str jyyjc is called as the page's JavaScript would; it checks the
		// attendant on the backend, so the test waits for the next screen.
		LJActivity web = open(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-ok619.jsp"));
		((WebFragment) web.findFragment("WebFragment")).getJyzinfo("{\"str\":\"jyyjc\",\"id\":\"jyz003\"}");
		waitFor("the attendant's station", () -> nextFragment(web) != null);
		LJActivity jyy = follow(web);
		assertEquals("壳牌建国门加油站\n北京市东城区建国门内大街3号\n", ((TextView) jyy.findViewById(R.id.th_name)).getText() + "\n" + ((TextView) jyy.findViewById(R.id.th_addr)).getText() + "\n");
		// Only the listed services and a trailing 更多 entry show in the header.
		assertEquals("便利店\n洗车\n卫生间\n更多\n", texts(jyy.findViewById(R.id.th_fwlb)));
		assertNotNull(((ImageView) jyy.findViewById(R.id.th_yzpp)).getDrawable());
		click(jyy.findViewById(R.id.rightText));
		assertEquals(JyzinfoFragment.class.getName(), nextFragment(jyy));

		// gotomap on this screen asks before unbinding; the positive button removes the attendant
		// role, finishes the screen and sets MainActivity.isrefresh.
		click(jyy, R.id.gotomap);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("unbound", () -> jyy.isFinishing());
		assertTrue(MainActivity.isrefresh);
		// A new MainActivity consumes the flag, which reads false afterwards.
		Robolectric.buildActivity(MainActivity.class).setup(); // its tabs refresh once
		assertFalse(MainActivity.isrefresh);
		// A second unbind on the same screen is refused by the backend because the role is already
		// gone.
		click(jyy, R.id.gotomap);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("refused", () -> "您不是该加油站的加油员!".equals(toast()));
	}

	/** Nothing changed is refused; paused is refused without the station photo and sent with it. */
	@Test
	public void formRulesNoChangeAndPausedNeedsAPhoto() {
		LJActivity form = open(JyzJcStep11NewFragment.class, jyz("jyz005"));
		// Without an activity the status section shows and the activity tip button stays hidden.
		assertEquals(View.VISIBLE, form.findViewById(R.id.bg_jyzzt).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.hd2_jc_tipbtn).getVisibility());
		// Submitting with no field changed is refused locally with a toast.
		click(form, R.id.btn_sumit);
		assertEquals("未修改任何信息!", toast());
		// btn2 switches to paused, which hides the name section and shows the station-photo
		// section.
		click(form, R.id.btn2);
		assertEquals(View.VISIBLE, form.findViewById(R.id.bg2_jyzzt).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.bg_yzmc).getVisibility());
		// Paused without a station photo is refused before anything is sent.
		click(form, R.id.btn_sumit);
		assertEquals("暂停营业必须提供加油站照片!", toast());
		click(form, R.id.bg2_jyzzt);
		photo(form);
		// From here jyz005 is changed on the backend, so the finally block sets jyzzt back to 1
		// for the other tests.
		try {
			click(form, R.id.btn_sumit);
			waitFor("the success screen", () -> nextFragment(form) != null);
			assertEquals("2", jyz("jyz005").get("jyzzt"));
			// A form opened on the now-paused station starts as paused, so submitting it unchanged
			// is refused again.
			LJActivity paused = open(JyzJcStep11NewFragment.class, jyz("jyz005")); // opens as paused, sends no status of its own
			click(paused, R.id.btn_sumit);
			assertEquals("未修改任何信息!", toast());
		} finally {
			backend("YBGHD_createJyzjc", "uid", "u1001", "yzid", "jyz005", "jyzzt", "1");
		}
	}

	/** With an activity only its sections show, its tip opens, and a signed-out user is sent to login. */
	@Test
	public void activityFormRules() {
		// wwchdbm lists the sections the activity allows, YZMC and dh with an empty entry between;
		// the loop checks the other listed sections are GONE.
		LJJson info = jyz("jyz001").add(activity()).put("wwchdbm", "YZMC,,dh");
		LJActivity form = open(JyzJcStep11NewFragment.class, info);
		for (int id : new int[] { R.id.bg_jyzzt, R.id.bg2_jyzzt, R.id.bg_pp, R.id.bg_pxpy, R.id.bg_yj, R.id.bg_addr, R.id.bg_zffs, R.id.bg_fwlx, R.id.bg_ydzt, R.id.bg2_ydzt })
			assertEquals(form.getResources().getResourceEntryName(id), View.GONE, form.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.bg_yzmc).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.bg_dh).getVisibility());
		click(form, R.id.hd2_jc_tipbtn);
		assertTrue(texts(shown(Hd2jctipDialog.class).getWindow().getDecorView()).contains("纠错"));

		// Signing out while the form is open makes submit request LoginFragment instead of
		// sending.
		signIn("", "", "");
		((EditText) form.findViewById(R.id.dh)).setText("010-65120001");
		click(form, R.id.btn_sumit);
		assertEquals(LoginFragment.class.getName(), nextFragment(form));
	}

	/** The entry needs the user near the station; the free text is required. */
	@Test
	public void entryNeedsToBeNearAndFreeTextIsRequired() {
		// The detail is opened at the station, then the user is moved to 39.99,116.30 so the
		// entry's distance check refuses with a toast and starts no screen.
		LJActivity detail = detailAt("jyz002");
		at(39.99, 116.30);
		click(detail, R.id.top_btn2);
		assertTrue(toast(), toast().startsWith("亲,您距离加油站约"));
		assertEquals(null, nextFragment(detail));

		// An empty free-text correction is refused locally and requests no screen.
		LJActivity free = open(JyzJcStep12Fragment.class, jyz("jyz002"));
		click(free.findViewById(R.id.rightText));
		assertEquals("请输入纠错内容!", toast());
		assertEquals(null, nextFragment(free));
	}

	// ---------- helpers ----------

	/** Picks "拍照" in the source dialog and returns a picture the way the camera does. */
	private static void photo(LJActivity a) {
		// Item 0 of the latest source dialog is the camera choice; its intent is answered with an
		// 8x8 bitmap in the data extra, then the looper is idled so the form takes it in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds the cell again, as a layout pass does, and gives the icon address it loads. */
	private static String reboundIcon(View grid, String text) {
		// getView rebinds the existing cell, so Glide receives a fresh load request; the image
		// view's tag holds that request.
		AbsListView g = (AbsListView) grid;
		View cell = child(g, text);
		g.getAdapter().getView(g.getPositionForView(cell), cell, g);
		Object request = cell.findViewById(R.id.img).getTag(); // Glide's request for the icon
		try {
			// The request's private model field holds the address being loaded; if that field is
			// missing, the test fails with an AssertionError.
			Field model = request.getClass().getDeclaredField("model");
			model.setAccessible(true);
			return String.valueOf(model.get(request));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The child of a list or grid showing that text. */
	static View child(ViewGroup list, String text) {
		// Matches by substring across all texts under each child, so the first child containing
		// the text wins; only children currently laid out are searched.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	static void tapRow(ListView list, String text) {
		View row = child(list, text);
		// The click goes through the list's item listener at the row's position, then the looper
		// runs the handler.
		list.performItemClick(row, list.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog of that class. */
	static <T extends Dialog> T shown(Class<T> type) {
		// The first dialog of the type in show order that is still showing; dismissed ones are
		// skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing()) return type.cast(d);
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/**
	 * Sets the location the distance checks read, latitude first.
	 */
	private static void at(double lat, double lon) {
		M.localInfo.setLocalLatitude(lat);
		M.localInfo.setLocalLongitude(lon);
	}

	/** The station's detail, opened with the user standing at the station. */
	private static LJActivity detailAt(String id) {
		// Reads the station from the backend, places the user at its baiduy, baidux and waits
		// until the detail shows the station's name.
		LJJson st = jyz(id);
		at(st.getDouble("baiduy"), st.getDouble("baidux"));
		LJActivity a = open(JyzinfoFragment.class, new LJJson().put("id", id));
		waitFor("the detail", () -> texts(a.findViewById(R.id.lj_activity)).contains(st.get("name")));
		return a;
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/**
	 * performClick returns true only when a listener handled the tap, so an unwired view fails
	 * here; idle then runs what the handler posted.
	 */
	private static void click(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The station as the backend now has it. */
	static LJJson jyz(String id) {
		// A fresh read each call, so it reflects changes made by the test.
		return backend("queryJyzById", "jyzid", id, "uid", "u1001");
	}

	/** The seeded activity, as YBG_queryDqhdPage gives it to the callers. */
	static LJJson activity() {
		// The seeded activity hd001 as the activity list returns it, for merging into a station's
		// info.
		return backend("YBG_queryDqhdPage", "uid", "u1001", "pageIndex", "1", "hdid", "hd001");
	}

	/** Calls the backend stand-in directly; the first item of its list. */
	static LJJson backend(String method, String... kv) {
		// Posts method=name and the key=value pairs to app.do with values URL-encoded; kv must
		// alternate keys and values. For example
		// backend("queryJyzById","jyzid","jyz006","uid","u1001") sends
		// method=queryJyzById&jyzid=jyz006&uid=u1001.
		try {
			StringBuilder body = new StringBuilder("method=" + method);
			for (int i = 0; i < kv.length; i += 2)
				body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(backendUrl() + "app.do").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// An answer without success fails the test with the whole answer as its message; an
			// empty list gives an empty LJJson.
			assertTrue(r.toString(), r.getBoolean("success"));
			JSONObject first = r.getJSONArray("list").optJSONObject(0);
			return first == null ? new LJJson() : new LJJson(first);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
