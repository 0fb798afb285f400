package app.mail.sync

/**
 * The part of a folder's message list to sync: start is the index of the first message and size
 * the number of messages from there. Both are adjusted while a combined range is built.
 */
class FolderSyncRange(@JvmField var start: Int, @JvmField var size: Int) {
    override fun toString(): String = "FolderSyncRange(start=$start, size=$size)"
}
