package v4

/**
 * One message-list sync request of a folder: the list range from offset with limit messages,
 * whether the server is asked too (refresh), whether it is the first load of the list (initial)
 * and whether it came from a shortcut. The folder is an SFolder (callers cast it).
 */
class AdRenderer(
    @JvmField var folder: Any?,
    @JvmField var offset: Int,
    @JvmField var limit: Int,
    @JvmField var refresh: Boolean
) {
    @JvmField
    var initial: Boolean = false

    @JvmField
    var isShortcut: Boolean = false

    /**
     * The same request widened to the list's first size messages: offset 0, limit size (the range a
     * thread-view folder loads in one go).
     */
    constructor(model: AdRenderer, size: Int) : this(model.folder, 0, size, model.refresh) {
        initial = model.initial
        isShortcut = model.isShortcut
    }

    override fun toString(): String =
        "AdRenderer(folder=$folder, offset=$offset, limit=$limit, refresh=$refresh, initial=$initial, isShortcut=$isShortcut)"
}
