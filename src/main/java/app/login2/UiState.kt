package app.login2

/**
 * Base of the one-shot results that the login screens hand to their view (an alert, a URL to open
 * in the app or on the web, or nothing).
 */
abstract class UiState
