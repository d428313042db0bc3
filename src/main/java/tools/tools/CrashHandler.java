/*
 * Installs one shared handler as the process default for uncaught exceptions; it logs each crash
 * and then passes it to the handler that was installed before.
 */
package tools.tools;

import android.content.Context;
import android.util.Log;

import tools.androidtools.L;

/**
 * 功能：
 * 记录未捕获的异常，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Keeps init repeatable: without this check, a second call would store this handler as its
		// own fallback and loop forever on a crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e("CrashHandler", thread.getName() + "\n" + Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
