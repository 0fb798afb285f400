/*
 * Click handler for a per-account unread badge switch. It flips and stores that account's flag,
 * then recomputes the overall unreadBadge setting from all of the owner's accounts. Last, it posts
 * a refresh of the owner's rows to the main handler.
 */
package app.setting;

import android.view.View;

import java.util.Iterator;
import java.util.List;

import net.daum.android.mail.legacy.model.Account;
import app.mail.util.MailUtils;
import app.preference.PreferenceUtils;
import app.setting.ui.ItemConfig;
import app.update.EnvManager;

public final class UnreadBadgeToggleListener implements View.OnClickListener {
    public final BadgeSettingAdapter owner;
    public final long accountId;

    public UnreadBadgeToggleListener(BadgeSettingAdapter owner, long accountId) {
        this.owner = owner;
        this.accountId = accountId;
    }

    @Override
    public final void onClick(View view) {
        BadgeSettingAdapter owner = this.owner;
        ItemConfig item = (ItemConfig) view.getTag();
        boolean checked = !item.checked;
        // The key ends in the account id, so account 12 writes unreadBadgeAccount12; this write
        // happens before the scan below.
        PreferenceUtils.putBoolean(EnvManager.getInstance().application, "unreadBadgeAccount" + this.accountId, checked);
        item.checked = checked;

        int anyEnabled = 0;
        List accounts = owner.accounts;
        // With no accounts, or none enabled, anyEnabled stays 0; the scan stops at the first
        // enabled account.
        if (accounts != null && accounts.size() > 0) {
            Iterator iterator = owner.accounts.iterator();
            while (iterator.hasNext()) {
                Account account = (Account) iterator.next();
                if (EnvManager.getInstance().isUnreadBadgeEnabled(account.getId())) {
                    anyEnabled = 1;
                    break;
                }
            }
        }

        // 0 when at least one account shows the badge, 1 otherwise
        PreferenceUtils.putInt(EnvManager.getInstance().application, anyEnabled ^ 1, "unreadBadge");
        MailUtils.getApplicationInstance().mainHandler.post(new RefreshRunnable(owner, 1));
    }
}
