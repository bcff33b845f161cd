/*
 * Thin wrapper over android.util.Log that forwards each call at the same level and with the same
 * arguments, but only while one static switch is on. Routing logging through these methods instead
 * of Log lets all output be silenced in one place.
 */
package tv.obvonix.util;

import android.util.Log;

public class MyLog {

	/**
	 * Checked on every call, so setting it false turns every method into a no-op; it is private
	 * and never reassigned here, so calls currently always log.
	 */
	private static boolean LOG_ENABLED = true;

	public static void d(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.d(tag, msg, tr);
		}
	}

	public static void d(String tag, String message) {
		if (LOG_ENABLED) {
			Log.d(tag, message);
		}
	}

	public static void e(String tag, String message, Throwable tr) {
		if (LOG_ENABLED) {
			Log.e(tag, message, tr);
		}
	}

	public static void e(String tag, String message) {
		if (LOG_ENABLED) {
			Log.e(tag, message);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.i(tag, msg, tr);
		}
	}

	public static void i(String tag, String message) {
		if (LOG_ENABLED) {
			Log.i(tag, message);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.v(tag, msg, tr);
		}
	}

	public static void v(String tag, String message) {
		if (LOG_ENABLED) {
			Log.v(tag, message);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.w(tag, msg, tr);
		}
	}

	public static void w(String tag, String message) {
		if (LOG_ENABLED) {
			Log.w(tag, message);
		}
	}

	public static void w(String tag, Throwable tr) {
		if (LOG_ENABLED) {
			Log.w(tag, tr);
		}
	}

}
