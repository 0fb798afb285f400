/*
 * Translates toolbar action view ids into Android resource ids: a drawable for the button image, a
 * string for the accessibility description, and a string for the visible label. Each static method
 * is a standalone switch with no shared state, and each returns -1 when the id has no case, so
 * callers should check for -1 before using the result in a resource lookup. The three tables
 * overlap but differ. For example, toolbar_reload has a label and a description but no image,
 * while toolbar_addition_black has an image but neither string. The case labels compile only while
 * the R.id fields are compile-time constants.
 */
package net.daum.android.solmail.util;

import net.daum.android.solmail.R;

public class ResourceMapper {

    /**
     * Covers fourteen action ids. Several share one drawable, so an image alone does not identify
     * the action. Any other id, such as toolbar_reload, toolbar_move or the non-black
     * toolbar_transmit, falls through the switch and yields -1.
     */
    public static int getButtonImageResourceId(int actionIconResId) {
        // The -1 sentinel survives only when no case matches, because every case overwrites it
        // before breaking.
        int drawbleResId = -1;
        switch (actionIconResId) {

            case R.id.toolbar_transmit_black:
                drawbleResId = R.drawable.btn_i_transfer;
                break;

            case R.id.toolbar_reply:
                drawbleResId = R.drawable.btn_i_reply;
                break;

            case R.id.toolbar_addition:
                drawbleResId = R.drawable.btn_w_etc;
                break;

            case R.id.toolbar_addition_black:
                drawbleResId = R.drawable.btn_b_etc;
                break;

            case R.id.toolbar_trash_black:
                drawbleResId = R.drawable.btn_b_trash;
                break;

            case R.id.toolbar_spam_black:
                drawbleResId = R.drawable.btn_b_spam;
                break;

            case R.id.toolbar_spam:
                drawbleResId = R.drawable.btn_i_spam;
                break;

            case R.id.toolbar_check_all:
                drawbleResId = R.drawable.btn_all_wcheck_6;
                break;

            // These three actions fall through to the same white trash drawable. That differs from
            // toolbar_trash_black, which gets the black trash image above.
            case R.id.toolbar_delete:
            case R.id.toolbar_delete_sent:
            case R.id.toolbar_trash:
                drawbleResId = R.drawable.btn_w_trash;
                break;

            // The archive, raw-data and print actions fall through to one shared storage drawable.
            case R.id.toolbar_archive_black:
            case R.id.toolbar_debug_raw_data:
            case R.id.toolbar_print:
                drawbleResId = R.drawable.btn_i_storage;
                break;
        }
        return drawbleResId;
    }

    /**
     * Returns the accessibility string for an action, or -1 if the action has no case. Its case
     * set is exactly the same as getTextId's, so a new action needs a case in both methods to get
     * a label and a spoken description. toolbar_addition_black appears in neither method.
     */
    public static int getDescriptionText(int actionId) {
        int strResId = -1;
        switch (actionId) {
            // The normal and black variants of an action are grouped, so both produce the same
            // description.
            case R.id.toolbar_spam_black:
            case R.id.toolbar_spam:
                strResId = R.string.accessibility_toolbar_spam_btn;
                break;
            case R.id.toolbar_reload:
                strResId = R.string.accessibility_popup_menu_reload_btn;
                break;
            case R.id.toolbar_resize_content:
                strResId = R.string.accessibility_popup_menu_content_resize_btn;
                break;
            case R.id.toolbar_debug_raw_data:
                strResId = R.string.accessibility_toolbar_show_raw_mail;
                break;
            case R.id.toolbar_print:
                strResId = R.string.accessibility_toolbar_print_mail;
                break;
            case R.id.toolbar_disallow_image:
                strResId = R.string.accessibility_popup_menu_disallow_image_btn;
                break;
            // Both delete actions map to the "fully delete" description. toolbar_trash and
            // toolbar_trash_black get the plain delete description below, which keeps the two
            // operations distinguishable to a screen reader.
            case R.id.toolbar_delete:
            case R.id.toolbar_delete_sent:
                strResId = R.string.accessibility_toolbar_fully_delete_btn;
                break;
            case R.id.toolbar_trash:
            case R.id.toolbar_trash_black:
                strResId = R.string.accessibility_toolbar_delete_btn;
                break;
            case R.id.toolbar_transmit:
            case R.id.toolbar_transmit_black:
                strResId = R.string.accessibility_toolbar_transmit_btn;
                break;
            case R.id.toolbar_reply:
                strResId = R.string.accessibility_toolbar_reply_btn;
                break;
            case R.id.toolbar_reply_all:
                strResId = R.string.accessibility_toolbar_reply_all_btn;
                break;
            case R.id.toolbar_rewrite:
                strResId = R.string.accessibility_toolbar_rewrite_btn;
                break;
            case R.id.toolbar_unread:
                strResId = R.string.accessibility_toolbar_unread_btn;
                break;
            case R.id.toolbar_read:
                strResId = R.string.accessibility_toolbar_read_btn;
                break;
            case R.id.toolbar_addition:
                strResId = R.string.accessibility_toolbar_addition_btn;
                break;
            case R.id.toolbar_move:
                strResId = R.string.accessibility_toolbar_move_btn;
                break;
            case R.id.toolbar_archive:
            case R.id.toolbar_archive_black:
                strResId = R.string.accessibility_toolbar_archive_btn;
                break;
            case R.id.toolbar_check_all:
                strResId = R.string.accessibility_toolbar_check_all;
                break;
            case R.id.toolbar_cancel_spam:
                strResId = R.string.accessibility_toolbar_cancel_spam_btn;
                break;
            case R.id.toolbar_cancel_sent:
                strResId = R.string.accessibility_toolbar_cancel_sent_btn;
                break;
            // The folder sort actions reuse the folder name strings instead of separate
            // accessibility strings. getTextId returns the same ids for these four, so their
            // spoken description and visible label come from the same string resource.
            case R.id.toolbar_folder_sort_all:
                strResId = R.string.folder_name_all;
                break;
            case R.id.toolbar_folder_sort_unread:
                strResId = R.string.folder_name_unread;
                break;
            case R.id.toolbar_folder_sort_attach:
                strResId = R.string.folder_name_attach;
                break;
            case R.id.toolbar_folder_sort_important:
                strResId = R.string.folder_name_important;
                break;

        }

        return strResId;
    }

