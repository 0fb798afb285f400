package app.resources2;

/**
 * Holds named int constants whose values rise strictly with declaration order, so no two fields
 * share a value, and every one lies above all values in AnimatorResources. The values run without
 * gaps inside some name groups and jump between others, for example from 2131230839 to 2131230887.
 * Twelve fields are declared blank and assigned in the static block, each with a value that fills
 * a hole between its inline neighbours. Like AnimatorResources, the abstract class has only static
 * members and is read through its fields without an instance.
 */
public abstract class DrawableResources {

    /**
     * Inline values like this are compile-time constants that javac copies into reading classes,
     * so editing one leaves stale copies in any reader not recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230761;


    public static final int abc_action_bar_item_background_material = 2131230762;


    public static final int abc_btn_borderless_material = 2131230763;


    public static final int abc_btn_check_material = 2131230764;


    public static final int abc_btn_check_material_anim = 2131230765;


    public static final int abc_btn_check_to_on_mtrl_000 = 2131230766;


    public static final int abc_btn_check_to_on_mtrl_015 = 2131230767;


    public static final int abc_btn_colored_material = 2131230768;


    public static final int abc_btn_default_mtrl_shape = 2131230769;


    public static final int abc_btn_radio_material = 2131230770;


    public static final int abc_btn_radio_material_anim = 2131230771;


    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230772;


    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230773;


    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230774;


    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230775;


    public static final int abc_cab_background_internal_bg = 2131230776;


    public static final int abc_cab_background_top_material = 2131230777;


    public static final int abc_cab_background_top_mtrl_alpha = 2131230778;


    public static final int abc_control_background_material = 2131230779;


    public static final int abc_dialog_material_background = 2131230780;


    public static final int abc_edit_text_material = 2131230781;


    public static final int abc_ic_ab_back_material = 2131230782;


    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230783;


    public static final int abc_ic_clear_material = 2131230784;


    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230785;


    public static final int abc_ic_go_search_api_material = 2131230786;


    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230787;


    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230788;


    public static final int abc_ic_menu_overflow_material = 2131230789;


    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230790;


    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230791;


    public static final int abc_ic_menu_share_mtrl_alpha = 2131230792;


    public static final int abc_ic_search_api_material = 2131230793;


    public static final int abc_ic_voice_search_api_material = 2131230794;


    public static final int abc_item_background_holo_dark = 2131230795;


    public static final int abc_item_background_holo_light = 2131230796;


    public static final int abc_list_divider_material = 2131230797;


    public static final int abc_list_divider_mtrl_alpha = 2131230798;


    public static final int abc_list_focused_holo = 2131230799;


    public static final int abc_list_longpressed_holo = 2131230800;


    public static final int abc_list_pressed_holo_dark = 2131230801;


    public static final int abc_list_pressed_holo_light = 2131230802;


    public static final int abc_list_selector_background_transition_holo_dark = 2131230803;


    public static final int abc_list_selector_background_transition_holo_light = 2131230804;


    public static final int abc_list_selector_disabled_holo_dark = 2131230805;


    public static final int abc_list_selector_disabled_holo_light = 2131230806;


    public static final int abc_list_selector_holo_dark = 2131230807;


    public static final int abc_list_selector_holo_light = 2131230808;


    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230809;


    public static final int abc_popup_background_mtrl_mult = 2131230810;


    public static final int abc_ratingbar_indicator_material = 2131230811;


    public static final int abc_ratingbar_material = 2131230812;


    public static final int abc_ratingbar_small_material = 2131230813;


    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230814;


    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230815;


    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230816;


    public static final int abc_scrubber_primary_mtrl_alpha = 2131230817;


    public static final int abc_scrubber_track_mtrl_alpha = 2131230818;


    public static final int abc_seekbar_thumb_material = 2131230819;


    public static final int abc_seekbar_tick_mark_material = 2131230820;


    public static final int abc_seekbar_track_material = 2131230821;


    public static final int abc_spinner_mtrl_am_alpha = 2131230822;


    public static final int abc_spinner_textfield_background_material = 2131230823;


    public static final int abc_star_black_48dp = 2131230824;


    public static final int abc_star_half_black_48dp = 2131230825;


    public static final int abc_switch_thumb_material = 2131230826;


    public static final int abc_switch_track_mtrl_alpha = 2131230827;


    public static final int abc_tab_indicator_material = 2131230828;


    public static final int abc_tab_indicator_mtrl_alpha = 2131230829;


    public static final int abc_text_cursor_material = 2131230830;


    public static final int abc_text_select_handle_left_mtrl = 2131230831;


    public static final int abc_text_select_handle_middle_mtrl = 2131230832;


    public static final int abc_text_select_handle_right_mtrl = 2131230833;


    public static final int abc_textfield_activated_mtrl_alpha = 2131230834;


    public static final int abc_textfield_default_mtrl_alpha = 2131230835;


    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230836;


    public static final int abc_textfield_search_default_mtrl_alpha = 2131230837;


    public static final int abc_textfield_search_material = 2131230838;


    /**
     * Last of an unbroken abc_ run: 2131230839 minus 2131230761 is 78, so the 79 abc_ fields take
     * every value in between.
     */
    public static final int abc_vector_test = 2131230839;


