package com.ok619.ybg;

/**
 * The app as tests run it: the app's own baseUrl setting points at the backend stand-in before
 * YbgApp.onCreate reads it.
 */
public class TestYbgApp extends YbgApp {
	@Override
	public void onCreate() {
		getSharedPreferences("config", MODE_PRIVATE).edit().putString("baseUrl", AppTestBase.backendUrl()).commit();
		super.onCreate();
	}
}
