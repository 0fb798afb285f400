package toolbar

/**
 * How a toolbar item shows itself: icon and text, icon only, text in the toolbar's text colour,
 * text in white, or text only as an option row.
 */
enum class ItemMode {
    BOTH,
    IMAGE,
    TEXT,
    TEXT_WHITE,
    OPTION
}
