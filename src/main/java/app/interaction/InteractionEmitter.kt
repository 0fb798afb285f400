/*
 * An InteractionSource backed by a hot shared flow, so collectors such as the interaction jobs see
 * only events emitted after they subscribe.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class InteractionEmitter : InteractionSource {
    /**
     * No replay and 16 spare slots; when slow collectors fill them, the oldest buffered event is
     * dropped instead of suspending the emitter.
     */
    private val _interactions =
        MutableSharedFlow<Interaction>(
            replay = 0, extraBufferCapacity = 16,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    override val interactions: Flow<Interaction>
        get() = _interactions

    suspend fun emit(interaction: Interaction) {
        _interactions.emit(interaction)
    }

    fun tryEmit(interaction: Interaction) {
        // Never suspends, and its Boolean result is discarded.
        _interactions.tryEmit(interaction)
    }
}
