/*
 * Background thread that reads a view's height every 100 ms, at most 10 times, and compares it
 * with the height read in the constructor. On the first nonzero height that differs, it posts the
 * listener call to the main looper and stops; if no such height appears, the listener is never
 * called.
 */
package net.daum.android.solmail.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 뷰의 높이가 바뀌었는지 주기적으로 확인하여 알려주는 스레드
 */
public class SizeChecker extends Thread {

	private static final String TAG = SizeChecker.class.getSimpleName();

	private static int maxCount = 10;
	private int count = 0;

	private final View view;
	private final OnSizeChangedListener listener;

	private int prevHeight = 0;

	public interface OnSizeChangedListener {
		void onSizeChanged(int prevHeight, int newHeight);
	}

	public SizeChecker(View view, OnSizeChangedListener listener) {
		this.view = view;
		this.listener = listener;
		this.prevHeight = view.getHeight();
	}

	@Override
	public void run() {
		while (count < maxCount) {
			LogUtils.d(TAG, "[run] count = " + count);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			try {
				int height = view.getHeight(); 
				if (height != 0 && height != prevHeight) {
					//공백화면일 경우 0값이 가능하므로 패스해준다.
					LogUtils.d(TAG, "[run] mPrevHeight=" + prevHeight + ", height=" + height);
					try {
						// The lambda captures this poll's height, and the listener runs on the UI
						// thread with the constructor's height as prevHeight, e.g. 0 then 480.
						new Handler(Looper.getMainLooper()).post(() -> notifySizeChanged(height));
					} catch (Throwable e) {
					}
					break;
				}
			} catch (Throwable e) {
				LogUtils.exception(TAG, e.toString(), e);
			} finally {
				count += 1;
			}
		}
	}

	private void notifySizeChanged(int height) {
		try {
			listener.onSizeChanged(prevHeight, height);
		} catch (Throwable e) {
		}
	}

}
