/*
 * Runnable that rebuilds a BadgeSettingAdapter's rows; every mode value ends in owner.refresh(),
 * so the mode does not change what happens.
 */
package app.setting;

public final class RefreshRunnable implements Runnable {

    public final int mode;
    public final BadgeSettingAdapter owner;

    public RefreshRunnable(BadgeSettingAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.refresh();
                return;
            default:
                this.owner.refresh();
        }
    }
}
