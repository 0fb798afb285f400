/*
 * Converts pixel sizes drawn for a given density bucket into pixels for the current device, using
 * the display scale that init stores once; every conversion throws until a nonzero scale has been
 * stored.
 */
package net.daum.mf.common.graphics;

import android.content.Context;

public final class DipUtils {	
	public static final float LOW_DENSITY = 0.75f;
	public static final float MEDIUM_DENSITY = 1.0f;
	public static final float HIGH_DENSITY = 1.5f;
	public static final float XHIGH_DENSITY = 2.0f;
	
	public static float scale = 0.0f;
	public static int density = 0;
	

	private static boolean initialized;
	
	public static void init(Context context) {
		// Only the first call reads the display metrics; later calls, even with another Context,
		// keep the stored values.
		if (!initialized) {
			scale = context.getResources().getDisplayMetrics().density;
			density = context.getResources().getDisplayMetrics().densityDpi;
			initialized = true;
		}
	}
	
	private static double applyScale(double dip) throws RuntimeException {
		// The check tests scale, not the initialized flag, so it also fails when init read a zero
		// density.
		if (scale == 0.0f) {
			throw new RuntimeException("DipUtils.init(Context) must be called at least 1");
		} else {
			return scale * dip;
		}
	}
	public static int fromMediumDensityPixel(int medpx) throws RuntimeException {
		return (int) (applyScale(medpx/MEDIUM_DENSITY) + 0.5);
	}
	
	public static int fromHighDensityPixel(int hipx) throws RuntimeException {
		// Divides by the source bucket's factor to get dips, scales to the device, then adds 0.5
		// before the int cast to round; e.g. 30 high-density px on a 2.0 scale gives 30/1.5=20,
		// 20*2=40, 40.5 cast to 40.
		return (int) (applyScale(hipx/HIGH_DENSITY)  + 0.5);
	}
	
	public static int fromLowDensityPixel(int lpx) throws RuntimeException {
		return (int) (applyScale(lpx/LOW_DENSITY) + 0.5);
	}
	
	public static int fromXHighDensityPixel(int xhipx) throws RuntimeException {
		return (int) (applyScale(xhipx/XHIGH_DENSITY) + 0.5);
	}
}
