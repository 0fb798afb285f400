/*
 * Lists eleven tint targets, whose ordinals index the second table in StyleSwitchMappings.
 */
package app.settings;

public enum TintTarget {

    BACKGROUND_COLOR,
    SET_TEXT_COLOR,
    SET_TEXT_COLOR_STATE_LIST,
    BACKGROUND_DRAWABLE,
    SET_IMAGE_DRAWABLE,
    DROPDOWN_SELECTOR,
    LIST_SELECTOR,
    LIST_DIVIDER,
    SEEKBAR_THUMB,
    SEEKBAR_PROGRESS_DRAWABLE,
    FORCE_COLOR_FILTER
}
