/*
 * Installs a single shared handler for uncaught exceptions. init keeps the previous default
 * handler. When a thread dies, the handler logs the exception with the package name and then
 * passes it to that earlier handler.
 */
package net.garderio.base;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;//系统原来的处理器
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would store this handler as its own successor and
		// recurse on a crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String pkg = context != null ? context.getPackageName() : "";
			Log.e(TAG, pkg + " 线程" + thread.getName() + "崩溃", ex);
		} catch (Throwable ignore) {
		}
		// When there was no earlier handler, nothing runs after the log line.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
