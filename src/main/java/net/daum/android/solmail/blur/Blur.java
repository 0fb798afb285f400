/*
 * Turns a bitmap and radius into a blurred bitmap, possibly null.
 */
package net.daum.android.solmail.blur;

import android.graphics.Bitmap;

public interface Blur {
	Bitmap blur(Bitmap bitmap, float radius);
}
