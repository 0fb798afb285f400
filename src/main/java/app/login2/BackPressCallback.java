package app.login2;

public final class BackPressCallback extends androidx.activity.o_2 {
    public BackPressCallback(boolean enabled) {
        super(enabled);
    }

    /**
     * The body is empty, so calling a() has no effect.
     */
    @Override
    public final void a() {
    }
}
