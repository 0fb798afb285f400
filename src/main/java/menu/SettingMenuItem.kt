package menu

/**
 * One row of the main settings menu: the row's view id (which onClick dispatches on), its title
 * and its icon (joined from the older settings screen's SettingItemType).
 */
data class SettingMenuItem(val id: Int, val titleRes: Int, val iconRes: Int)
