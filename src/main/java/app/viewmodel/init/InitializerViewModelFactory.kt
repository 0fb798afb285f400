package app.viewmodel.init

import androidx.lifecycle.f1_2
import androidx.lifecycle.j1_2

class InitializerViewModelFactory(
    vararg initializers: ViewModelInitializer,
) : j1_2 {

    val initializers = initializers

    @Suppress("UNCHECKED_CAST")
    override fun b(modelClass: Class<*>, extras: MutableCreationExtras): f1_2 {
        var viewModel: f1_2? = null
        // Every initializer is checked, so the last matching one wins. A result that is not f1_2
        // becomes null and ends in the exception.
        initializers.forEach { initializer ->
            if (initializer.viewModelClass == modelClass) {
                viewModel = initializer.initializer(extras) as? f1_2
            }
        }

        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
