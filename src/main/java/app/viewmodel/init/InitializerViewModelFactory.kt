package app.viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory

class InitializerViewModelFactory(
    vararg initializers: ViewModelInitializer,
) : Factory {

    val initializers = initializers

    @Suppress("UNCHECKED_CAST")
    override fun b(modelClass: Class<*>, extras: MutableCreationExtras): ViewModel {
        var viewModel: ViewModel? = null
        // Every initializer is checked, so the last matching one wins. A result that is not ViewModel
        // becomes null and ends in the exception.
        initializers.forEach { initializer ->
            if (initializer.viewModelClass == modelClass) {
                viewModel = initializer.initializer(extras) as? ViewModel
            }
        }

        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
