/*
 * Builds a blurred copy of a strip of a parent background for a side menu. A pool thread crops the
 * strip, pads it onto a white canvas, and blurs it natively with a Java fallback, then posts the
 * result to the application handler. That posted runnable stores the bitmap in cachedBitmap before
 * calling the listener, so getCachedBlurredBitmap returns the last result delivered. Nothing is
 * delivered when the parent bitmap is null or when cropping or padding fails.
 */
package net.daum.android.solmail.blur;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

public class BlurManager {
	public static final String TAG = "Blur";
	/**
	 * Written only inside the runnable posted to the application handler.
	 */
	static Bitmap cachedBitmap;

	/**
	 * Converts dp to pixels using the display density; for example, 20 dp at density 2 gives 40
	 * px.
	 */
	public static float getPixel(Resources resources, float dp) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float fpixels = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return fpixels;
	}

	public static Bitmap getCachedBlurredBitmap() {
		return cachedBitmap;
	}

	private static Bitmap padBitmap(Resources resources, Bitmap bitmap) {
		Bitmap padBitmap;
		try {
			int width = (int) resources
					.getDimension(R.dimen.side_menu_blur_width2);
			float top1 = resources.getDimension(R.dimen.side_menu_blur_top_margin);
			float top2 = resources
					.getDimension(R.dimen.side_menu_blur_top_margin2);
			// The width comes from a dimension rather than the source bitmap. The height adds the
			// difference of the two top-margin dimensions to the source height.
			int height = (int) (bitmap.getHeight() + (top1 - top2));
			padBitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			padBitmap.eraseColor(android.graphics.Color.WHITE);
		} catch (Exception e) {
			return null;
		}
		// Drawing errors are swallowed, so the caller may receive a plain white bitmap.
		try {
			Canvas canvas = new Canvas(padBitmap);
			Drawable d = new BitmapDrawable(resources, bitmap);
			int pixel = (int) getPixel(resources, 20f);
			// The source is drawn 20 dp below the top at its own size; anything past the padded
			// bitmap's edges is clipped.
			d.setBounds(0, pixel, bitmap.getWidth(), pixel + bitmap.getHeight());
			d.draw(canvas);
		} catch (Exception e) {
		}
		return padBitmap;
	}

	public static void getParentBackgroundBlured(final Bitmap parentBg,
			final View view, final BlurListener listener) {
		LogUtils.i(TAG, "getParentBackgroundBlured start parentBg:" + parentBg);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				blurInBackground(view, parentBg, listener);
			}
		};
		// Returns at once; the listener is called later from the handler.
		MailThreadPool.getPool().execute(runnable);

	}

	private static void blurInBackground(final View view, Bitmap parentBg,
			final BlurListener listener) {
		final Handler handler = MailApplication.getInstance()
				.getApplicationHandler();
		long begin = System.currentTimeMillis();
		Blur blur = new NativeBlur();
		LogUtils.i(TAG, "crop start");
		float to = view.getResources().getDimension(
				R.dimen.side_menu_blur_top_margin);
		Bitmap medium = null;
		float width = view.getResources().getDimension(
				R.dimen.side_menu_blur_width);
		int ch = view.getHeight();
		Bitmap croppedBitmap = null;
		if (parentBg != null) {
			try {
				// The crop runs from y equal to the top margin down to the view's height, with the
				// side-menu width. If parentBg is smaller than that, createBitmap throws, the
				// error is logged, and medium stays null.
				croppedBitmap = Bitmap.createBitmap(parentBg, 0, (int) to,
						(int) width, ch - (int) to, null, true);
				medium = padBitmap(view.getResources(), croppedBitmap);
			} catch (Exception e) {
				LogUtils.exception(TAG, e.getMessage(), e);
			}
			if (medium != null) {
				float density = view.getResources().getDisplayMetrics().density;
				int sr;
				// The radius scales with density: 110 px at 2.0, 150 px at 3.0, and 45 dp
				// otherwise. For example, 45 × 1.5 = 67.5 is truncated to 67 px at density 1.5.
				if (density == 2) {
					sr = (int) (55 * density);
				} else if (density == 3) {
					sr = (int) (50 * density);
				} else
					sr = (int) (45 * density);
				Bitmap blurred = null;
				try {
					blurred = blur.blur(medium, sr);
					// A null from NativeBlur means the library did not load, so the Java blur
					// takes over.
					if (blurred == null) {
						blurred = new JavaBlur().blur(medium, sr);
					}

				} catch (OutOfMemoryError e) {
					LogUtils.makeCrashReport(
							"OOM .. ch:" + ch + " to:" + to + " w:"
									+ medium.getWidth() + " h:"
									+ medium.getHeight(), e);

				}
				// Posted even when blurred is null, so listeners receive a null bitmap in that
				// case.
				handler.post(new BlurResultRunnable<Bitmap>(blurred) {

					@Override
					public void run() {
						cachedBitmap = value;
						listener.onBlurDone(cachedBitmap);
					}
				});
				LogUtils.i(TAG, "blur end " + (System.currentTimeMillis() - begin));
			}
		} else {
			LogUtils.w(TAG, "null bitmap");
		}
	}

	/**
	 * Carries a value into a Runnable so an anonymous subclass can read it in run().
	 */
	abstract static class BlurResultRunnable<T> implements Runnable {
		T value;

		public BlurResultRunnable(T value) {
			this.value = value;
		}
	}

	public interface BlurListener {
		void onBlurDone(Bitmap blurred);
	}

}
