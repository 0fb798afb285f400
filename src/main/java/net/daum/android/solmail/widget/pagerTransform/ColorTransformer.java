/*
 * Tints each pager page's background from a palette, treating the tag integer passed as pageWidth
 * as the page's palette index and blending with a neighbour's color while the page is partly on
 * screen.
 */
package net.daum.android.solmail.widget.pagerTransform;

import android.graphics.Color;
import android.view.View;

public class ColorTransformer extends BasePageTransformer
{
	/**
	 * background color palettes
	 */
	int[] fullPalette = { 0xFFE8E9FD, 0xFFFBE7E8, 0xFFF6F3DE, 0xFFE8F3EA, 0xFFE2EEF9, 0xFFE9E9E9 };
	int[] shortPalette = { 0xFFE8E9FD, 0xFFFAE7E8, 0xFFF5F3DD, 0xFFE2EEF9, 0xFFE9E9E9 };

	int[] activePalette = null;

	public ColorTransformer(boolean isShort)
	{
		if(isShort)
			activePalette = shortPalette;
		else
			activePalette = fullPalette;
	}

	/**
	 * Mixes each RGB channel as color1*ratio + color2*(1-ratio), truncated to int, with alpha
	 * fixed opaque; ratio 0.25 on reds 200 and 100 gives 125.
	 */
	private static int blendColor(int color1, int color2, float ratio)
	{
		final float inverseRatio = 1f - ratio;
		final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);

		return Color.rgb((int) r, (int) g, (int) b);
	}

	public void transformPage(View view, int pageWidth, float position) {
		if (inRange(position))
		{
			if(isRightPage(position))
			{
				final int color1 = activePalette[pageWidth - 1];
				final int color2 = activePalette[pageWidth];
				final int color  = blendColor(color1, color2, position);
				view.setBackgroundColor(color);
			}
			else if (isLeftPage(position))
			{
				// For left positions the weight is 1-|position|: at -0.25 this page's color keeps
				// 0.75 and the next index's color gets 0.25.
				final int color1 = activePalette[pageWidth];
				final int color2 = activePalette[pageWidth + 1];
				final int color  = blendColor(color1, color2, 1f - Math.abs(position));
				view.setBackgroundColor(color);
			}
			else
			{
				view.setBackgroundColor(activePalette[pageWidth]);
			}
		}
		else
		{
			view.setBackgroundColor(activePalette[pageWidth]);
		}
	}
}
