/*
 * Maps light-mode resource ids to dark counterparts and applies dark styling to inflated views,
 * driven by the app theme setting, where 1 means light, 2 means dark and any other value follows
 * the system. Construction fills three fixed tables: colour pairs and drawable pairs, each indexed
 * 0 for light and 1 for dark, and per-layout view steps that applyThemeToView walks only in dark
 * mode. resolveColorRes and resolveDrawableRes share one cached array index that is filled on
 * their first call and replaced only by refreshTheme, while applyThemeToView and the companion
 * helpers ask getThemeMode afresh on each call. refreshTheme is meant to run after the setting
 * changes, so that the cache and AppCompat's default night mode follow it. The companion also
 * picks dialog and wallpaper styles and switches WebView darkening by API level.
 */
package app.settings

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.update.EnvManager
import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawable
import app.view.animation.getThemeDrawableId
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R

/**
 * 다크모드 테마 리소스 매핑 관리 클래스
 * 설정값에 따라 라이트/다크 리소스를 선택하여 적용
 */
class ThemeResolver {
    // 0: 라이트, 1: 다크
    private var cachedMode: Int? = null

    // 컬러: 원본 리소스 ID → [라이트, 다크] 리소스 ID
    private val colorPairs: Map<Int, Array<Int>>

    // 드로어블: 원본 리소스 ID → [라이트, 다크] 리소스 ID
    private val drawablePairs: Map<Int, Array<Int>>

    // 레이아웃 ID → (뷰 ID → 다크모드에서 적용할 액션)
    private val layoutStyles: Map<Int, Map<Int, Action>>

