/*
 * Turns an image button into a two-state favorite toggle whose state is a StarType. setStar
 * records the prior value for a one-step rollback, copies the state into the Checkable flag and
 * redraws the on or off drawable. initStar adds a click handler that flips the state and notifies
 * the OnStarChangeListener. Accessibility output reports the button as checkable. When a TextView
 * stored under a view tag has non-empty text, that text is prepended to the description.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.TextView;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;

public class Star extends ImageButton implements Checkable {

    private static final String TAG = Star.class.getSimpleName();

    /**
     * Current state, which starts as OFF from initDefaults. previousStar holds the value before
     * the last setStar and is null until the first call.
     */
    private StarType star;
    private StarType previousStar;
    private OnStarChangeListener onStarChangeListener;
    private boolean checked;
    private String contentDescription;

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

    private void initDefaults() {
        // make star background transparent
        int bg = 0x00FFFFFF;
        setBackgroundColor(bg);
        star = StarType.OFF; // init star
        contentDescription = getContext().getString(R.string.content_desc_for_favorite_btn);
    }

    /**
     * Resets the state to OFF and replaces any existing click listener. The listener is notified
     * only on taps, never from setStar or rollback.
     */
    public void initStar() {
        setStar(StarType.OFF);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (star == StarType.OFF) {
                    setStar(StarType.ON);
                } else {
                    setStar(StarType.OFF);
                }
                updateIcon();

                if (onStarChangeListener != null) {
                    onStarChangeListener.onChange(Star.this);
                }
            }
        });
    }

    /**
     * Each call also sends an accessibility event through setChecked, even when the state does not
     * change.
     */
    public void setStar(StarType star) {
        this.previousStar = this.star;
        this.star = star;
        this.setChecked(star == StarType.ON);

        updateIcon();
    }

    public StarType getStar() {
        return star;
    }

    /**
     * Restores only one step: previousStar is left as it is, so a second rollback changes nothing.
     * No listener is notified. Call this only after setStar, because previousStar starts null.
     */
    public void rollback() {
        this.star = previousStar;
        this.setChecked(previousStar == StarType.ON);
        updateIcon();
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.onStarChangeListener = listener;
    }

    private void updateIcon() {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), star == StarType.ON ? R.drawable.btn_c_star : R.drawable.btn_u_star, null);
        setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Defers to ImageButton and only logs whether the event was consumed.
        boolean star = super.onTouchEvent(event);
        LogUtils.d(TAG, "star=" + star);
        return star;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setClassName(getContext().getString(R.string.content_desc_for_favorite_btn));
        event.setChecked(checked);

        // Optional label view attached by the caller under this tag id. For example, label text
        // Inbox gives "Inbox <desc> " here, with a trailing space that the node info version does
        // not add.
        TextView cda = (TextView) getTag(R.id.content_desc_for_accessibility);
        if(cda != null && !TextUtils.isEmpty(cda.getText())) {
            event.setContentDescription(cda.getText().toString() + " " + contentDescription + " ");
        }else{
            event.setContentDescription(contentDescription);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        TextView cda = (TextView) getTag(R.id.content_desc_for_accessibility);
        // Both branches set the same fields; below API 14 they go through the support compat
        // wrapper.
        if(Build.VERSION.SDK_INT >= 14){
            info.setClassName(Star.class.getName());
            info.setCheckable(true);
            info.setChecked(isChecked());

            if(cda != null && !TextUtils.isEmpty(cda.getText())) {
                info.setContentDescription(cda.getText().toString() + " " + contentDescription);
            }else{
                info.setContentDescription(contentDescription);
            }

        } else {
            AccessibilityNodeInfoCompat compat = new AccessibilityNodeInfoCompat(info);

            compat.setClassName(Star.class.getName());
            compat.setCheckable(true);
            compat.setChecked(isChecked());

            if(cda != null && !TextUtils.isEmpty(cda.getText())) {
                compat.setContentDescription(cda.getText().toString() + " " + contentDescription);
            }else{
                compat.setContentDescription(contentDescription);
            }
        }
    }

    public interface OnStarChangeListener {
        public void onChange(Star star);
    }

}
