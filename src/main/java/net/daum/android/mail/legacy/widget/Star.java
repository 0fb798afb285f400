/*
 * A star toggle button that also reports itself as a checkable control to accessibility services.
 * Callers set the state with setStar, which records the old value, updates the checked flag and
 * swaps between the two star drawables in one step. Accessibility text joins an optional label,
 * taken from a TextView stored as a view tag, with the button's own description.
 */
package net.daum.android.mail.legacy.widget;

import android.content.Context;
import app.ui.Logger2;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;


import listener.ButtonClickListener;

import mail.widget.StarListener;
import mail.widget.SwitchState;

import net.daum.android.mail.R;

import app.util2.ViewUtils;

public class Star extends ImageButton implements Checkable {
	
	/**
	 * Current state; it picks the drawable in updateImage and is OFF after construction.
	 */
	public SwitchState star;
	
	/**
	 * Value of star just before the last setStar call; it is null until setStar first runs.
	 */
	public SwitchState previousStar;
	
	public StarListener starChangeListener;

	/**
	 * Only setChecked writes this flag, so star and checked agree only when the change comes
	 * through setStar.
	 */
	public boolean checked;
	
	public String contentDescription;
	
	public Star(Context context) {
		super(context);
		initDefaults();
	}

	public Star(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	public Star(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	/**
	 * Only the ON state shows the "c" drawable; OFF and any other value fall through to the "u"
	 * drawable.
	 */
	public final void updateImage() {
		Resources res = getResources();
		int drawableId;
		if (star == SwitchState.ON) {
			drawableId = R.drawable.btn_c_star;
		} else {
			drawableId = R.drawable.btn_u_star;
		}

		Drawable drawable = ResourcesCompat.getDrawable(res, drawableId, null);
		setImageDrawable(drawable);
	}

    public final void initDefaults() {
        // As an ARGB int 0xFFFFFF has alpha zero, so the background is fully transparent rather
        // than white.
        setBackgroundColor(0xFFFFFF);
        
		// checked is not set here and keeps its default false, which matches OFF.
		star = SwitchState.OFF;
		contentDescription = getContext().getString(R.string.content_desc_for_favorite_btn);
    }
    
    public final void initClickListener() {
    	// Resets to OFF before attaching the listener, so the image and checked flag start out
    	// consistent.
    	setStar(SwitchState.OFF);
    	setOnClickListener(new ButtonClickListener(this, 9));
	}

	public void setOnStarChangeListener(StarListener listener) {
		starChangeListener = listener;
	}
	
	public void setStar(SwitchState state) {
		// Saved before the overwrite so previousStar holds the old state.
		previousStar = this.star;
		this.star = state;
		setChecked(state == SwitchState.ON ? true : false);
		updateImage();
	}
	
	public SwitchState getStar() {
		return star;
	}
	
	@Override
	public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
        event.setClassName(getContext().getString(R.string.content_desc_for_favorite_btn));
        event.setChecked(checked);
        
        // A label TextView may be stored as a tag under this id; without it, or with empty text,
        // only the button's own description is used.
        TextView txt = (TextView) getTag(R.id.content_desc_for_accessibility);
        if (txt != null && !TextUtils.isEmpty(txt.getText())) {
        	// The result has a trailing space: label, space, description, space.
        	event.setContentDescription(ViewUtils.INSTANCE.concatToBuilder(txt.getText().toString(), " ")
        	.append(contentDescription).append(" ").toString());
        } else {
        	event.setContentDescription(contentDescription);
        }
    }

	@Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        TextView txt = (TextView) getTag(R.id.content_desc_for_accessibility);
        info.setClassName(Star.class.getName());
        info.setCheckable(true);
        info.setChecked(isChecked());
        if (txt != null && !TextUtils.isEmpty(txt.getText())) {
        	// Same joining as the event, but without the trailing space.
        	info.setContentDescription(new StringBuilder(txt.getText().toString()).append(" ").append(contentDescription).toString());
        } else {
        	info.setContentDescription(contentDescription);
        }
    }

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		// The super result is only logged and then returned unchanged.
		boolean star = super.onTouchEvent(e);
		Logger2.debug("Star", "star=" + star);
		return star;
	}
	
	@Override
	public final boolean isChecked() {
		return checked;
	}

	@Override
	public final void toggle() {
		setChecked(!checked);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Every checked change, including toggle, sends a click accessibility event.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
	}
}
