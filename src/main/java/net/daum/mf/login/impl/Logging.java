/*
 * Static helpers send debug, info, warn and error messages to android.util.Log. When no tag is
 * given, the tag defaults to "AndroidLoginLibrary". Debug, info and warn output appears only when
 * the library version string contains "SNAPSHOT" and the settable flag is on, while error output
 * is always written. A small formatter renders a span of milliseconds as hours:minutes:seconds.
 */
package net.daum.mf.login.impl;

import android.util.Log;

import net.daum.mf.login.MobileLoginLibrary;

public class Logging {

	/**
	 * Runtime switch changed through setIsLoggable; it defaults to on, but even when on it cannot
	 * enable logging for a version without SNAPSHOT.
	 */
	private static boolean loggable = true;

	private Logging() {
	}

	static public void debug(final String message) {
		debug("AndroidLoginLibrary", message, null);
	}

	static public void debug(final String tag, final String message) {
		debug(tag, message, null);
	}

	static public void debug(final String message, final Throwable t) {
		debug("AndroidLoginLibrary", message, t);
	}

	static public void debug(final String tag, final String message, final Throwable t) {
		if (isLoggable()) {
			Log.d(tag, message, t);
		}
	}

	/**
	 * Both conditions must hold, and MobileLoginLibrary is queried on every call, so that
	 * singleton must be available before any debug, info or warn message is logged.
	 */
	private static boolean isLoggable() {
		return MobileLoginLibrary.getInstance().getVersion().contains("SNAPSHOT") && loggable;
	}

	public static void setIsLoggable(boolean loggable) {
		Logging.loggable = loggable;
	}

	/**
	 * Divides by a shrinking unit of 3,600,000, then 60,000, then 1000 ms. Fields are not
	 * zero-padded and leftover milliseconds are dropped, so 3,723,000 gives "1:2:3".
	 */
	public static String formatMSec(long mSecs) {
		StringBuilder sb = new StringBuilder();
		int f = 1000 * 60 * 60;
		long pos = mSecs;
		int i;
		for (i = 0; i < 3; ++i) {
			sb.append(Math.round(pos / (long) f));
			// The remainder is taken from the original value by the current unit, which keeps it
			// below that unit for the next, smaller one; hours are not wrapped, so spans over a
			// day show more than 24.
			pos = mSecs % f;

			if (i < 2) {
				sb.append(":");
				f /= 60;
			}
		}
		return sb.toString();
	}

	public static void error(final String message) {
		error("AndroidLoginLibrary", message, null);
	}

	public static void error(final String tag, final String message) {
		error(tag, message, null);
	}

	public static void error(final String message, final Throwable t) {
		error("AndroidLoginLibrary", message, t);
	}

	/**
	 * Unlike the other levels, errors bypass isLoggable and are written in every build.
	 */
	public static void error(final String tag, final String message, final Throwable t) {
		Log.e(tag, message, t);
	}



	public static void info(final String message) {
		info("AndroidLoginLibrary", message, null);
	}

	public static void info(final String tag, final String message) {
		info(tag, message, null);
	}

	public static void info(final String message, final Throwable t) {
		info("AndroidLoginLibrary", message, t);
	}

	public static void info(final String tag, final String message, final Throwable t) {
		if (isLoggable()) {
			Log.i(tag, message, t);
		}

	}

	public static void warn(final String message) {
		warn("AndroidLoginLibrary", message, null);
	}

	public static void warn(final String tag, final String message) {
		warn(tag, message, null);
	}

	public static void warn(final String message, final Throwable t) {
		warn("AndroidLoginLibrary", message, t);
	}

	public static void warn(final String tag, final String message, final Throwable t) {
		if (isLoggable()) {
			Log.w(tag, message, t);
		}
	}
}
