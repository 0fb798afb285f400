/*
 * Supplies drawables for images in Html-rendered text by fetching each source with Glide, drawn as
 * a square of 60 dp, or 30 dp when UiHelper treats the source as a face or object sticker. A
 * failed load is logged and replaced by the error icon at the same size. context must be set
 * before use.
 */
package app.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.res.ResourcesCompat;

import app.ui.DisplayUtils;
import app.ui.Logger2;
import app.sticker.UiHelper;

import net.daum.android.mail.R;

public final class AsyncImageGetter implements Html.ImageGetter {
    public Context context;

    @Override
    public final Drawable getDrawable(String source) {
        Context context = this.context;
        int size = DisplayUtils.dpToPxInt(context, 60);
        if (UiHelper.isFaceOrObjectType(source)) {
            size = DisplayUtils.dpToPxInt(context, 30);
        }
        try {
            // Blocks until the bitmap has been loaded
            Bitmap bitmap = com.bumptech.glide.Glide.with(context).asBitmap().load(source)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, size, size);
            drawable.invalidateSelf();
            return drawable;
        } catch (Exception e) {
            Logger2.error("AsyncImageGetter", "getDrawable", e);
            Resources resources = context.getResources();
            Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.sticker_ico_error_n, null);
            drawable.setBounds(0, 0, size, size);
            drawable.invalidateSelf();
            return drawable;
        }
    }
}
