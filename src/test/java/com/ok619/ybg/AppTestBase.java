package com.ok619.ybg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ok619.ybg.util.M;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.garderio.base.LJActivity;
import net.garderio.base.LJFragment;
import net.garderio.base.http.RequestManager;
import net.garderio.bean.LJJson;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

/** Runs the real screens against the backend stand-in, started once per JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestYbgApp.class)
public abstract class AppTestBase {
	public static synchronized String backendUrl() {
		String port = System.getProperty("stub.backend.port");
		if (port == null) {
			try {
				BackendServer backend = BackendServer.start(0);
				port = "" + backend.port();
				// Shared through a JDK type: each Robolectric sandbox loads its own copy of stub.server.
				System.getProperties().put("stub.backend.rows", (Function<String[], List<Map<String, Object>>>) a -> backend.rows(a[0], a[1], a[2]));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("stub.backend.port", port);
		}
		return "http://127.0.0.1:" + port + "/";
	}

	/** Ends the test as the process would end: answers still on their way reach no later test's screens. */
	@After
	public void dropAnswersInFlight() {
		RequestManager.getRequestQueue().cancelAll(request -> true);
	}

	/** The backend's stored rows of a table (users, appLogs, ...) whose key has that value, read in-process. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> backendRows(String table, String key, String val) {
		backendUrl();
		return ((Function<String[], List<Map<String, Object>>>) System.getProperties().get("stub.backend.rows")).apply(new String[] { table, key, val });
	}

	/** Runs the main looper until the condition holds; Volley answers on its own threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the main looper's clock run, for delayed messages. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Opens a fragment the way jumpLJActivity does. */
	protected static LJActivity open(Class<? extends LJFragment> fragment, LJJson info) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LJActivity.class);
		intent.putExtra("clz", fragment.getName());
		intent.putExtra("json", info.toString());
		return Robolectric.buildActivity(LJActivity.class, intent).setup().get();
	}

	/** Starts the activity the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) fail("no activity started");
		try {
			Class<T> clz = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(clz, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static String nextFragment(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		return intent == null ? null : intent.getStringExtra("clz");
	}

	/** Signs in as a seeded user, as LoginFragment leaves it. */
	protected static void signIn(String uid, String yhm, String sjhm) {
		M.localInfo.setUid(uid);
		M.localInfo.setYhm(yhm);
		M.localInfo.setSjhm(sjhm);
		M.saveLocalInfo();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** How many of the dialogs shown so far said the text, as a request's loading dialog does. */
	protected static long dialogsSaying(String text) {
		return ShadowDialog.getShownDialogs().stream().filter(d -> texts(d.getWindow().getDecorView()).contains(text)).count();
	}

	/** The texts a user sees under the view, one line each. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof android.webkit.WebView)
			sb.append("[page ").append(((android.webkit.WebView) view).getUrl()).append("]\n");
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
