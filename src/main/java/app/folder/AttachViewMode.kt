package app.folder

/**
 * How the read screen lists attachments. The "attch_view_mode" preference stores the ordinal, so
 * the order of the entries must stay GRID, LIST.
 */
enum class AttachViewMode {
    GRID, LIST
}
