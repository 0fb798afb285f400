/*
 * Converts dp and sp to pixels using the density of a context's display metrics, and adjusts views
 * for the current font and theme. A padding in pixels is computed once at class load and reused by
 * applyTextPadding, which keeps a TextView's original top padding in a view tag so the extra
 * padding is added and removed exactly once. Drawable lookups go through getDrawableSafe, which
 * turns any lookup failure into null.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;

import app.mail.util.MailUtils;
import androidx.core.content.res.ResourcesCompat;
import app.search.ui.ServiceLocator;
import app.settings.ThemeResolver;
import app.update.EnvManager;
import androidx.core.view.ViewCompat;

public abstract class DisplayUtils {

  static {
    WeakReference weakReferenceCompat = MailApplication.instance;
    // Runs once at class load, reading display density from the application context returned by
    // MailUtils.
    Context context = MailUtils
        .getInstance()
        .getApplicationContext();
    // 2.5 dp rounded to pixels: at density 2.0 this is (int)(5.0 + 0.5) = 5, at density 3.0 it is
    // (int)(7.5 + 0.5) = 8.
    paddingPx = dpToPx(context, 2.5f);
  }

  public static final int paddingPx;


  public static Point getScreenSize(Context context) {

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;

    return new Point(width, height);
  }


  public static void applyTextPadding(final View view) {
    if (view instanceof TextView) {
      if (EnvManager.getInstance().getFontType() == 1) {
          // The tag doubles as a marker: padding is added only while it is absent, so repeated
          // calls do not stack the extra padding.
          if (view.getTag(R.id.original_padding_top_id) == null) {
            int paddingTop = view.getPaddingTop();
            view.setTag(R.id.original_padding_top_id, paddingTop);
            ViewCompat.setPaddingRelative(
                view,
                ViewCompat.getPaddingStart(view),
                paddingTop + paddingPx,
                ViewCompat.getPaddingEnd(view),
                view.getPaddingBottom());
          }
        } else {
          // Restores the saved top padding and clears the tag, so a later switch back to font type
          // 1 adds the padding again from the original value.
          if (view.getTag(R.id.original_padding_top_id) != null) {
            ViewCompat.setPaddingRelative(view,
                ViewCompat.getPaddingStart(view),
                (int) view.getTag(R.id.original_padding_top_id),
                ViewCompat.getPaddingEnd(view),
                view.getPaddingBottom());
            view.setTag(R.id.original_padding_top_id, null);
          }
        }
      }
    }

  /**
   * Dp를 Pixel로 변환(변환) 해준다
   *
   * @param context Context
   */
  public static int dpToPx(final Context context, final float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to nearest for positive results; the cast truncates toward
    // zero, so -1 dp at density 2 gives (int)(-1.5) = -1.
    return (int) (dp * scale + 0.5f);
  }

  public static int dpToPxInt(final Context context, final int dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  public static float dpToPxFloat(final Context context, final float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Unrounded, for callers that need fractional pixels.
    return dp * scale;
  }

  public static Drawable getDrawableSafe(Context context, int resourceId) {
    Drawable res;
    try {
      res = ResourcesCompat.getDrawable(context.getResources(), resourceId, context.getTheme());
    } catch (Exception e) {
      // Any failure, such as an unknown resource id, is reported and turned into null, so callers
      // must check for null.
      Logger2.reportError("no resource", e);
      res = null;
    }
    return res;
  }

  public static float spToPx(Context context, int sp) {
    // With a null context the system resources supply the metrics instead of the app's.
    Resources res = context == null ? Resources.getSystem() : context.getResources();
    DisplayMetrics metrics = res.getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
  }

  public static void applyRippleForeground(Context context, View view) {

    if (view == null || context == null) {
      return;
    }
    int themeMode = ThemeResolver.getThemeMode(context);
    // Theme mode 2 takes a ripple drawable resolved through ServiceLocator; any other mode uses
    // the theme's selectableItemBackground attribute.
    if(themeMode == 2){
      Drawable drawable =
          DisplayUtils.getDrawableSafe(context, ServiceLocator.get().resolveDrawableRes(context, R.drawable.selector_ripple_top_touch));
      if (drawable != null) {
        view.setForeground(drawable);
      }
    }
    else{
      int[] themeAttrs = new int[]{android.R.attr.selectableItemBackground};
      TypedArray typeArray = context.obtainStyledAttributes(themeAttrs);
      Drawable drawable = null;
      try {
        int resId = typeArray.getResourceId(0, 0);
        drawable = DisplayUtils.getDrawableSafe(context, resId);
      } finally {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          typeArray.recycle();
        } else {
          //noinspection deprecation
          typeArray.recycle();
        }
      }

      if (drawable != null) {
        view.setForeground(drawable);
      }
    }

  }
}
