/*
 * Builds view models for ViewModelProvider. The kind fixed at construction picks the model, and
 * only kind 1 builds one: an AttachmentViewModel.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import attachment.picker.AttachmentViewModel

/**
 * Builds the view model of a screen; kind 1 is the attachment picker's AttachmentViewModel.
 */
class ViewModelFactory(private val kind: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any kind other than 1 throws, whatever class is asked for.
        return when (kind) {
            1 -> {
                // Throws when the requested class cannot hold an AttachmentViewModel, so the
                // unchecked cast below stays correct.
                if (!modelClass.isAssignableFrom(AttachmentViewModel::class.java)) {
                    throw IllegalArgumentException("not assignable: $modelClass")
                }
                AttachmentViewModel() as T
            }
            else -> throw IllegalArgumentException("unknown kind $kind")
        }
    }
}
