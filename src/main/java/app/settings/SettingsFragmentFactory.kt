/*
 * Function object that builds a new ThemeResolver on each call.
 */
package app.settings

object SettingsFragmentFactory : () -> ThemeResolver {
    override fun invoke(): ThemeResolver = ThemeResolver()
}
