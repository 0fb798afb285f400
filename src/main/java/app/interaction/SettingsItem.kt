package app.interaction

import app.setting.ui.ItemConfig

/** A row of a settings list; the rows are [ItemConfig]s. */
typealias SettingsItem = ItemConfig
