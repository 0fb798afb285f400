/*
 * Lists the row kinds of a settings list and maps each kind to a row layout resource. It also sets
 * apart the header and padding kinds from the rows a user can tap.
 */
package net.daum.android.solmail.activity.setting.adapter;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.SettingUtils;

public enum SettingViewType {
    ONE_LINE, TWO_LINE, SWITCH_R, TWO_LINE_CHECKBOX_L,TWO_LINE_CHECKBOX_L_TALL, ONE_LINE_RADIO, CUSTOM, PADDING_16, PADDING_6, HEADER_NORMAL, HEADER_THICK, HEADER_BLANK;
    
    /**
     * 헤더 타입 여부
     */
    public final boolean isHeader() {
        // Only the three HEADER_ constants count as headers. Comparing ordinals here gives the
        // same answer as comparing the constants themselves.
        return (this.ordinal() == HEADER_NORMAL.ordinal()
                    || this.ordinal() == HEADER_THICK.ordinal()
                    || this.ordinal() == HEADER_BLANK.ordinal());
    }

    /**
     * 클릭 가능한 Row 여부
     */
    public final boolean isClickable() {
        // A row is clickable unless it is a header or one of the two padding spacers. So ONE_LINE,
        // TWO_LINE, SWITCH_R, both checkbox kinds, ONE_LINE_RADIO and CUSTOM are clickable.
        return (!this.isHeader() && 
                    (this.ordinal() != PADDING_16.ordinal()
                    && this.ordinal() != PADDING_6.ordinal()));
    }

    /**
     * 해당하는 타입의 layout id 를 리턴
     */
    public final int getLayoutId() {
        switch (this) {
        case ONE_LINE:
            return R.layout.setting_list_row_value;
        case TWO_LINE:
            return R.layout.setting_list_row_value_desc;
        case SWITCH_R:
            // The switch row picks its layout at call time from SettingUtils.useCompatDevice(), so
            // the same constant can give different ids on different devices.
            if (SettingUtils.useCompatDevice()) {
                return R.layout.setting_list_row_checkbox_compat;
            } else {
                return R.layout.setting_list_row_checkbox;
            }
        case TWO_LINE_CHECKBOX_L:
            return R.layout.setting_list_row_checkbox_desc;
        case TWO_LINE_CHECKBOX_L_TALL:
            return R.layout.setting_list_row_checkbox_desc_tall;
        case ONE_LINE_RADIO:
            return R.layout.setting_list_radio_key_item;
        case CUSTOM:
            return R.layout.setting_list_row_custom;
        case PADDING_16:
            return R.layout.setting_list_row_dummy_space_16;
        case PADDING_6:
            return R.layout.setting_list_row_dummy_space_6;
        case HEADER_NORMAL:
            return R.layout.setting_list_row_header;
        case HEADER_THICK:
            return R.layout.setting_list_row_header_has_bg;
        case HEADER_BLANK:
            return R.layout.setting_list_row_header_blank;
        }
        // Every current constant returns inside the switch. -1 comes back only for a constant that
        // has no case.
        return -1;
    }
}
