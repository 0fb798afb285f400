/*
 * Sets up a toolbar item for one action id. decorateToolbarItem stores the id on the item, then
 * asks the three lookup functions for that id's drawable, label string and accessibility string.
 * It applies each one that is mapped and skips any that returns -1. The lookups are plain when
 * tables with no state, so they can also be called on their own. The same id may map to an image
 * but no text, or the reverse.
 */
package decorator

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import net.daum.android.mail.R
import net.daum.android.mail.common.ui.toolbar.view.ToolbarItem

/**
 * Fills an inflated toolbar item for a toolbar action id: its id, icon, label and accessibility
 * description (joined from the older version's ResourceMapper and ToolbarItemFactory). A part
 * with no resource mapped for the id (-1) is left as inflated.
 */
object ToolbarItemDecorator {

    /**
     * Changes the item passed in and returns that same instance rather than a new one.
     */
    @JvmStatic
    fun decorateToolbarItem(context: Context, id: Int, item: ToolbarItem): ToolbarItem {
        // The id is set even when no table maps it, so an unmapped action still gets its id and
        // keeps its inflated icon and text.
        item.id = id
        val imageResourceId = getButtonImageResourceId(id)
        // Example: toolbar_transmit has a label and a description but no drawable, so its icon
        // stays as inflated; toolbar_transmit_black gets btn_i_transfer.
        if (imageResourceId != -1) {
            item.iconImage.setImageResource(imageResourceId)
            // The description goes on the item itself, so the icon is hidden from accessibility.
            ViewCompat.setImportantForAccessibility(item.iconImage, View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        }

        val textId = getTextId(id)
        if (textId != -1) {
            item.textView.setText(textId)
            // textResId is written only when a label is mapped, so an unmapped id keeps whatever
            // value the item already held.
            item.textResId = textId
        }

        val descriptionResId = getDescriptionText(id)
        if (descriptionResId != -1) {
            // on both the item and its text view
            item.contentDescription = context.getString(descriptionResId)
            // Both calls load the same string resource, so the item and its text view carry
            // identical descriptions.
            item.textView.contentDescription = context.resources.getString(descriptionResId)
            item.descriptionResId = descriptionResId
        }
        return item
    }

    /** The drawable of an action's button, or -1 when the action has no image. */
    @JvmStatic
    fun getButtonImageResourceId(actionId: Int): Int = when (actionId) {
        // Only the action ids listed below have a drawable; for instance toolbar_reload and
        // toolbar_move map to -1 here though they have labels.
        R.id.toolbar_transmit_black -> R.drawable.btn_i_transfer
        R.id.toolbar_reply -> R.drawable.btn_i_reply
        R.id.toolbar_addition -> R.drawable.btn_w_etc
        // toolbar_addition_black has an image but no entry in the label or description tables, so
        // decorating it sets only the id and the icon.
        R.id.toolbar_addition_black -> R.drawable.btn_b_etc
        R.id.toolbar_trash_black -> R.drawable.btn_b_trash
        R.id.toolbar_spam_black -> R.drawable.btn_b_spam
        R.id.toolbar_spam -> R.drawable.btn_i_spam
        R.id.toolbar_check_all -> R.drawable.btn_all_wcheck_6
        R.id.toolbar_delete, R.id.toolbar_delete_sent, R.id.toolbar_trash -> R.drawable.btn_w_trash
        // The black archive, raw data view and print actions all share btn_i_storage.
        R.id.toolbar_archive_black, R.id.toolbar_debug_raw_data, R.id.toolbar_print -> R.drawable.btn_i_storage
        else -> -1
    }

    /** The accessibility description of an action, or -1 when none is mapped. */
    @JvmStatic
    fun getDescriptionText(actionId: Int): Int = when (actionId) {
        // The description table lists the same action ids as getTextId, so every action with a
        // label also has a description.
        R.id.toolbar_spam_black, R.id.toolbar_spam -> R.string.accessibility_toolbar_spam_btn
        R.id.toolbar_reload -> R.string.accessibility_popup_menu_reload_btn
        R.id.toolbar_resize_content -> R.string.accessibility_popup_menu_content_resize_btn
        R.id.toolbar_debug_raw_data -> R.string.accessibility_toolbar_show_raw_mail
        R.id.toolbar_print -> R.string.accessibility_toolbar_print_mail
        R.id.toolbar_disallow_image -> R.string.accessibility_popup_menu_disallow_image_btn
        // toolbar_delete and toolbar_delete_sent read as fully deleting, while the trash ids below
        // read as plain delete.
        R.id.toolbar_delete, R.id.toolbar_delete_sent -> R.string.accessibility_toolbar_fully_delete_btn
        R.id.toolbar_trash, R.id.toolbar_trash_black -> R.string.accessibility_toolbar_delete_btn
        R.id.toolbar_transmit, R.id.toolbar_transmit_black -> R.string.accessibility_toolbar_transmit_btn
        R.id.toolbar_reply -> R.string.accessibility_toolbar_reply_btn
        R.id.toolbar_reply_all -> R.string.accessibility_toolbar_reply_all_btn
        R.id.toolbar_rewrite -> R.string.accessibility_toolbar_rewrite_btn
        R.id.toolbar_unread -> R.string.accessibility_toolbar_unread_btn
        R.id.toolbar_read -> R.string.accessibility_toolbar_read_btn
        R.id.toolbar_addition -> R.string.accessibility_toolbar_addition_btn
        R.id.toolbar_move -> R.string.accessibility_toolbar_move_btn
        R.id.toolbar_move_address -> R.string.accessibility_toolbar_move_address_btn
        R.id.toolbar_save_raw -> R.string.accessibility_toolbar_save_raw
        R.id.toolbar_view_in_light_mode -> R.string.accessibility_toolbar_view_in_light_mode
        R.id.toolbar_archive, R.id.toolbar_archive_black -> R.string.accessibility_toolbar_archive_btn
        R.id.toolbar_check_all -> R.string.accessibility_toolbar_check_all
        R.id.toolbar_cancel_spam -> R.string.accessibility_toolbar_cancel_spam_btn
        R.id.toolbar_cancel_sent -> R.string.accessibility_toolbar_cancel_sent_btn
        else -> -1
    }

    /** The visible label of an action, or -1 when none is mapped; black and normal variants share one. */
    @JvmStatic
    fun getTextId(actionId: Int): Int = when (actionId) {
        R.id.toolbar_spam_black, R.id.toolbar_spam -> R.string.toolbar_spam
        R.id.toolbar_reload -> R.string.toolbar_reload
        R.id.toolbar_resize_content -> R.string.toolbar_view_readSize
        R.id.toolbar_debug_raw_data -> R.string.toolbar_show_raw_mail
        R.id.toolbar_print -> R.string.toolbar_print_mail
        R.id.toolbar_disallow_image -> R.string.toolbar_disallow_image
        // Same split as the descriptions: delete ids get the fully-delete label, trash ids the
        // delete label.
        R.id.toolbar_delete, R.id.toolbar_delete_sent -> R.string.toolbar_fully_delete
        R.id.toolbar_trash, R.id.toolbar_trash_black -> R.string.toolbar_delete
        R.id.toolbar_transmit, R.id.toolbar_transmit_black -> R.string.toolbar_transmit
        R.id.toolbar_reply -> R.string.toolbar_reply
        R.id.toolbar_reply_all -> R.string.toolbar_reply_all
        R.id.toolbar_rewrite -> R.string.toolbar_rewrite
        R.id.toolbar_unread -> R.string.toolbar_unread
        R.id.toolbar_read -> R.string.toolbar_read
        R.id.toolbar_addition -> R.string.toolbar_addition
        R.id.toolbar_move -> R.string.toolbar_move
        R.id.toolbar_move_address -> R.string.toolbar_move_address
        R.id.toolbar_save_raw -> R.string.toolbar_save_raw
        R.id.toolbar_view_in_light_mode -> R.string.toolbar_view_in_light_mode
        R.id.toolbar_archive, R.id.toolbar_archive_black -> R.string.toolbar_archive
        R.id.toolbar_check_all -> R.string.toolbar_check_all
        R.id.toolbar_cancel_spam -> R.string.toolbar_cancel_spam
        R.id.toolbar_cancel_sent -> R.string.toolbar_cancel_sent
        else -> -1
    }
}
