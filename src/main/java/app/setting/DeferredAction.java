/*
 * Runnable whose action code picks between rebuilding an AccountSettingAdapter's rows and updating
 * the widget and badge for that adapter's account.
 */
package app.setting;

import app.folder.AppUtils;

public final class DeferredAction implements Runnable{
    public final int action;
    public final AccountSettingAdapter target;

    public DeferredAction(AccountSettingAdapter target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Code 0 refreshes the rows; any other code, 1 included, updates widget and badge.
        switch (this.action) {
            case 0 -> this.target.refresh();
            case 1 -> AppUtils.updateWidgetAndBadge(this.target.account);
            default -> AppUtils.updateWidgetAndBadge(this.target.account);
        }
    }
}
