package app.move

/**
 * 옵션에 따라 threadview 지원, undo 지원, 보낸메일보관함 처리 분기등이 있음.
 */
data class MoveOption(
    val supportThreadView: Boolean,
    val supportUndo: Boolean,
    val removeSent: Boolean,
    val moveType: ActionKind,
)
