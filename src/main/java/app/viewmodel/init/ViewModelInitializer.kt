/*
 * Pairs a view model class with the function that builds its instance from creation extras.
 */
package app.viewmodel.init

import androidx.lifecycle.y0_2

class ViewModelInitializer(
    clazz: Class<*>,
    initializer: y0_2,
) {

    val viewModelClass: Class<*>
    val initializer: (MutableCreationExtras) -> Any?

    init {
        this.viewModelClass = clazz
        this.initializer = initializer
    }

}
