/*
 * Robolectric tests that drive the app's start path from SplashActivity through the consent
 * dialog, the guide pager and a second splash into MainActivity and its tabs. They also cover a
 * returning user who skips consent and exits with two quick back presses, and a user who declines
 * consent. Consent and version state live in the static M.localInfo, which the second test seeds
 * itself. Each show call is a no-op unless OUT is set; when set, it first hides non-current tab
 * pages, then prints the screen's texts and draws it to a PNG.
 */
package com.ok619.ybg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.MapView;
import com.ok619.ybg.util.M;

import java.io.File;
import java.io.FileOutputStream;

import net.garderio.LJApp;
import net.garderio.base.LJActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start path: consent, guide, main tabs. stubs/start runs the first test with -Dstart.out=DIR,
 * which prints each screen's visible texts and saves a PNG of it there.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest extends AppTestBase {
	/**
	 * Null unless the JVM runs with -Dstart.out, so show returns at once in normal runs.
	 */
	private static final String OUT = System.getProperty("start.out");

	@Test
	public void firstStartAsksConsentShowsGuideAndOpensTheTabs() {
		// setup() takes the activity through create, start and resume, so its window and decor
		// view exist for show.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash.getWindow().getDecorView());
		// Two seconds let the splash's delayed step run; on a first start this shows the consent
		// dialog that dialog() returns.
		advance(2000);
		Dialog privacy = dialog();
		assertTrue(privacy.isShowing());
		show("privacy", privacy.getWindow().getDecorView());
		// btn2 accepts: it stores agreePrivacy "1" and the current version name, which is what
		// lets the second test's start skip the dialog.
		privacy.findViewById(R.id.btn2).performClick();
		assertEquals("1", M.getLocalInfo().getAgreePrivacy());
		assertEquals(LJApp.instance.vname, M.localInfo.getVersionName());

		LJActivity guide = follow(splash);
		ViewPager pages = guide.findViewById(R.id.guidePages);
		show("guide", guide.getWindow().getDecorView());
		// Moving to pages 1 and 2 must not leave the guide; only reaching index 3 starts the
		// splash again.
		pages.setCurrentItem(1);
		pages.setCurrentItem(2);
		advance(100);
		assertNull(shadowOf(guide).peekNextStartedActivity()); // the last image stays
		pages.setCurrentItem(3);
		advance(100);
		SplashActivity again = follow(guide);
		advance(2000);
		// The expression yields a dialog only when a new one, other than the accepted consent
		// dialog, is showing, so the assert means the second splash asks nothing.
		assertNull(dialog() != null && dialog().isShowing() && dialog() != privacy ? dialog() : null);
		MainActivity main = follow(again);

		MapView map = main.findViewById(R.id.bmapView);
		// Markers appear only after stations load, so the check is repeated until the map has at
		// least one.
		waitFor("stations on the map", () -> !map.getMap().getMarkers().isEmpty());
		show("map", main.getWindow().getDecorView());

		main.findViewById(R.id.main_tab_3).performClick();
		ListView feed = main.findViewById(R.id.fragment_tab3).findViewById(R.id.listview);
		// More than two rows means the feed has really loaded, not just a header or placeholder
		// rows.
		waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2);
		show("talk", main.getWindow().getDecorView());
		for (int tab : new int[] { R.id.main_tab_2, R.id.main_tab_4 }) {
			((android.widget.RadioButton) main.findViewById(tab)).setChecked(true);
			advance(500);
			// Each tab's tag is its radio button id as a string, so checking the button must make
			// that tag current.
			assertEquals("" + tab, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
			show(tab == R.id.main_tab_2 ? "tab2" : "tab4", main.getWindow().getDecorView());
		}
	}

	@Test
	public void laterStartSkipsConsentAndBackTwiceExits() {
		// Seeding the agreement and the running version name makes the splash treat this as a
		// later start, so no dialog appears.
		M.localInfo.setAgreePrivacy("1");
		M.localInfo.setVersionName(LJApp.instance.vname);
		M.saveLocalInfo();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		advance(2000);
		assertNull(dialog());
		MainActivity main = follow(splash);

		// One ACTION_DOWN event is reused for every press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		// 2100 ms is past the two-second window, so the next press counts as a first press and
		// only warns again.
		advance(2100);
		main.dispatchKeyEvent(back);
		assertFalse("a back after 2 s only warns again", main.isFinishing());
		// Sent straight after the previous press, inside the window, so the activity finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void decliningConsentEndsTheProgram() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		advance(2000);
		// btn1 declines: agreePrivacy becomes "0" and the splash finishes.
		dialog().findViewById(R.id.btn1).performClick();
		assertEquals("0", M.getLocalInfo().getAgreePrivacy());
		assertTrue(splash.isFinishing());
	}

	/** Robolectric's TabHost shadow leaves every tab shown; show only the current ones, as a phone does. */
	private static void showCurrentTabs(View view) {
		// Every TabHost in the tree is handled, not just the first one found.
		if (view instanceof TabHost) {
			TabHost tabs = (TabHost) view;
			for (int i = 0; i < tabs.getTabContentView().getChildCount(); i++) {
				View tab = tabs.getTabContentView().getChildAt(i);
				tab.setVisibility(tab == tabs.getCurrentView() ? View.VISIBLE : View.GONE);
			}
		}
		// The recursion also enters TabHost children, so nested tab hosts are hidden the same way.
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				showCurrentTabs(((android.view.ViewGroup) view).getChildAt(i));
	}

	private static void show(String name, View root) {
		if (OUT == null) return;
		showCurrentTabs(root);
		// Idling the main looper applies the visibility changes and any posted layout before texts
		// and drawing read the views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("=== " + name + " ===\n" + texts(root));
		// A root with zero width has not been laid out, and Bitmap.createBitmap rejects a zero
		// size, so only its texts are printed.
		if (root.getWidth() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File(OUT).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
