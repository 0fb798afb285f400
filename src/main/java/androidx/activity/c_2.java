/*
 * Wraps one action, chosen by kind, as a no-argument function: kind 0 makes the target
 * ComponentActivity report fully drawn and returns null, and any other kind returns what the
 * target LazyHolder's factory creates.
 */
package androidx.activity;

import kotlin.jvm.functions.Function0;

import provider.LazyHolder;
import provider.ProviderModule;

public final class c_2 implements Function0 {

    public final int b;
    public final Object c;

    public c_2(Object target, int kind) {
        this.b = kind;
        this.c = target;
    }

    @Override
    public final Object invoke() {
        switch (b) {
            case 0:
                ((ComponentActivity) c).reportFullyDrawn();
                return null;

            default:
                LazyHolder holder = (LazyHolder) c;
                int flags = ProviderModule.flags;
                return holder.factory.create();
        }
    }
}
