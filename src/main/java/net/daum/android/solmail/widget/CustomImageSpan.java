/*
 * Image span that draws its drawable at a chosen vertical position. It adds a centered mode to the
 * bottom and baseline modes of ImageSpan.
 */
package net.daum.android.solmail.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CustomImageSpan extends ImageSpan {
	
	public static final int ALIGN_CUSTOM_CENTER = 0x4;
	
	/**
	 * Holds the drawable weakly; once it has been collected, draw fetches it again through
	 * getDrawable.
	 */
	private WeakReference<Drawable> drawableRef;

	public CustomImageSpan(Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = null;
        if (drawableRef != null) {
        	b = drawableRef.get();
        }
        
        if (b == null) {
        	b = getDrawable();
            drawableRef = new WeakReference<Drawable>(b);
        }

	    canvas.save();
	    
	    // Example: top 0, bottom 40 and drawable bounds bottom 20 give 20, which aligns the
	    // bottoms. Baseline mode lifts this by the font descent. Centered mode gives (20 + 0) / 2
	    // = 10, leaving 10px above and below.
	    float marginTop = bottom - b.getBounds().bottom;
	    
	    if (mVerticalAlignment == ALIGN_BASELINE) {
	    	marginTop -= paint.getFontMetricsInt().descent;
	    } else if (mVerticalAlignment == ALIGN_CUSTOM_CENTER) {
	    	marginTop = (marginTop + top) / 2;
	    }
	    
	    canvas.translate(x, marginTop);
	
	    b.draw(canvas);
	    canvas.restore();        
	}

}
