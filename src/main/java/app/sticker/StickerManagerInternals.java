/*
 * Each time insets arrive, this recomputes the view's padding and margins from the system-bar
 * insets. The behavior's boolean fields o, p, q, s, t and u decide which sides are touched. It
 * also writes the top inset into the behavior's w and, when initialized is set, the bottom gesture
 * inset into m. It calls the behavior's K() when o or initialized is true.
 */
package app.sticker;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * Material's BottomSheetBehavior insets listener, which shared StickerManager's class: target is the
 * BottomSheetBehavior, whose private fields it reads. Nothing in the program creates it.
 */
final class StickerManagerInternals implements ViewUtils.OnApplyWindowInsetsListener {

    /**
     * Set at construction, this flag switches on the gesture-inset step and forces the K() call.
     */
    public boolean initialized;
    public Object target;

    StickerManagerInternals(Object target, boolean initialized) {
        this.target = target;
        this.initialized = initialized;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View stripView, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The mandatory gesture insets are used only for the bottom value stored in m; everything
        // else uses the system-bar insets.
        Insets paddingInsets = insets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
        ((BottomSheetBehavior) target).w = inset.top;
        // In RTL, the left side takes the initial end padding and the right side the initial start
        // padding. For example, with start 16, end 8 and inset left 24, the left padding is 40 in
        // LTR and 32 in RTL.
        boolean isRtl = ViewUtils.isLayoutRtl(stripView);
        // The current padding is the default, so any side whose flag is off keeps its padding as
        // it is.
        int insetPaddingBottom = stripView.getPaddingBottom();
        int insetPaddingLeft = stripView.getPaddingLeft();
        int insetPaddingRight = stripView.getPaddingRight();
        if (((BottomSheetBehavior) target).o) {
            ((BottomSheetBehavior) target).v = insets.getSystemWindowInsetBottom();
            // Adding to the initial padding instead of the current one keeps repeated calls from
            // piling up. For example, initial bottom 0 and a system window bottom of 48 give 48
            // each time, not 96.
            insetPaddingBottom = initialPadding.bottom + ((BottomSheetBehavior) target).v;
        }
        if (((BottomSheetBehavior) target).p) {
            if (isRtl) {
                insetPaddingLeft = initialPadding.end + inset.left;
            }
            else {
                insetPaddingLeft = initialPadding.start + inset.left;
            }
        }
        if (((BottomSheetBehavior) target).q) {
            if (isRtl) {
                insetPaddingRight = initialPadding.start + inset.right;
            }
            else {
                insetPaddingRight = initialPadding.end + inset.right;
            }
        }
        // This cast assumes MarginLayoutParams; any other params type throws ClassCastException.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) stripView.getLayoutParams();
        // The changed flag tracks left and right margin edits, so the layout params are set at
        // most once.
        boolean changed = false;
        if (((BottomSheetBehavior) target).s && marginLayoutParams.leftMargin != inset.left) {
            marginLayoutParams.leftMargin = inset.left;
            changed = true;
        }
        if (((BottomSheetBehavior) target).t && marginLayoutParams.rightMargin != inset.right) {
            marginLayoutParams.rightMargin = inset.right;
            changed = true;
        }
        if (((BottomSheetBehavior) target).u && marginLayoutParams.topMargin != inset.top) {
            // Setting the params here also carries any left or right margin change, which is why
            // the changed branch is an else.
            marginLayoutParams.topMargin = inset.top;
            stripView.setLayoutParams(marginLayoutParams);
        }
        else if (changed) {
            stripView.setLayoutParams(marginLayoutParams);
        }
        // The top padding is left alone; the top inset goes only to the top margin and to w.
        int paddingTop = stripView.getPaddingTop();
        stripView.setPadding(insetPaddingLeft, paddingTop, insetPaddingRight, insetPaddingBottom);
        boolean handleGestureInsets = this.initialized;
        if (handleGestureInsets) {
            BottomSheetBehavior behavior = (BottomSheetBehavior) this.target;
            behavior.m = paddingInsets.bottom;
        }
        BottomSheetBehavior behavior2 = (BottomSheetBehavior) this.target;
        if (behavior2.o || handleGestureInsets) {
            behavior2.K();
        }
        // The insets are returned unchanged, not consumed.
        return insets;
    }
}
