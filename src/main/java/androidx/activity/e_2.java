/*
 * Runs one activity hook when a Context becomes available, without using that Context: kind 0
 * calls ComponentActivity.h and any other kind calls FragmentActivity.m.
 */
package androidx.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import contextaware.ContextListener;

public final class e_2 implements ContextListener {

    public final int a;
    public final ComponentActivity b;

    public e_2(ComponentActivity activity, int kind) {
        this.a = kind;
        this.b = activity;
    }

    @Override
    public final void onAvailable(Context context) {
        switch (this.a) {
            case 0:
                ComponentActivity.h(this.b);
                return;

            default:
                // Non-zero kinds need the activity to be a FragmentActivity, or this cast fails.
                FragmentActivity.m((FragmentActivity) this.b);
                return;
        }
    }
}