    /**
     * The run breaks here: 2131230887 is 48 above 2131230839, and the values in between belong to
     * no field of this class.
     */
    public static final int avd_hide_password = 2131230887;


    public static final int avd_show_password = 2131230888;


    /**
     * The btn_checkbox_ fields take 2131230924 to 2131230927 and the btn_radio_ fields 2131230974
     * to 2131230977, two blocks of four consecutive values with a gap of 47 between them.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230924;


    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230925;


    public static final int btn_checkbox_unchecked_mtrl = 2131230926;


    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230927;


    public static final int btn_radio_off_mtrl = 2131230974;


    public static final int btn_radio_off_to_on_mtrl_animation = 2131230975;


    public static final int btn_radio_on_mtrl = 2131230976;


    public static final int btn_radio_on_to_off_mtrl_animation = 2131230977;


    /**
     * The design_ fields cover 2131231058 to 2131231062 without a gap, with design_password_eye
     * supplying 2131231061 from the static block.
     */
    public static final int design_fab_background = 2131231058;


    public static final int design_ic_visibility = 2131231059;


    public static final int design_ic_visibility_off = 2131231060;


    /**
     * Blank final set to 2131231061 in the static block; it is not a compile-time constant, so
     * reading it triggers this class's initialization, and it cannot appear as a switch case label
     * or annotation value.
     */
    public static final int design_password_eye;


    public static final int design_snackbar_background = 2131231062;


    /**
     * Set to 2131231137 in the static block, which keeps it after 2131231062 above and before
     * 2131231150 below.
     */
    public static final int ic_arrow_back_black_24;


    public static final int ic_clear_black_24 = 2131231150;


    public static final int ic_clock_black_24dp = 2131231151;


    /**
     * 2131231156 follows 2131231151, leaving 2131231152 to 2131231155 with no field here.
     */
    public static final int ic_keyboard_black_24dp = 2131231156;


    public static final int ic_m3_chip_check = 2131231157;


    public static final int ic_m3_chip_checked_circle = 2131231158;


    public static final int ic_m3_chip_close = 2131231159;


    /**
     * 2131231161 follows 2131231159, leaving 2131231160 unused here.
     */
    public static final int ic_mtrl_checked_circle = 2131231161;


    public static final int ic_mtrl_chip_checked_black = 2131231162;


    public static final int ic_mtrl_chip_checked_circle = 2131231163;


    public static final int ic_mtrl_chip_close_circle = 2131231164;


    /**
     * Set to 2131231165 in the static block, one above 2131231164 just before it.
     */
    public static final int ic_search_black_24;


    /**
     * The m3_ fields run gap-free from 2131231270 to 2131231280, 11 values for 11 fields.
     */
    public static final int m3_appbar_background = 2131231270;


    public static final int m3_avd_hide_password = 2131231271;


    public static final int m3_avd_show_password = 2131231272;


    public static final int m3_password_eye = 2131231273;


    public static final int m3_popupmenu_background_overlay = 2131231274;


    public static final int m3_radiobutton_ripple = 2131231275;


    public static final int m3_selection_control_ripple = 2131231276;


    public static final int m3_tabs_background = 2131231277;


    public static final int m3_tabs_line_indicator = 2131231278;


    public static final int m3_tabs_rounded_line_indicator = 2131231279;


    public static final int m3_tabs_transparent_background = 2131231280;


    public static final int material_cursor_drawable = 2131231286;


    /**
     * This field and material_ic_edit_black_24dp take 2131231287 and 2131231289 in the static
     * block, alternating with the inline values 2131231288 and 2131231290.
     */
    public static final int material_ic_calendar_black_24dp;


    public static final int material_ic_clear_black_24dp = 2131231288;


    public static final int material_ic_edit_black_24dp;


    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231290;


    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231291;


    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231292;


    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231293;


