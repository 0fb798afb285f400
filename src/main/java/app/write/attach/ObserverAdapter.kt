/*
 * Lets a WriteAttachViewLambda serve as a LiveData Observer by passing each changed value to it.
 * Equality and hash both follow the wrapped lambda, so two adapters around the same lambda count
 * as the same observer.
 */
package app.write.attach

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter(
    private val function: WriteAttachViewLambda,
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(
        other: Any?,
    ): Boolean {
        // Any observer that is also a FunctionAdapter matches when its delegate equals this
        // lambda, whatever its concrete class.
        val matches =
            other is Observer<*> &&
                other is FunctionAdapter &&
                function == other.getFunctionDelegate()
        return matches
    }

    override fun hashCode(): Int = function.hashCode()
}
