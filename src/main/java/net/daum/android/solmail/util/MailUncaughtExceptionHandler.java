/*
 * Logs any uncaught crash with the thread name and id, flushes the file log so the entry survives,
 * then passes the crash to the handler that was default when this instance was constructed.
 */
package net.daum.android.solmail.util;

public class MailUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	Thread.UncaughtExceptionHandler defaultHandler;

	public MailUncaughtExceptionHandler() {
		super();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		LogUtils.exception("MailCrash:"+thread.getName()+" tid:"+thread.getId(), throwable);

		FileLogUtil.getInstance().flush();

		defaultHandler.uncaughtException(thread, throwable);
	}
}
