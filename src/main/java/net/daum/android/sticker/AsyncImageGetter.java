/*
 * Supplies Html with drawables for image sources: each call returns an empty BitmapDrawable at
 * once, and the sticker image loader later fills it with the bitmap and sizes it to 60dp square,
 * or 30dp for small stickers.
 */
package net.daum.android.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.sticker.utils.StickerUtils;

public class AsyncImageGetter implements Html.ImageGetter
{
	private Context context;

	public AsyncImageGetter(Context context)
	{
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source)
	{
		// Resources come from Sticker's options, so Sticker must be initialized; the constructor's
		// context only converts dp to pixels.
		final BitmapDrawable drawable = new BitmapDrawable(Sticker.getInstance().getOptions().getContext().getResources());
		StickerImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener()
		{
			@Override
			public final void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage)
			{
				super.onLoadingComplete(imageUri, view, loadedImage);

				try
				{
					// setBitmap is not public, so it is reached by reflection to put the bitmap
					// into the drawable already returned; a failure is only logged, leaving the
					// drawable without an image but still sized.
					Method method = BitmapDrawable.class.getDeclaredMethod("setBitmap", Bitmap.class);
					method.setAccessible(true);
					method.invoke(drawable, loadedImage);
				}
				catch (NoSuchMethodException e)
				{
					LogUtils.exception(e);
				}
				catch (IllegalArgumentException e)
				{
					LogUtils.exception(e);
				}
				catch (IllegalAccessException e)
				{
					LogUtils.exception(e);
				}
				catch (InvocationTargetException e)
				{
					LogUtils.exception(e);
				}
				int width;
				int height;

                width = height = UIUtils.convertDipToPx(context, 60);
				if (StickerUtils.isSmallSticker(imageUri)) {
                    width = height = UIUtils.convertDipToPx(context, 30);
                }

                drawable.setBounds(0, 0, width, height);
				drawable.invalidateSelf();
			}
		});
		return drawable;
	}
}
