package sidemenu

import net.daum.android.mail.legacy.model.folder.base.DefaultFolder

/**
 * A plain side-menu folder: not special, never background-synced, and showing no unread count,
 * name, star or list preview.
 */
class CustomFolder(title: String, id: Long, override val folderIcon: IntArray?): DefaultFolder() {
    override val displayName: String = title
    override val id = id
    override val isSpecial: Boolean = false
    override val isBackgroundSyncable: Boolean = false

    constructor(title: String, id: Long): this(title, id, null)

    override fun showUnreadCount(): Boolean = false

    override fun showFolderName(): Boolean = false

    override fun showStar(): Boolean = false

    override fun showPreviewInList(): Boolean = false
}
