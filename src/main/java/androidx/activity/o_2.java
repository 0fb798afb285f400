/*
 * Base for a back callback with an enabled flag a, a copy-on-write list b, and an optional hook c
 * that is invoked after b() changes the flag.
 */
package androidx.activity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

public abstract class o_2 {

    public Function0 c;
    public boolean a;

    public final CopyOnWriteArrayList b;

    public o_2(boolean enabled) {
        this.a = enabled;
        this.b = new CopyOnWriteArrayList();
    }

    public abstract void a();

    public final void b(boolean enabled) {
        this.a = enabled;
        Function0 callback = this.c;
        if (callback != null) {
            callback.invoke();
        }

    }
}
