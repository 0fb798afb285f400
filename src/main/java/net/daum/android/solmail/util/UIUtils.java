/*
 * Static view helpers: dp-to-pixel conversion, display metrics and rotation, font-size conversion,
 * fade and alpha effects, version-dependent color, drawable and background calls, touch-feedback
 * drawables, width-limited text ending in "...", and density classification. Many methods branch
 * on Build.VERSION.SDK_INT to use the newer API or fall back to a deprecated one. The feedback
 * methods load drawables through getDrawable and getAttrDrawable, which return null on failure,
 * and leave the view untouched in that case.
 */
package net.daum.android.solmail.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import net.daum.android.solmail.R;

public class UIUtils {

    /**
     * density 2.0
     */
    public static final int SCREEN_DENSITY_TYPE_HD = 101;
    
    /**
     * density 3.0
     */
    public static final int SCREEN_DENSITY_TYPE_FHD = 102;
    
    /**
     * 그 외의 density
     */
    public static final int SCREEN_DENSITY_TYPE_QHD = 103;
    
    /**
     * dip->px
     */
    public static int convertDipToPx(Context context, int dip) {
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative input: 11 dp
        // at density 1.5 is 16.5 + 0.5, giving 17 px.
        return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    
    public static int convertDipToPx(Context context, float dip) {
        // Same rounding for fractional dp: 0.5 dp at density 3.0 gives 1.5 + 0.5, so 2 px.
        return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    
    public static float convertDipToPxf(Context context, float dip) {
    	// No rounding here: 0.5 dp at density 3.0 stays 1.5.
    	return (dip * context.getResources().getDisplayMetrics().density);
    }
    
    /**
     * Screen Pixel
     */
    public static Point ScreenSizeToPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size as reported by the display metrics of the context's resources.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        Point p = new Point(width, height);
        return p;
    }
    
    /**
     * 화면의 x, y 방향 dpi.
     * 
     * @return (dpi)
     */
    public static Point ScreenSizeToDip(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        
        // xdpi and ydpi are physical dots per inch truncated to int, so the Point holds densities,
        // not a size.
        int width = (int) metrics.xdpi;
        int height = (int) metrics.ydpi;
        
        Point p = new Point(width, height);
        return p;
    }
    
    /**
     * 현재의 화면방향을 리턴한다.
     * 
     * @return 현재의 화면방향(Surface.ROTATION_*)
     */
    public static int getOrientation(Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
    
    	/**
    	 * <p>주어진 단위의 글꼴 크기를 픽셀 단위로 변환하여 전달한다.</p>
    	 * @param unit 단위
    	 * @param value 값
    	 * @return 글꼴 크기(px)
    	 */
    	public static float getSystemFontSize(Context context, int unit, int value) {
    		// A null context falls back to system resources; with COMPLEX_UNIT_SP, 14 at a scaled
    		// density of 2.0 gives 28 px.
    		final Resources resource = context == null ? Resources.getSystem() : context.getResources();
    		return TypedValue.applyDimension(unit, value, resource.getDisplayMetrics());
    	}
    	
    	/**
         * 부드럽게 사라지는 효과. 화면에 그려진 View를 부드럽게 사라지게 함 
         */
        public static void smoothlyGone(final View view, long duration, long delay) {
            
            Animation alphaAnim;
            // Opacity goes from 1 to 0 over duration, starting after delay milliseconds.
            alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(duration);
            alphaAnim.setStartOffset(delay);
            
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation a) {}
                
                @Override
                public void onAnimationRepeat(Animation a) {}
                
                @Override
                public void onAnimationEnd(Animation a) {
                    // The animation does not fill after, so without GONE here the view would
                    // reappear at full opacity when it ends.
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(alphaAnim);
        }
        
        /**
         * 알파값 적용. HONEYCOMB 미만에서는 애니메이션으로 처리 
         */
        public static void setAlpha(View view, float alpha) {
            // Below API 11, a zero-duration animation from 1 to alpha replaces the property call.
            // fillAfter holds the end value, and starting it replaces any animation already
            // running on the view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(alpha);
            } else {
                AlphaAnimation animation = new AlphaAnimation(1f, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        }
        
        @SuppressWarnings("deprecation")
        public static int getColor(Context context, int resId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the color resolves against the context's theme; older versions use
                // the deprecated Resources call.
                return context.getColor(resId);
            } else {
                return context.getResources().getColor(resId);
            }
        }
        
        /**
         * 버젼에 따른 적절한 함수로 버젼 관리
         */
        @SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
        public static void setBackground( View vw,  Drawable dw){
            // A null view is ignored; a null drawable clears the background, which
            // setCircleRippleEfect relies on.
            if(vw != null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    vw.setBackground(dw);
                }else{
                    vw.setBackgroundDrawable(dw);
                }
            }
        }
        
        public static Drawable getDrawable(Context context , int resId){
            Drawable draw = null;
            try{
                // From API 21 the drawable is resolved with the context's theme.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                    draw = context.getResources().getDrawable(resId, context.getTheme());
                }else {
                    draw = context.getResources().getDrawable(resId);
                }
            }catch(Exception e){
            	// Any failure, such as an unknown resource id, is logged and yields null, so
            	// callers must check the result.
            	LogUtils.makeCrashReport("no resource", e);
                draw = null;
            }
            return draw;
        }
        