    public static final int material_ic_menu_arrow_down_black_24dp = 2131231294;


    public static final int material_ic_menu_arrow_up_black_24dp = 2131231295;


    /**
     * From here to mtrl_tabs_default_indicator the values run unbroken from 2131231303 to
     * 2131231339, 37 values for 37 fields, six of them supplied by the static block.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131231303;


    /**
     * These three blank finals take 2131231304, 2131231305 and 2131231306 in the static block,
     * ahead of the inline 2131231307 below.
     */
    public static final int mtrl_checkbox_button;


    public static final int mtrl_checkbox_button_checked_unchecked;


    public static final int mtrl_checkbox_button_icon;


    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231307;


    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231308;


    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231309;


    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231310;


    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231311;


    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231312;


    public static final int mtrl_checkbox_button_unchecked_checked = 2131231313;


    public static final int mtrl_dialog_background = 2131231314;


    public static final int mtrl_dropdown_arrow;


    public static final int mtrl_ic_arrow_drop_down = 2131231316;


    public static final int mtrl_ic_arrow_drop_up = 2131231317;


    public static final int mtrl_ic_cancel;


    public static final int mtrl_ic_check_mark = 2131231319;


    public static final int mtrl_ic_checkbox_checked = 2131231320;


    public static final int mtrl_ic_checkbox_unchecked = 2131231321;


    public static final int mtrl_ic_error = 2131231322;


    public static final int mtrl_ic_indeterminate = 2131231323;


    public static final int mtrl_navigation_bar_item_background;


    public static final int mtrl_popupmenu_background = 2131231325;


    public static final int mtrl_popupmenu_background_overlay = 2131231326;


    public static final int mtrl_switch_thumb = 2131231327;


    public static final int mtrl_switch_thumb_checked = 2131231328;


    public static final int mtrl_switch_thumb_checked_pressed = 2131231329;


    public static final int mtrl_switch_thumb_checked_unchecked = 2131231330;


    public static final int mtrl_switch_thumb_pressed = 2131231331;


    public static final int mtrl_switch_thumb_pressed_checked = 2131231332;


    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231333;


    public static final int mtrl_switch_thumb_unchecked = 2131231334;


    public static final int mtrl_switch_thumb_unchecked_checked = 2131231335;


    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231336;


    public static final int mtrl_switch_track = 2131231337;


    public static final int mtrl_switch_track_decoration = 2131231338;


    public static final int mtrl_tabs_default_indicator = 2131231339;


    /**
     * Set to 2131231340 in the static block; the next inline value, 2131231344, leaves 2131231341
     * to 2131231343 with no field here.
     */
    public static final int navigation_empty_icon;


    public static final int notification_action_background = 2131231344;


    public static final int notification_bg = 2131231345;


    public static final int notification_bg_low = 2131231346;


    public static final int notification_bg_low_normal = 2131231347;


    public static final int notification_bg_low_pressed = 2131231348;


    public static final int notification_bg_normal = 2131231349;


    public static final int notification_bg_normal_pressed = 2131231350;


    public static final int notification_icon_background = 2131231351;


    /**
     * Jumps from 2131231351 to 2131231353, leaving 2131231352 with no field here.
     */
    public static final int notification_template_icon_bg = 2131231353;


    public static final int notification_template_icon_low_bg = 2131231354;


    public static final int notification_tile_bg = 2131231355;


    public static final int notify_panel_notification_icon_bg = 2131231356;


    /**
     * The largest gap in the class: 2131231590 is 234 above 2131231356 just before it.
     */
    public static final int test_level_drawable = 2131231590;


    public static final int tooltip_frame_dark = 2131231597;


    public static final int tooltip_frame_light = 2131231598;


    static {
        // Java requires each blank final above to get exactly one assignment before this block
        // ends; the constants do not depend on each other, so the order of these lines does not
        // change any value.
        design_password_eye = 2131231061;
        ic_arrow_back_black_24 = 2131231137;
        ic_search_black_24 = 2131231165;
        material_ic_calendar_black_24dp = 2131231287;
        material_ic_edit_black_24dp = 2131231289;
        mtrl_checkbox_button = 2131231304;
        mtrl_checkbox_button_checked_unchecked = 2131231305;
        mtrl_checkbox_button_icon = 2131231306;
        mtrl_dropdown_arrow = 2131231315;
        mtrl_ic_cancel = 2131231318;
        mtrl_navigation_bar_item_background = 2131231324;
        navigation_empty_icon = 2131231340;
    }
}
