package com.ok619.ybg;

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
		super.onCreate();
	}
}
