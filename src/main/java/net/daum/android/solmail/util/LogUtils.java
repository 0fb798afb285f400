/*
 * Routes every log call through one internal writer: in debug builds it prefixes the tag with "D_"
 * and echoes the message to logcat, and in all builds it appends INFO, WARN and ERROR entries to
 * the file log through FileLogUtil. The exception and crash helpers build the message from the
 * throwable and its stack trace, and the crash helper also forwards to Crashlytics. Two static
 * maps keyed by tag count repeated calls, so over and until run a callback only inside a window of
 * calls. getTokenLog and getMaskedString return their input unchanged in debug builds and partly
 * hide it otherwise.
 */
package net.daum.android.solmail.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.push.PushManager;
import net.daum.mf.common.BuildSettings;

/**
 * Log에 대한 Util
 */
public class LogUtils {

	public static final String TAG_HISTORY_SYNC = "HISTORY_SYNC";
	public static final String TAG_MESSAGE_SYNC = "MESSAGE_SYNC";
	public static final String TAG_MORE_SYNC = "MORE_SYNC";
	public static final String TAG_SETTINGS= "SETTINGS";
	public static final String TAG_IMAP_PUSH = "IMAP_PUSH";
	public static final String TAG_CONNECT_TEST = "IMAP_CONNECT_TEST";
	public static final String TAG_ERROR = "ERROR";
	public static final String TAG_DAO_COMMAND = "DAO_COMMAND";
	public static final String TAG_PASSWORD = "PASSWORD";
	private static final HashSet<String> tags = new HashSet<>();

	static {
		tags.add(TAG_IMAP_PUSH);
		tags.add("D_SyncConnectivityManager");
	}

	/**
	 * Per-tag call counters for over and until, shared by every caller in the process and removed
	 * only by clearOver and clearUntil.
	 */
	static HashMap<String, Integer> overCounts = new HashMap<>();
	static HashMap<String, Integer> untilCounts = new HashMap<>();

	/**
	 * A null tag becomes "DEBUG", so a debug build logs it as "D_DEBUG"; the tag is rewritten
	 * before both logcat and the file log use it.
	 */
	private static void logInternal(int type, String tag, String msg) {
		if (tag == null) {
			tag = "DEBUG";
		}

		if(BuildSettings.getInstance().isDebug()) {
			tag = "D_" + tag;
		}

		String logType = null;
		switch(type) {
			case Log.VERBOSE : logType = "v"; break;
			case Log.DEBUG: logType = "d"; break;
			case Log.INFO: logType = "i"; break;
			case Log.WARN: logType = "w"; break;
			case Log.ERROR: logType = "e"; break;
			default: break;
		}

		// Only the five Log priorities mapped above get a letter; any other type, such as
		// Log.ASSERT, returns without logging anything.
		if (logType == null) {
			return;
		}

		// 개발 모드에서는 logcat도 출력
		if (BuildSettings.getInstance().isDebug()) {
			// Looks up Log.v/d/i/w/e by the chosen letter through reflection; any failure is
			// swallowed, so a logging call never throws to its caller.
			try {
				Method method = Log.class.getDeclaredMethod(logType, String.class, String.class);
				method.invoke(Log.class, tag, msg);
			} catch (Throwable ignored) {
			}
		}

		// VERBOSE and DEBUG stop here, so they reach only logcat, and only in debug builds.
		if (type == Log.VERBOSE || type == Log.DEBUG) {
			return;
		}

		try {
			// The file log gets at most the first 10*1024 = 10240 chars; errors from the file
			// writer are swallowed.
			if(msg  != null && msg.length() > 10*1024) {
				msg = msg.substring(0, 10*1024);
			}
			FileLogUtil.getInstance().WriteLog(logType, tag, msg, false);
		} catch (Throwable e) {
		}
	}

	/**
	 * Puts each frame on its own line as "    at <frame>", with a newline before every frame; null
	 * or empty input gives "".
	 */
	public static String makeTraceString(StackTraceElement[] traces) {
		StringBuilder sb = new StringBuilder();
		if (traces != null) {
			for (int i = 0; i < traces.length; i++) {
				sb.append("\n");
				sb.append("    at " + traces[i]);
			}
		}
		return sb.toString();
	}

