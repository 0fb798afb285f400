/*
 * Suspend function object that ignores its scope and returns the calling thread's Choreographer.
 */
package app.mail.sync3

import android.view.Choreographer
import kotlinx.coroutines.CoroutineScope

class ChoreographerLambda : suspend (CoroutineScope) -> Choreographer {
    override suspend fun invoke(scope: CoroutineScope): Choreographer {
        return Choreographer.getInstance()
    }
}
