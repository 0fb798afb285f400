/*
 * ViewModel whose constructor creates a MutableStateFlow of null and keeps no reference to it.
 */
package app.login2;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.StateFlowKt;

public final class EmptyViewModel extends ViewModel {
    public EmptyViewModel() {
        StateFlowKt.MutableStateFlow(null);
    }
}
