/*
 * Returns the owner activity's default view-model factory for kind 0 or 2, and its view-model
 * store for 1 or any other kind, such as 3, which falls through both else branches.
 */
package app.browser

import androidx.activity.ComponentActivity

class ViewModelProviderLambda(private val owner: ComponentActivity, private val kind: Int) : kotlin.jvm.functions.Function0<Any> {
    override fun invoke(): Any {
        val activity = owner
        val mode = kind
                return when (mode) {
                    0 -> activity.defaultViewModelProviderFactory
                    1 -> activity.viewModelStore
                    else -> when (mode) {
                        2 -> activity.defaultViewModelProviderFactory
                        else -> activity.viewModelStore
                    }
                }
    }
}
