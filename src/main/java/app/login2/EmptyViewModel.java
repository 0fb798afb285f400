package app.login2;

import androidx.lifecycle.f1_2;

import app.util3.m1_2;

public final class EmptyViewModel extends f1_2 {
    public EmptyViewModel() {
        // Holds no fields. The constructor's only action is this call.
        m1_2.b(null);
    }
}
