package app.write.address

import app.notify2.MailNotifier
import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RelativeLayout
import app.animation.AddressStore
import app.sidemenu.ClickActionListener
import app.ui.DisplayUtils
import app.ui.Logger2
import app.ui.MessageUtils
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.BubbleAddressItem
import net.daum.android.mail.common.ui.bubble.view.WriteBubble

/**
 * Keeps the address bubbles of one address field (the write screen's To / Cc / Bcc, the address
 * book's selected-address header). items and the layout's leading children stay in step: the
 * bubble of items[i] is layout child i, before the edit field. An email is held once; a duplicate
 * shows a snackbar. Joined from the older write screen's bubble handler. A field's store (the write
 * screen's To / Cc / Bcc lists that the mail is built from) follows its bubbles.
 */
class AddressBubbleManager(
    val context: Context,
    val activity: Activity,
    val layout: RelativeLayout,
    val edit: AutoCompleteTextView?,
    private val toFieldMode: Boolean,
    private val store: AddressStore? = null,
) {
    constructor(context: Context, activity: Activity, layout: RelativeLayout, edit: AutoCompleteTextView?) :
        this(context, activity, layout, edit, false)

    val items = ArrayList<AddressItem>()
    private val emails = HashSet<String>()

    /**
     * With the edit field empty, the delete key removes the last bubble. The key still reaches
     * the field.
     */
    val keyListener = View.OnKeyListener { _, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL &&
            edit?.text.isNullOrEmpty() && items.size > 0
        ) {
            removeItem(items[items.size - 1])
        }
        false
    }

    /** Adds the address as a bubble; false when its email is already in the field. */
    fun addItem(item: AddressItem): Boolean {
        val added = emails.add(item.getEmail())
        if (added) {
            items.add(item)
            store?.add(item)
            val bubble = item.createBubble(context, true)
            bubble.isClickable = true
            bubble.setOnClickListener(ClickActionListener(this, 3))
            // Inserted after the earlier bubbles and before any other child (the edit field).
            layout.addView(bubble, items.size - 1)
            edit?.setText("")
            arrange()
        } else {
            Logger2.debug("BubbleHandler", "[addAddressItem] FAIL - duplicate!! item : " + Logger2.maskEmail(item.getEmail()))
            ActionDispatchHolder.dispatcher.snackbar(activity, activity.getString(R.string.write_duplicate_to_address), null, MailNotifier.TYPE_CONFIRM, -1, null)
        }
        return added
    }

    fun addAll(list: Collection<AddressItem>) {
        for (item in list) {
            addItem(item)
        }
    }

    /** Adds each address whose email is not in the field yet; with showDuplicate the others show the duplicate snackbar. */
    fun addItemEachIfNotExist(list: List<AddressItem?>, showDuplicate: Boolean) {
        for (item in list) {
            if (item != null && (showDuplicate || !emails.contains(item.getEmail()))) {
                addItem(item)
            }
        }
    }

    /** Removes the address's bubble; an address not in the field changes nothing but the layout. */
    fun removeItem(item: AddressItem) {
        val index = items.indexOf(item)
        if (index >= 0) {
            layout.removeView(layout.getChildAt(index))
            items.removeAt(index)
            emails.remove(item.getEmail())
            store?.remove(item)
        }
        arrange()
    }

    /** Removes every bubble; the edit field stays. */
    fun reset() {
        for (i in layout.childCount - 1 downTo 0) {
            val v = layout.getChildAt(i)
            if (v is WriteBubble) {
                layout.removeView(v)
            }
        }
        items.clear()
        emails.clear()
        store?.clear()
        arrange()
    }

    /** Lays the bubbles out again (the screen width changed). */
    fun refresh() {
        arrange()
    }

    /**
     * Flows the bubbles and the edit field into lines: a child that does not fit in what is left
     * of its line starts the next one. The first line is shorter (the field's label and buttons),
     * the To field's first line more so.
     */
    fun arrange() {
        val gap = DisplayUtils.dpToPx(context, BUBBLE_MARGIN_LEFT_DP)
        val verticalGap = DisplayUtils.dpToPx(context, BUBBLE_VERTICAL_GAP_DP)
        val bubbleVerticalSize = DisplayUtils.dpToPx(context, 26f)
        val firstLine = DisplayUtils.dpToPx(context, BUBBLE_MARGIN_TOP_DP)
        val toFirstLineMargin = DisplayUtils.dpToPxInt(context, TO_FIRST_LINE_MARGIN_RIGHT_DP)
        val firstLineMargin = DisplayUtils.dpToPxInt(context, FIRST_LINE_MARGIN_RIGHT_DP)
        val defaultLineMargin = DisplayUtils.dpToPxInt(context, DEFAULT_LINE_MARGIN_RIGHT_DP)
        val containerWidth = context.resources.displayMetrics.widthPixels - DisplayUtils.dpToPxInt(context, FIRST_LINE_MARGIN_LEFT_DP)

        var x = 0
        var y = firstLine
        for (i in 0 until layout.childCount) {
            val v = layout.getChildAt(i)
            if (v is WriteBubble || v is EditText) {
                val lineWidth = if (y == firstLine) {
                    if (toFieldMode) containerWidth - toFirstLineMargin else containerWidth - firstLineMargin
                } else {
                    containerWidth - defaultLineMargin
                }
                // The measured width is 0 until the view has been measured.
                val childWidth = v.measuredWidth
                if (x + childWidth >= lineWidth) {
                    x = 0
                    y += bubbleVerticalSize + verticalGap
                }
                if (v is WriteBubble) {
                    val params = v.layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = x
                    params.topMargin = y
                    params.width = v.measuredWidth
                    params.height = v.measuredHeight
                    v.layoutParams = params
                } else if (v is EditText) {
                    val editTextMinWidth = DisplayUtils.dpToPxInt(context, EDIT_TEXT_MIN_DP)
                    // The field takes at most what is left of its line.
                    val maxWidth = lineWidth - (x + gap)
                    val editTextMaxWidth = DisplayUtils.dpToPxInt(context, EDIT_TEXT_MAX_DP).coerceAtMost(maxWidth)
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.leftMargin = x
                    params.topMargin = y
                    v.minWidth = editTextMinWidth
                    v.maxWidth = editTextMaxWidth
                    v.layoutParams = params
                }
                x += childWidth + gap
                v.requestLayout()
            }
        }
    }

    companion object {
        private const val BUBBLE_MARGIN_LEFT_DP = 6f
        private const val BUBBLE_MARGIN_TOP_DP = 0f
        private const val BUBBLE_VERTICAL_GAP_DP = 6f
        private const val TO_FIRST_LINE_MARGIN_RIGHT_DP = 110
        private const val FIRST_LINE_MARGIN_RIGHT_DP = 45
        private const val FIRST_LINE_MARGIN_LEFT_DP = 85
        private const val DEFAULT_LINE_MARGIN_RIGHT_DP = 14
        private const val EDIT_TEXT_MIN_DP = 50
        private const val EDIT_TEXT_MAX_DP = 150

        /** The addresses typed in the field ("a@x, Name <b@y>"), as bubble items. */
        @JvmStatic
        fun parseAddresses(edit: EditText): ArrayList<BubbleAddressItem> =
            MessageUtils.parseBubbleAddresses(edit.text.toString())
    }
}
