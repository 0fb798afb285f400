package app.interaction

/**
 * Row kinds of a settings list. A row ([SettingsItem]) keeps its kind as the int [code] (the
 * codes app.util2.ViewUtils.getSettingRowLayout maps to row layouts); [of] gives the kind of a
 * code.
 */
enum class SettingStyle(val code: Int) {
    ARROW(1),
    ARROW_DESC(2),
    SWITCH(3),
    CHECKBOX(4),
    CHECKBOX_DESC(5),
    RADIO(6),
    CUSTOM(7),
    SPACE(8),
    DIVIDER(9),
    CATEGORY(10),
    DESCRIPTION(11);

    companion object {
        @JvmStatic
        fun of(code: Int): SettingStyle = values().first { it.code == code }
    }
}
