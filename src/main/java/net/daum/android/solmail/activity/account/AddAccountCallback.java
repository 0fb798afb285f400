/*
 * Finishes a Google account add or re-authentication once the connection test built by
 * GoogleLoginActivity reports back. On success it stores the push capability, saves the account
 * and sets the id it gets back, then opens the home screen and closes the login activity. On
 * failure it shows an error dialog whose OK button closes the login activity and hides the loading
 * dialog that the sign-in step opened.
 */
package net.daum.android.solmail.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.ProviderConnectionTestCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.NewMailDialog;

final class AddAccountCallback extends CommandCallback {
    /**
     * The account under test; it is saved only when the connection test succeeds.
     */
    final Account account;
    final GoogleLoginActivity activity;

    AddAccountCallback(GoogleLoginActivity activity, Account account) {
        super();
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void success(Object arg1) {
        // The command is expected to deliver a ClientConnectionResult; any other type would fail
        // this cast.
        ProviderConnectionTestCommand.ClientConnectionResult data =
                (ProviderConnectionTestCommand.ClientConnectionResult)arg1;
        LogUtils.d(GoogleLoginActivity.TAG, "[addAccount]  success!!  data.isSuccess() :    " +
                data.isSuccess());

        if (data.isSuccess()) {
            account.setPushEnabled(data.isPushEnabled());
            // setAccount saves the account and returns its id, which is set on the object before
            // its settings are changed.
            long accountId = AccountManager.getInstance().setAccount(account);
            account.setId(accountId);
            account.getSettings().setUseImapPush(data.isPushEnabled(), true);

            // Home is opened first; setTransparentStatusBar then signs the Google client out and
            // finishes the login activity.
            ActivityUtils.goHome(activity, null, false);
            activity.setTransparentStatusBar();

        } else {
            NewMailDialog.Builder builder = new NewMailDialog.Builder(activity)
                    .setTitle(R.string.error_auth_account_title)
                    .setMessage(data.getMessage())
                    .setPositiveButton().setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.setTransparentStatusBar();
                            LoadingDialog.hideLoading();
                        }
                    });
            // The sub message is optional and is only added when it is non-empty.
            if (!TextUtils.isEmpty(data.getSubMessage())) {
                builder.setSubMessage(data.getSubMessage());
            }
            AlertDialog dialog = builder.create();
            // Back would cancel the dialog without the OK listener, so OK is made its only exit.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
