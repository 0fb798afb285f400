/*
 * Coalesces repeated onEvent calls into one callback per delay window, with pendingTask as the
 * only state. onEvent schedules a DelayTask only while pendingTask is null. The Timer thread then
 * posts to the Handler, whose runnable clears pendingTask and runs the callback unless cancel
 * marked the task.
 */
package net.daum.mf.login.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 이벤트가 연속으로 들어와도, 첫 이벤트 후 지정된 지연 시간(기본 1초)이 지나면 콜백을 한 번만 실행한다.<br>
 * 지연 시간 동안 들어온 이벤트는 무시되며, 콜백은 주어진 Handler를 통해 실행된다.
 */
public class Throttle {

	private final Handler handler;
	private final Runnable callback;
	private final Timer timer;
	private final long delayMillis;
	private DelayTask pendingTask;

	public static final int DEFAULT_DELAY_MILLIS = 1000;
	/**
	 * Shared by instances built without a Timer; a java.util.Timer runs tasks one at a time on one
	 * background thread.
	 */
	private static Timer sharedTimer = new Timer();

	public Throttle(Handler handler, Runnable callback) {
		this(handler, callback, DEFAULT_DELAY_MILLIS);
	}

	public Throttle(Handler handler, Runnable callback, long delayMillis) {
		this(handler, callback, delayMillis, sharedTimer);
	}

	public Throttle(Handler handler, Runnable callback, long delayMillis, Timer timer) {
		this.timer = timer;
		this.handler = handler;
		this.callback = callback;
		this.delayMillis = delayMillis;
	}

	public void onEvent() {
		if (pendingTask == null) {
			pendingTask = new DelayTask();
			timer.schedule(pendingTask, delayMillis);
		}
	}

	public void cancel() {
		if (pendingTask != null) {
			pendingTask.cancel();
			pendingTask = null;
		}
	}

	final class DelayTask extends TimerTask {
		/**
		 * Needed because TimerTask.cancel cannot stop a runnable already posted to the Handler.
		 */
		private boolean cancelled;

		@Override
		public final void run() {
			handler.post(new PostedRunnable());
		}

		@Override
		public final boolean cancel() {
			cancelled = true;
			return super.cancel();
		}

		final class PostedRunnable implements Runnable {
			@Override
			public final void run() {
				pendingTask = null;
				if (!cancelled) {
					callback.run();
				}
			}
		}
	}
}
