package app.login2;

public final class BackPressCallback extends androidx.activity.OnBackPressedCallback {
    public BackPressCallback(boolean enabled) {
        super(enabled);
    }

    /**
     * The body is empty, so a back press while enabled has no effect.
     */
    @Override
    public final void handleOnBackPressed() {
    }
}
