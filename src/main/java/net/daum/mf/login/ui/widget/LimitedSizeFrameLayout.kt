/*
 * Caps the width available to a FrameLayout's children by widening its left and right padding on
 * each measure. The padding it had at construction is saved and used as the base every time, so
 * repeated measures don't keep adding to it.
 */
package net.daum.mf.login.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import mail.login.R

class LimitedSizeFrameLayout : FrameLayout {
    private val padding = Rect()
    /**
     * Stays 0 when lsl_max_width is not set, and 0 falls outside the 1 until measureWidth range,
     * so the cap is off.
     */
    private var maxWidth = 0

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr, 0) {
        context.obtainStyledAttributes(attrs, R.styleable.LimitedSizeFrameLayout, defStyleAttr, 0)
            .apply {
                maxWidth = getDimensionPixelSize(R.styleable.LimitedSizeFrameLayout_lsl_max_width, 0)
                recycle()
            }

        // Saved once so that onMeasure always starts from the construction-time padding, not from
        // the widened padding it set before.
        padding.set(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec) - padding.left - padding.right

        // Widen the horizontal padding so the content stays centered within maxWidth.
        val (paddingLeft, paddingRight) = if (maxWidth in 1 until measureWidth) {
            // With a width of 1000, no padding and a maxWidth of 600, each side gains 200. An odd
            // difference loses 1px to integer division.
            val paddingSize = (measureWidth - maxWidth) / 2
            (padding.left + paddingSize) to (padding.right + paddingSize)
        } else {
            padding.left to padding.right
        }

        setPadding(paddingLeft, padding.top, paddingRight, padding.bottom)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
