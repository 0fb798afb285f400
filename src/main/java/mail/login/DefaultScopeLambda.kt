package mail.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Mode 0 does nothing; mode 1 creates a scope on the immediate main dispatcher.
class DefaultScopeLambda private constructor(private val mode: Int) : () -> Any {

    /**
     * Every call in mode 1 builds a fresh scope, so callers wanting one shared scope must keep the
     * result.
     */
    override fun invoke(): Any = when (mode) {
        0 -> Unit
        else -> CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    }

    companion object {
        private val EMPTY = DefaultScopeLambda(0)
        val INSTANCE = DefaultScopeLambda(1)
    }
}
