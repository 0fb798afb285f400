/*
 * Screen state: a loading flag, a pending URL to load and a pending browser event.
 */
package app.browser

data class BrowserUiState(val isLoading: Boolean, val action: UrlHolder?, val result: BrowserEvent?)
