/*
 * One class serves several roles, chosen by kind. The companion holds one instance per kind, and
 * SideMenuBuilder and FunctionPredicate pass those instances around as plain functions. Kind 3
 * turns the builder's pair into the SideMenuState.
 */
package sidemenu2

import app.view.animation.mapJoinOrEmpty
import app.ui.Logger2
import net.daum.android.mail.legacy.model.folder.base.SFolder
import sidemenu.CustomFolder
import sidemenu.SideMenuClickHandler
import sidemenu.SideMenuState
import app.folder.FolderTypes

class SideMenuMapper(val kind: Int) : (Any?) -> Any? {
    companion object {
        val separatorFilter = SideMenuMapper(0)

        val folderNameMapper = SideMenuMapper(1)

        val childFolderNameMapper = SideMenuMapper(2)

        val groupCombiner = SideMenuMapper(3)

        val folderKeySelector = SideMenuMapper(4)
    }

    /**
     * Kinds 0 to 3 are handled inline. Every other kind, including 4 (folderKeySelector), falls
     * through to folderLabel.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (p1 as SideMenuClickHandler).run {
            // Returns true only for the -6 separator. The -4 and -5 separators are never matched.
            folder is CustomFolder && folder.id == -6L
        }
        1 -> (p1 as SideMenuClickHandler).run {
            (folder as SFolder).displayName
        }
        2 -> (p1 as SFolder).displayName
        // The Pair cast and both unchecked casts depend on SideMenuBuilder's output shape.
        3 -> p1.run {
            this as Pair<*, *>

            val unreadMap = this.first as Map<String, SFolder>
            val folders = this.second as List<SideMenuClickHandler>
            Logger2.verbose("[sideMenu] group: " + folders.mapJoinOrEmpty {
                it.folder.run { (this as SFolder).displayName }
            })

            // If there is no -2 user group, firstOrNull yields null, and the log then shows
            // "null".
            Logger2.verbose("[sideMenu] child: " + folders.firstOrNull {
                (it.folder as SFolder).id == -2L
            }?.items?.mapJoinOrEmpty {
                (it as SFolder).displayName
            })

            // A key missing from the map gives null for that slot of the SideMenuState.
            SideMenuState(unreadMap["UNREAD"], unreadMap["ATTACH"], unreadMap["STAR"], folders)
        }
        else -> folderLabel(p1 as SFolder)
    }

    /**
     * Reached from invoke only for kinds outside 0 to 3, so there it always uses the type name.
     * All folders without a type name share the key "UNKNOWN".
     */
    fun folderLabel(folder: SFolder): String = if (kind == 2) {
        folder.displayName
    } else {
        FolderTypes.getFolderTypeName(folder) ?: "UNKNOWN"
    }
}
