/*
 * Represents a plain folder entry with a fixed title, id and optional icon, with every special,
 * sync and display flag turned off.
 */
package sidemenu

import net.daum.android.mail.legacy.model.folder.base.DefaultFolder

/**
 * The id is handed to the parent through setId in init, while the title and icon stay here and are
 * returned by the overrides.
 */
class CustomFolder(private val title: String, id: Long, private val folderIcon: IntArray?): DefaultFolder() {
    init {
        setId(id)
    }

    override fun getFolderIcon(): IntArray? = folderIcon

    override fun getDisplayName(): String = title

    override fun isSpecial(): Boolean = false

    override fun isBackgroundSyncable(): Boolean = false

    /**
     * Builds the same folder with a null icon.
     */
    constructor(title: String, id: Long): this(title, id, null)

    override fun showUnreadCount(): Boolean = false

    override fun showFolderName(): Boolean = false

    override fun showStar(): Boolean = false

    override fun showPreviewInList(): Boolean = false
}