	public static void v(String msg) {
		logInternal(Log.VERBOSE, null, msg);
	}

	public static void v(String tag, String msg) {
		logInternal(Log.VERBOSE, tag, msg);
	}

	public static void d(String msg) {
		logInternal(Log.DEBUG, null, msg);
	}

	public static void d(String tag, String msg) {
		logInternal(Log.DEBUG, tag, msg);
	}

	public static void i(String msg) {
		logInternal(Log.INFO, null, msg);
	}

	public static void i(String tag, String msg) {
		logInternal(Log.INFO, tag, msg);
	}

	public static  void w(String msg) {
		logInternal(Log.WARN, null, msg);
	}

	public static void w(String tag, String msg) {
		logInternal(Log.WARN, tag, msg);
	}

	public static void e(String msg) {
		logInternal(Log.ERROR, null, msg);
	}

	public static void e(String tag, String msg) {
		logInternal(Log.ERROR, tag, msg);
	}

	public static void exception(Throwable e) {
		exception(TAG_ERROR, "", e);
	}

	public static void exception(String msg, Throwable e) {
		exception(TAG_ERROR, msg, e);
	}

	/**
	 * If building the full message throws, for example when e is null, the message is logged alone
	 * and the local failure is printed instead.
	 */
	public static void exception(String tag, String msg, Throwable e) {
		try {
			logInternal(Log.ERROR, tag, msg + " " + e.getLocalizedMessage() + " " + Log.getStackTraceString(e));
		} catch (Exception exception) {
			logInternal(Log.ERROR, tag, msg );
			exception.printStackTrace();
		}
	}

	public static void makeCrashReport(String msg, Throwable e) {
		makeCrashReport(TAG_ERROR, msg, e);
	}

	/**
	 * Writes an ERROR entry with the stack trace appended when e is present, then sends msg to
	 * Crashlytics only if it is non-empty and e only if it is non-null; a Crashlytics failure is
	 * logged through exception.
	 */
	public static void makeCrashReport(String tag, String msg, Throwable e) {
		e(tag, msg + (e != null? "\n" + Log.getStackTraceString(e) : ""));
		try {
			if (!TextUtils.isEmpty(msg)) {
				Crashlytics.log(msg);
			}

			if (e != null) {
				Crashlytics.logException(e);
			}
		} catch(Exception exception) {
			exception(exception);
		}
	}

	public static void over(String tag, Runnable runnable) {
		over(tag, 3, 10, runnable);
	}

	/*
	over 는 주어진 조건 중 overMin 이상 overMax 이하 일 때만 성공하고 그 외에는 실패한다.
	 */
	public static void over(String tag, int overMin, int overMax, @NonNull Runnable runnable) {
		// With the defaults 3 and 10, the first call stores 1 and does not run; later calls run
		// when the stored count is 3 to 10, so the runnable fires on calls 4 through 11 and never
		// again until clearOver.
		if (overCounts.containsKey(tag)) {
			Integer integer = overCounts.remove(tag);
			if (integer != null) {
				if (integer >= overMin && integer <= overMax && overMin <= overMax) {
					if (runnable != null) {
						runnable.run();
					}
				}
				overCounts.put(tag, ++integer);
			} else {
				overCounts.put(tag, 0);
			}
		} else {
			overCounts.put(tag, 1);
		}
	}

	public static  void clearOver(String tag) {
		if (overCounts.containsKey(tag)) {
			overCounts.remove(tag);
		}
	}

	public static void until(String tag, Runnable runnable) {
		until(tag, 3, runnable);
	}

	/*
	until 은 untilMax회 까지는 성공, 그 이후에는 실패한다.
	 */
	public static void until(String tag, int untilMax, @NonNull Runnable runnable) {
		// The first call stores 0 and every later call adds one, so runs happen while the count is
		// at most untilMax; with the default 3 the runnable fires on calls 1 to 4 only.
		if (untilCounts.containsKey(tag)) {
			Integer integer = untilCounts.remove(tag);
			if (integer != null) {
				untilCounts.put(tag, ++integer);
			} else {
				untilCounts.put(tag, 0);
			}
		} else {
			untilCounts.put(tag, 0);
		}

		Integer count = untilCounts.get(tag);
		if (count <= untilMax && runnable != null) {
			runnable.run();
		}
	}

