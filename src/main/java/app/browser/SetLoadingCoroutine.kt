/*
 * Marks the login screen as loading with result STAY in one compare-and-set retry, leaving the
 * action untouched; handleUrl launches it for integration URLs.
 */
package app.browser

class SetLoadingCoroutine(private val viewModel: LoginWebViewModel) {
    operator fun invoke() {
        while (true) {
            val current = viewModel.uiState.value
            val updated = current.copy(isLoading = true, result = NavigationCommand.STAY)
            val compareAndSet = viewModel.uiState.compareAndSet(current, updated)
            if (compareAndSet) {
                return
            }
        }
    }
}
