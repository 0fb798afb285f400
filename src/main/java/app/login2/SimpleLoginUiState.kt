/*
 * Immutable screen state with init and loading flags, items, and an optional FilterBase result.
 */
package app.login2

data class SimpleLoginUiState(val isInit: Boolean, val isLoading: Boolean, val itemUiStateList: List<Any>, val result: FilterBase?)
