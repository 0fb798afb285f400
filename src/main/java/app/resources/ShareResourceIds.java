/*
 * Holds fixed integer resource identifiers for share-related strings, such as the chooser text,
 * the copy toast and the fallback menu labels.
 */
package app.resources;

public abstract class ShareResourceIds {
   public static final int com_kakao_talk_chooser_text = 2131886382;
   public static final int copy_toast_msg = 2131886413;
   public static final int fallback_menu_item_copy_link = 2131886625;
   public static final int fallback_menu_item_open_in_browser = 2131886626;
   public static final int fallback_menu_item_share_link = 2131886627;
   public static final int status_bar_notification_info_overflow = 2131887259;
}