    /**
     * Returns the visible label string for an action, or -1 if the action has no case. Its
     * grouping mirrors getDescriptionText line for line, pairing each accessibility_* string with
     * a toolbar_* string of a similar name. The exceptions are the folder sort cases, which return
     * identical ids in both methods.
     */
    public static int getTextId(int actionId) {
        int strResId = -1;
        switch (actionId) {
            case R.id.toolbar_spam_black:
            case R.id.toolbar_spam:
                strResId = R.string.toolbar_spam;
                break;
            case R.id.toolbar_reload:
                strResId = R.string.toolbar_reload;
                break;
            // The resize action's label resource is named toolbar_view_readSize, not after the
            // action id, so a search by action name will not find it.
            case R.id.toolbar_resize_content:
                strResId = R.string.toolbar_view_readSize;
                break;
            case R.id.toolbar_debug_raw_data:
                strResId = R.string.toolbar_show_raw_mail;
                break;
            case R.id.toolbar_print:
                strResId = R.string.toolbar_print_mail;
                break;
            case R.id.toolbar_disallow_image:
                strResId = R.string.toolbar_disallow_image;
                break;
            // As in the description table, both delete variants share the "fully delete" label,
            // and the trash variants below share the plain delete label.
            case R.id.toolbar_delete:
            case R.id.toolbar_delete_sent:
                strResId = R.string.toolbar_fully_delete;
                break;
            case R.id.toolbar_trash:
            case R.id.toolbar_trash_black:
                strResId = R.string.toolbar_delete;
                break;
            case R.id.toolbar_transmit:
            case R.id.toolbar_transmit_black:
                strResId = R.string.toolbar_transmit;
                break;
            case R.id.toolbar_reply:
                strResId = R.string.toolbar_reply;
                break;
            case R.id.toolbar_reply_all:
                strResId = R.string.toolbar_reply_all;
                break;
            case R.id.toolbar_rewrite:
                strResId = R.string.toolbar_rewrite;
                break;
            case R.id.toolbar_unread:
                strResId = R.string.toolbar_unread;
                break;
            case R.id.toolbar_read:
                strResId = R.string.toolbar_read;
                break;
            case R.id.toolbar_addition:
                strResId = R.string.toolbar_addition;
                break;
            case R.id.toolbar_move:
                strResId = R.string.toolbar_move;
                break;
            case R.id.toolbar_archive:
            case R.id.toolbar_archive_black:
                strResId = R.string.toolbar_archive;
                break;
            case R.id.toolbar_check_all:
                strResId = R.string.toolbar_check_all;
                break;
            case R.id.toolbar_cancel_spam:
                strResId = R.string.toolbar_cancel_spam;
                break;
            case R.id.toolbar_cancel_sent:
                strResId = R.string.toolbar_cancel_sent;
                break;
            // These four cases return the same folder_name_* ids as getDescriptionText, so a
            // change to one of those strings changes both the label and the description.
            case R.id.toolbar_folder_sort_all:
                strResId = R.string.folder_name_all;
                break;
            case R.id.toolbar_folder_sort_unread:
                strResId = R.string.folder_name_unread;
                break;
            case R.id.toolbar_folder_sort_attach:
                strResId = R.string.folder_name_attach;
                break;
            case R.id.toolbar_folder_sort_important:
                strResId = R.string.folder_name_important;
                break;

        }

        // -1 here means the action has no case in this method. Callers should check for it before
        // calling setText or getString.
        return strResId;
    }
}
