package app.layout

/**
 * The row layout of a picker list, chosen by the list's layout type: the icon list (type 1,
 * folders each with a check box) takes the multi-check row, any other type the plain single row.
 * TWO_LINES is the row that shows an account's e-mail under the name (the older popup list used it
 * for a combined account's folders).
 */
enum class SendModeResolver {
    TWO_LINES,
    SINGLE_ROW_WITHOUT_ICON,
    MULTI_CHECK;

    companion object {
        fun resolve(layoutType: Int): SendModeResolver = when (layoutType) {
            1 -> MULTI_CHECK
            else -> SINGLE_ROW_WITHOUT_ICON
        }
    }
}
