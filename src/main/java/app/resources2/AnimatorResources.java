/*
 * Holds named int constants whose values form one unbroken ascending run from 2130837504 to
 * 2130837537, one value per field in declaration order. Most fields get their value inline, but
 * eight are left blank and set in the static block, which fills the holes in that run. The
 * abstract class has only static members, so callers read its fields directly and never need an
 * instance.
 */
package app.resources2;

public abstract class AnimatorResources {

    /**
     * Inline values like this are compile-time constants, so javac copies them into every class
     * that reads them, and changing one here needs those readers recompiled.
     */
    public static final int design_appbar_state_list_animator = 2130837504;


    public static final int design_fab_hide_motion_spec = 2130837505;


    public static final int design_fab_show_motion_spec = 2130837506;


    public static final int fragment_close_enter = 2130837507;


    public static final int fragment_close_exit = 2130837508;


    public static final int fragment_fade_enter = 2130837509;


    public static final int fragment_fade_exit = 2130837510;


    public static final int fragment_open_enter = 2130837511;


    public static final int fragment_open_exit = 2130837512;


    public static final int m3_appbar_state_list_animator = 2130837513;


    public static final int m3_btn_elevated_btn_state_list_anim = 2130837514;


    public static final int m3_btn_state_list_anim = 2130837515;


    public static final int m3_card_elevated_state_list_anim = 2130837516;


    public static final int m3_card_state_list_anim = 2130837517;


    public static final int m3_chip_state_list_anim = 2130837518;


    public static final int m3_elevated_chip_state_list_anim = 2130837519;


    public static final int m3_extended_fab_change_size_collapse_motion_spec = 2130837520;


    public static final int m3_extended_fab_change_size_expand_motion_spec = 2130837521;


    public static final int m3_extended_fab_hide_motion_spec = 2130837522;


    public static final int m3_extended_fab_show_motion_spec = 2130837523;


    public static final int m3_extended_fab_state_list_animator = 2130837524;


    public static final int mtrl_btn_state_list_anim = 2130837525;


    public static final int mtrl_btn_unelevated_state_list_anim = 2130837526;


    public static final int mtrl_card_state_list_anim = 2130837527;


    public static final int mtrl_chip_state_list_anim = 2130837528;


    /**
     * Blank final set to 2130837529 in the static block, so it is not a compile-time constant:
     * reading it makes this class initialize, and it cannot be a switch case label.
     */
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec;


    public static final int mtrl_extended_fab_change_size_expand_motion_spec;


    public static final int mtrl_extended_fab_hide_motion_spec;


    public static final int mtrl_extended_fab_show_motion_spec;


    /**
     * 2130837533 sits between the static-block values 2130837532 and 2130837534, keeping the run
     * gap-free.
     */
    public static final int mtrl_extended_fab_state_list_animator = 2130837533;


    public static final int mtrl_fab_hide_motion_spec;


    public static final int mtrl_fab_show_motion_spec;


    public static final int mtrl_fab_transformation_sheet_collapse_spec;


    public static final int mtrl_fab_transformation_sheet_expand_spec;


    static {
        // Java requires each blank final above to be assigned exactly once here.
        mtrl_extended_fab_change_size_collapse_motion_spec = 2130837529;
        mtrl_extended_fab_change_size_expand_motion_spec = 2130837530;
        mtrl_extended_fab_hide_motion_spec = 2130837531;
        mtrl_extended_fab_show_motion_spec = 2130837532;
        mtrl_fab_hide_motion_spec = 2130837534;
        mtrl_fab_show_motion_spec = 2130837535;
        mtrl_fab_transformation_sheet_collapse_spec = 2130837536;
        mtrl_fab_transformation_sheet_expand_spec = 2130837537;
    }
}
