/*
 * A UiState subtype holding one URL, a type distinct from AppUrlResult.
 */
package app.login2

class WebUrlResult(val url: String) : UiState()
