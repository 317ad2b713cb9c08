package com.ok619.ybg;

import android.webkit.RoboCookieManager;

import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as tests run it: the app's own baseUrl setting points at the backend stand-in before
 * YbgApp.onCreate reads it.
 */
public class TestYbgApp extends YbgApp {
	@Override
	public void onCreate() {
		getSharedPreferences("config", MODE_PRIVATE).edit().putString("baseUrl", AppTestBase.backendUrl()).commit();
		// Each test starts as a new process would, with a new Glide: the previous test's Glide may still
		// have its workers waiting on image answers that its ended main looper never delivered.
		try {
			java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
			tearDown.setAccessible(true);
			tearDown.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// Android's CookieManager is thread-safe and Volley's threads set cookies at once;
		// Robolectric's cookie list is not, so its calls are made one at a time here.
		ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new SafeCookies());
		super.onCreate();
	}

	static class SafeCookies extends RoboCookieManager {
		@Override
		public synchronized void setCookie(String url, String value) {
			super.setCookie(url, value);
		}

		@Override
		public synchronized String getCookie(String url) {
			return super.getCookie(url);
		}
	}
}
