/*
 * Notification for a failed login to the outgoing mail server. The title is a fixed resource
 * string. Tapping opens the manual outgoing-account settings screen with the account, input mode
 * switched on and the error message. It asks for heads-up display at priority 1.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.account.AccountManualSettingOutgoingActivity;
import net.daum.android.solmail.model.Account;

public class SmtpAuthFailNotificationItem extends AuthFailNotificationItem {
    public SmtpAuthFailNotificationItem(final Context context, final Account account, String errorMsg) {
        super(context, account, errorMsg);
    }

    @Override
    public CharSequence getContentTitle() {
        return context.getResources().getString(R.string.error_auth_account_title);
    }

    @Override
    public PendingIntent getContentIntent() {
        final Intent i = new Intent(context, AccountManualSettingOutgoingActivity.class);
        i.putExtra("manualAccount", account);
        i.putExtra("inputMode", true);
        i.putExtra("errorMessage", errorMessage);
        // The account id becomes the request code, so each account keeps its own PendingIntent. A
        // null account uses 0. FLAG_CANCEL_CURRENT replaces an earlier intent with the same code
        // so the latest error message is delivered.
        return PendingIntent.getActivity(context, (int) (account == null ? 0 : account.getId()), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean useHeadUpNotification() {
        return true;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