        private static Drawable getAttrDrawable(Context context, int[] attrs){
            TypedArray ta = context.obtainStyledAttributes(attrs);
            // This is the resource id of the first attribute, or 0 when it is unset; getDrawable
            // cannot load 0 and returns null. The TypedArray is recycled only after the drawable
            // is loaded.
            int resid = ta.getResourceId(0, 0);
            try{
                return getDrawable(context,resid);
            }finally{
                ta.recycle();
            }
        }
        
        
        
    	@SuppressLint("NewApi")
		public static void setRippleEfect(Context context , View v , boolean isInBorder){
    	    if(v == null || context == null) return;
    	    // API 22 and up use the theme's selectable-item drawable, borderless when isInBorder
    	    // is true; older versions use the app's own selector.
    	    if(Build.VERSION.SDK_INT >= 22 ){
              Drawable drMyReturnIcon = null;
              
              if( isInBorder == false){
                  drMyReturnIcon = getAttrDrawable(context,
                          new int[]{android.R.attr.selectableItemBackground});
              }else if(isInBorder){
                  drMyReturnIcon = getAttrDrawable(context,
                          new int[]{android.R.attr.selectableItemBackgroundBorderless});
              }
              
              if(drMyReturnIcon != null){
                  // From API 23 the drawable goes to the foreground and keeps the background; on
                  // API 22 it replaces the background.
                  if(Build.VERSION.SDK_INT >= 23){
                      v.setForeground(drMyReturnIcon);
                  }else{
                      v.setBackgroundDrawable(drMyReturnIcon);
                  }
              }
    	    }else{
    	        Drawable drawable = getDrawable(context , R.drawable.selector_ripple_top_touch);
    	        if(drawable != null){
    	            if(Build.VERSION.SDK_INT >= 23){
                        v.setForeground(drawable);
                    }else{
                        v.setBackgroundDrawable(drawable);
                    }
    	        }
    	    }
    	}
    	
    	public static void setCircleRippleEfect(Context context , View v , boolean inBorder){
    	    if(v == null || context == null) return;
    	    // In list edit mode the edit-mode circle drawable is used instead, any existing
    	    // background is cleared first, and the normal path is skipped.
    	    if(ListUtils.isListEditMode()){
    	        Drawable drawable = getDrawable(context , R.drawable.selector_ripple_top_touch_circle_edit_mode);
    	        if(drawable != null){
    	            if( v.getBackground() != null){
    	                UIUtils.setBackground( v , null);
    	            }
    	            if(Build.VERSION.SDK_INT >= 23){
                        v.setForeground(drawable);
                    }else{
                        v.setBackgroundDrawable(drawable);
                    }
    	        }
    	        return;
    	    }
    	    
    	    Drawable drawable = getDrawable(context , R.drawable.selector_ripple_top_touch_circle);
            if(drawable != null){
                // The foreground is used only on API 23 and up with inBorder false; otherwise the
                // drawable replaces the background.
                if(Build.VERSION.SDK_INT >= 23 && (inBorder == false)){
                    v.setForeground(drawable);
                }else{
                    v.setBackgroundDrawable(drawable);
                }
            }
    	}
    
    /**
     * 문자열의 텍스트가 textview 의 가로길이를 넘어갈경우 자르기
     */
    public static String textCutAsTextViewSize(TextView textView, String text, int textViewWidth, int extraWidth) {
        // A width of zero or less returns the text uncut.
        if (textViewWidth <= 0) {
            return text;
        }
        // E.g. a width of 400 with an extra of 40 allows (400 - 40) * 0.85 = 306 px.
        int stringMaxWidth = (int) ((textViewWidth - extraWidth) * 0.85f); // 문자열의 허용치를 85퍼센트로 지정 그 이상 넘어가면 "..." 처리

        // Text that fits is returned unchanged. Later measurements include "..."; the loop keeps at
        // least one character, and the cut result always ends with "...".
        int titleWidth = MessageUtils.getTextWidth("" + text, textView.getTextSize());
        if (titleWidth <= stringMaxWidth) {
            return text;
        }
        while (titleWidth > stringMaxWidth && text.length() > 1) {
            // Trimming after each dropped character removes trailing spaces, so no space sits
            // before the appended "...".
            text = text.substring(0, text.length() - 1).trim();
            titleWidth = MessageUtils.getTextWidth(text + "...", textView.getTextSize());
        }
        return text + "...";
    }
    
    /**
     * 현재 디바이스의 화면 밀도에 따라 SCREEN_DENSITY_TYPE_* 값을 리턴한다.
     */
    @SuppressLint("DefaultLocale")
	public static int getScreenDensityType(Context context) {
    	float density = context.getResources().getDisplayMetrics().density;
    	// Exact float comparison: density 2.0 gives HD, 3.0 gives FHD, and any other value, such
    	// as 1.5 or 2.625, gives QHD.
    	if (density ==  2.0f) {
    		return SCREEN_DENSITY_TYPE_HD;
    	} else if (density == 3) {
    		return SCREEN_DENSITY_TYPE_FHD;
    	} else {
    		return SCREEN_DENSITY_TYPE_QHD;
    	}
    }

}
