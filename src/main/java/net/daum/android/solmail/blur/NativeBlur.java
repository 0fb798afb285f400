/*
 * Runs a two-pass blur in native code. The static initializer loads the "blur" library. blur()
 * copies the source, then runs pass 1 and afterwards pass 2 on that copy, each split across four
 * workers on the mail thread pool. When the library failed to load, blur() returns null so callers
 * can fall back to another blur.
 */
package net.daum.android.solmail.blur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

public class NativeBlur implements Blur {

	/**
	 * Set once by the static initializer.
	 */
	static boolean libraryLoaded;

	static {
		try {
			System.loadLibrary("blur");
			libraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			LogUtils.exception(e);
			libraryLoaded = false;
		}
	}

	@Override
	public Bitmap blur(Bitmap bitmap, float radius) {
		if (libraryLoaded) {
			LogUtils.d(BlurManager.TAG, "native blur");
			final int poolSize = 4;
			// The copy is mutable ARGB_8888; the workers write into it in place, leaving the
			// caller's bitmap untouched.
			Bitmap target = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			final int ir = (int) radius;

			// pass 1 and pass 2 are run one after the other, each split over poolSize workers
			ArrayList<Callable<Object>> hs = new ArrayList<>(poolSize);
			ArrayList<Callable<Object>> vs = new ArrayList<>(poolSize);
			for (int i = 0; i < poolSize; ++i) {
				hs.add(new BlurWorker(target, ir, i, 1));
				vs.add(new BlurWorker(target, ir, i, 2));
			}
			try {
				// invokeAll waits for every pass-1 worker before pass 2 starts; an interrupt
				// returns the partly blurred copy.
				MailThreadPool.getPool().invokeAll(hs);
			} catch (InterruptedException ignore) {
				return target;
			}
			try {
				MailThreadPool.getPool().invokeAll(vs);
			} catch (InterruptedException ignore) {
				return target;
			}
			return target;
		}
		return null;
	}

	private static native void processBlur(Bitmap bmpSrc, int radius,
			int threadCount, int threadIndex, int step);

	static final class BlurWorker implements Callable<Object> {
		private final int radius;
		private final int threadCount;
		private final int index;
		private final int pass;
		private final Bitmap bitmap;

		public BlurWorker(Bitmap bitmap, int radius, int index, int pass) {
			super();
			this.bitmap = bitmap;
			this.radius = radius;
			// Fixed at 4, matching poolSize in blur(). The native call gets this count and the
			// worker's index.
			this.threadCount = 4;
			this.index = index;
			this.pass = pass;
		}

		@Override
		public final Object call() throws Exception {
			processBlur(bitmap, radius, threadCount, index, pass);
			return null;
		}

	}

}
