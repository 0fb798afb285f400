/*
 * Keeps hasInteractions true while source holds any Focus that has not been matched by an Unfocus,
 * by collecting into an InteractionCollector.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.MutableState

internal class FocusInteractionJob(
    private val source: InteractionSource,
    private val hasInteractions: MutableState<Boolean>
) {
    suspend fun collectInteractions() {
        val interactions = ArrayList<Interaction>()
        // Type 0 selects the collector's focus branch; the list is new for each call, so each
        // collection starts from empty.
        source.interactions.collect(InteractionCollector(interactions, hasInteractions,0))
    }
}