	public static  void clearUntil(String tag) {
		if (untilCounts.containsKey(tag)) {
			untilCounts.remove(tag);
		}
	}

	public static void list(String tag, List list) {
		list(tag, "", list);
	}

	/**
	 * list must not be null; each element goes on its own line, SMessage entries as subject, mail
	 * id and row id. The result is logged at VERBOSE, so it is never written to the file log.
	 */
	public static void list(String tag, String prefix, List list) {
		StringBuilder stringBuilder = new StringBuilder();
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Object next = iterator.next();

			if (next instanceof SMessage) {
				SMessage message = ((SMessage) next);
				stringBuilder.append(prefix + " ["+ message.getDisplaySubject() +" mid:"+ message.getMailId() +" id:"+ message.getId() +"], ");
			}  else {
				stringBuilder.append(prefix + " [" + next + "], ");
			}
			stringBuilder.append("\n");
		}
		v(tag, stringBuilder.toString());
	}

	/* 푸시 토큰과 같은 값을 로그에 찍어주어야 할 때 리턴하는 값이 길 경우 가린 후 리턴한다. */
	public static String getTokenLog(String token) {
		if (BuildSettings.getInstance().isDebug()) {
			return token;
		}
		int patternMin = 7;
		int tokenSize = 0;
		if (token != null) {
			tokenSize = token.length();
		}
		// Tokens longer than 15 chars keep their first 7 and last 7 chars, for example 20 chars
		// give 7 kept, 6 asterisks, 7 kept. Shorter or null tokens are replaced by "MD5:" plus
		// PushManager.getMD5 of the token.
		if (tokenSize > patternMin + patternMin +1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tokenSize; i++) {
				if (i > patternMin-1 && i < tokenSize - patternMin) {
					sb.append("*");
				} else {
					sb.append(token.charAt(i));
				}
			}
			return sb.toString();
		} else {
			return "MD5:"+ PushManager.getMD5(token);
		}
	}

	/* 임의의 문자열을 마스킹 처리한다.
	**/
	public static String getMaskedString(String target)  {
		if (BuildSettings.getInstance().isDebug()) {
			return target;
		}

		if (target == null) {
			return "";
		}

		int size = target.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++ ) {
			// Keeps indices 0 through min(size/2, 10) inclusive: 8 chars keep 5 and mask 3; 30
			// chars keep 11 and mask 19.
			if (i <= Math.min(size / 2, 10)) {
				sb.append(target.charAt(i));
			} else {
				sb.append("*");
			}
		}
		return sb.toString();
	}

	/**
	 * Base64 Decoding
	 */
	public static String getSimpleEncryptedString(String target) {
		if (target == null) {
			return "";
		}

		String msg = target;
		try {
			// If decoding fails, the exception is printed and the input is returned unchanged.
			msg = new String(Base64.decode(msg, Base64.DEFAULT), Charset.forName("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/* 이메일 주소 중 @를 제외한 부분을 가린다. */
	public static String getMaskedEmail(String email) {
		if (email == null) {
			return "";
		}

		int index = email.indexOf("@");
		// Without an "@" the whole string goes to getMaskedString; otherwise only the part before
		// "@" is masked.
		if (index == -1) {
			return getMaskedString(email);
		}
		String prePattern = email.substring(0, index);
		String postPattern = email.substring(index);
		int size = prePattern.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++ ) {
			if (i <= Math.min(size / 2, 5)) {
				sb.append(prePattern.charAt(i));
			} else {
				sb.append("*");
			}
		}
		return sb.toString() + postPattern;
	}

	public static String getMethodAtN(StackTraceElement[] ste, int n) {
		// Returns the method name of frame n, or "{}" if that slot holds null.
		if (ste[n] != null) {
			return ste[n].getMethodName();
		} else {
			return "{}";
		}
	}
}
