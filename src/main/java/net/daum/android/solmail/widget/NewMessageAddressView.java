/*
 * Draws one message-list row header straight onto the canvas: the sender name, a date, an
 * attachment icon and a thread-count badge. Callers push values through the setters, and onDraw
 * renders whatever is stored. The setters do not invalidate, so a redraw has to be triggered some
 * other way. The date and icon are laid out from the right edge, with their width added to a
 * running offset. The sender is then drawn from the left, ellipsized to the width that remains,
 * followed by the badge. Icons come from a static bitmap cache keyed by resource id, which every
 * instance shares.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;

public class NewMessageAddressView extends LinearLayout {

    private CharSequence from;
    protected boolean isUnread;
    private int threadCount;
    private String date;
    private int threadCountColor;
    private float fromFontSize;
    private ColorStateList fromColors;
    private float dateFontSize;
    private float threadCountFontSize;
    private ColorStateList dateColors;
    private String searchText;
    /**
     * Character offset of searchText within the ellipsized sender; it sets where the highlight box
     * starts.
     */
    private int searchTextIndex;
    private boolean hasAttach;
    private boolean showThread;
    /**
     * Shared by every drawing step; onDraw resets it first so settings from the last frame do not
     * leak in.
     */
    protected TextPaint paint = new TextPaint();
    /**
     * 7dp gap between the end of the sender text and the thread badge.
     */
    protected float paddingHorizontal;

    public NewMessageAddressView(Context context) {
        super(context);
        init();
    }

    public NewMessageAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewMessageAddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        fromFontSize = getResources().getDimension(R.dimen.list_from_font_size);
        fromColors = getResources().getColorStateList(R.color.black_11);
        // 11sp converted to pixels for the current display scaling.
        threadCountFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        threadCountColor = 0xff3e82e8;
        dateFontSize = getResources().getDimension(R.dimen.list_date_font_size);
        dateColors = getResources().getColorStateList(R.color.message_list_row_text_date);
        LogUtils.d("TEST", "fromFontSize : "+fromFontSize+", dateFontSize : "+dateFontSize);
        paddingHorizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

        FontUtils.applyBold(paint, false);
    }
    
    /**
     * Takes the size in sp, unlike the resource defaults that are already pixels. For example, 14
     * with a scale factor of 2 stores 28px.
     */
    public void setFromFontSize(float fromFontSize) {
        this.fromFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fromFontSize, getResources().getDisplayMetrics());
    }
    
    /**
     * Same sp-to-pixel conversion as setFromFontSize.
     */
    public void setDateFontSize(float dateFontSize) {
        this.dateFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dateFontSize, getResources().getDisplayMetrics());
    }
    
    public void setUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    public void setFrom(CharSequence from) {
        this.from = from;
    }
    
    public void setHasAttach(boolean hasAttach) {
        this.hasAttach = hasAttach;
    }
    
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }
    
    public void setDate(String date) {
        this.date = date;
    }

    public void setShowThread(boolean showThread) {
        this.showThread = showThread;
    }
    
    /**
     * The index refers to the sender text as drawn after ellipsizing. If it lies past that text,
     * the highlight measurement in onDraw throws and the highlight is skipped.
     */
    public void setSearchText(String text, int index) {
        searchText = text;
        searchTextIndex = index;
    }
    
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Clears the fill style, alignment, colour and bold state left by the previous frame, such
        // as FILL_AND_STROKE from the highlight or CENTER from the badge.
        paint.reset();
        paint.setAntiAlias(true);
        FontUtils.applyBold(paint, false);
        
        // Pixels used from the right edge so far by the date and icon; the sender's width limit is
        // derived from it.
        float right = 0;
        
        if (date != null) {
            paint.setTextSize(dateFontSize);
            paint.setColor(dateColors.getDefaultColor());
            paint.setTextAlign(Align.RIGHT);
        }
        
        if (date != null) {
            // With RIGHT alignment, an x of getWidth() puts the end of the date flush with the
            // view's right edge.
            canvas.drawText(date, getWidth(), getBaseline(paint), paint);
            right += paint.measureText(date, 0, date.length());
            // 1.5dp gap between the date and the attachment icon.
            right += UIUtils.convertDipToPx(getContext(), 1.5f);
        }
        
        if (hasAttach) {
            Bitmap bitmapDefault = BitmapCache.loadBitmap(getResources(), R.drawable.i_file);
            int gap = UIUtils.convertDipToPx(getContext(), 2f);
            // The icon sits just left of the date. Adding the 2dp gap to the height before
            // centring moves it 1dp above true centre.
            canvas.drawBitmap(bitmapDefault, getWidth()-right-bitmapDefault.getWidth(), getTop(bitmapDefault.getHeight()+gap), paint);
            right += bitmapDefault.getWidth();
        }
        
        int left = 0;
        paint.setTextSize(fromFontSize);
        paint.setTextAlign(Align.LEFT);
        if (isUnread) {
            FontUtils.applyBold(paint, true);
        } else {
            FontUtils.applyBold(paint, false);
        }
        if (from != null) {
            // The sender may use the width minus the right-side offset minus the space reserved by
            // getRightPadding. For example, width 400, right 120 and padding 48 give at most 232px
            // before the text ends in an ellipsis.
            CharSequence fromStringEllipsize = TextUtils.ellipsize(from, paint, getWidth() - right - left - getRightPadding(), TextUtils.TruncateAt.END);
            float width = paint.measureText(fromStringEllipsize, 0, fromStringEllipsize.length());
            if (searchText != null) {
                try {
                    paint.setColor(0xffeef87d);
                    paint.setStyle(Style.FILL_AND_STROKE);
                    // Width of the text before the match; this throws if searchTextIndex is beyond
                    // the ellipsized length.
                    float preWidth = paint.measureText(fromStringEllipsize, 0, searchTextIndex); 
                    // The highlight runs from the top of the view to 2.5dp below the text
                    // baseline.
                    canvas.drawRect(left + preWidth, 0, left + preWidth + paint.measureText(searchText, 0, searchText.length()), getBaseline(paint)+UIUtils.convertDipToPx(getContext(), 2.5f), paint);
                } catch (Exception e) {
                    LogUtils.d("NewMessageAddressView", "------- HIGHLIGHT SEARCH KEYWORD ERROR : "+e.getMessage());
                }
            }
            paint.setColor(fromColors.getDefaultColor());
            canvas.drawText(fromStringEllipsize, 0, fromStringEllipsize.length(), left, getBaseline(paint), paint);
            // Advances past the sender so the badge starts 7dp after the drawn text.
            left += paddingHorizontal + width;
        }
        
        if (showThread && threadCount > 0) {
            // Counts of 10 and up get the wider rectangle, and 1 to 9 get the oval.
            Bitmap bitmap = BitmapCache.loadBitmap(getResources(), threadCount >= 10 ? R.drawable.rectangle_3 : R.drawable.oval_2);
            canvas.drawBitmap(bitmap, left, getTop(bitmap.getHeight()), paint);
    
            //Draw number text
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(threadCountFontSize);
            paint.setColor(threadCountColor);
            FontUtils.applyBold(paint, false);
            
            // CENTER alignment with x at half the bitmap width centres the digits on the badge,
            // using the same vertical baseline as the rest of the text.
            canvas.drawText(String.valueOf(threadCount), left+(bitmap.getWidth()/2), getBaseline(paint), paint);
        }
    }
    
    /**
     * Space held back from the sender: 24dp for an attachment, plus 33dp for a badge of 10 or more
     * or 24dp for a smaller one. For example, an attachment plus a count of 12 at density 2 gives
     * 48 + 66 = 114px.
     */
    private int getRightPadding() {
        int padding = 0;
        if (hasAttach) {
            padding += UIUtils.convertDipToPx(getContext(), 24);
        }
        if (showThread && threadCount > 0) {
            if (threadCount >= 10) {
                padding += UIUtils.convertDipToPx(getContext(), 33);
            } else {
                padding += UIUtils.convertDipToPx(getContext(), 24);
            }
        }
        return padding;
    }
    
    /**
     * Top y that centres a bitmap vertically. For example, view height 60 and bitmap 20 give 20.
     */
    protected float getTop(float bitmapHeight) {
        final int height = getHeight();
        return (height - bitmapHeight)/2;
    }
    /**
     * Baseline that centres the text box vertically; ascent is negative. For example, height 60,
     * ascent -20 and descent 5 give (60-25)/2 + 20 = 37.5.
     */
    private float getBaseline(Paint paint) {
        final int height = getHeight();
        float textHeight = paint.descent() - paint.ascent();
        return (height - textHeight)/2 - paint.ascent();
    }
    
    /**
     * Rasterizes each drawable once at its intrinsic size and keeps the bitmap for the life of the
     * process. Nothing is ever removed.
     */
    final static class BitmapCache {
        static final Map<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
        
        static Bitmap loadBitmap(Resources resources, int key) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
            Drawable bd = resources.getDrawable(key);
            Canvas canvas = new Canvas();
            Bitmap bitmap = Bitmap.createBitmap(bd.getIntrinsicWidth(), bd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
            bd.draw(canvas);
            cache.put(key, bitmap);
            return bitmap;
        }
    }
}
