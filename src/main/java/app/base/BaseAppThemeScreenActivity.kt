package app.base

/** The themed screens (tablet mode, account picker, status bar) are [BaseAppCompatActivity]s. */
typealias BaseAppThemeScreenActivity = BaseAppCompatActivity
