/*
 * Holds up to three folders and the side menu item list, every value defaulting to null or an
 * empty list.
 */
package sidemenu

import net.daum.android.mail.legacy.model.folder.base.SFolder

class SideMenuState(
    val primaryFolder: SFolder? = null,
    val secondaryFolder: SFolder? = null,
    val tertiaryFolder: SFolder? = null,
    val sideMenuItemList: List<*> = emptyList<Any>()
)
