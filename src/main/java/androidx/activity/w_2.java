/*
 * Holds two view id constants, set once in the static initializer.
 */
package androidx.activity;

public abstract class w_2 {
    public static final int report_drawn;
    public static final int view_tree_on_back_pressed_dispatcher_owner;

    static {
        view_tree_on_back_pressed_dispatcher_owner = 0x7f0a0562;
        report_drawn = 0x7f0a03e4;
    }
}
