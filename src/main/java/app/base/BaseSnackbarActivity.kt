package app.base

/** The screens that show snackbars (showWarnSnackbar, showConfirmSnackbar) are [BaseAppCompatActivity]s. */
typealias BaseSnackbarActivity = BaseAppCompatActivity
