/*
 * A UiState subtype that carries a single URL string.
 */
package app.login2

class AppUrlResult(val url: String) : UiState()
