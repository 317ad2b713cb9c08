/*
 * Exercises login, the main screen's web tabs and the JavaScript bridge methods of WebFragment,
 * avatar upload, sharing, the update check and visit logging against the test backend. Captcha and
 * SMS codes the backend prints are captured by a wrapped System.out into PRINTED, and printed
 * reads them back the way a person reads an SMS. Links are fed to the web view client's
 * shouldOverrideUrlLoading as if a page followed them. Results are then read from the next started
 * activity, the last loaded URL, toasts or dialogs.
 */
package com.ok619.ybg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.azhon.appupdate.manager.DownloadManager;
import com.ok619.ybg.dialog.Hditem2Dialog;
import com.ok619.ybg.dialog.MapDriverSelectDialog;
import com.ok619.ybg.dialog.PreviewDialog;
import com.ok619.ybg.dialog.ShareDialog;
import com.ok619.ybg.fragment.LoginFragment;
import com.ok619.ybg.fragment.TalkFragment;
import com.ok619.ybg.util.BaiduMapUtil;
import com.ok619.ybg.util.M;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garderio.LJApp;
import net.garderio.base.LJActivity;
import net.garderio.base.http.RequestManager;
import net.garderio.frament.WebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Login, the web tabs and their bridge, avatar, sharing, update, visit log. */
public class LoginWebTest extends AppTestBase {
	/** The captcha and SMS lines the backend prints, read as a person reads the SMS. */
	private static final List<String> PRINTED = new ArrayList<>();
	static {
		// Replaces System.out once per class load; the old stream is kept so output still reaches
		// it.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public void write(int b) {
				// Line assembly and the list share the PRINTED lock with printed and the clears,
				// since writes may come from threads other than the test's.
				synchronized (PRINTED) {
					if (b != '\n') line.append((char) b);
					else {
						// Only complete lines holding a captcha key or an SMS number are kept;
						// every other line is dropped at its newline.
						if (line.indexOf("captcha kk=") >= 0 || line.indexOf("sms sjhm=") >= 0) PRINTED.add(line.toString());
						line.setLength(0);
					}
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				// Forwards the bytes to the original stream first, then feeds each to write(int)
				// for matching; write(int) on its own forwards nothing.
				out.write(b, off, len);
				for (int i = off; i < off + len; i++) write(b[i]);
			}
		}, true));
	}

	/** Group 1 of the last printed line matching the pattern, or null. */
	private static String printed(String regex) {
		// Scans all kept lines and keeps the last match, so after a new captcha the newest code
		// wins; for the line captcha kk=ab code=x9 and the regex captcha kk=(\w+) code=\w+, group
		// 1 is ab.
		String last = null;
		synchronized (PRINTED) {
			for (String l : PRINTED) {
				Matcher m = Pattern.compile(regex).matcher(l);
				if (m.find()) last = m.group(1);
			}
		}
		return last;
	}

	/** Taps a view; LJFragment hands clicks to its handler. */
	private static void click(Activity a, int id) {
		// Unlike CorrectionTest's click, the result of performClick is not checked; advance(0)
		// runs the main looper's due messages.
		a.findViewById(id).performClick();
		advance(0);
	}

	private static TextView v(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static WebFragment tab(MainActivity main, int i) {
		// fragmentMap is keyed by the radio button ids; the tests use tab 1 and tab 3.
		return (WebFragment) main.fragmentMap.get(main.radioIds[i]);
	}

	private static String url(WebFragment wf) {
		// The last URL loaded into the web view, which also records the javascript: calls pushed
		// to the page.
		return shadowOf(wf.webview).getLastLoadedUrl();
	}

	/** The page follows a link (relative to app/ybg/) as the stand-in pages hold it. */
	private static void link(WebFragment wf, String href) {
		// The address is built under the base URL's app/ybg/, so href is relative to it.
		shadowOf(wf.webview).getWebViewClient().shouldOverrideUrlLoading(wf.webview, LJApp.baseUrl + "app/ybg/" + href);
	}

	/** Opens the login screen the way a job needing a user does. */
	private static LJActivity loginScreen(MainActivity main) {
		// Clears the captured lines so waitFor sees only the captcha printed for this login
		// screen.
		synchronized (PRINTED) { PRINTED.clear(); }
		// main_select needs a user; with none signed in it requests LoginFragment.
		click(main, R.id.main_select);
		assertEquals(LoginFragment.class.getName(), nextFragment(main));
		LJActivity login = follow(main);
		waitFor("captcha", () -> printed("captcha kk=(\\w+) code=\\w+") != null);
		waitFor("captcha image", () -> ((android.widget.ImageView) login.findViewById(R.id.yzmimg)).getDrawable() != null);
		return login;
	}

	@Test
	public void smsLoginStoresTheUserAndRefreshesTheTabs() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		LJActivity login = loginScreen(main);
		// kk is the captcha's key; tapping the image asks for a new code under the same key, which
		// the following waitFor matches by kk.
		String kk = printed("captcha kk=(\\w+) code=\\w+");
		synchronized (PRINTED) { PRINTED.clear(); }
		advance(1000);
		click(login, R.id.yzmimg);
		waitFor("new captcha", () -> printed("captcha kk=" + kk + " code=(\\w+)") != null);
		String phone = "13710100010";
		v(login, R.id.sjhm).setText(phone);
		v(login, R.id.imgyzm).setText(printed("captcha kk=" + kk + " code=(\\w+)"));
		// The SMS request sends the phone and captcha code; once sent, the button counts down from
		// 59 once a second and ignores taps, returning to its first label after the remaining 58
		// seconds.
		click(login, R.id.yzmbtn);
		waitFor("sms", () -> "发送成功!!".equals(toast()));
		assertEquals("重新发送(59)", v(login, R.id.yzmbtn).getText().toString());
		advance(1000);
		assertEquals("重新发送(58)", v(login, R.id.yzmbtn).getText().toString());
		click(login, R.id.yzmbtn); // ignored while counting down
		advance(58000);
		assertEquals("获取短信验证码", v(login, R.id.yzmbtn).getText().toString());
		// The SMS code printed for this phone; tv_type ticks the agreement box that submit
		// requires.
		v(login, R.id.yzm).setText(printed("sms sjhm=" + phone + " code=(\\d+)"));
		click(login, R.id.tv_type);
		click(login, R.id.btn_sumit);
		waitFor("login", login::isFinishing);
		// Exactly one user row exists for the phone and the local info mirrors it, including the
		// saved json.
		List<java.util.Map<String, Object>> users = backendRows("users", "sjhm", phone);
		assertEquals(1, users.size());
		String uid = (String) users.get(0).get("uid");
		assertEquals(uid, M.localInfo.getUid());
		assertEquals(users.get(0).get("yhm"), M.localInfo.getYhm());
		assertEquals(phone, M.localInfo.getSjhm());
		assertTrue(M.localInfo.json.contains(uid));
		// Pausing and resuming the main screen reloads tab 3 with the new uid and leaves
		// MainActivity.isrefresh false.
		mc.pause().resume();
		assertTrue(url(tab(main, 3)), url(tab(main, 3)).contains("ybg-ok619.jsp?uid=" + uid + "&vname=1.1"));
		assertFalse(MainActivity.isrefresh);
	}

	@Test
	public void loginRefusesEmptyPhoneUntickedAgreementAndWrongCodes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LJActivity login = loginScreen(main);
		// Checks run in this order: the SMS button needs a phone, and submit checks the agreement
		// before the phone.
		click(login, R.id.yzmbtn);
		assertEquals("请输入手机号!", toast());
		click(login, R.id.btn_sumit);
		assertEquals("请先阅读并同意《用户协议》和《隐私政策》!", toast());
		click(login, R.id.tv_type);
		click(login, R.id.btn_sumit);
		assertEquals("请输入手机号!", toast());
		String phone = "13710100020";
		v(login, R.id.sjhm).setText(phone);
		// A wrong captcha code is refused by the backend and the button's tag stays 0.
		v(login, R.id.imgyzm).setText("0000");
		click(login, R.id.yzmbtn);
		waitFor("captcha refused", () -> "图形验证码错误!".equals(toast()));
		assertEquals("0", login.findViewById(R.id.yzmbtn).getTag());
		// The right captcha code, read from the last printed captcha line.
		v(login, R.id.imgyzm).setText(printed("captcha kk=\\w+ code=(\\w+)"));
		click(login, R.id.yzmbtn);
		waitFor("sms", () -> "发送成功!!".equals(toast()));
		String code = printed("sms sjhm=" + phone + " code=(\\d+)");
		// The wrong SMS code is whichever of 000000 and 111111 differs from the code sent.
		v(login, R.id.yzm).setText(code.equals("000000") ? "111111" : "000000");
		click(login, R.id.btn_sumit);
		waitFor("code refused", () -> "短信验证码错误!".equals(toast()));
		assertFalse(login.isFinishing());
		// A refused code stores no user, locally or on the backend.
		assertTrue(M.localInfo.getUid().isEmpty());
		assertTrue(backendRows("users", "sjhm", phone).isEmpty());
		// the agreement and privacy links open their pages
		click(login, R.id.tv_texttype1);
		WebFragment page = (WebFragment) LoginWebTest.<LJActivity>follow(login).findFragment("WebFragment");
		assertTrue(url(page), url(page).contains("app/ybg/ybg-privite-user.jsp?type=0&app=ybg&uid="));
		click(login, R.id.tv_texttype2);
		page = (WebFragment) LoginWebTest.<LJActivity>follow(login).findFragment("WebFragment");
		assertTrue(url(page), url(page).contains("app/ybg/ybg-privite.jsp?type=0&app=ybg&uid="));
	}

	@Test
	public void webTabsLoadTheirPagesAndAnswerTheBridge() {
		// true stands for the privacy consent given at the first start, which the map's location
		// needs.
		BaiduMapUtil.init(YbgApp.instance, true); // the privacy consent given at the first start
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		WebFragment yh = tab(main, 1), my = tab(main, 3);
		// Signed out, both tabs load with an empty uid and version 1.1.
		assertEquals(LJApp.baseUrl + "app/ybg/ybg-index-yh.jsp?uid=&vname=1.1", url(yh));
		assertEquals(LJApp.baseUrl + "app/ybg/ybg-ok619.jsp?uid=&vname=1.1", url(my));
		assertEquals("{\"ostype\":\"android\",\"softtype\":\"YBG\",\"version\":\"1.1\"}", my.getAppInfo());
		// getMapJyz returns the stations the map loaded, so the test waits for jyz001 among them.
		waitFor("the map's stations", () -> my.getMapJyz().contains("\"id\":\"jyz001\""));
		// the page logs in
		assertEquals("1", my.saveLoginInfo("{\"uid\":\"u1002\",\"yhm\":\"小李\",\"sjhm\":\"13900000002\"}"));
		assertTrue(my.getUser(), my.getUser().contains("u1002"));
		mc.pause().resume();
		assertEquals(LJApp.baseUrl + "app/ybg/ybg-ok619.jsp?uid=u1002&vname=1.1", url(my));
		// the next fix goes to the page
		my.requestDw("1");
		waitFor("fix", () -> url(my).startsWith("javascript:if(window.setLocaiton){window.setLocaiton('{"));
		assertTrue(url(my), url(my).contains("\"px\":116.404,\"py\":39.915"));
		// previewimg opens a PreviewDialog for the image address.
		my.previewimg(LJApp.baseUrl + "images/new_images/yzpp/jyz_zsh.png");
		waitFor("preview", () -> dialog() instanceof PreviewDialog && dialog().isShowing());
		// A 3000-byte file in the cache directory, dated a minute back, makes getCacheSize
		// non-zero, and clearWebCache deletes it.
		File junk = new File(main.getCacheDir(), "old.bin");
		junk.getParentFile().mkdirs();
		try {
			Files.write(junk.toPath(), new byte[3000]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		junk.setLastModified(System.currentTimeMillis() - 60000);
		assertFalse(my.getCacheSize().equals("0B"));
		my.clearWebCache();
		assertFalse(junk.exists());
		// a page opened in its own screen closes on the page's back
		link(yh, "ybg-jyzinfo.jsp?jyzid=jyz001");
		LJActivity detail = follow(main);
		WebFragment page = (WebFragment) detail.findFragment("WebFragment");
		assertTrue(url(page), url(page).contains("app/ybg/ybg-jyzinfo.jsp?jyzid=jyz001&uid=u1002"));
		// onBack from the page posts its work to the main thread, so advance(0) runs it before the
		// finish is checked.
		page.onBack("{}");
		advance(0); // the bridge's call runs on the main thread
		assertTrue(detail.isFinishing());
	}

	@Test
	public void stationPageBridgeOpensItsScreens() {
		signIn("u1001", "老王", "13800000001");
		// getNaviData goes through the main screen, so one is built first.
		Robolectric.buildActivity(MainActivity.class).setup(); // getNaviData goes through it
		LJActivity detail = open(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-jyzinfo.jsp?jyzid=jyz001"));
		WebFragment page = (WebFragment) detail.findFragment("WebFragment");
		String jyz = "{\"id\":\"jyz001\",\"name\":\"中石化王府井加油站\",\"baidux\":\"116.4105\",\"baiduy\":\"39.9135\"";
		// Each str value routes to its own screen: info to the detail, jc to the correction entry;
		// getNextStartedActivity removes each request so the next peek sees the new one.
		page.getJyzinfo(jyz + ",\"str\":\"info\"}");
		assertEquals("com.ok619.ybg.fragment.JyzinfoFragment", nextFragment(detail));
		shadowOf(detail).getNextStartedActivity();
		page.getJyzinfo(jyz + ",\"str\":\"jc\"}");
		assertEquals("com.ok619.ybg.fragment.JyzJcStep1Fragment", nextFragment(detail));
		shadowOf(detail).getNextStartedActivity();
		page.getJyzinfo(jyz + ",\"str\":\"jyyjc\"}");
		// jyyjc first checks the attendant on the backend, so its screen is awaited.
		waitFor("attendant check", () -> "com.ok619.ybg.fragment.JyzJcStep11New2Fragment".equals(nextFragment(detail)));
		// addr is not in the passed json, so the screen's info came from the backend.
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("json").contains("\"addr\":\"北京市东城区东单北大街12号\""));
		// setJyzinfo opens the comment screen and getNaviData opens the driver select dialog.
		page.setJyzinfo(jyz + "}");
		assertEquals("com.ok619.ybg.fragment.JyzPlFragment", nextFragment(detail));
		page.getNaviData(jyz + "}");
		waitFor("navigation", () -> dialog() instanceof MapDriverSelectDialog && dialog().isShowing());
		// choosing a station for a new post on the map-list page
		LJActivity talk = open(TalkFragment.class, new net.garderio.bean.LJJson());
		click(talk, R.id.select_jyz);
		LJActivity list = follow(talk);
		WebFragment listPage = (WebFragment) list.findFragment("WebFragment");
		// The list page opens in select mode with the signed-in uid.
		assertTrue(url(listPage), url(listPage).contains("app/ybg/ybg-map-list.jsp?model=select&uid=u1001"));
		// selectJyz hands the id and name back to the talk screen and closes the list; advance
		// lets the posted work run.
		listPage.selectJyz("jyz002", "中石油西单加油站");
		advance(100);
		assertEquals("加油站: 中石油西单加油站", v(talk, R.id.talk_jyzmc).getText().toString());
		assertEquals("jyz002", talk.findViewById(R.id.talkjyz).getTag());
		assertTrue(list.isFinishing());
	}

	@Test
	public void pageLinksOpenTheNativeScreens() {
		signIn("u1001", "老王", "13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebFragment yh = tab(main, 1);
		// Each link path is paired with the simple name of the fragment it must open; three routes
		// also have their json checked.
		String[][] routes = { { "login.jsp", "LoginFragment" }, { "ATTENTION", "AttentionFragment" }, { "add-record-jd.jsp?jyzid=jyz001", "AddYhjlFragment" },
				{ "ybg-yhphb.jsp", "YhphbFragment" }, { "weixin/yelog.jsp", "HdMoneyLogFragment" }, { "weixin/txlog.jsp", "HdGetLogFragment" },
				{ "ybg-oil-item.jsp?type=4", "TalkTab2Fragment" }, { "NEWTALK", "TalkFragment" }, { "ybg-oil-info.jsp?id=t1", "WebFragment" } };
		for (String[] r : routes) {
			link(yh, r[0]);
			// getNextStartedActivity removes the request, so each turn of the loop sees only its
			// own.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertTrue(r[0], next.getStringExtra("clz").endsWith("." + r[1]));
			if (r[0].startsWith("add-record")) assertEquals("{\"jyzid\":\"jyz001\"}", next.getStringExtra("json"));
			if (r[0].startsWith("ybg-oil-item")) assertTrue(next.getStringExtra("json").contains("\"typecode\":\"4\""));
			if (r[1].equals("WebFragment")) assertTrue(next.getStringExtra("json").contains("ybg-oil-info.jsp?id=t1"));
		}
		// tx.jsp shows a dialog instead of opening a screen.
		link(yh, "weixin/tx.jsp");
		assertTrue(dialog() instanceof Hditem2Dialog);
		// GOINDEXMAP shows the tab bar again after hideTab.
		main.hideTab();
		link(yh, "GOINDEXMAP");
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.main_tab).getVisibility());
		// in a screen of its own: pages load in place, a tab page refreshes its tab and closes, RETURN closes
		LJActivity sub = open(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-oil-message.jsp"));
		WebFragment page = (WebFragment) sub.findFragment("WebFragment");
		// In a screen of its own, a page link loads in place with the uid appended.
		link(page, "ybg-oil-info.jsp?isclose=1&id=t1");
		assertTrue(url(page), url(page).contains("app/ybg/ybg-oil-info.jsp?isclose=1&id=t1&uid=u1001"));
		// YBG_JYZPL calls the page's setJyzinfo through a javascript: URL.
		link(page, "YBG_JYZPL");
		assertTrue(url(page), url(page).startsWith("javascript:if(window.setJyzinfo)"));
		// The tab is set to about:blank first, so the later assertion proves reload=1 loaded its
		// page again and closed the screen.
		yh.webview.loadUrl("about:blank");
		link(page, "ybg-index-yh.jsp?reload=1");
		assertTrue(sub.isFinishing());
		assertEquals(LJApp.baseUrl + "app/ybg/ybg-index-yh.jsp?uid=u1001&vname=1.1", url(yh));
		// Signed out, NEWTALK toasts and opens the login page; the json escapes its slashes.
		signIn("", "", "");
		LJActivity sub2 = open(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-oil-message.jsp"));
		link((WebFragment) sub2.findFragment("WebFragment"), "NEWTALK");
		assertEquals("未登录!", toast());
		assertTrue(shadowOf(sub2).getNextStartedActivity().getStringExtra("json").contains("app\\/ybg\\/login.jsp"));
		link((WebFragment) sub2.findFragment("WebFragment"), "YBG/RETURN");
		assertTrue(sub2.isFinishing());
		// an outside page goes to the browser, not into the view that holds the bridge; a link no app takes is told
		LJActivity sub3 = open(WebFragment.class, WebFragment.getWebJson("app/ybg/ybg-oil-message.jsp"));
		WebFragment page3 = (WebFragment) sub3.findFragment("WebFragment");
		String before = url(page3);
		// An outside address goes to a view intent for the browser and leaves the web view's URL
		// unchanged.
		shadowOf(page3.webview).getWebViewClient().shouldOverrideUrlLoading(page3.webview, "http://example.org/news.html");
		assertEquals(before, url(page3));
		assertEquals("http://example.org/news.html", shadowOf(sub3).getNextStartedActivity().getDataString());
		// checkActivities(true) makes starting an unresolvable intent throw, so the weixin link
		// reaches the no-app toast.
		shadowOf(YbgApp.instance).checkActivities(true);
		shadowOf(page3.webview).getWebViewClient().shouldOverrideUrlLoading(page3.webview, "weixin://wap/pay?prepayid=1");
		assertEquals("没有可打开此链接的应用!", toast());
	}

	@Test
	public void avatarUploadFromGalleryAndCamera() throws Exception {
		signIn("u1002", "小李", "13900000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebFragment my = tab(main, 3);
		// A small PNG written to the cache stands in for the gallery's picked file.
		Bitmap photo = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		File picked = new File(main.getCacheDir(), "picked.png");
		try (FileOutputStream o = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// PHOTOUPLOAD0 picks from the gallery and PHOTOUPLOAD1 uses the camera; both end in the
		// same setUserPhoto call.
		link(my, "PHOTOUPLOAD0");
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String done = "javascript:if(window.setUserPhoto){window.setUserPhoto('" + LJApp.baseUrl + "util/upfile?downyhtx=1&txid=u1002');}";
		waitFor("uploaded", () -> url(my).startsWith(done));
		// The stored avatar is served as image/jpeg although the picked file was a PNG.
		HttpURLConnection c = (HttpURLConnection) new URL(LJApp.baseUrl + "util/upfile?downyhtx=1&txid=u1002").openConnection();
		assertEquals("image/jpeg", c.getContentType());
		c.disconnect();
		// Resetting the URL makes the second wait prove a fresh setUserPhoto call.
		my.webview.loadUrl("about:blank");
		link(my, "PHOTOUPLOAD1");
		// Without camera permission the first camera link only requests it; after granting, the
		// second link starts the capture intent.
		assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(YbgApp.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		link(my, "PHOTOUPLOAD1");
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("uploaded from camera", () -> url(my).startsWith(done));
	}

	/** 老王's web tab asks for the attendant invitation, and the share sheet opens with it. */
	private MainActivity openShareSheet() {
		signIn("u1001", "老王", "13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// JYYSHARE fetches the invitation from the backend before the share sheet shows.
		link(tab(main, 1), "JYYSHARE");
		waitFor("share sheet", () -> dialog() instanceof ShareDialog && dialog().isShowing());
		return main;
	}

	@Test
	public void shareSendsTheBackendsContentToWeChat() {
		openShareSheet();
		// btn1 sends to the timeline; lastRequest holds the last request passed to the WeChat API,
		// and the sheet closes after sending.
		dialog().findViewById(R.id.btn1).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("邀请你成为加油员", req.message.title);
		assertTrue(req.message.description.startsWith("老王邀请你"));
		assertEquals(LJApp.baseUrl + "app/ybg/ybg-index-yh.jsp?share=u1001&share_type=jyy", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void shareToChatAndWithoutUrl() {
		MainActivity main = openShareSheet();
		dialog().findViewById(R.id.btn2).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.mediaObject instanceof WXWebpageObject);
		// With an empty URL the sheet sends a text object carrying the description instead of a
		// web page.
		new ShareDialog(main, "标题", "只有文字", "", null).show();
		dialog().findViewById(R.id.btn1).performClick();
		req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
		assertEquals("只有文字", ((WXTextObject) req.message.mediaObject).text);
	}

	@Test
	public void updateDialogDownloadsTheNewVersion() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The backend's version answer is higher than the app's, so the update dialog shows once
		// the check completes.
		waitFor("update dialog", () -> dialog() instanceof AlertDialog && dialog().isShowing());
		AlertDialog d = (AlertDialog) dialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("更新版本：2.0，1. 新增沿途加油站筛选\n2. 优化油价显示"));
		// After the tap the negative button reads 立即下载 and the download starts.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("立即下载", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		advance(10);
		// awaitDownload blocks up to 15000 ms; getError goes into the message when nothing
		// arrives.
		File apk = DownloadManager.getInstance(main).awaitDownload(15000);
		assertNotNull(DownloadManager.getInstance(main).getError() + "", apk);
		assertEquals("UpdateYBGRelease.apk", apk.getName());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("stand-in update package for softtype=YBG"));
	}

	@Test
	public void noUpdateDialogForAnEqualOrLowerVersion() {
		// The system property sets the version the backend reports; each value must leave no
		// dialog.
		for (String ver : new String[] { "2", "1" }) {
			AtomicBoolean checked = new AtomicBoolean();
			// The check counts as done when the request for android_YBG.jsp finishes, whatever it
			// answered.
			RequestManager.getRequestQueue().addRequestEventListener((req, event) -> {
				if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && req.getUrl().endsWith("android_YBG.jsp")) checked.set(true);
			});
			System.setProperty("stub.verCode", ver);
			try {
				Robolectric.buildActivity(MainActivity.class).setup();
				waitFor("update check", checked::get);
				assertFalse(ver, dialog() instanceof AlertDialog);
			} finally {
				// Cleared in finally so later tests get the backend's default version.
				System.clearProperty("stub.verCode");
			}
		}
	}

	@Test
	public void screensWithAnActionBarLogTheVisit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Rows accumulate across tests in the shared backend, so only rows added after this count
		// are looked at.
		int before = backendRows("appLogs", "gnbm", "LoginFragment").size();
		click(main, R.id.main_select);
		LJActivity login = follow(main);
		waitFor("visit log", () -> backendRows("appLogs", "gnbm", "LoginFragment").size() > before);
		// The new row at index before records the title the screen shows.
		assertEquals(v(login, R.id.title).getText().toString(), backendRows("appLogs", "gnbm", "LoginFragment").get(before).get("gnmc"));
		assertEquals("登录", v(login, R.id.title).getText().toString());
	}
}
