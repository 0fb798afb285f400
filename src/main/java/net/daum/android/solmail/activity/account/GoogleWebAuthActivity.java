/*
 * Adds a Gmail account, or re-authorizes an existing one, through Google Sign-In and the device's
 * account tokens, and saves it only after a connection test passes. onCreate checks Play services,
 * builds an auto-managed GoogleApiClient and, once GET_ACCOUNTS is granted, starts the sign-in
 * screen. Its result comes back through onActivityResult into handleSignInResult, which gets an
 * access token and profile from getGoogleAccount, builds or updates the Account, and runs
 * ProviderConnectionTestCommand. Request codes link the steps: 1000 for sign-in, 1001 for a
 * recoverable token error, 1002 for the Play services error dialog. Failure paths end in
 * cancelSignIn, which signs out and closes the activity.
 */
package net.daum.android.solmail.activity.account;

import android.Manifest;
import android.accounts.AccountManagerFuture;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailProperties;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.account.GoogleAccount;
import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.command.ProviderConnectionTestCommand;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountPreset;
import net.daum.android.solmail.permission.IPermissionHelper;
import net.daum.android.solmail.permission.IPermissionResult;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.DefaultLoadingView;
import net.daum.mail.MailSecurity;

public class GoogleWebAuthActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys: an Account under ARG_ACCOUNT makes the activity re-authorize that account
     * instead of creating one, and ARG_PRESET is only used when a new account is built.
     */
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_PRESET = "preset";

    private DefaultLoadingView loadingView;

    /**
     * Null when adding a new account, set when renewing an existing one; this choice decides the
     * duplicate check, the email match check and which failure message is shown.
     */
    private Account account;
    private AccountPreset preset;

    /**
     * Built in onCreate only when Play services report success; cancelSignIn signs out through it
     * before setting it to null.
     */
    GoogleApiClient apiClient;
    /**
     * Saved from the request 1000 result so the same result can be handled again when request 1001
     * returns.
     */
    private GoogleSignInResult signInResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_web_loading);
        loadingView = (DefaultLoadingView) findViewById(R.id.loading_view);


        Intent intent = getIntent();
        account = (Account) intent.getSerializableExtra(ARG_ACCOUNT);
        preset = (AccountPreset) intent.getSerializableExtra(ARG_PRESET);


        // doNext stays false unless Play services report SUCCESS. In every other case onCreate
        // does nothing more, and the activity closes right away, when the error dialog is
        // cancelled, or when it returns under 1002.
        boolean doNext = false;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int checkGooglePlay = api.isGooglePlayServicesAvailable(this) ;
        if (checkGooglePlay != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(checkGooglePlay)) {
                Dialog dialog = api.getErrorDialog(this, checkGooglePlay, 1002);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finish();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        } else {
            doNext = true;
        }
        if( doNext ) {

            // Requests the full Gmail scope plus email and profile, and a server auth code for the
            // web client id. For an existing account its email is preset, so sign-in targets that
            // account.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://mail.google.com/"))
                    .requestEmail()
                    .requestProfile()
                    .requestServerAuthCode(MailProperties.GOOGLE_WEB_AUTH_CLIENT_ID);

            if (account != null) {
                builder.setAccountName(account.getEmail());
            }

            GoogleSignInOptions gso = builder.build();
            // enableAutoManage ties connecting and disconnecting to this activity's lifecycle, and
            // any connection failure abandons the whole sign-in.
            apiClient = new GoogleApiClient.Builder(this)
            .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    hideLoading();
                    cancelSignIn();
                }
            })
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();



            //google 계정에서 account 정보 불러오는 것은 permission 필요
            PermissionHelper permissionHelper = new PermissionHelper(this);
            permissionHelper.clean();
            permissionHelper
                    .addPermissionListener(new IPermissionResult() {
                        @Override
                        public void onPermissionGranted(IPermissionHelper permissionHelper, boolean fromSetting) {
                            // Signing out first clears any previously chosen Google account, so
                            // the sign-in screen starts fresh instead of reusing it.
                            showLoading();
                            signOutGoogle();
                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                            startActivityForResult(signInIntent, 1000);
                        }

                        @Override
                        public void onPermissionDenied(IPermissionHelper permissionHelper, boolean believer) {
                            finish();
                        }
                    })
                    .addPermission(Manifest.permission.GET_ACCOUNTS)
                    .validate();

        }
    }

    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
    }

    final void hideLoading() {
        loadingView.stopAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1000) {
            signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSignInResult(signInResult);
        } else if (requestCode == 1001) {
            // Re-handles the result saved under request 1000 whatever resultCode came back; if
            // none was saved, handleSignInResult receives null and cancels.
            handleSignInResult(signInResult);
        } else if (requestCode == 1002) {
            finish();
        }
    }

    /**
     * Any exception from signOut is only logged, so callers such as cancelSignIn still go on to
     * finish.
     */
    final void signOutGoogle() {
        try {
            Auth.GoogleSignInApi.signOut(apiClient);
        } catch (Exception e){
            LogUtils.w(e.getMessage());
        }
    }

    /**
     * Order matters here: signOutGoogle still needs apiClient, so it must run before the field is
     * cleared.
     */
    final void cancelSignIn() {
        hideLoading();
        signOutGoogle();
        apiClient = null;
        finish();
    }

    /**
     * Decides the outcome of a sign-in. For a new account, an address already registered is
     * rejected. For a re-authorization, the fetched profile email must equal the stored incoming
     * user id; for example, renewing a@x with a token whose profile says b@x shows the auth error
     * toast and cancels.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result == null) {
            cancelSignIn();
            return;
        }
        LogUtils.d("GoogleWebAuthActivity", "handleSignInResult Result : " + result.isSuccess() + ", " + result.getStatus());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            LogUtils.d("GoogleWebAuthActivity", "[handleSignInResult] email:" + acct.getEmail() + " getId:" + acct.getId());

            if (account == null && AccountManager.getInstance().isExists(acct.getEmail())) {
                Toast.makeText(this, getString(R.string.account_duplicate_message_finish), Toast.LENGTH_SHORT).show();
                cancelSignIn();
                return;
            }
            // getGoogleAccount blocks the calling thread for up to 15 seconds while the token is
            // fetched on the pool.
            showLoading();
            final GoogleAccount gAuth = getGoogleAccount(acct);
            if (null != gAuth) {
                final Account newAccount;
                if (account != null) {
                    if (!account.getIncomingUserid().equals(gAuth.getInfo().getEmail())) {
                        LogUtils.e("GoogleWebAuthActivity", "Google Account not matched");
                        Toast.makeText(getApplicationContext(), R.string.error_auth_account_simple_message, Toast.LENGTH_SHORT).show();
                        cancelSignIn();
                        return;
                    }
                    // Reuses the existing Account object. The access token becomes both the
                    // incoming and SMTP password, both sides switch to OAUTH2 security, and SMTP
                    // moves to port 587.
                    newAccount = account;
                    newAccount.setToken(gAuth.getAuth().getRefreshToken());
                    newAccount.setIncomingPassword(gAuth.getAuth().getAccessToken());
                    newAccount.setSmtpPassword(gAuth.getAuth().getAccessToken());
                    newAccount.setIncomingSecurity(MailSecurity.OAUTH2.getValue());
                    newAccount.setSmtpSecurity(MailSecurity.OAUTH2.getValue());
                    newAccount.setSmtpPort(587);
                } else {
                    newAccount = AccountManager.makeAccountByGoogleAccount(getApplicationContext(), gAuth, preset);
                }
                new ProviderConnectionTestCommand(GoogleWebAuthActivity.this)
                        .setParams(newAccount, true, true)
                        .setCallback(new ProviderConnectionTestCommand.CommandCallback() {

                            @Override
                            public void onResponse(boolean success, Integer errorStringId) {
                                // The account is saved only after the connection test succeeds;
                                // the loading view then stays up for one second before the
                                // activity closes.
                                if(success) {
                                    AccountActions.saveAccount(GoogleWebAuthActivity.this, newAccount, null, true);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            GoogleWebAuthActivity.this.finish();
                                        }
                                    }, 1000);
                                } else {
                                    cancelSignIn();
                                }
                            }

                        }).execute(GoogleWebAuthActivity.this);
            } else {
                LogUtils.e("GoogleWebAuthActivity", "Google auth is null");
                Toast.makeText(getApplicationContext(), R.string.error_auth_account_simple_message, Toast.LENGTH_SHORT).show();
                cancelSignIn();
            }
        } else {
            // For a failed re-authorization, isGoogle ends true if any device account of type
            // com.google has the stored email. If none does, a delete-and-re-register message
            // replaces the generic error.
            if (account != null) {
                boolean isGoogle = false;
                android.accounts.Account[] accounts = android.accounts.AccountManager.get(this).getAccountsByType("com.google");
                for (android.accounts.Account acc : accounts) {
                    if (acc.name.equals(account.getEmail())) {
                        isGoogle = true;
                    }
                }
                if (!isGoogle) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_auth_account_delete_and_register_message), Toast.LENGTH_SHORT).show();
                    cancelSignIn();
                    return;
                }
            }
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_account_simple_message), Toast.LENGTH_SHORT).show();
            cancelSignIn();
        }
    }


    //getGoogleAccount 는 구글계정 OAuth 생성위한 정보 요청하기 위해 사용된다.
    private GoogleAccount getGoogleAccount(final GoogleSignInAccount signInAccount) {
        //getAuthToken 기능을 별도 thread 로 사용
        Future<GoogleAccount> future = MailThreadPool.getPool().submit(new Callable() {
            @Override
            public Object call() {
                return fetchAccount();
            }

            // Runs on a MailThreadPool thread. getAuthToken is given this activity, so the account
            // framework can show any needed prompt, and getResult waits for the bundle. A
            // non-empty token yields a GoogleAccount holding that access token and the profile
            // fetched with it; an empty token or any other exception gives null. A
            // UserRecoverableAuthException launches its recovery intent under request 1001 and
            // also returns null.
            private GoogleAccount fetchAccount() {
                GoogleAccount auth = null;
                try {
                    String token = "";
                    android.accounts.AccountManager am = android.accounts.AccountManager.get(getApplicationContext());
                    android.accounts.Account account = new android.accounts.Account(signInAccount.getEmail(), "com.google");

                    AccountManagerFuture<Bundle> future = am.getAuthToken(
                            account,
                            "oauth2:https://mail.google.com/ email profile",
                            null,
                            GoogleWebAuthActivity.this,
                            null, null);

                    Bundle bundle = future.getResult();
                    token = bundle.getString(android.accounts.AccountManager.KEY_AUTHTOKEN);

                    if (!TextUtils.isEmpty(token)) {
                        LogUtils.v("GoogleWebAuthActivity", " token received");
                        auth = new GoogleAccount();
                        GoogleAccount.Info info = null;
                        GoogleAccount.Auth gAuth = new GoogleAccount.Auth();
                        gAuth.setAccessToken(token);
                        gAuth.setRefreshToken("");

                        info = GoogleAccountHelper.getGoogleInfoWithApi(token);

                        auth.setAuth(gAuth);
                        auth.setInfo(info);
                    }
                } catch (UserRecoverableAuthException e) {
                    startActivityForResult(e.getIntent(), 1001);
                } catch (Exception e) {
                    LogUtils.w("GoogleWebAuthActivity", "error google auth", e);
                    auth = null;
                }
                return auth;
            }
        });

        // Waits at most 15 seconds. A timeout, an interruption or a failure inside the task is
        // logged and becomes null, which handleSignInResult reports as an auth error.
        try {
            return future.get(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.w("GoogleWebAuthActivity", "error google auth", e);
        } catch (ExecutionException e) {
            LogUtils.w("GoogleWebAuthActivity", "error google auth", e);
        } catch (Exception e) {
            LogUtils.w("GoogleWebAuthActivity", "error google auth", e);
        }
        return null;
    }

    @Override
    public void finish() {
        // The zero transition is set right after super.finish so that it applies to this
        // activity's exit.
        super.finish();
        //No animation
        overridePendingTransition(0, 0);
    }

}
