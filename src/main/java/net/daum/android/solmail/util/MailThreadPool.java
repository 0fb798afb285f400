/*
 * Holds seven ThreadPoolExecutors in one process-wide instance, created on first use of any getter
 * through the holder class. Each pool gets its own named thread factory, and every pool lets even
 * its core threads exit after 10 seconds idle. Callers pick a pool by work type, or by account
 * through getPoolByAccount. Overflow of the bounded common, imap and profile queues goes to
 * rejection handlers that log or crash-report and drop the task, while the other four pools use
 * unbounded queues.
 */
package net.daum.android.solmail.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.daum.android.solmail.model.Account;
import net.daum.mf.common.BuildSettings;

public class MailThreadPool {

	ThreadPoolExecutor commonPool;
	ThreadPoolExecutor imapPool;
	ThreadPoolExecutor profilePool;
	ThreadPoolExecutor loaderPool;
	ThreadPoolExecutor downloaderPool;
	ThreadPoolExecutor urlDownloaderPool;
	ThreadPoolExecutor autoDownloaderPool;
	/**
	 * Bounded queues make overflow possible. Under ThreadPoolExecutor rules, threads above the
	 * core size start only once the queue is full, so common and imap grow past 20 threads only
	 * after 50 tasks are queued, and reject only when 30 threads are busy and 50 tasks are queued.
	 */
	ArrayBlockingQueue<Runnable> commonQueue = new ArrayBlockingQueue<>(50);
	ArrayBlockingQueue<Runnable> imapQueue = new ArrayBlockingQueue<>(50);
	ArrayBlockingQueue<Runnable> profileQueue = new ArrayBlockingQueue<>(20);
	private MailThreadPool() {
		commonPool = new ThreadPoolExecutor(20, 30, 10, TimeUnit.SECONDS,
				commonQueue, (runnable, threadPoolExecutor) -> rejectCommon(runnable, threadPoolExecutor));
		commonPool.setThreadFactory(new NamedThreadFactory("mailapp"));
		commonPool.allowCoreThreadTimeOut(true);

		imapPool = new ThreadPoolExecutor(20, 30, 10, TimeUnit.SECONDS,
				imapQueue, (runnable, threadPoolExecutor) -> rejectImap(runnable, threadPoolExecutor));
		imapPool.setThreadFactory(new NamedThreadFactory("imap-mailapp"));
		imapPool.allowCoreThreadTimeOut(true);

		// The profile pool rejects once 6 threads are busy and 20 tasks are queued; its handler
		// logs the rejection and neither runs nor rethrows the task.
		profilePool = new ThreadPoolExecutor(3, 6, 10, TimeUnit.SECONDS,
				profileQueue, (runnable, threadPoolExecutor) -> rejectProfile(runnable, threadPoolExecutor));
		profilePool.setThreadFactory(new NamedThreadFactory("profile-api-pool"));
		profilePool.allowCoreThreadTimeOut(true);

		// The loader queue has no bound, so its handler runs only if the pool no longer accepts
		// tasks; it then throws RejectedExecutionException to the submitter.
		loaderPool = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), (runnable, threadPoolExecutor) -> rejectLoader(runnable, threadPoolExecutor));
		loaderPool.setThreadFactory(new NamedThreadFactory("image-loader"));
		loaderPool.allowCoreThreadTimeOut(true);

		// The three downloader pools have no custom handler, so the executor's default abort
		// policy applies.
		downloaderPool = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		downloaderPool.setThreadFactory(new NamedThreadFactory("attach-downloader"));
		downloaderPool.allowCoreThreadTimeOut(true);

		urlDownloaderPool = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		urlDownloaderPool.setThreadFactory(new NamedThreadFactory("url-attach-downloader"));
		urlDownloaderPool.allowCoreThreadTimeOut(true);

		autoDownloaderPool = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		autoDownloaderPool.setThreadFactory(new NamedThreadFactory("url-auto-downloader"));
		autoDownloaderPool.allowCoreThreadTimeOut(true);
	}

	private void rejectCommon(Runnable r, ThreadPoolExecutor executor) {
		reportRejected(commonQueue, "common");
	}

	private void rejectImap(Runnable r, ThreadPoolExecutor executor) {
		reportRejected(imapQueue, "imap");
	}

	private static void rejectProfile(Runnable r, ThreadPoolExecutor executor) {
		LogUtils.exception("profile pool reject", new RejectedExecutionException("profile pool size over"));
	}

	private static void rejectLoader(Runnable r, ThreadPoolExecutor executor) {
		throw new RejectedExecutionException("3 too many work requested");
	}

	/**
	 * Builds a summary of the queued tasks grouped by class name and sends it to Crashlytics
	 * through makeCrashReport; the rejected task itself is dropped.
	 */
	private static void reportRejected(BlockingQueue<Runnable> queue, String prefix) {
		try {
			HashMap<String, Integer> map = new HashMap<>();
			for (Runnable runnalbe : queue) {
				String name = runnalbe.getClass().getName();

				// A name is first stored as 0 and then incremented, so each count is occurrences
				// minus one: three queued tasks of class X print as "X(2),".
				if (map.containsKey(name)) {
					Integer count = map.remove(name);
					if (count != null) {
						count += 1;
					}
					map.put(name, count);
				} else {
					map.put(name, 0);
				}
			}

			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				builder.append(entry.getKey() +"(" + entry.getValue() +")");
				builder.append(",");
			}
			builder.append("]");

			LogUtils.makeCrashReport(prefix + " pool reject:"+ builder.toString(), new RejectedExecutionException(prefix + " MailThreadPool pool size over"));
		} catch (Exception ignored) {
			LogUtils.exception(ignored);
		}
	}


	/**
	 * The static field is initialized when PoolHolder is first loaded, so the pools are built
	 * once, on the first getter call.
	 */
	static final class PoolHolder {
		static volatile MailThreadPool instance = new MailThreadPool();
	}

	public static ThreadPoolExecutor getPool() {

		// In debug builds, logs at VERBOSE the method names at stack positions 3 to 7, which shows
		// the call chain that asked for the pool.
		if (BuildSettings.getInstance().isDebug()) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			LogUtils.v("thread pool for common " + LogUtils.getMethodAtN(stack, 3) + "-" + LogUtils.getMethodAtN(stack, 4) + "-" + LogUtils.getMethodAtN(stack, 5) + "-" + LogUtils.getMethodAtN(stack, 6) + "-" + LogUtils.getMethodAtN(stack, 7));
		}

		return PoolHolder.instance.commonPool;
	}

	public static ThreadPoolExecutor getPoolForIMAP() {

		if (BuildSettings.getInstance().isDebug()) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			LogUtils.v("thread pool for imap " + LogUtils.getMethodAtN(stack, 3) + "-" + LogUtils.getMethodAtN(stack, 4) + "-" + LogUtils.getMethodAtN(stack, 5) + "-" + LogUtils.getMethodAtN(stack, 6) + "-" + LogUtils.getMethodAtN(stack, 7));
		}

		return PoolHolder.instance.imapPool;
	}

	/**
	 * Daum accounts use the common pool; all others, including a null account, use the IMAP pool.
	 */
	public static ThreadPoolExecutor getPoolByAccount(Account account) {
		if (account != null && account.isDaum()) {
			return MailThreadPool.getPool();
		} else {
			return MailThreadPool.getPoolForIMAP();
		}
	}

	public static ThreadPoolExecutor getLoaderPool() {
		return PoolHolder.instance.loaderPool;
	}

	public static ThreadPoolExecutor getProfilePool() {
		return PoolHolder.instance.profilePool;
	}

	public static ThreadPoolExecutor getDownloaderPool() {
		return PoolHolder.instance.downloaderPool;
	}

	public static ThreadPoolExecutor getUrlDownloaderPool() {
		return PoolHolder.instance.urlDownloaderPool;
	}

	public static ThreadPoolExecutor getAutoDownloaderPool() {
		return PoolHolder.instance.autoDownloaderPool;
	}

	/**
	 * Gives threads names like "mailapp-pool-1-thread-1". The pool number comes from a static
	 * counter shared by all factories, so it reflects the order in which factories were created;
	 * the thread number counts within one factory.
	 */
	static final class NamedThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolCounter = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadCounter = new AtomicInteger(1);
		private final String namePrefix;

		NamedThreadFactory(String prefix) {
			SecurityManager securityManager = System.getSecurityManager();
			group = securityManager != null? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
			namePrefix = prefix +"-pool-" + poolCounter.getAndIncrement() + "-thread-";
		}

		@Override
		public final Thread newThread(Runnable runnable) {
			Thread thread = new Thread(group, runnable, namePrefix + threadCounter.getAndIncrement(), 0L);

			// New threads inherit daemon status and priority from the creating thread, so both are
			// reset to non-daemon and normal priority.
			if (thread.isDaemon()) {
				thread.setDaemon(false);
			}
			if (thread.getPriority() != Thread.NORM_PRIORITY) {
				thread.setPriority(Thread.NORM_PRIORITY);
			}
			return thread;
		}
	}

}
