/*
 * Converts between HTML and styled text for sticker messages and inserts stickers into an
 * EditText. Insertion is asynchronous. Glide loads the sticker bitmap, and onResourceReady scales
 * it and wraps it in an ImageSpan. A callback then splices an img tag, covered by that span, into
 * the field's text at the requested position. isSmallSticker picks the smaller sizes for packs
 * that UiHelper classes as face or object types.
 */
package net.daum.android.sticker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.sticker.AsyncImageGetter;
import app.sticker.UiHelper;
import app.ui.DisplayUtils;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.view.StickerView;

public class StickerUtils {
	
	public static Spanned fromHtml(Context context, String html) {
		// AsyncImageGetter needs its context field set before Html.fromHtml asks it for each img
		// source.
		AsyncImageGetter imageGetter = new AsyncImageGetter();
		imageGetter.context = context;
		return Html.fromHtml(html, imageGetter, null);
	}
	
	public static String toHtml(Editable text) {
		 return Html.toHtml(text);
	}
	
	public static void append(final Context context,final EditText editText,final StickerItem item) {
		int cursorPosition = editText.getSelectionStart();
		append(context, editText, item, cursorPosition);
	}	
	
	/**
	 * position is captured at call time but used only once the bitmap arrives, so it indexes the
	 * text as it stands then.
	 */
	public static void append(final Context context,final EditText editText,final StickerItem item, final int position) {
		final StickerView.StickerCallback callback = new StickerView.StickerCallback() {
			@Override
			public void run(Object result) {
				ImageSpan imageSpan = (ImageSpan) result;
				// The tag records 60 for small packs and 120 otherwise; this goes into the HTML
				// text and is separate from the on-screen bitmap size chosen in onResourceReady.
				String imageSize = isSmallSticker(item.getPack()) ? " width='60' height='60'" : " width='120' height='120'"; 
				String imgTag = "<img src=\"" + item.getImageUrl() + "\"" + imageSize + "/>";
				// The builder copies the current text with its spans, and setText then replaces
				// the field's whole content with it.
				SpannableStringBuilder ssb = new SpannableStringBuilder(editText.getText());
				ssb.insert(position, imgTag);
				// The span covers exactly the inserted tag, so the field draws the image while its
				// text still holds the tag; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
				// out of the span.
				ssb.setSpan(imageSpan, position, position + imgTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editText.setText(ssb, TextView.BufferType.SPANNABLE);
				// The cursor lands right after the tag; for example, position 5 with a
				// 48-character tag leaves it at 53.
				editText.setSelection(position + imgTag.length());
			}
		};
		
		final String imageUri = item.getImageUrl();
		Glide.with(context).asBitmap().load(imageUri).into(new CustomTarget<Bitmap>() {
			@Override
			public void onResourceReady(@NonNull Bitmap originalBitmap, @Nullable Transition<? super Bitmap> transition) {
				// The bitmap is square, 60dp for normal stickers or 30dp for small ones; at
				// density 2.0 that is 120px or 60px.
				int size = DisplayUtils.dpToPxInt(context, 60);
				if (isSmallSticker(item.getPack())) {
					size = DisplayUtils.dpToPxInt(context, 30);
				}
				Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, true);
 				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
 				// ImageSpan draws within the drawable's bounds, so they are set to the scaled
 				// bitmap size.
 				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
 				ImageSpan imageSpan = new ImageSpan(drawable, imageUri, ImageSpan.ALIGN_BOTTOM);
 				callback.run(imageSpan);
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}
		});
	}
	
	public static boolean isSmallSticker(String pack) {
	    return UiHelper.isFaceOrObjectType(pack);
	}
}
