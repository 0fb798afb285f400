/*
 * A popup row view. After inflation it applies a theme-resolved row background to the view with id
 * toolbar_popup_item_layout and keeps its text child in textView for CustomToolbar to fill.
 * textView stays null until onFinishInflate runs, so rows must come from layout inflation.
 */
package net.daum.android.mail.common.ui.toolbar.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import net.daum.android.mail.R
import app.search.ui.ServiceLocator
import app.ui.DisplayUtils

open class ToolbarPopupTextItem : LinearLayout {

    /**
     * Null until onFinishInflate, and CustomToolbar dereferences it with !!.
     */
    var textView: TextView? = null

    /**
     * Set by every constructor and used to resolve the row background.
     */
    @JvmField
    val context: Context

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
    }

    public final override fun onFinishInflate() {
        super.onFinishInflate()

        // findViewById also matches this view itself when the row root carries that id. A missing
        // id leaves itemLayout null, and setting its background would then fail.
        val itemLayout = findViewById<ToolbarPopupTextItem>(R.id.toolbar_popup_item_layout)
        val drawable = DisplayUtils.getDrawableSafe(this.context, ServiceLocator.themeResolver().resolveDrawableRes(this.context, R.drawable.selector_toolbar_popup_list_row_bg))
        itemLayout.background = drawable
        this.textView = findViewById<TextView>(R.id.toolbar_popup_item_text)
    }
}
