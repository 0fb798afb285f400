/*
 * Supplies a state Bundle from the target chosen by kind: 0 calls ComponentActivity.g, 1 calls
 * FragmentActivity.n, and any other value calls V() on a FragmentManager; the target's type must
 * match its kind.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import view.lifecycle.StateProvider;

public final class d_2 implements StateProvider {

    public final int a;
    public final Object b;

    public d_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Bundle provide() {
        switch (a) {
            case 0:
                return ComponentActivity.g((ComponentActivity) b);

            case 1:
                return FragmentActivity.n((FragmentActivity) b);

            default:
                return ((FragmentManager) b).V();
        }
    }
}
