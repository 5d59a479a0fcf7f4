/*
 * Wraps android.util.Log with a fixed tag and an on/off switch set when the logger is made. Every
 * method returns without logging when the switch is off.
 */
package uk.co.selrarex.claimapp.utils;

import android.util.Log;

/**
 * Tagged logger of the claims app onto android.util.Log; messages with arguments are format
 * strings. A logger made disabled logs nothing.
 */
public class Logger {

	private final String tag;
	private final boolean enabled;

	private Logger(String tag, boolean enabled) {
		this.tag = tag;
		this.enabled = enabled;
	}

	public static Logger getLogger(String tag) {
		return getLogger(tag, true);
	}

	public static Logger getLogger(String tag, boolean enabled) {
		return new Logger(tag, enabled);
	}

	public void d(String msg, Object... args) {
		if (enabled) {
			Log.d(tag, format(msg, args));
		}
	}

	public void d(Throwable tr) {
		if (enabled) {
			Log.d(tag, tr.getMessage(), tr);
		}
	}

	public void w(String msg, Object... args) {
		if (enabled) {
			Log.w(tag, format(msg, args));
		}
	}

	public void w(Throwable tr, String msg, Object... args) {
		if (enabled) {
			Log.w(tag, format(msg, args), tr);
		}
	}

	public void e(Throwable tr, String msg, Object... args) {
		if (enabled) {
			Log.e(tag, format(msg, args), tr);
		}
	}

	private static String format(String msg, Object... args) {
		// With no args, msg is logged as it is, so "100%" stays "100%". With args, "%d files" and
		// 3 give "3 files".
		return args.length == 0 ? msg : String.format(msg, args);
	}
}
