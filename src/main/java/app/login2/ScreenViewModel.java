package app.login2;

import androidx.lifecycle.f1_2;

import kotlin.collections.CollectionsKt;

import app.util3.a2_2;
import app.util3.h1_2;
import app.util3.m1_2;

public final class ScreenViewModel extends f1_2 {
    /**
     * Initial state has two false flags, an empty list and null. uiState wraps this same state.
     */
    public final a2_2 state = m1_2.b(new SimpleLoginUiState(false, false, CollectionsKt.emptyList(), null));
    public final h1_2 uiState = new h1_2(this.state);
}