    /**
     * Each colour entry is key → [light, dark], and in these tables the light slot repeats the
     * key, so index 0 hands back the same id the caller passed. A colour that is not listed is
     * never remapped by the resolve methods. mapOf keeps the last value for a repeated key, so for
     * mail_divider_color_row the later entry, whose dark slot is mail_divider_color_row_dark, is
     * the one lookups return. The dark_main_font_color pair runs the other way: in dark mode it
     * yields mail_text_normal. Drawable entries follow the same shape, and transparent maps to
     * itself in both slots.
     */
    init {
        // 색상 매핑
        colorPairs = mapOf(
            // 공통 컬러
            R.color.message_list_row_default to arrayOf(R.color.message_list_row_default, R.color.message_list_row_default_dark),
            R.color.mail_header_top_bg to arrayOf(R.color.mail_header_top_bg, R.color.dark_main_bg_color_pressed),
            R.color.message_list_row_checked_bg to arrayOf(R.color.message_list_row_checked_bg, R.color.message_list_row_checked_bg_dark),
            R.color.mail_divider_color_row_checked to arrayOf(R.color.mail_divider_color_row_checked, R.color.dark_main_divider_color),
            R.color.mail_divider_color_row to arrayOf(R.color.mail_divider_color_row, R.color.dark_main_divider_color),
            R.color.mail_divider_color_top to arrayOf(R.color.mail_divider_color_top, R.color.dark_main_divider_color),
            // 사이드메뉴
            R.color.side_menu_bg to arrayOf(R.color.side_menu_bg, R.color.side_menu_bg_dark),
            R.color.side_menu_divider to arrayOf(R.color.side_menu_divider, R.color.dark_main_divider_color),
            R.color.side_menu_content_scrim_bg to arrayOf(R.color.side_menu_content_scrim_bg, R.color.side_menu_content_scrim_bg_dark),

            R.color.header_toolbar_bg to arrayOf(R.color.header_toolbar_bg, R.color.header_toolbar_bg_dark),

            // 메일리스트
            R.color.setting_activity_header_bg to arrayOf(R.color.setting_activity_header_bg, R.color.setting_activity_header_bg_dark),
            R.color.setting_list_row_default to arrayOf(R.color.setting_list_row_default, R.color.dark_main_bg_color),
            R.color.setting_actionbar_bg to arrayOf(R.color.setting_actionbar_bg, R.color.dark_main_bg_color),
            R.color.address_tab_selected to arrayOf(R.color.address_tab_selected, R.color.dark_main_font_color),
            R.color.mail_text_normal to arrayOf(R.color.mail_text_normal, R.color.dark_main_font_color),
            R.color.mail_text_normal_read to arrayOf(R.color.mail_text_normal_read, R.color.dark_main_font_read_color),
            R.color.mail_text_sub to arrayOf(R.color.mail_text_sub, R.color.dark_main_sub_font_color),
            R.color.message_list_row_text_subject to arrayOf(R.color.message_list_row_text_subject, R.color.dark_main_font_unread_color),
            R.color.message_list_row_text_date to arrayOf(R.color.message_list_row_text_date, R.color.dark_main_font_content_color),
            R.color.message_list_row_text_folder_name to arrayOf(R.color.message_list_row_text_folder_name, R.color.message_list_row_text_folder_name_dark),
            R.color.message_list_header_title_text to arrayOf(R.color.message_list_header_title_text, R.color.dark_main_font_color),

            R.color.side_menu_font_color to arrayOf(R.color.side_menu_font_color, R.color.dark_main_font_color),
            R.color.side_menu_folder_normal_color to arrayOf(R.color.side_menu_folder_normal_color, R.color.dark_main_font_color),
            R.color.side_menu_folder_select_color to arrayOf(R.color.side_menu_folder_select_color, R.color.mail_noti_color_blue),

            R.color.setting_header_title_text_color to arrayOf(R.color.setting_header_title_text_color, R.color.dark_main_setting_font_color),
            R.color.mail_text_disable_update to arrayOf(R.color.mail_text_disable_update, R.color.mail_text_sub),
            R.color.write_tome_text_color to arrayOf(R.color.write_tome_text_color, R.color.write_tome_text_color_dark),
            R.color.calendar_textcolor_not_current_month to arrayOf(R.color.calendar_textcolor_not_current_month, R.color.calendar_textcolor_not_current_month_dark),
            R.color.calendar_textcolor_before to arrayOf(R.color.calendar_textcolor_before, R.color.calendar_textcolor_before_dark),

            R.color.mail_divider_color_row to arrayOf(R.color.mail_divider_color_row, R.color.mail_divider_color_row_dark),
            R.color.mail_divider_color_row_light to arrayOf(R.color.mail_divider_color_row_light, R.color.mail_divider_color_row_light_dark),

            // 캘린더
            R.color.reminder_time_text_color to arrayOf(R.color.reminder_time_text_color, R.color.reminder_time_text_color_dark),
            R.color.reminder_day_of_week_color to arrayOf(R.color.reminder_day_of_week_color, R.color.reminder_day_of_week_color_dark),
            R.color.reminder_day_of_week_sunday_color to arrayOf(R.color.reminder_day_of_week_sunday_color, R.color.reminder_day_of_week_sunday_color_dark),
            R.color.reminder_title_date_color to arrayOf(R.color.reminder_title_date_color, R.color.reminder_title_date_color_dark),
            R.color.reminder_background_color to arrayOf(R.color.reminder_background_color, R.color.reminder_background_color_dark),
            R.color.reminder_bottom_background_color to arrayOf(R.color.reminder_bottom_background_color, R.color.reminder_bottom_background_color_dark),

            // 읽기 화면
            R.color.read_toolbar_text_color to arrayOf(R.color.read_toolbar_text_color, R.color.read_toolbar_text_color_dark),
            R.color.read_header_font_color to arrayOf(R.color.read_header_font_color, R.color.read_header_font_color_dark),
            R.color.read_header_info_title_color to arrayOf(R.color.read_header_info_title_color, R.color.read_header_info_title_color_dark),
            R.color.read_header_attach_title_color to arrayOf(R.color.read_header_attach_title_color, R.color.read_header_attach_title_color_dark),
            R.color.mail_blue_point_color to arrayOf(R.color.mail_blue_point_color, R.color.mail_blue_point_color_dark),
            R.color.read_simple_reply_edittext_color to arrayOf(R.color.read_simple_reply_edittext_color, R.color.read_simple_reply_edittext_color_dark),
            R.color.read_tail_simple_reply_text_color to arrayOf(R.color.read_tail_simple_reply_text_color, R.color.read_tail_simple_reply_text_color_dark),
            R.color.mail_text_dialog_ok to arrayOf(R.color.mail_text_dialog_ok, R.color.mail_text_dialog_ok_dark),
            R.color.mail_text_dialog_cancel to arrayOf(R.color.mail_text_dialog_cancel, R.color.mail_text_dialog_cancel_dark),
            R.color.read_header_receive_time_font_color to arrayOf(R.color.read_header_receive_time_font_color, R.color.read_header_receive_time_font_color_dark),

            R.color.reminder_calendar_day_color to arrayOf(R.color.reminder_calendar_day_color, R.color.reminder_calendar_day_color_dark),

            R.color.read_attachment_layer_background_color to arrayOf(R.color.read_attachment_layer_background_color, R.color.read_attachment_layer_background_color_dark),
            R.color.read_attach_size_text_color to arrayOf(R.color.read_attach_size_text_color, R.color.read_attach_size_text_color_dark),

            R.color.read_address_action_popup_bg to arrayOf(R.color.read_address_action_popup_bg, R.color.read_address_action_popup_bg_dark),
            R.color.mail_text_related_view to arrayOf(R.color.mail_text_related_view, R.color.mail_text_related_view_dark),
            R.color.read_image_always_view_text_color to arrayOf(R.color.read_image_always_view_text_color, R.color.read_image_always_view_text_color_dark),
            R.color.read_attachment_grid_progress_background to arrayOf(R.color.read_attachment_grid_progress_background, R.color.read_attachment_grid_progress_background_dark),
            R.color.read_exist_spam_click_text_color to arrayOf(R.color.read_exist_spam_click_text_color, R.color.read_exist_spam_click_text_color_dark),
            R.color.read_exist_spam_message_text_color to arrayOf(R.color.read_exist_spam_message_text_color, R.color.read_exist_spam_message_text_color_dark),
            R.color.read_warning_layer_bg to arrayOf(R.color.read_warning_layer_bg, R.color.read_warning_layer_bg_dark),

            // 작성 화면
            R.color.write_attach_file_picker_bg to arrayOf(R.color.write_attach_file_picker_bg, R.color.write_attach_file_picker_bg_dark),
            R.color.file_picker_image_item_bg to arrayOf(R.color.file_picker_image_item_bg, R.color.file_picker_image_item_bg_dark),

            // 사이드메뉴 추가
            R.color.side_meneu_account_unread_count_txt_color to arrayOf(R.color.side_meneu_account_unread_count_txt_color, R.color.side_meneu_account_unread_count_txt_color_dark),
            R.color.side_menu_button_font_color to arrayOf(R.color.side_menu_button_font_color, R.color.side_menu_button_font_color_dark),
            R.color.side_menu_font_color_ext_btn_empty to arrayOf(R.color.side_menu_font_color_ext_btn_empty, R.color.side_menu_font_color_ext_btn_empty_dark),
            R.color.setting_text_sub_color to arrayOf(R.color.setting_text_sub_color, R.color.setting_text_sub_color_dark),

            // 설정화면 추가
            R.color.setting_keyword_title_color to arrayOf(R.color.setting_keyword_title_color, R.color.setting_keyword_title_color_dark),
            R.color.setting_keyword_sub_title_color to arrayOf(R.color.setting_keyword_sub_title_color, R.color.setting_keyword_sub_title_color_dark),
            R.color.setting_keyword_point_title_color to arrayOf(R.color.setting_keyword_point_title_color, R.color.setting_keyword_point_title_color_dark),
            R.color.selector_setting_push_button_text to arrayOf(R.color.selector_setting_push_button_text, R.color.selector_setting_push_button_text_dark),
            R.color.message_list_row_text_name to arrayOf(R.color.message_list_row_text_name, R.color.message_list_row_text_name_dark),
            R.color.search_keyword_highlight_background to arrayOf(R.color.search_keyword_highlight_background, R.color.search_keyword_highlight_background_dark),
            R.color.dark_main_font_color to arrayOf(R.color.dark_main_font_color, R.color.mail_text_normal),

            // 버블작성
            R.color.write_sticker_bg_color to arrayOf(R.color.write_sticker_bg_color, R.color.write_sticker_bg_color_dark),
            R.color.write_attach_list_view_divider_color to arrayOf(R.color.write_attach_list_view_divider_color, R.color.write_attach_list_view_divider_color_dark),
            R.color.write_attach_file_size_color to arrayOf(R.color.write_attach_file_size_color, R.color.dark_main_setting_font_color),
            R.color.write_attach_thumbnail_bg to arrayOf(R.color.write_attach_thumbnail_bg, R.color.write_attach_thumbnail_bg_dark),
            R.color.address_group_text_color to arrayOf(R.color.address_group_text_color, R.color.dark_main_setting_font_color),
            R.color.bubble_write_text_color to arrayOf(R.color.bubble_write_text_color, R.color.bubble_write_text_color_dark),

            // 스티커 창
            R.color.sticker_divider to arrayOf(R.color.sticker_divider, R.color.dark_main_divider_color),
            R.color.sticker_tab_bg to arrayOf(R.color.sticker_tab_bg, R.color.dark_main_divider_color),
            R.color.sticker_view_deselect_bg to arrayOf(R.color.sticker_view_deselect_bg, R.color.dark_main_bg_color_pressed),

            // 다이얼로그 추가
            R.color.dialog_maintenance_notice_main_text_color to arrayOf(R.color.dialog_maintenance_notice_main_text_color, R.color.dialog_maintenance_notice_main_text_color_dark),
            R.color.dialog_maintenance_notice_sub_text_color to arrayOf(R.color.dialog_maintenance_notice_sub_text_color, R.color.dialog_maintenance_notice_sub_text_color_dark),
            R.color.dialog_maintenance_notice_date_background_color to arrayOf(R.color.dialog_maintenance_notice_date_background_color, R.color.dialog_maintenance_notice_date_background_color_dark),
            R.color.dialog_maintenance_notice_background_color to arrayOf(R.color.dialog_maintenance_notice_background_color, R.color.dialog_maintenance_notice_background_color_dark),

            // 디버깅
            R.color.debug_view_color to arrayOf(R.color.debug_view_color, R.color.debug_view_color_dark),
        )

        // 드로어블 매핑
        drawablePairs = mapOf(
            R.drawable.btn_m_hamburger to arrayOf(R.drawable.btn_m_hamburger, R.drawable.btn_m_hamburger_dark),
            R.drawable.btn_i_search to arrayOf(R.drawable.btn_i_search, R.drawable.btn_i_search_dark),
            R.drawable.btn_all_list to arrayOf(R.drawable.btn_all_list, R.drawable.btn_all_list_dark),
            R.drawable.selector_message_list_row_bg to arrayOf(R.drawable.selector_message_list_row_bg, R.drawable.selector_message_list_row_bg_dark),
            R.drawable.selector_list_row_divider_color to arrayOf(R.drawable.selector_list_row_divider_color, R.drawable.selector_list_row_divider_color_dark),
            R.drawable.show_folder_bg_rect to arrayOf(R.drawable.show_folder_bg_rect, R.drawable.show_folder_bg_rect_dark),
            R.drawable.show_list_item_btn_bg_rect to arrayOf(R.drawable.show_list_item_btn_bg_rect, R.drawable.show_list_item_btn_bg_rect_dark),
            R.drawable.oval_2 to arrayOf(R.drawable.oval_2, R.drawable.oval_2_dark),
            R.drawable.rectangle_3 to arrayOf(R.drawable.rectangle_3, R.drawable.rectangle_3_dark),
            R.drawable.side_s_envelope to arrayOf(R.drawable.side_s_envelope, R.drawable.side_s_envelope_dark),
            R.drawable.side_s_envelope_on to arrayOf(R.drawable.side_s_envelope_on, R.drawable.side_s_envelope_on_dark),
            R.drawable.side_i_star to arrayOf(R.drawable.side_i_star, R.drawable.side_i_star_dark),
            R.drawable.side_i_star_on to arrayOf(R.drawable.side_i_star_on, R.drawable.side_i_star_on_dark),
            R.drawable.side_i_file to arrayOf(R.drawable.side_i_file, R.drawable.side_i_file_dark),
            R.drawable.side_i_file_on to arrayOf(R.drawable.side_i_file_on, R.drawable.side_i_file_on_dark),
            R.drawable.side_i_trash to arrayOf(R.drawable.side_i_trash, R.drawable.side_i_trash_dark),
            R.drawable.side_i_trash_on to arrayOf(R.drawable.side_i_trash_on, R.drawable.side_i_trash_on_dark),
            R.drawable.side_i_all to arrayOf(R.drawable.side_i_all, R.drawable.side_i_all_dark),
            R.drawable.side_i_all_on to arrayOf(R.drawable.side_i_all_on, R.drawable.side_i_all_on_dark),
            R.drawable.side_i_user to arrayOf(R.drawable.side_i_user, R.drawable.side_i_user_dark),
            R.drawable.side_i_user_on to arrayOf(R.drawable.side_i_user_on, R.drawable.side_i_user_on_dark),
            R.drawable.side_i_keeping to arrayOf(R.drawable.side_i_keeping, R.drawable.side_i_keeping_dark),
            R.drawable.side_i_keeping_on to arrayOf(R.drawable.side_i_keeping_on, R.drawable.side_i_keeping_on_dark),
            R.drawable.side_i_temporary to arrayOf(R.drawable.side_i_temporary, R.drawable.side_i_temporary_dark),
            R.drawable.side_i_temporary_on to arrayOf(R.drawable.side_i_temporary_on, R.drawable.side_i_temporary_on_dark),
            R.drawable.side_i_envelope to arrayOf(R.drawable.side_i_envelope, R.drawable.side_i_envelope_dark),
            R.drawable.side_i_envelope_on to arrayOf(R.drawable.side_i_envelope_on, R.drawable.side_i_envelope_on_dark),
            R.drawable.side_i_me to arrayOf(R.drawable.side_i_me, R.drawable.side_i_me_dark),
            R.drawable.side_i_me_on to arrayOf(R.drawable.side_i_me_on, R.drawable.side_i_me_on_dark),
            R.drawable.side_i_send to arrayOf(R.drawable.side_i_send, R.drawable.side_i_send_dark),
            R.drawable.side_i_send_on to arrayOf(R.drawable.side_i_send_on, R.drawable.side_i_send_on_dark),
            R.drawable.side_i_spam to arrayOf(R.drawable.side_i_spam, R.drawable.side_i_spam_dark),
            R.drawable.side_i_spam_on to arrayOf(R.drawable.side_i_spam_on, R.drawable.side_i_spam_on_dark),
            R.drawable.side_i_reservation to arrayOf(R.drawable.side_i_reservation, R.drawable.side_i_reservation_dark),
            R.drawable.side_i_reservation_on to arrayOf(R.drawable.side_i_reservation_on, R.drawable.side_i_reservation_on_dark),
            R.drawable.side_i_scrap to arrayOf(R.drawable.side_i_scrap, R.drawable.side_i_scrap_dark),
            R.drawable.side_i_scrap_on to arrayOf(R.drawable.side_i_scrap_on, R.drawable.side_i_scrap_on_dark),
            R.drawable.side_i_cafemail to arrayOf(R.drawable.side_i_cafemail, R.drawable.side_i_cafemail_dark),
            R.drawable.side_i_cafemail_on to arrayOf(R.drawable.side_i_cafemail_on, R.drawable.side_i_cafemail_on_dark),
            R.drawable.side_i_bill to arrayOf(R.drawable.side_i_bill, R.drawable.side_i_bill_dark),
            R.drawable.side_i_bill_on to arrayOf(R.drawable.side_i_bill_on, R.drawable.side_i_bill_on_dark),
            R.drawable.side_i_setup to arrayOf(R.drawable.side_i_setup, R.drawable.btn_i_setup_dark),
            R.drawable.side_i_notice to arrayOf(R.drawable.side_i_notice, R.drawable.side_i_notice_dark),
            R.drawable.btn_p_mail to arrayOf(R.drawable.btn_p_mail, R.drawable.btn_p_mail_dark),
            R.drawable.ic_btn_d_arrow to arrayOf(R.drawable.ic_btn_d_arrow, R.drawable.ic_btn_d_arrow_dark),
            R.drawable.selector_side_menu_ext_btn_bg to arrayOf(R.drawable.selector_side_menu_ext_btn_bg, R.drawable.selector_side_menu_ext_btn_bg_dark),

            // 일정관리
            R.drawable.btn_i_schedule_on to arrayOf(R.drawable.btn_i_schedule_on, R.drawable.btn_i_schedule_on_dark),
            R.drawable.selector_ripple_top_touch_roundless to arrayOf(R.drawable.selector_ripple_top_touch_roundless, R.drawable.selector_ripple_top_touch_roundless_dark),
            R.drawable.selector_ripple_top_touch_circle to arrayOf(R.drawable.selector_ripple_top_touch_circle, R.drawable.selector_ripple_top_touch_circle_dark),
            R.drawable.reminder_icon_up to arrayOf(R.drawable.reminder_icon_up, R.drawable.reminder_icon_up_dark),
            R.drawable.reminder_icon_down to arrayOf(R.drawable.reminder_icon_down, R.drawable.reminder_icon_down_dark),
            R.drawable.reminder_btn_today to arrayOf(R.drawable.reminder_btn_today, R.drawable.reminder_btn_today_dark),

            // 빈 drawable
            R.drawable.bg_thumbnail_l to arrayOf(R.drawable.bg_thumbnail_l, R.drawable.bg_thumbnail_l_dark),
            R.drawable.blank_opacity to arrayOf(R.drawable.blank_opacity, R.drawable.blank_opacity_dark),
            R.drawable.blank_image to arrayOf(R.drawable.blank_image, R.drawable.blank_image_dark),

            // 읽기 > 파일원 저장 팝업다이얼로그
            R.drawable.dialog_attachment_action_chooser_bg to arrayOf(R.drawable.dialog_attachment_action_chooser_bg, R.drawable.dialog_attachment_action_chooser_bg_dark),

            // 읽기 읽은 메일 카운트 표시
            R.drawable.thread_view_count_oval to arrayOf(R.drawable.thread_view_count_oval, R.drawable.thread_view_count_oval_dark),

            R.drawable.i_fw to arrayOf(R.drawable.i_fw, R.drawable.i_fw_dark),
            R.drawable.i_re to arrayOf(R.drawable.i_re, R.drawable.i_re_dark),
            R.drawable.read_reload_when_fail_bg to arrayOf(R.drawable.read_reload_when_fail_bg, R.drawable.read_reload_when_fail_bg_dark),
            R.drawable.i_refresh to arrayOf(R.drawable.i_refresh, R.drawable.i_refresh_dark),
            R.drawable.selector_read_img_toggle_btn_bg to arrayOf(R.drawable.selector_read_img_toggle_btn_bg, R.drawable.selector_read_img_toggle_btn_bg_dark),

            // X 아이콘
            R.drawable.icon_close to arrayOf(R.drawable.icon_close, R.drawable.icon_close_dark),
            R.drawable.btn_b_save to arrayOf(R.drawable.btn_b_save, R.drawable.btn_b_save_dark),
            R.drawable.mail_empty to arrayOf(R.drawable.mail_empty, R.drawable.mail_empty_dark),

            // 캘린더 아이콘
            R.drawable.reminder_icon_next to arrayOf(R.drawable.reminder_icon_next, R.drawable.reminder_icon_next_dark),
            R.drawable.reminder_icon_prev to arrayOf(R.drawable.reminder_icon_prev, R.drawable.reminder_icon_prev_dark),

            R.drawable.spf_sender_fail_btn_stroke_bg to arrayOf(R.drawable.spf_sender_fail_btn_stroke_bg, R.drawable.spf_sender_fail_btn_stroke_bg_dark),

            // 읽기 화면 아이콘
            R.drawable.btn_b_etc to arrayOf(R.drawable.btn_b_etc, R.drawable.btn_w_etc),
            R.drawable.btn_i_transfer to arrayOf(R.drawable.btn_i_transfer, R.drawable.btn_w_transfer),
            R.drawable.btn_i_reply to arrayOf(R.drawable.btn_i_reply, R.drawable.btn_w_reply),
            R.drawable.btn_b_trash to arrayOf(R.drawable.btn_b_trash, R.drawable.btn_w_trash),
            R.drawable.btn_b_spam to arrayOf(R.drawable.btn_b_spam, R.drawable.btn_i_spam),

            R.drawable.btn_contacts_down to arrayOf(R.drawable.btn_contacts_down, R.drawable.btn_contacts_down_dark),

            R.drawable.btn_account to arrayOf(R.drawable.btn_account, R.drawable.btn_account_dark),

            R.drawable.btn_top_b_back to arrayOf(R.drawable.btn_top_b_back, R.drawable.btn_top_w_back),

            R.drawable.btn_i_setup to arrayOf(R.drawable.btn_i_setup, R.drawable.btn_i_setup_dark),
            R.drawable.btn_i_notice to arrayOf(R.drawable.btn_i_notice, R.drawable.btn_i_notice_dark),
            R.drawable.btn_i_key to arrayOf(R.drawable.btn_i_key, R.drawable.btn_i_key_dark),
            R.drawable.btn_i_fix to arrayOf(R.drawable.btn_i_fix, R.drawable.btn_i_fix_dark),
            R.drawable.btn_i_customer to arrayOf(R.drawable.btn_i_customer, R.drawable.btn_i_customer_dark),
            R.drawable.btn_i_info to arrayOf(R.drawable.btn_i_info, R.drawable.btn_i_info_dark),

            R.drawable.icon_dkey to arrayOf(R.drawable.icon_dkey, R.drawable.icon_dkey_dark),
            R.drawable.side_menu_ext_btn_bg to arrayOf(R.drawable.side_menu_ext_btn_bg, R.drawable.side_menu_ext_btn_bg_dark),

            // 설정화면 추가
            R.drawable.setting_unread_badge_customview_bg to arrayOf(R.drawable.setting_unread_badge_customview_bg, R.drawable.setting_unread_badge_customview_bg_dark),
            R.drawable.i_folder to arrayOf(R.drawable.i_folder, R.drawable.i_folder_dark),

            // 작성화면 추가
            R.drawable.selector_common_btn_about to arrayOf(R.drawable.selector_common_btn_about, R.drawable.selector_bubble_write_normal_ripple_dark),
            R.drawable.selector_write_add_address to arrayOf(R.drawable.selector_write_add_address, R.drawable.selector_write_add_address_dark),
            R.drawable.menu_bg to arrayOf(R.drawable.menu_bg, R.drawable.menu_bg_dark),
            R.drawable.btn_attach_image to arrayOf(R.drawable.btn_attach_image, R.drawable.btn_attach_image_dark),
            R.drawable.btn_attach_file to arrayOf(R.drawable.btn_attach_file, R.drawable.btn_attach_file_dark),
            R.drawable.selector_write_btn_tome to arrayOf(R.drawable.selector_write_btn_tome, R.drawable.selector_write_btn_tome_dark),
            R.drawable.selector_write_btn_tome_on to arrayOf(R.drawable.selector_write_btn_tome_on, R.drawable.selector_write_btn_tome_on_dark),
            R.drawable.write_btn_tome_select to arrayOf(R.drawable.write_btn_tome_select, R.drawable.write_btn_tome_on_dark),
            R.drawable.sticker_menuicon00 to arrayOf(R.drawable.sticker_menuicon00, R.drawable.sticker_menuicon_00_dark),
            R.drawable.contacts_btn_detail to arrayOf(R.drawable.contacts_btn_detail, R.drawable.contacts_btn_detail_dark),
            R.drawable.btn_contacts_up to arrayOf(R.drawable.btn_contacts_up, R.drawable.btn_contacts_up_dark),
            R.drawable.selector_bubble_write_normal_ripple to arrayOf(R.drawable.selector_bubble_write_normal_ripple, R.drawable.selector_bubble_write_normal_ripple_dark),
            R.drawable.bubble_bg_failure to arrayOf(R.drawable.bubble_bg_failure, R.drawable.bubble_bg_failure_dark),
            R.drawable.write_attach_camera to arrayOf(R.drawable.write_attach_camera, R.drawable.write_w_attach_camera),
            R.drawable.blank_edge_transparent to arrayOf(R.drawable.blank_edge_transparent, R.drawable.blank_opacity_dark),
            R.drawable.btn_attach_del to arrayOf(R.drawable.btn_attach_del, R.drawable.btn_attach_del_dark),

            // 계정 추가
            R.drawable.logo_daum to arrayOf(R.drawable.logo_daum, R.drawable.logo_daum_b),
            R.drawable.logo_nate to arrayOf(R.drawable.logo_nate, R.drawable.logo_nate_b),
            R.drawable.logo_google to arrayOf(R.drawable.logo_google, R.drawable.logo_google_b),
            R.drawable.logo_naver to arrayOf(R.drawable.logo_naver, R.drawable.logo_naver_b),
            R.drawable.logo_outlook to arrayOf(R.drawable.logo_outlook, R.drawable.logo_outlook_b),
            R.drawable.logo_yahoo to arrayOf(R.drawable.logo_yahoo, R.drawable.logo_yahoo_b),
            R.drawable.logo_icloud to arrayOf(R.drawable.logo_icloud, R.drawable.logo_icloud_b),
            R.drawable.logo_aol to arrayOf(R.drawable.logo_aol, R.drawable.logo_aol_b),
            R.drawable.selector_login_bottom_left_btn_color to arrayOf(R.drawable.selector_login_bottom_left_btn_color, R.drawable.selector_login_bottom_left_btn_color_d),
            R.drawable.selector_login_bottom_right_btn_color to arrayOf(R.drawable.selector_login_bottom_right_btn_color, R.drawable.selector_login_bottom_right_btn_color_d),

            // seekbar
            R.drawable.selector_widget_setting_seekbar_thumb to arrayOf(R.drawable.selector_widget_setting_seekbar_thumb, R.drawable.selector_widget_setting_seekbar_thumb_d),
            R.drawable.widget_setting_seekbar_progress_drawable to arrayOf(R.drawable.widget_setting_seekbar_progress_drawable, R.drawable.widget_setting_seekbar_progress_drawable_d),

            R.drawable.swipe_action_button_bg_1 to arrayOf(R.drawable.swipe_action_button_bg_1, R.drawable.swipe_action_button_bg_1_dark),
            R.drawable.swipe_action_button_bg_2 to arrayOf(R.drawable.swipe_action_button_bg_2, R.drawable.swipe_action_button_bg_2_dark),

            R.drawable.transparent to arrayOf(R.drawable.transparent, R.drawable.transparent),
            R.drawable.layer to arrayOf(R.drawable.layer, R.drawable.layer_dark),

            R.drawable.selector_toolbar_popup_list_row_bg to arrayOf(R.drawable.selector_toolbar_popup_list_row_bg, R.drawable.selector_toolbar_popup_list_row_bg_dark),

            R.drawable.input_line to arrayOf(R.drawable.input_line, R.drawable.input_line_dark),
            R.drawable.input_line_2 to arrayOf(R.drawable.input_line_2, R.drawable.input_line_2_dark),
            R.drawable.selector_input_line to arrayOf(R.drawable.selector_input_line, R.drawable.selector_input_line_dark),
            R.drawable.dialog_update_button to arrayOf(R.drawable.dialog_update_button, R.drawable.dialog_update_button_dark),
            R.drawable.activity_bg_w to arrayOf(R.drawable.activity_bg_w, R.drawable.activity_bg_b),
        )
        // Keyed first by layout id, then by view id inside that layout. Each Action carries one or
        // more (TintTarget, resource) steps, and the resource is the light-mode id handed to the
        // theme helpers in applyThemeToView. A view id is only searched within the view passed
        // with the layout id, so the same id, such as divider_viewPager or popup_title_1, can
        // appear under several layouts with different steps. In media_store_file_picker_main_new
        // back_btn is listed twice; mapOf keeps the later Action, so that button gets both the
        // back image and the circle ripple background. The -1 entry groups back-button ids and is
        // reached only when a caller passes -1 as the layout id.
        layoutStyles = mapOf(
            R.layout.read_base_fragment2 to mapOf(
                R.id.divider_viewPager to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_top),
                R.id.read_back_icon to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
            ),
            R.layout.eml_reader to mapOf(
                R.id.action_icon to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_b_save),
                R.id.read_attachment_list_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.read_attachment_layer_background_color),
                R.id.read_attachment_header_text to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_attach_title_color),
                R.id.read_attachment_download_all to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_blue_point_color),
                R.id.attach_toggle_btn_divider to Action(TintTarget.SET_TEXT_COLOR, R.color.read_attachment_line_divider_color),
                R.id.attach_toggle_btn to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_blue_point_color),
                R.id.divider_viewPager to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_top),
                R.id.end_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.read_subject to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_font_color),
                R.id.profile_from to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_font_color),
                R.id.read_receive_time to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_receive_time_font_color),
            ),
            R.layout.read_fragment to mapOf(
                R.id.read_toggle_image_btn to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.read_image_always_view_text_color,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_read_img_toggle_btn_bg
                )),
                R.id.read_toggle_image_address_btn to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.read_image_always_view_text_color,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_read_img_toggle_btn_bg
                )),
                R.id.refresh_text to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_related_view),
                R.id.read_loading_fail_message to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_related_view),
                R.id.refresh_icon to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.i_refresh),
                R.id.btn_read_reload to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.read_reload_when_fail_bg),
                R.id.attach_expand_txt to Action(TintTarget.SET_TEXT_COLOR, R.color.read_tail_simple_reply_text_color),
                R.id.read_attachment_list_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.read_attachment_layer_background_color),
                R.id.reminder to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_circle),
                R.id.send to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_dialog_ok,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.cancel to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_dialog_cancel,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.simple_reply_edittext to Action(TintTarget.SET_TEXT_COLOR, R.color.read_simple_reply_edittext_color),
                R.id.simple_reply_title to Action(TintTarget.SET_TEXT_COLOR, R.color.read_tail_simple_reply_text_color),
                R.id.simple_reply_btn_layer_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.simple_button_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.simple_bottom_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.read_attachment_header_text to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_attach_title_color),
                R.id.read_attachment_download_all to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_blue_point_color),
                R.id.attach_toggle_btn_divider to Action(TintTarget.SET_TEXT_COLOR, R.color.read_attachment_line_divider_color),
                R.id.attach_toggle_btn to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_blue_point_color),
                R.id.divider_viewPager to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_top),
                R.id.end_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.read_subject to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_font_color),
                R.id.profile_from to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_font_color),
                R.id.read_receive_time to Action(TintTarget.SET_TEXT_COLOR, R.color.read_header_receive_time_font_color),
            ),
            R.layout.read_header_item to mapOf(
                R.id.divider_viewPager to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_top),
            ),
            R.layout.activity_search to mapOf(
                R.id.search_header_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_header_top_bg),
                R.id.search_detail_btn to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_header_title_text_color),
                R.id.search_delete_all_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.icon_dkey),
                R.id.search_divider_0 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_top),
                R.id.search_back_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
            ),
            R.layout.activity_write to mapOf(
                R.id.write_to_add_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.selector_write_add_address),
                R.id.write_cc_add_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.selector_write_add_address),
                R.id.write_bcc_add_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.selector_write_add_address),
                R.id.write_to_me_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_write_btn_tome),
                R.id.write_toolbar_layout to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.menu_bg),
                R.id.write_image_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_attach_image),
                R.id.write_attach_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_attach_file),
                R.id.write_cancel_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
            ),
            R.layout.fragment_message_list to mapOf(
                R.id.message_list_error to Action(TintTarget.BACKGROUND_COLOR, R.color.message_list_row_default),
                R.id.fragment_list_title_normal to Action(TintTarget.BACKGROUND_COLOR, R.color.message_list_row_default),
                R.id.message_list_title to Action(TintTarget.SET_TEXT_COLOR, R.color.message_list_header_title_text),
            ),
            R.layout.write_attach_thumbnail_item to mapOf(
                R.id.thumbnail_default to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.blank_image),
                R.id.thumbnail_bg to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.blank_opacity),
                R.id.thumbnail_bg_gradation to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.blank_edge_transparent),
                R.id.delete_button to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.btn_attach_del),
            ),
            R.layout.media_store_file_picker_main_new to mapOf(
                R.id.back_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
                R.id.back_btn to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.btn_top_b_back,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_circle
                )),
                R.id.image_title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.file_picker_bg to Action(TintTarget.BACKGROUND_COLOR, R.color.write_attach_file_picker_bg),
            ),
            R.layout.calendar_dialog_layout to mapOf(
                R.id.reminder_top_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.reminder_background_color),
                R.id.reminder_header_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.reminder_background_color),
                R.id.reminder_calendar_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.reminder_background_color),
                R.id.reminder_bottom_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.reminder_bottom_background_color),
                R.id.calendar_current_date to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_title_date_color),
                R.id.sunday to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_day_of_week_sunday_color),
                R.id.monday to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_day_of_week_color),
                R.id.tuesday to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_day_of_week_color),
                R.id.wednesday to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_day_of_week_color),
                R.id.thursday to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_day_of_week_color),
                R.id.friday to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_day_of_week_color),
                R.id.saturday to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_day_of_week_sunday_color),
                R.id.ampm_textview to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_time_text_color),
                R.id.hour_textview to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_time_text_color),
                R.id.min_textview to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_time_text_color),
                R.id.divider_btn_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.divider_btn_vertical_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.btn_cancel to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_dialog_cancel,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.btn_confirm to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_dialog_ok,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.up_btn_ampm to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.reminder_icon_up,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.down_btn_ampm to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.reminder_icon_down,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.up_btn_hour to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.reminder_icon_up,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.down_btn_hour to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.reminder_icon_down,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.up_btn_min to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.reminder_icon_up,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.down_btn_min to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.reminder_icon_down,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_roundless
                )),
                R.id.calendar_prev_button to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.reminder_icon_prev),
                R.id.calendar_next_button to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.reminder_icon_next),
            ),
            R.layout.calendar_dialog_grid_item to mapOf(
                R.id.text_day to Action(TintTarget.SET_TEXT_COLOR, R.color.reminder_calendar_day_color),
            ),
            R.layout.read_attachment_list_item to mapOf(
                R.id.read_attachment_download_phone_layer to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_circle),
                R.id.read_attachment_download_progress_layer to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_circle),
                R.id.read_attachment_title_text to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.attach_list_item_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.write_attach_list_view_divider_color),
            ),
            R.layout.read_attachment_grid_item_file to mapOf(
                R.id.attach_grid_item_bg to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.bg_thumbnail_l),
                R.id.progress_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.read_attachment_grid_progress_background),
                R.id.attach_grid_item_txt to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.attach_grid_item_size to Action(TintTarget.SET_TEXT_COLOR, R.color.read_attach_size_text_color),
            ),
            R.layout.read_attachment_grid_item_picture to mapOf(
                R.id.attach_grid_item_blank_img to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.blank_image),
                R.id.attach_grid_item_shadow to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.blank_opacity),
            ),
            R.layout.file_picker_list_item to mapOf(
                R.id.day to Action(TintTarget.SET_TEXT_COLOR, R.color.read_attach_size_text_color),
                R.id.title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.picker_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
            ),
            R.layout.list_attach_item_file to mapOf(
                R.id.progress_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.read_attachment_grid_progress_background),
                R.id.list_attach_file_name to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.attach_layout_image_rounding to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.blank_image),
                R.id.attach_layout_image_outline to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.blank_opacity),
            ),
            R.layout.dialog_address_action to mapOf(
                R.id.addr_popup_name to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.addr_popup_background to Action(TintTarget.BACKGROUND_COLOR, R.color.read_address_action_popup_bg),
                R.id.divider_0 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row_light),
                R.id.divider_1 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.divider_2 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.divider_3 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.popup_title_1 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_2 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_3 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.dialog_write_mail to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.dialog_add_address to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.dialog_add_address_daum to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.dialog_deny_receive_daum to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.dialog_blockaddress_text to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
            ),
            R.layout.dialog_attachment_action_chooser to mapOf(
                R.id.attach_chooser_click_save to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.attach_chooser_click_open to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.popup_title_1 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_2 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.attach_chooser_bg to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.dialog_attachment_action_chooser_bg),
                R.id.divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
            ),
            R.layout.dialog_bigattachment_action_chooser to mapOf(
                R.id.attach_chooser_click_copy_clipboard to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.attach_chooser_click_save to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.attach_chooser_click_play to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.popup_title_1 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_2 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_3 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.attach_chooser_bg to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.dialog_attachment_action_chooser_bg),
                R.id.divider_0 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.attach_chooser_click_play_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
            ),
            R.layout.dialog_read_action to mapOf(
                R.id.mail_action_dialog_bg to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.dialog_attachment_action_chooser_bg),
                R.id.mail_dialog_title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_1 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_2 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_3 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.popup_title_4 to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.divider_1 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.divider_2 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.divider_3 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.dialog_url_open to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.dialog_url_copy to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.dialog_save_image to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
                R.id.dialog_show_image to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch_roundless),
            ),
            R.layout.read_fragment_related_collapsed_view to mapOf(
                R.id.divider_0 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.divider_1 to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.count to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_normal,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.thread_view_count_oval
                )),
            ),
            R.layout.read_related_message_item to mapOf(
                R.id.divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.sender to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.date to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.preview to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_related_view),
                R.id.folder to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_related_view,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.show_folder_bg_rect
                )),
            ),
            R.layout.activity_image_viewer to mapOf(
                R.id.header_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.header_toolbar_bg),
                R.id.icon_prev to Action(listOf(
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_circle,
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.icon_close
                )),
                R.id.icon_save to Action(listOf(
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_circle,
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.btn_b_save
                )),
                R.id.file_name to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
            ),
            R.layout.fragment_side_menu to mapOf(
                R.id.side_menu_profile_name to Action(TintTarget.SET_TEXT_COLOR, R.color.side_menu_font_color),
                R.id.side_menu_profile_domain to Action(TintTarget.SET_TEXT_COLOR, R.color.side_menu_font_color),
                R.id.merge_account_desc to Action(TintTarget.SET_TEXT_COLOR, R.color.side_menu_font_color),
                R.id.side_menu_top_mask_for_blur to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.transparent),
                R.id.side_menu_layout to Action(TintTarget.BACKGROUND_COLOR, R.color.side_menu_bg),
                R.id.folder_list_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.side_menu_divider),
                R.id.merge_account_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.side_menu_divider),
                R.id.side_menu_profile_expand_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.ic_btn_d_arrow),
            ),
            R.layout.side_menu_account_list_footer to mapOf(
                R.id.add_account_txt to Action(TintTarget.SET_TEXT_COLOR, R.color.side_menu_font_color),
                R.id.add_account_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_p_mail),
            ),
            R.layout.side_menu_list_accountview to mapOf(
                R.id.title to Action(TintTarget.SET_TEXT_COLOR, R.color.side_menu_font_color),
                R.id.unread_count to Action(TintTarget.SET_TEXT_COLOR, R.color.side_meneu_account_unread_count_txt_color),
                R.id.connect_type_icon to Action(listOf(
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.side_menu_connect_type_icon_bg,
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_sub
                )),
            ),
            R.layout.setting_main_item to mapOf(
                R.id.title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
            ),
            R.layout.setting_account_item_layer to mapOf(
                R.id.pop3_icon to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.side_menu_ext_btn_bg),
            ),
            R.layout.side_menu_header_shortcut_folder to mapOf(
                R.id.side_folder_unread_count to Action(TintTarget.SET_TEXT_COLOR, R.color.side_meneu_account_unread_count_txt_color),
            ),
            R.layout.side_menu_list_itemview to mapOf(
                R.id.side_menu_list_title to Action(TintTarget.SET_TEXT_COLOR, R.color.side_menu_font_color),
                R.id.side_menu_list_unreadcount to Action(TintTarget.SET_TEXT_COLOR, R.color.side_meneu_account_unread_count_txt_color),
                R.id.side_menu_list_ext_btn to Action(listOf(
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_side_menu_ext_btn_bg,
                    TintTarget.SET_TEXT_COLOR to R.color.side_menu_button_font_color
                )),
                R.id.side_menu_list_ext_btn_empty to Action(listOf(
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_side_menu_ext_btn_bg,
                    TintTarget.SET_TEXT_COLOR to R.color.side_menu_font_color_ext_btn_empty
                )),
            ),
            R.layout.side_menu_list_child_itemview to mapOf(
                R.id.side_menu_list_title to Action(TintTarget.SET_TEXT_COLOR, R.color.side_menu_font_color),
                R.id.side_menu_list_unreadcount to Action(TintTarget.SET_TEXT_COLOR, R.color.side_meneu_account_unread_count_txt_color),
            ),
            R.layout.control_calendar to mapOf(
                R.id.calendar_grid to Action(TintTarget.LIST_SELECTOR, R.drawable.selector_ripple_top_touch_circle),
            ),
            R.layout.setting_widget_preview_item to mapOf(
                R.id.preview_item_header to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_header_title_text_color),
                R.id.preview_item to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
            ),
            R.layout.activity_mail_list_widget_config to mapOf(
                R.id.divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row_light),
                R.id.set_alpha_title to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_header_title_text_color),
                R.id.widget_opacity_seekbar to Action(listOf(
                    TintTarget.SEEKBAR_THUMB to R.drawable.selector_widget_setting_seekbar_thumb,
                    TintTarget.SEEKBAR_PROGRESS_DRAWABLE to R.drawable.widget_setting_seekbar_progress_drawable,
                )),
            ),
            R.layout.account_preset_row_new to mapOf(
                R.id.service_title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.service_bottom_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
            ),
            R.layout.activity_account_auto_setting to mapOf(
                R.id.activity_account_auto_setting_default_chk to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.activity_account_auto_setting_manual_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_left_btn_color),
                R.id.activity_account_auto_setting_next_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_right_btn_color),
            ),
            R.layout.activity_account_manual_setting to mapOf(
                R.id.account_type_title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.activity_account_manual_setting_imap_btn to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_normal,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_btn_rectangle_bg
                )),
                R.id.activity_account_manual_setting_pop3_btn to Action(listOf(
                    TintTarget.SET_TEXT_COLOR to R.color.mail_text_normal,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_btn_rectangle_bg
                )),
            ),
            R.layout.activity_account_manual_setting_detail to mapOf(
                R.id.account_manual_setting_next_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_right_btn_color),
                R.id.account_manual_setting_complete_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_right_btn_color),
                R.id.account_manual_setting_need_auth_txt to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
            ),
            R.layout.activity_account_manual_setting_incoming to mapOf(
                R.id.account_manual_setting_next_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_right_btn_color),
                R.id.account_manual_setting_complete_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_right_btn_color),
            ),
            R.layout.activity_account_manual_setting_outgoing to mapOf(
                R.id.account_manual_setting_next_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_right_btn_color),
                R.id.account_manual_setting_complete_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_login_bottom_right_btn_color),
            ),
            R.layout.mail_dialog_server_progress to mapOf(
                R.id.dialog_progress_message to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
            ),
            R.layout.search_suggest_row to mapOf(
                R.id.keyword to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
            ),
            R.layout.media_store_folder_picker_main_grid to mapOf(
                R.id.scroll_shadow_layout_folder to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.image_close_btn to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.icon_close,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_circle
                )),
                R.id.image_camera_btn to Action(listOf(
                    TintTarget.SET_IMAGE_DRAWABLE to R.drawable.write_attach_camera,
                    TintTarget.BACKGROUND_DRAWABLE to R.drawable.selector_ripple_top_touch_circle
                )),
            ),
            R.layout.write_sender_list_item to mapOf(
                R.id.write_sender_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.write_sender_name to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
            ),
            R.layout.write_sender_list_item_sub to mapOf(
                R.id.write_sender_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.write_sender_name to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.write_sender_name_sub to Action(TintTarget.SET_TEXT_COLOR, R.color.message_list_row_text_date),
            ),
            R.layout.media_store_file_picker_item to mapOf(
                R.id.grid_item_photoImage to Action(TintTarget.BACKGROUND_COLOR, R.color.file_picker_image_item_bg),
            ),
            R.layout.media_store_folder_picker_item to mapOf(
                R.id.grid_item_photoImage to Action(TintTarget.BACKGROUND_COLOR, R.color.file_picker_image_item_bg),
            ),
            R.layout.setting_keyword_filter_list_item to mapOf(
                R.id.keyword_title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.keyword_remove_btn to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_ripple_top_touch),
            ),
            R.layout.activity_setting_keyword_filter to mapOf(
                R.id.remove_keyword_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.icon_dkey),
                R.id.keyword_list to Action(TintTarget.LIST_DIVIDER, R.color.mail_divider_color_row),
                R.id.setting_keyword_title to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_keyword_title_color),
                R.id.setting_keyword_sub_title to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_keyword_sub_title_color),
                R.id.setting_keyword_sub_title2 to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_keyword_sub_title_color),
            ),
            R.layout.badge_custom_view to mapOf(
                R.id.badge_bg to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.setting_unread_badge_customview_bg),
                R.id.badge_main_text to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.badge_sub_text to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_text_sub_color),
            ),
            R.layout.file_explorer_row to mapOf(
                R.id.file_explorer_item_icon to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.i_folder),
                R.id.file_explorer_item_name to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.file_explorer_bottom_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
            ),
            R.layout.activity_setting_push to mapOf(
                R.id.push_sound_name to Action(TintTarget.SET_TEXT_COLOR_STATE_LIST, R.color.selector_setting_push_button_text),
            ),
            R.layout.activity_setting to mapOf(
                R.id.setting_account_add_img to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_account),
                R.id.title_header_layer to Action(TintTarget.BACKGROUND_COLOR, R.color.setting_actionbar_bg),
                R.id.title to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.title_account to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_header_title_text_color),
                R.id.title_common to Action(TintTarget.SET_TEXT_COLOR, R.color.setting_header_title_text_color),
            ),
            R.layout.read_empty_fragment to mapOf(
                R.id.mail_empty_icon to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.mail_empty),
            ),
            R.layout.domain_suggest_row to mapOf(
                R.id.userid_assist to Action(TintTarget.SET_TEXT_COLOR, R.color.message_list_row_text_date),
                R.id.domain_text to Action(TintTarget.SET_TEXT_COLOR, R.color.message_list_row_text_name),
            ),
            R.layout.activity_setting_sign to mapOf(
                R.id.signDefaultEdit to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.input_line),
            ),
            R.layout.mail_dialog_version_info to mapOf(
                R.id.update_button to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.dialog_update_button),
            ),
            R.layout.sticker_error to mapOf(
                R.id.sticker_bg to Action(TintTarget.BACKGROUND_COLOR, R.color.write_sticker_bg_color),
                R.id.sticker_refresh_button to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.selector_common_btn_about),
            ),
            R.layout.layout_security_warning to mapOf(
                R.id.read_warn_bg to Action(TintTarget.BACKGROUND_COLOR, R.color.read_warning_layer_bg),
                R.id.inform_mark_text to Action(TintTarget.SET_TEXT_COLOR, R.color.mail_text_normal),
                R.id.inform_mark_layout to Action(TintTarget.BACKGROUND_DRAWABLE, R.drawable.spf_sender_fail_btn_stroke_bg),
            ),
            R.layout.layout_exist_spam_url to mapOf(
                R.id.read_warn_bg to Action(TintTarget.BACKGROUND_COLOR, R.color.read_warning_layer_bg),
                R.id.message to Action(TintTarget.SET_TEXT_COLOR, R.color.read_exist_spam_message_text_color),
            ),
            R.layout.mail_maintenance_notice_info to mapOf(
                R.id.maintenance_notice_duration_layout to Action(TintTarget.BACKGROUND_COLOR, R.color.dialog_maintenance_notice_date_background_color),
                R.id.maintenance_notice_desc_main_label to Action(TintTarget.SET_TEXT_COLOR, R.color.dialog_maintenance_notice_main_text_color),
                R.id.maintenance_notice_desc_sub_label to Action(TintTarget.SET_TEXT_COLOR, R.color.dialog_maintenance_notice_sub_text_color),
                R.id.maintenance_notice_duration_label to Action(TintTarget.SET_TEXT_COLOR, R.color.dialog_maintenance_notice_sub_text_color),
                R.id.maintenance_notice_duration_txt to Action(TintTarget.SET_TEXT_COLOR, R.color.dialog_maintenance_notice_main_text_color),
                R.id.go_notice_button_divider to Action(TintTarget.BACKGROUND_COLOR, R.color.mail_divider_color_row),
                R.id.go_notice_button to Action(TintTarget.SET_TEXT_COLOR, R.color.dialog_maintenance_notice_main_text_color),
            ),
            // 공통
            -1 to mapOf(
                R.id.prev_icon to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
                R.id.read_back_icon to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
                R.id.back_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
                R.id.search_back_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
                R.id.write_cancel_btn to Action(TintTarget.SET_IMAGE_DRAWABLE, R.drawable.btn_top_b_back),
            ),
        )
    }

    /**
     * @param context
     * @param viewId 리소스 ID
     * @return 리소스 오버레이가 적용된 ID
     */
    fun resolveColorRes(context: Context, @ColorRes viewId: Int): Int {
        // A stored index is used as is; the explicit `as Int` is needed because Kotlin cannot
        // smart-cast a mutable property after its null check, since another call could change it
        // in between.
        val targetTheme: Int = if (cachedMode != null) {
            cachedMode as Int
        } else {
            // 1(라이트)/2(다크) → 배열 인덱스 0/1
            val mode = getThemeMode(context) - 1
            // Storing the index here means whichever resolve call, colour or drawable, runs first
            // fixes the mode for both. Later changes to the theme setting or to the system night
            // flag are not seen by these two methods until refreshTheme overwrites cachedMode.
            // Example: appTheme 2 gives getThemeMode 2, so the index stored is 1.
            cachedMode = mode
            // The freshly computed index also serves this call, so the first lookup does not read
            // the property back.
            mode
        }
        // Example with index 1: mail_text_normal gives dark_main_font_color; with index 0 it gives
        // mail_text_normal. An id absent from colorPairs, such as
        // read_attachment_line_divider_color, falls through the elvis unchanged in both modes. The
        // array lookup only sees 0 or 1, since getThemeMode returns only 1 or 2 and one is
        // subtracted.
        return colorPairs[viewId]?.get(targetTheme) ?: viewId
    }

    /**
     * Drawable 리소스 ID를 테마에 맞게 치환
     * drawablePairs에 변환값이 있으면 해당 값 사용, 없으면 원본 ID 반환
     */
    fun resolveDrawableRes(context: Context, @DrawableRes viewId: Int): Int {
        // Same lookup as resolveColorRes over the same cachedMode, so a colour and a drawable
        // resolved together use one mode unless refreshTheme runs between the two calls.
        val targetTheme: Int = if (cachedMode != null) {
            cachedMode as Int
        } else {
            // 1(라이트)/2(다크) → 배열 인덱스 0/1
            val mode = getThemeMode(context) - 1
            // If this is the first resolve call, the index it stores here is also what
            // resolveColorRes will use afterwards.
            cachedMode = mode
            mode
        }
        // Example with index 1: btn_top_b_back gives btn_top_w_back and transparent gives
        // transparent; an id missing from drawablePairs, such as selector_ripple_top_touch, comes
        // back unchanged. Callers therefore pass the light-mode id and receive the id to inflate.
        return drawablePairs[viewId]?.get(targetTheme) ?: viewId
    }

    /**
     * 컬러 값을 반환
     * @return Int 컬러값
     */
    fun getColor(context: Context, @ColorRes viewId: Int): Int {
        // The id is swapped first, so callers pass the light-mode colour and get the value for the
        // cached mode; for example mail_header_top_bg in dark mode reads
        // dark_main_bg_color_pressed.
        val resolvedId = resolveColorRes(context, viewId)
        // ResourcesCompat.getColor resolves theme attribute references against the context theme
        // and works on API levels older than the two-argument Resources.getColor; an id with no
        // matching resource throws Resources.NotFoundException.
        return ResourcesCompat.getColor(context.resources, resolvedId, context.theme)
    }

    /**
     * Status bar colour of a screen that switches to full screen (the image viewer): black while
     * full screen, otherwise the themed header colour.
     */
    fun getStatusBarColor(context: Context, fullScreen: Boolean): Int =
        if (fullScreen) Color.BLACK else getColor(context, R.color.mail_header_top_bg)

    /**
     * 테마 설정을 변경했을 때 앱에 전파
     * @param context
     */
    fun refreshTheme(context: Context) {
        // The cache is refreshed first and unconditionally, so resolveColorRes and
        // resolveDrawableRes pick up the new setting even when AppCompat's mode already matches
        // and nothing else happens in this call.
        cachedMode = getThemeMode(context) - 1
        // Read as 1 for light, 2 for dark and any other value for follow-system, the same split
        // applyDefaultNightMode uses, so the comparison here and the value that would be set
        // agree.
        val mode = EnvManager.getInstance().appTheme
        // getDefaultNightMode is the process-wide value last given to
        // AppCompatDelegate.setDefaultNightMode; before any call it is MODE_NIGHT_UNSPECIFIED.
        val currentNightMode = AppCompatDelegate.getDefaultNightMode()
        // Example: setting 2 while AppCompat still holds MODE_NIGHT_NO gives true. Setting 0 while
        // AppCompat holds MODE_NIGHT_UNSPECIFIED, as before any call, also gives true, so
        // follow-system is then set explicitly. Setting 1 with MODE_NIGHT_NO already in place
        // gives false.
        val nightModeChanged = when (mode) {
            // 라이트
            1 -> {
                (currentNightMode != AppCompatDelegate.MODE_NIGHT_NO)
            }
            // 다크
            2 -> {
                (currentNightMode != AppCompatDelegate.MODE_NIGHT_YES)
            }
            // 시스템 설정
            else -> {
                (currentNightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
        // The default is only rewritten on a mismatch, because setDefaultNightMode applies the new
        // mode to running AppCompat activities, which can recreate them.
        if (nightModeChanged) {
            // This reads appTheme again rather than reusing mode, so it sets the value that
            // matches the setting at this moment.
            applyDefaultNightMode()
        }
    }

    /**
     * @param viewId 레이아웃 리소스 ID
     * @param view 해당 레이아웃 리소스 ID와 매칭된 View
     * viewId를 키로 해서 매칭된 View에 매칭된 레이아웃 정보를 이용해서 다크모드 적용
     */
    fun applyThemeToView(@LayoutRes viewId: Int, view: View?) {
        // With a null view the application context serves only the mode lookup; every findViewById
        // below is a safe call on view, so nothing is changed in that case.
        val context = view?.context ?: MailApplication.getInstance().applicationContext
        // The mode is read fresh instead of from cachedMode, so this follows the current setting
        // and system night flag even when the resolve cache is older.
        val targetTheme = getThemeMode(context)
        // Only the value 2 applies any steps; in light mode the views keep what they were inflated
        // with, so the layout XML itself must carry the light values.
        when (targetTheme) {
            2 -> {
                // A layout id with no entry gives null and the call does nothing. In each entry,
                // `it.key` is the view id to search for under view and `it.value` is the Action
                // holding its steps.
                layoutStyles[viewId]?.forEach {
                    // Steps run in list order, and findViewById is repeated for each one; when two
                    // steps touch the same property, the later one wins.
                    it.value.actions.forEach { action ->
                        when (action.first) {
                            // BACKGROUND_COLOR paints a solid colour from the themed colour id.
                            TintTarget.BACKGROUND_COLOR -> {
                                // setBackgroundColor replaces a drawable background, such as a
                                // ripple or shape from the XML, with a plain colour, so views
                                // needing touch feedback use BACKGROUND_DRAWABLE instead.
                                view?.findViewById<View>(it.key)?.setBackgroundColor(getThemeColor(context, action.second))
                            }
                            // SET_TEXT_COLOR gives one colour for all states of the text.
                            TintTarget.SET_TEXT_COLOR -> {
                                // The found view must be a TextView or a subclass such as Button,
                                // EditText or CheckBox; the type argument only casts, so a view of
                                // another class throws ClassCastException here.
                                view?.findViewById<TextView>(it.key)?.setTextColor(getThemeColor(context, action.second))
                            }
                            // SET_TEXT_COLOR_STATE_LIST keeps separate colours per view state,
                            // such as pressed or selected, which setTextColor(int) would flatten
                            // into one.
                            TintTarget.SET_TEXT_COLOR_STATE_LIST -> {
                                // This target resolves the id through the singleton's
                                // resolveColorRes, so it uses cachedMode rather than the mode just
                                // read, and it loads the state list with a null theme.
                                view?.findViewById<TextView>(it.key)
                                    ?.setTextColor(ResourcesCompat.getColorStateList(
                                        context.resources,
                                        instance.resolveColorRes(context, action.second), null))
                            }
                            // BACKGROUND_DRAWABLE sets the background from a drawable resource id.
                            TintTarget.BACKGROUND_DRAWABLE -> {
                                // Setting a resource id inflates a fresh drawable for this view,
                                // so views sharing one selector do not share its state.
                                view?.findViewById<View>(it.key)?.setBackgroundResource(getThemeDrawableId(context, action.second))
                            }
                            // SET_IMAGE_DRAWABLE changes the image content, not the background.
                            TintTarget.SET_IMAGE_DRAWABLE -> {
                                // The id must name an ImageView or a subclass such as ImageButton;
                                // setImageResource replaces the src drawable.
                                view?.findViewById<ImageView>(it.key)?.setImageResource(getThemeDrawableId(context, action.second))
                            }
                            // DROPDOWN_SELECTOR styles the suggestion popup rather than the text
                            // field.
                            TintTarget.DROPDOWN_SELECTOR -> {
                                // setDropDownBackgroundResource sets the background of the
                                // AutoCompleteTextView's dropdown list.
                                view?.findViewById<AutoCompleteTextView>(it.key)?.setDropDownBackgroundResource(getThemeDrawableId(context, action.second))
                            }
                            // LIST_SELECTOR replaces the highlight drawn behind the touched item.
                            TintTarget.LIST_SELECTOR -> {
                                // setSelector applies to any AbsListView, such as a ListView or
                                // GridView.
                                view?.findViewById<AbsListView>(it.key)?.setSelector(getThemeDrawableId(context, action.second))
                            }
                            // LIST_DIVIDER treats the resource as a colour, not a drawable.
                            TintTarget.LIST_DIVIDER -> {
                                // The themed colour is wrapped in a new ColorDrawable and set as
                                // the ListView divider.
                                view?.findViewById<ListView>(it.key)?.divider = ColorDrawable(getThemeColor(context, action.second))
                            }
                            // SEEKBAR_THUMB needs an AppCompatSeekBar at the id.
                            TintTarget.SEEKBAR_THUMB -> {
                                // The thumb is assigned a Drawable object from getThemeDrawable,
                                // not a resource id.
                                view?.findViewById<AppCompatSeekBar>(it.key)?.thumb = getThemeDrawable(context, action.second)
                            }
                            // SEEKBAR_PROGRESS_DRAWABLE also needs an AppCompatSeekBar at the id.
                            TintTarget.SEEKBAR_PROGRESS_DRAWABLE -> {
                                // The track drawable is swapped as an object, in the same way as
                                // the thumb.
                                view?.findViewById<AppCompatSeekBar>(it.key)?.progressDrawable = getThemeDrawable(context, action.second)
                            }
                            // FORCE_COLOR_FILTER tints an ImageView without reading any resource.
                            TintTarget.FORCE_COLOR_FILTER -> {
                                // The colour comes from the hex literal, and SRC_IN gives every
                                // non-transparent pixel that colour; the resource id in the step
                                // is not read.
                                view?.findViewById<ImageView>(it.key)?.setColorFilter(Color.parseColor("#d4d4d4"), PorterDuff.Mode.SRC_IN)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Holds the shared instance plus theme helpers that need no table state; each helper reads the
     * app setting through EnvManager on every call.
     */
    companion object {
        @JvmField
        val lazyInstance: Lazy<ThemeResolver> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ThemeResolver() }

        /**
         * Java callers reach this getter as ThemeResolver.getInstance(), and each access returns
         * the same lazily built object, so its cachedMode is shared app-wide.
         */
        @JvmStatic
        val instance: ThemeResolver
            get() = lazyInstance.value

        /**
         * 다이얼로그 테마 스타일을 반환
         */
        @JvmStatic
        fun getDialogThemeRes(): Int {
            // The application context is used, so under the follow-system setting the night flag
            // comes from the application's configuration, not from any activity's.
            val context = MailApplication.getInstance().applicationContext
            // Only mode 2 picks the dark dialog style; mode 1 falls to else.
            return when (getThemeMode(context)) {
                2 -> R.style.AppDialogThemeDark
                else -> R.style.AppDialogTheme
            }
        }

        /**
         * 배경 테마 스타일을 반환
         */
        @JvmStatic
        fun getWallpaperThemeRes(): Int {
            // Same mode source as getDialogThemeRes, so dialogs and wallpaper agree for the same
            // setting.
            val context = MailApplication.getInstance().applicationContext
            // Mode 2 selects Wallpaper_Dark, and every other mode selects Wallpaper.
            return when (getThemeMode(context)) {
                2 -> R.style.Wallpaper_Dark
                else -> R.style.Wallpaper
            }
        }

        /**
         * 시스템 설정을 따르는 경우 시스템 다크모드 설정이 변경되었는지 여부
         */
        @JvmStatic
        fun isNightModeConfigChanged(prevConfiguration: Configuration, configuration: Configuration): Boolean {
            // The mask keeps only the night bits of uiMode: UI_MODE_NIGHT_MASK is 0x30, NIGHT_YES
            // 0x20, NIGHT_NO 0x10 and NIGHT_UNDEFINED 0x00, while the low bits hold the UI type.
            val prevNightMode = prevConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            // Example: 0x11 (normal type, night off) and 0x21 (normal type, night on) mask to 0x10
            // and 0x20, which differ; 0x11 and 0x13 both mask to 0x10, so a type change alone does
            // not count.
            val nightMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            // A changed night flag only counts when appTheme is 0, the follow-system setting. With
            // explicit light or dark it returns false, because the app ignores the system flag
            // then.
            return EnvManager.getInstance().appTheme == 0 && prevNightMode != nightMode
        }

        /**
         * 현재 테마와 설정값에 따라 WebView 다크모드 적용
         */
        @JvmStatic
        fun applyWebViewDarkMode(webview: WebView) {
            // The application context gives the mode, so under follow-system the application's
            // night flag decides.
            val context = MailApplication.getInstance().applicationContext
            // Content darkening needs both dark mode and the "key_app_webview_dark_force" boolean
            // from the "default" preferences, read with true as its default value. EnvManager's
            // application must be non-null here, or the `!!` throws.
            if (getThemeMode(context) == 2 &&
                PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "key_app_webview_dark_force", true)) {
                // Both outcomes go through setWebViewDarkMode, so a WebView reused after a theme
                // change is switched off as well as on.
                setWebViewDarkMode(webview, true)
            } else {
                // Light mode, or dark mode with the preference off, both take this branch.
                setWebViewDarkMode(webview, false)
            }
        }

        /**
         * 앱 테마 설정을 AppCompat 기본 야간 모드에 반영
         */
        @JvmStatic
        fun applyDefaultNightMode() {
            // Each call writes AppCompat's process-wide default, which applies to every AppCompat
            // activity; refreshTheme calls this only on a mismatch.
            when (EnvManager.getInstance().appTheme) {
                // Setting 1 pins light regardless of the system flag.
                1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                // Setting 2 pins dark; any other value, including 0, falls to follow-system.
                2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }

        /**
         * WebView 다크모드 설정 (지원 기능에 따라 알고리즘 다크닝 또는 강제 다크 사용)
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun setWebViewDarkMode(view: WebView, dark: Boolean) {
            // Three ways to switch by API level: up to Android 9 only the background colour
            // changes, Android 10 to 12 use androidx force-dark when the WebView offers it, and
            // Android 13 on uses framework algorithmic darkening.
            val sdkInt = Build.VERSION.SDK_INT
            // P is API 28, so this branch covers Android 9 and lower.
            if (sdkInt <= Build.VERSION_CODES.P) {
                // No page darkening is used at this level; dark only gives the WebView a light
                // grey background instead of white, which shows where a page draws no background
                // of its own.
                view.setBackgroundColor(if (dark) Color.LTGRAY else Color.WHITE)
            } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                // The served androidx.webkit (1.4.0) knows no ALGORITHMIC_DARKENING feature; the
                // framework's WebSettings has algorithmic darkening from Android 13.
                // This is the view-level force-dark permission, available from Android 10, which
                // the first branch already guarantees here. It is set to the same flag as the
                // darkening call below, so both are switched on or off together.
                view.isForceDarkAllowed = dark
                // Transparent lets the dark parent show through where the page draws nothing;
                // white keeps the usual backdrop when darkening is off.
                view.setBackgroundColor(if (dark) Color.TRANSPARENT else Color.WHITE)
                // The darkening call is wrapped, so a failure leaves the background and force-dark
                // flag as already set.
                try {
                    // setAlgorithmicDarkeningAllowed lets the WebView darken page content itself;
                    // false turns that off for a WebView that had it on.
                    view.settings.setAlgorithmicDarkeningAllowed(dark)
                } catch (e: Throwable) {
                    // Any Throwable is logged under the "extension" tag and swallowed, so a
                    // failure here does not stop the caller's setup.
                    Logger2.error("extension", "tryIgnore", e)
                }
            } else if (sdkInt < Build.VERSION_CODES.TIRAMISU && WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                // Android 10 to 12 with the androidx FORCE_DARK feature; the background follows
                // the same transparent or white rule as on Android 13.
                view.setBackgroundColor(if (dark) Color.TRANSPARENT else Color.WHITE)
                // The force-dark call is wrapped for the same reason as on Android 13.
                try {
                    // FORCE_DARK_ON and FORCE_DARK_OFF are set explicitly, so turning dark off
                    // also clears an earlier on.
                    WebSettingsCompat.setForceDark(
                        view.settings,
                        if (dark) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF
                    )
                } catch (e: Throwable) {
                    // Same swallow-and-log handling as on Android 13.
                    Logger2.error("extension", "tryIgnore", e)
                }
            } else {
                // Android 10 to 12 without FORCE_DARK: the dark flag is ignored and the WebView
                // always gets white, so pages stay light.
                view.setBackgroundColor(Color.WHITE)
            }
        }

        /**
         * Dark 모드 여부를 반환
         */
        @JvmStatic
        fun isDarkMode(context: Context) = getThemeMode(context) == 2

        /**
         * @param context
         * 테마 설정을 반환
         * @return 1(라이트) 또는 2(다크)
         * - 시스템 설정(0)을 따르는 경우 시스템 설정 값을 따라감 (Android 9 미만은 라이트로 반환)
         */
        @JvmStatic
        fun getThemeMode(context: Context): Int {
            // The night test reads as `(uiMode and MASK) == NIGHT_YES` because Kotlin's infix
            // `and` binds tighter than `==`. Android 9 is the lowest level where follow-system can
            // report dark here.
            return if (EnvManager.getInstance().appTheme == 2 ||
                (EnvManager.getInstance().appTheme == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)) {
                // Example: appTheme 0 on API 29 with uiMode 0x21 gives 2; the same setting on API
                // 27 gives 1; appTheme 2 gives 2 whatever the level or configuration.
                2
            } else {
                // Light covers appTheme 1, any unknown value, and follow-system when the night
                // bits are NO (0x10) or UNDEFINED (0x00).
                1
            }
        }
    }
}
