/*
 * Supplies the owner activity's default view-model creation extras from both creationExtras() and
 * invoke(); every kind, 0 or any other, gives the same result.
 */
package app.browser

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasLambda(private val owner: ComponentActivity, private val kind: Int) : kotlin.jvm.functions.Function0<Any> {
    fun creationExtras(): CreationExtras = when (kind) {
        0 -> owner.defaultViewModelCreationExtras
        else -> owner.defaultViewModelCreationExtras
    }
    override fun invoke(): Any {
            return when (kind) {
                0 -> owner.defaultViewModelCreationExtras
                else -> owner.defaultViewModelCreationExtras
            }
    }
}
