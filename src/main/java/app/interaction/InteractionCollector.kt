/*
 * Reduces a stream of Compose interactions to one flag. Each start event is added to the caller's
 * list, and each end event removes the start it refers to. After every emission, hasInteractions
 * is set to whether the list still holds anything. type picks which family is tracked: 0 for
 * focus, 1 for press, and any other value for drag; events of other families are ignored.
 */
package app.interaction

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction.Focus
import androidx.compose.foundation.interaction.FocusInteraction.Unfocus
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class InteractionCollector(
    private val interactions: MutableList<Interaction>,
    private val hasInteractions: MutableState<Boolean>,
    val type: Int
) : FlowCollector<Interaction> {
    override suspend fun emit(interaction: Interaction) {
        when(type) {
            0 -> {
                when (interaction) {
                    is Focus -> interactions.add(interaction)
                    is Unfocus -> interactions.remove(interaction.focus)
                }
                // Written even for ignored events, so the flag always mirrors the list; for
                // example, Focus then its Unfocus leaves the list empty and sets false.
                hasInteractions.value = interactions.isNotEmpty()
            }
            1 -> {
                // Release and Cancel both carry the Press they end, so either one clears that same
                // press; two overlapping presses keep the flag true until both end.
                when (interaction) {
                    is PressInteraction.Press -> interactions.add(interaction)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                }
                hasInteractions.value = interactions.isNotEmpty()

            }
            else -> {
                // Stop and Cancel both reference their Start, so a drag ends the same way whether
                // it finishes or is cancelled.
                when (interaction) {
                    is DragInteraction.Start -> interactions.add(interaction)
                    is DragInteraction.Stop -> interactions.remove(interaction.start)
                    is DragInteraction.Cancel -> interactions.remove(interaction.start)
                }
                hasInteractions.value = interactions.isNotEmpty()
            }
        }

    }
}
