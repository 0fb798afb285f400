/*
 * Holds a group folder, its untyped sub-folder list and a sort position.
 */
package app.folder

import net.daum.android.mail.legacy.model.folder.base.SFolder

data class SortFolderInfo(
    val groupFolder: SFolder,
    val subFolders: List<*>,
    val order: Int
)
