/*
 * Settings screen for the single account given by the "accountId" extra, listing its options
 * through AccountSettingAdapter with a delete row as the footer. The account is read from
 * AccountManager before the base onCreate, and read again after a restart, an activity result and
 * each resume, so the screen follows changes made elsewhere. On start, IMAP accounts without push
 * on pre-O devices run a push check. Deletion goes through a confirm dialog, then a progress
 * popup, then DeleteAccountsCommand. The command's success finishes the screen, and finish always
 * returns RESULT_OK with the accountChanged flag.
 */
package net.daum.android.solmail.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.AccountSettingAdapter;
import net.daum.android.solmail.command.CheckImapPushCommand;
import net.daum.android.solmail.command.DeleteAccountsCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.factory.DynamicShortcutFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.NewMailDialog;

public class AccountSettingActivity extends AbstractSettingActivity {
    public static final String KEY_DAUM_LOGIN_INFO = "daumLoginInfo";
    /**
     * May be null when the id is unknown or the account has been deleted; several callbacks
     * re-read it.
     */
    Account account;
    /**
     * Set only after a deletion succeeds; finish returns it to the caller.
     */
    boolean accountChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which calls getSettingTitle and makeAdapter, and both
        // read this field.
        long accountId = getIntent().getLongExtra("accountId", 0L);
        account = AccountManager.getInstance().getAccount(accountId);

        super.onCreate(savedInstanceState);

        // The base onCreate has already built the list by now; onResume finishes again in this
        // case.
        if(account == null) {
            finish();
            return;
        }
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.setting_title_text_size_detail));
        boolean isLoginInfo = false;
        // Any failure while reading the extra counts as false.
        try {
            isLoginInfo = getIntent().getBooleanExtra(KEY_DAUM_LOGIN_INFO, false);
        } catch (Exception e) {
        }
        // Password prompts are suppressed while the login info screen is open; they are turned
        // back on when a result with request code 9029 arrives.
        if (isLoginInfo) {
            MailApplication.getInstance().setIgnorePasswordTemporary(true);
            SettingUtils.goDaumLoginInfo(this, account.getIncomingUserid());
        }
    }

    @Override
    protected View[] getFooterView(){
        View v = MailLayoutInflater.inflate(this, R.layout.account_setting_delete_view, null);
        v.setOnClickListener(view -> showDeleteAccountDialog(view));

        return new View[]{v};
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting_base;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2010 reloads the list only when the result carries an account_id other than -1.
        if (requestCode == 2010 && data != null) {
            if(data.getLongExtra("account_id", -1L) != -1 ){
                loadData();
            }
        }else if(requestCode == 9029){
            LogUtils.v(TAG,"[PASSWORD] from loginlib ");
            MailApplication.getInstance().setIgnorePasswordTemporary(false);
        }
        // Any OK result, whatever the request, re-reads the account and closes the screen if it no
        // longer exists.
        if( resultCode == RESULT_OK ) {
            account = AccountManager.getInstance().getAccount(getIntent().getLongExtra("accountId", 0L));
            if (account == null) {
                finish();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The adapter receives the re-read account, which may be null, so it does not keep showing
        // a stale object.
        account = AccountManager.getInstance().getAccount(getIntent().getLongExtra("accountId", 0L));
        ((AccountSettingAdapter)getAdapter()).setAccount(account);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check runs only for IMAP incoming accounts with push off on devices below Android O.
        // Its callback can only switch push on in the local object and reload; it never switches
        // push off.
        if(account != null && account.isIncomingImap() && !account.isPushEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            new CheckImapPushCommand(this)
                    .setParams(account)
                    .setCallback(new CommandCallback() {
                        @Override
                        public void success(Object data) {
                            Account returnData = (Account) data;
                            if(returnData != null && returnData.isPushEnabled()){
                                account.setPushEnabled(returnData.isPushEnabled());
                                loadData();
                            }
                        }
                    })
                    .execute(this);
        }

        // With touch exploration on, focus moves to the title so the screen is announced first.
        if(AccessibilityUtil.isTouchExploreEnable(this)){
            AccessibilityUtil.setFocus(mTitle);
        }
    }

    @Override
    public void onResume() {

        // Returning before super.onResume also skips the base loadData refresh for a missing
        // account.
        if (account == null) {
            // onCreate에서 finish를 호출한 경우에는 다시 시도
            finish();
            return;
        }
        super.onResume();
        // Re-read after the base refresh so the title shows the current display name; a null
        // result leaves the old title.
        account = AccountManager.getInstance().getAccount(account.getId());

        if(account != null) {
            String title = account.getDisplayName();
            mTitle.setText(title);
        }
    }

    @Override
    public void finish() {
        // Every exit, including the early finishes when the account is missing, reports RESULT_OK;
        // callers tell deletion apart through accountChanged.
        Intent data = new Intent();
        data.putExtra("accountChanged", accountChanged);
        setResultMail(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected String getSettingTitle() {
        return account != null ? account.getDisplayName() : "";
    }

    @Override
    protected AbstractSettingAdapter makeAdapter() {
        return new AccountSettingAdapter(this, account);
    }

    private void showDeleteAccountDialog(View v){
        // A dialog that is still showing blocks a second one, so repeated taps do not stack
        // dialogs.
        if(dialog == null || dialog.isShowing() == false){
            sendClick("deleteAccount");
            dialog = new NewMailDialog.Builder(this)
                    .setTitle(R.string.setting_dialog_delete_account)
                    .setMessageWithTwoColors(account.getDisplayName(), getString(R.string.setting_dialog_delete_message))
                    .setDefaultButton()
                    .setOnButtonClickListener((di, which) -> onDeleteAccountConfirmed(di, which))
                    .create();
            dialog.show();
        }
    }
    private void onDeleteAccountConfirmed(DialogInterface dialogInterface, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            // The progress popup replaces the dialog field and is dismissed in the command
            // callback's finish.
            dialog = new NewMailDialog.Builder(this)
                    .createProgressPopup(getString(R.string.setting_account_delete_progress));
            dialog.show();

            // IMAP push is switched off in the settings before the account is deleted.
            if(account.getSettings().isUseImapPush())
                account.getSettings().setUseImapPush(false);

            long[] ids = new long[]{account.getId()};
            new DeleteAccountsCommand(this)
                    .setParams(ids)
                    .setCallback(new CommandCallback() {
                        @Override
                        public void success(Object returnData) {
                            // The flag must be set before finish so the result sent back carries
                            // true; the widget and shortcuts are then refreshed for the removed
                            // account.
                            accountChanged = true;
                            AccountSettingActivity.this.finish();
                            MailApplication.getInstance().updateWidget(account);
                            DynamicShortcutFactory.set(AccountSettingActivity.this);

                        }

                        @Override
                        public void finish() {
                            super.finish();
                            dismissDialog();
                        }
                    })
                    .execute(this);
        }
    }
}
