/*
 * Provides an abstract clickable selection row. The first time the row is attached, it adds a
 * single-line title on the left and a theme-colored down arrow pinned to the right, then hands off
 * to the subclass's setupUI(). Subclasses supply the selected item, the item list, the title text
 * and the handling of a chosen value. A ValueConsumer listener and a Dialog are held as public
 * properties next to these abstract members.
 */
package net.daum.android.mail.common.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.listener.DispatchingClickListener

import selection.ValueConsumer

import app.ui.DisplayUtils

import app.list.SelectItem

import net.daum.android.mail.R

import app.search.ui.ServiceLocator

import util.MailUtils

/**
 * The title and arrow are built when the view is first attached. Subclasses read them in setupUI(),
 * not in their constructors.
 */
abstract class AbstractSelectableBox<T>(
    private val context: Context, attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    private val leftMarginPx = DisplayUtils.dpToPxInt(context, 16)
    /**
     * The title's 35dp right margin keeps its ellipsized text clear of the arrow, which sits
     * 10.5dp in from the right edge.
     */
    private val rightMarginPx = DisplayUtils.dpToPxInt(context, 35)
    private val arrowRightMarginPx = DisplayUtils.dpToPx(
        context, 10.5f
    )

    /**
     * Assigned directly or through setOnSelectListener, which does the same thing; null clears it.
     */
    var listener: ValueConsumer<Any?>? = null
    var dialog: Dialog? = null

    abstract val selectedItem: T
    abstract fun getItems(): List<SelectItem>
    abstract val titleText: String
    abstract fun onSelection(value: Any?)

    lateinit var title: TextView
    private lateinit var arrow: ImageView

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // This runs on every attach, before the early return, so a box that is detached and
        // attached again still gets a click listener.
        setOnClickListener(DispatchingClickListener(this, 9))
        // A later attach keeps the title and arrow built on the first one.
        if (::title.isInitialized) return setupUI()

        title = TextView(context)
        title.gravity = Gravity.CENTER_VERTICAL
        title.setTextColor(
            ServiceLocator.getThemeResolver().getColor(context, R.color.mail_text_normal)
        )
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // Lets the title take on the pressed and selected states of the whole box.
        title.isDuplicateParentStateEnabled = true
        title.setSingleLine()
        title.ellipsize = TextUtils.TruncateAt.END
        MailUtils.setTextViewBold(title, false)

        // Full parent height with CENTER_VERTICAL gravity centers the text across the row's
        // height.
        val titleLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        titleLp.leftMargin = this.leftMarginPx
        titleLp.rightMargin = this.rightMarginPx
        addView(title, titleLp)

        arrow = ImageView(context)
        arrow.setBackgroundColor(
            ServiceLocator.getThemeResolver()
                .getColor(context, R.color.message_list_row_default)
        )
        arrow.setImageResource(
            ServiceLocator.getThemeResolver()
                .resolveDrawableRes(context, R.drawable.btn_contacts_down)
        )
        val arrowLp = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        arrowLp.rightMargin = this.arrowRightMarginPx
        // The two rules center the arrow vertically and pin it to the right edge, independent of
        // the title.
        arrowLp.addRule(CENTER_VERTICAL)
        arrowLp.addRule(ALIGN_PARENT_RIGHT)
        addView(arrow, arrowLp)

        // setupUI() runs on the first attach and again on every later one, so subclass code there
        // must tolerate repeated calls.
        setupUI()
    }

    abstract fun setupUI()

    fun setOnSelectListener(listener: ValueConsumer<Any?>?) {
        this.listener = listener
    }
}
