/*
 * ViewModel holding a MutableStateFlow seeded with a SimpleLoginUiState built from two false
 * flags, an empty list and null. It exposes that flow read-only as uiState, so uiState reflects
 * every value written to state.
 */
package app.login2;

import androidx.lifecycle.ViewModel;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.FlowKt;

public final class ScreenViewModel extends ViewModel {
    public final MutableStateFlow state = StateFlowKt.MutableStateFlow(new SimpleLoginUiState(false, false, CollectionsKt.emptyList(), null));
    public final StateFlow uiState = FlowKt.asStateFlow(this.state);
}
