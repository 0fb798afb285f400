/*
 * Lays out a horizontal row of toolbar items from allItems. On each measure pass it removes all
 * children, splits the visible items into pinned ones shown inline and the rest, using rules
 * chosen by toolbarType, and appends an addition button when other items remain. Tapping that
 * button opens a popup listing moreItems as text rows, and their clicks reach clickListener
 * through ClickDispatcher. Taps on inline items go to clickListener directly, throttled by the
 * shared lastClickTime. Type, items, anchor and listener are read from fields during layout and
 * clicks, so they must be set before the first measure and tap.
 */
package net.daum.android.mail.common.ui.toolbar.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import app.folder.AppUtils
import decorator.ToolbarItemDecorator
import java.util.Date
import app.ui3.ClickDispatcher
import net.daum.android.mail.R
import app.search.ui.ServiceLocator
import toolbar.DialogAction
import toolbar.ItemMode
import app.ui.DisplayUtils
import androidx.core.view.ViewCompat
import app.dialog2.SelectedMessages

open class CustomToolbar : LinearLayout, View.OnClickListener {

    /**
     * The full item set. rebuildLayout filters it by visibility on every pass, so hiding an item
     * removes it from the layout but not from this list.
     */
    @JvmField
    var allItems: ArrayList<ToolbarItem> = ArrayList()

    // pinned:고정 버튼
    @JvmField
    val pinnedItems: ArrayList<ToolbarItem> = ArrayList()

    // 다른 버튼
    @JvmField
    val moreItems = ArrayList<ToolbarItem>()

    /**
     * 30 and 31 each have their own pinning rules in rebuildLayout. Any other value, such as the
     * default-free 32, uses the reply, transmit and trash rule, and 32 also picks the black
     * addition icon and TEXT mode.
     */
    @JvmField
    var toolbarType = 30

    /**
     * 41dp in pixels, computed once at construction, used as each item's minimum width and height.
     */
    @JvmField
    val itemSize: Int = DisplayUtils.dpToPxInt(context, 41)

    /**
     * Receives clicks from inline items and, through ClickDispatcher, from popup rows.
     * setOnClickListener stores the listener here instead of on the toolbar view.
     */
    @JvmField
    var clickListener: View.OnClickListener? = null

    /**
     * The popup drops down below this view. It is set through setAnchor and read at tap time.
     */
    @JvmField
    var anchorView: View? = null

