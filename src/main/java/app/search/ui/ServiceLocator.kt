package app.search.ui

import app.settings.ThemeResolver

/**
 * Hands out the shared [ThemeResolver]; every accessor returns the same lazily built instance.
 */
object ServiceLocator {
    @JvmStatic
    fun getInstance(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun get(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun getThemeResolver(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun themeResolver(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun service(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun resolve(): ThemeResolver = ThemeResolver.instance
}