    /**
     * Replaced with a new DialogAction on each tap of the addition button.
     */
    @JvmField
    var popupHolder: DialogAction? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Inflates a new addition button on each call, using the black variant for type 32, and adds
     * it with no right margin. The icon gets a content description but is then marked not
     * important for accessibility.
     */
    fun addAdditionButton() {
        val additionBtn: ImageFixToolbarItem
        if (this.toolbarType == 32) {
            additionBtn = View.inflate(context, R.layout.image_fix_toolbar_item, null) as ImageFixToolbarItem
            ToolbarItemDecorator.decorateToolbarItem(context, R.id.toolbar_addition_black, additionBtn)
            val additionToolbarDescription = context.resources.getString(R.string.accessibility_toolbar_addition_btn)
            additionBtn.iconImage.contentDescription = additionToolbarDescription
        } else {
            additionBtn = View.inflate(context, R.layout.image_fix_toolbar_item, null) as ImageFixToolbarItem
            ToolbarItemDecorator.decorateToolbarItem(context, R.id.toolbar_addition, additionBtn)
            val additionToolbarDescription = context.resources.getString(R.string.accessibility_toolbar_addition_btn)
            additionBtn.iconImage.contentDescription = additionToolbarDescription
        }
        ViewCompat.setImportantForAccessibility(additionBtn.iconImage, View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        setupItem(additionBtn, 0)
    }

    /**
     * Makes this toolbar the item's click listener and picks the display mode. In Korean locale
     * that is text (TEXT for type 32, TEXT_WHITE otherwise); elsewhere it is the image. It then
     * sets background, size and a right margin of margin dp, and appends the item.
     */
    fun setupItem(item: ToolbarItem, margin: Int) {
        item.setOnClickListener(this)
        item.setMode(
            if (AppUtils.isKoreanLocale()) {
                if (this.toolbarType == 32) {
                    ItemMode.TEXT
                } else {
                    ItemMode.TEXT_WHITE
                }
            } else {
                ItemMode.IMAGE
            }
        )
        // 버튼 설명
        if (item.getDescriptionResId() > 0) {
            // Skipped when the item's description resource id is 0 or less.
            item.setContentDescription(context.getResources().getString(item.getDescriptionResId()))
        }

        val context = getContext()
        var toolbarItemBackground: Drawable?
        if (context != null) {
            // When SelectedMessages.holder.value.selected is non-empty, the edit-mode ripple goes into the foreground and any
            // background is cleared. Otherwise the theme-resolved ripple becomes the background.
            if (SelectedMessages.holder.value.selected.size > 0) {
                toolbarItemBackground = DisplayUtils.getDrawableSafe(context, R.drawable.selector_ripple_top_touch_circle_edit_mode)
                if (toolbarItemBackground != null) {
                    if (item.background != null) {
                        item.background = null
                    }
                    item.setForeground(toolbarItemBackground)
                }
            } else {
                val resolveDrawable = DisplayUtils.getDrawableSafe(context, ServiceLocator.themeResolver().resolveDrawableRes(context, R.drawable.selector_ripple_top_touch_circle))
                toolbarItemBackground = resolveDrawable
                if (toolbarItemBackground != null) {
                    ViewCompat.setBackground(item, toolbarItemBackground)
                }
            }
        }
        // Only the right margin is set. For example, margin 20 becomes 20dp in pixels on the
        // right, and the addition button passes 0.
        val param = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        param.gravity = Gravity.CENTER
        param.setMargins(0, 0, DisplayUtils.dpToPxInt(context, margin), 0)
        item.setLayoutParams(param)
        item.minimumWidth = this.itemSize
        item.minimumHeight = this.itemSize
        item.setGravity(Gravity.CENTER)
        item.getTextView().setTextSize(16f)

        // Appends at index -1 with preventRequestLayout true, so adding children during onMeasure
        // does not request yet another layout pass.
        addViewInLayout(item, -1, param, true)
    }


    /**
     * The last pinned item gets 6dp when the addition button follows it. Otherwise the margin is
     * 20dp in Korean locale and 17dp elsewhere. For example, lastItem true with moreVisible false
     * gives 20 or 17.
     */
    fun setupItemWithFlags(item: ToolbarItem, lastItem: Boolean, moreVisible: Boolean) {
        if (moreVisible && lastItem) {
            setupItem(item, 6)
        } else {
            if (AppUtils.isKoreanLocale()) {
                setupItem(item, 20)
            } else {
                setupItem(item, 17)
            }
        }
    }

    /**
     * Changes only the first item in allItems with a matching id. An unknown id changes nothing,
     * but the layout is rebuilt either way.
     */
    fun setVisibility(id: Int, visibility: Int) {
        val iterator = allItems.iterator()
        var toolbarItem: ToolbarItem?
        while (true) {
            if (!iterator.hasNext()) {
                toolbarItem = null
                break
            }
            toolbarItem = iterator.next()
            if (toolbarItem.getId() == id) {
                break
            }
        }
        if (toolbarItem != null) {
            toolbarItem.setVisibility(visibility)
        }
        rebuildLayout()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    final override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Rebuilds the children before every measure, so the children always match current visibility
     * and type. Items become children only through rebuildLayout.
     */
    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        rebuildLayout()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Clears both lists and fills them again from the visible items. For example, under type 30
     * with trash, spam and two other visible items, trash and spam are pinned inline and the two
     * others go to the popup.
     */
    fun rebuildLayout() {
        removeAllViews()
        val visibleItems = getVisibleItems()
        if (this.toolbarType == 30) {
            this.pinnedItems.clear()
            this.moreItems.clear()
            for (item in visibleItems) {
                if (item.id == R.id.toolbar_trash || item.id == R.id.toolbar_trash_black) {
                    this.pinnedItems.add(item)
                } else if (item.id == R.id.toolbar_spam) {
                    this.pinnedItems.add(item)
                } else if (item.id == R.id.toolbar_check_all) {
                    this.pinnedItems.add(item)
                } else {
                    this.moreItems.add(item)
                }
            }
        } else if (this.toolbarType == 31) {
            this.pinnedItems.clear()
            this.moreItems.clear()
            for (item in visibleItems) {
                if (item.id == R.id.toolbar_delete) {
                    this.pinnedItems.add(item)
                } else if (item.id == R.id.toolbar_check_all) {
                    this.pinnedItems.add(item)
                } else {
                    this.moreItems.add(item)
                }
            }
        } else {
            this.pinnedItems.clear()
            this.moreItems.clear()
            for (item in visibleItems) {
                if (item.id == R.id.toolbar_reply) {
                    this.pinnedItems.add(item)
                } else if (item.id == R.id.toolbar_transmit || item.id == R.id.toolbar_transmit_black) {
                    this.pinnedItems.add(item)
                } else if (item.id == R.id.toolbar_trash || item.id == R.id.toolbar_trash_black) {
                    this.pinnedItems.add(item)
                } else {
                    this.moreItems.add(item)
                }
            }
        }
        // With more than four pinned items, div is 3. Items 0 and 1 get 20dp, item 2 gets 6dp,
        // index 3 adds the addition button instead of its item, and later indices are not added.
        // Otherwise div is 4 and bounds the loop in the last branch.
        val div = if (this.pinnedItems.size > 4) 3 else 4
        if (this.pinnedItems.size > 4) {
            var i = 0
            while (i < this.pinnedItems.size) {
                if (i == 0) {
                    setupItem(this.pinnedItems[i], 20)
                } else if (i == 1) {
                    setupItem(this.pinnedItems[i], 20)
                } else if (i < div) {
                    setupItem(this.pinnedItems[i], 6)
                } else if (i == div) {
                    addAdditionButton()
                }
                i++
            }
        } else {
            // Every pinned item but the last gets 20dp in Korean locale and 16dp elsewhere. The
            // last gets 6dp when more items exist and 0 otherwise, and the addition button follows
            // after the loop.
            if (this.toolbarType == 31) {
                val moreVisible = this.moreItems.size > 0
                for (i in this.pinnedItems.indices) {
                    if (i >= this.pinnedItems.size - 1) {
                        if (i == this.pinnedItems.size - 1) {
                            if (moreVisible) {
                                setupItemWithFlags(this.pinnedItems[i], this.pinnedItems.size - 1 == i, true)
                            } else {
                                setupItem(this.pinnedItems[i], 0)
                            }
                        }
                    } else {
                        val lastItem = this.pinnedItems.size - 1 == i
                        if (moreVisible && lastItem) {
                            setupItem(this.pinnedItems[i], 6)
                        } else {
                            if (AppUtils.isKoreanLocale()) {
                                setupItem(this.pinnedItems[i], 20)
                            } else {
                                setupItem(this.pinnedItems[i], 16)
                            }
                        }
                    }
                }
                if (moreVisible) {
                    addAdditionButton()
                }
            } else {
                // Covers type 30 and every type other than 31. For example, with two pinned items
                // and more items present in Korean locale, item 0 gets 20dp, item 1 is last and
                // gets 6dp, and then the addition button is added.
                val moreVisible = this.moreItems.size > 0
                for (i in this.pinnedItems.indices) {
                    if (i == 0) {
                        // Under type 32 the first item always gets 20dp or 17dp, even when it is
                        // the only pinned item and the addition button follows.
                        if (this.toolbarType == 32) {
                            if (AppUtils.isKoreanLocale()) {
                                setupItem(this.pinnedItems[i], 20)
                            } else {
                                setupItem(this.pinnedItems[i], 17)
                            }
                        } else {
                            val lastItem = this.pinnedItems.size - 1 == i
                            if (moreVisible && lastItem) {
                                setupItem(this.pinnedItems[i], 6)
                            } else {
                                if (AppUtils.isKoreanLocale()) {
                                    setupItem(this.pinnedItems[i], 20)
                                } else {
                                    setupItem(this.pinnedItems[i], 16)
                                }
                            }
                        }
                    } else if (i == 1) {
                        setupItemWithFlags(this.pinnedItems[i], this.pinnedItems.size - 1 == i, moreVisible)
                    } else if (i < div) {
                        setupItemWithFlags(this.pinnedItems[i], this.pinnedItems.size - 1 == i, moreVisible)
                    }
                }
                if (this.moreItems.size > 0) {
                    addAdditionButton()
                }
            }

        }
    }


    final override fun removeAllViews() {
        super.removeAllViews()
    }

    /**
     * Keeps allItems order and excludes both INVISIBLE and GONE items.
     */
    fun getVisibleItems(): ArrayList<ToolbarItem> {
        val list = ArrayList<ToolbarItem>()
        for (item in allItems) {
            if (item.visibility == View.VISIBLE) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * The addition button ids open a popup that is rebuilt on every tap. Any other id goes to
     * clickListener.
     */
    final override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.toolbar_addition || v.id == R.id.toolbar_addition_black) {
                val context = context
                val holder = DialogAction()
                holder.context = context
                // The popup is 190dp wide with 48dp rows, both converted to pixels.
                holder.width = DisplayUtils.dpToPxInt(context, 190)
                holder.itemHeight = DisplayUtils.dpToPx(context, 48f).toInt()
                holder.popupLayout = View.inflate(context, R.layout.toolbar_popup, null) as LinearLayout
                val layer = holder.popupLayout.findViewById<View>(R.id.toolbar_popup_layer)
                val resolveDrawable = DisplayUtils.getDrawableSafe(context, ServiceLocator.themeResolver().resolveDrawableRes(context, R.drawable.layer))
                layer.setBackground(resolveDrawable)
                holder.contentLayout = holder.popupLayout.findViewById<LinearLayout>(R.id.toolbar_popup_content)
                if (holder.popupWindow == null) {
                    val popupWindow = PopupWindow(holder.popupLayout)
                    holder.popupWindow = popupWindow
                    // A transparent background, together with focus and outside touch, lets a tap
                    // outside the popup dismiss it.
                    popupWindow.setBackgroundDrawable(ColorDrawable(0))
                    popupWindow.setFocusable(true)
                    popupWindow.setOutsideTouchable(true)
                }

                popupHolder = holder
                val anchor = anchorView
                val moreItems = moreItems
                val listener = clickListener
                if (holder.popupWindow != null) {
                    holder.contentLayout.removeAllViews()
                }
                for (toolbarItem in moreItems) {
                    // Detaches the item from any parent it still has. The item itself never enters
                    // the popup; only its text, description and id are copied to a new row.
                    toolbarItem.parent?.let { (it as ViewGroup).removeView(toolbarItem) }
                    val popupItem = View.inflate(context, R.layout.toolbar_popup_text_item, null) as ToolbarPopupTextItem
                    popupItem.textView!!.setText(toolbarItem.textResId)
                    popupItem.textView!!.contentDescription = context.resources.getString(toolbarItem.descriptionResId)
                    // The row takes the item's id, so clickListener can tell which action was
                    // picked.
                    popupItem.setId(toolbarItem.id)
                    popupItem.setOnClickListener(ClickDispatcher(2, holder, listener))
                    holder.contentLayout.addView(popupItem)
                }
                // Vertical padding added to the popup height. It is 31dp normally. With exactly
                // one row it is 40dp at density 2.0 and 20dp otherwise, and the content gets 12dp
                // side margins.
                var totalPadding = DisplayUtils.dpToPxInt(context, 31)
                if (moreItems.size == 1) {
                    totalPadding = if (context.resources.displayMetrics.density == 2.0f) {
                        DisplayUtils.dpToPxInt(context, 40)
                    } else {
                        DisplayUtils.dpToPxInt(context, 20)
                    }
                    // Landscape uses FrameLayout params without a top margin. Portrait uses
                    // LinearLayout params with a 6dp top margin.
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val param = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                        val marginSide = DisplayUtils.dpToPxInt(context, 12)
                        param.setMargins(marginSide, 0, marginSide, 0)
                        holder.contentLayout.layoutParams = param
                    } else {
                        val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        val marginSide = DisplayUtils.dpToPxInt(context, 12)
                        param.setMargins(marginSide, DisplayUtils.dpToPxInt(context, 6), marginSide, 0)
                        holder.contentLayout.layoutParams = param
                    }
                }
                // Example: three rows at density 2 give 3 × 96px + 62px padding = 350px.
                var popupHeight = holder.itemHeight * moreItems.size + totalPadding
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the height is capped at the dimension resource plus the same
                    // padding.
                    val maxLandscapeHeight = context.resources.getDimensionPixelSize(R.dimen.custom_toolbar_popup_land_height) + totalPadding

                    if (popupHeight > maxLandscapeHeight) {
                        popupHeight = maxLandscapeHeight
                    }
                }
                // The popup is shown below the anchor first, then resized to the computed width
                // and height.
                holder.popupWindow.showAsDropDown(anchor)
                holder.popupWindow.update(holder.width, popupHeight)
            } else {
                val now = Date().getTime()
                val clickListener = clickListener
                // The first click ever, when lastClickTime is 0, always passes. After that, clicks
                // within 100ms of the last accepted one are dropped. For example, a click accepted
                // at t=1000 drops a click at 1080 and lets one at 1101 through. With no listener
                // set, the time is not updated.
                if (clickListener != null && (lastClickTime == 0L || now - lastClickTime > 100)) {
                    lastClickTime = now
                    clickListener.onClick(v)
                }
            }
        }
    }

    /**
     * Overrides View's method, so the listener serves items and popup rows instead of being
     * attached to the toolbar view itself.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }

    /**
     * Takes effect at the next rebuildLayout, which runs on the next measure pass.
     */
    fun setToolbarType(type: Int) {
        this.toolbarType = type
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up at the next
     * rebuild.
     */
    fun setAllItems(newItems: ArrayList<ToolbarItem>) {
        this.allItems = newItems
    }

    fun setAnchor(anchor: View?) {
        this.anchorView = anchor
    }

    companion object {
        /**
         * Lives in the companion, so every CustomToolbar instance shares one click throttle.
         */
        @JvmField
        var lastClickTime: Long = 0
    }
}
