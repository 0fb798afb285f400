/*
 * Shows the stored simple-login accounts in a list and lets the user log in with one, remove one,
 * or open a full login screen. A loader fetches the accounts in the background. onLoadFinished
 * posts the list to the handler, and buildUiFromResult refills the adapter, notifying the host
 * when the list is empty. Tapping a row or confirming a removal starts a LoginUiHelper task, which
 * reports back through onSuccessLoginUi or onFailureLoginUi. Successful logins go either to a
 * ResultReceiver passed in the arguments or to the shared listener manager, and may finish the
 * host activity, which must implement LoginStatusChangedCallbacks.
 */
package net.daum.mf.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.LoginApiInternal;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.impl.LoginUiHelper;
import net.daum.mf.login.impl.actor.LoginActorResult;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.core.LoginErrorResult;
import net.daum.mf.login.impl.tasks.AsyncLoader;
import net.daum.mf.login.util.AlertDialogUtils;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginUtil;

public class SimpleListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<LoginAccount>>, View.OnClickListener, LoginUiHelper.LoginUiHelperListener {

    /**
     * Placeholder used before attach and after detach, so calls on callbacks never need a null
     * check.
     */
    private static LoginStatusChangedCallbacks NO_OP_CALLBACKS = new LoginStatusChangedCallbacks() {
        @Override
        public void onLoginStatusChanged() {
            // no op
        }
    };

    /**
     * Read from the arguments in onCreateView; when non-null it receives login results instead of
     * LoginListenerManager.
     */
    private ResultReceiver resultReceiver;
    private ListView listView;
    private TextView titleView;
    private TextView directLoginButton;
    private View kakaoLoginButton;

    private AccountAdapter adapter;
    /**
     * Last removal confirmation dialog, kept so a second one is not stacked on it and so it can be
     * dismissed on detach.
     */
    private AlertDialog dialog;
    /**
     * Login id of the account last chosen for login or removal; reused to prefill LoginActivity
     * when error code 3 comes back.
     */
    private String loginId;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler handler;

    /**
     * Request code for LoginActivity, used by the footer button and on error code 3;
     * onActivityResult does not check it.
     */
    protected static final int REQUEST_DIRECT_LOGIN = 1234;

    /**
     * Redirect URL from the arguments, attached to the LoginStatus in deliverLoginResult; it is
     * separate from the local redirectUrl variables in the login callbacks.
     */
    private String redirectUrl;

    /**
     * When true, a successful login finishes the host activity instead of notifying callbacks.
     */
    boolean finishAfterLogin = false;

    private LoginStatusChangedCallbacks callbacks = NO_OP_CALLBACKS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // Loader id 0 is the only loader here; onResume and action 3 restart this same id.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time so callbacks.onLoginStatusChanged can later be called without
        // checks.
        if (!(activity instanceof LoginStatusChangedCallbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        callbacks = (LoginStatusChangedCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset so late loader or login results do not reach an activity that is no longer
        // attached.
        callbacks = NO_OP_CALLBACKS;

        // Dismissing here keeps the dialog from outliving the activity window it belongs to.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Replaces the adapter contents with result, which must not be null. It returns early when
     * detached. An empty result calls onLoginStatusChanged, since no account is left to pick.
     */
    public void buildUiFromResult(List<LoginAccount> result) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        adapter.clear();
        for (LoginAccount account : result) {
            adapter.add(account);
        }

        adapter.notifyDataSetChanged();

        if (adapter.getCount() == 0) {
            callbacks.onLoginStatusChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a ListView with the id android.R.id.list for getListView in
        // onViewCreated to find it.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.sso_fragment_simple_login, container, false);

        titleView = (TextView) v.findViewById(R.id.mf_mlex_custom_title_bar_title);
        titleView.setCompoundDrawablesWithIntrinsicBounds (getResources().getDrawable(R.drawable.login_logo), null, null, null);

        View backButton = v.findViewById(R.id.mf_mlex_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the host activity without setting a result here.
                getActivity().finish();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give false and null, meaning the activity stays open after login and
            // results go to LoginListenerManager.
            finishAfterLogin = bundle.getBoolean("extra.finish_after_login");
            redirectUrl = bundle.getString("extra.key.redirect.url");
            resultReceiver = (ResultReceiver) bundle.getParcelable("extra.single.callback.result.receiver");
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new helper is made per tap, and the cancel listener holds this same helper, so
                // cancelling the loading dialog cancels that task.
                final LoginUiHelper helper = new LoginUiHelper(SimpleListFragment.this);
                // Footer taps arrive with a position at or past the adapter count, so they are
                // ignored here.
                if (position < adapter.getCount()) {
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            helper.cancelTask();
                        }
                    };

                    LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                            getResources().getString(R.string.mf_mlex_login_message), true,
                            cancelListener);

                    LoginAccount account = adapter.getItem(position);
                    helper.startLogin(account);

                    // Saved so that onFailureLoginUi can prefill the retry screen with this id.
                    loginId = account.getLoginId();
                }
            }
        });

        ViewGroup footer = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.sso_footer_simple_login_list, null);
        TextView helpTextView = (TextView) footer.findViewById(R.id.mf_mlex_customer_help_text);
        if (helpTextView != null) {
            helpTextView.setOnClickListener(this);
        }
        // The footer holds the help text and both login buttons, and is added before setAdapter is
        // called below.
        listView.addFooterView(footer);

        directLoginButton = (TextView) footer.findViewById(R.id.login_direct);
        directLoginButton.setOnClickListener(loginClickListener);

        // The adapter is created here, so buildUiFromResult relies on onViewCreated having run
        // before a load finishes.
        adapter = new AccountAdapter(getActivity(), R.layout.sso_mf_mlex_login_item_black_text);

        listView.setAdapter(adapter);

        kakaoLoginButton = footer.findViewById(R.id.kakao_login_button);
        kakaoLoginButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting reloads the accounts each time the fragment resumes, picking up changes made
        // on other screens.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result counts as a login, whatever the request code. It is delivered with action
        // 0, then the host is finished or notified. Other result codes do nothing here.
        if (resultCode == Activity.RESULT_OK) {
            deliverLoginResult(0);
            if (!finishActivityIfNeeded()) {
                callbacks.onLoginStatusChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<List<LoginAccount>> onCreateLoader(int id, Bundle args) {
        // loadInBackground runs off the main thread and returns the accounts shown in the list.
        return new AsyncLoader<List<LoginAccount>>(getActivity()) {
            @Override
            public List<LoginAccount> loadInBackground() {
                return LoginAccountManager.getInstance().getSimpleLoginAccounts();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<LoginAccount>> loader, final List<LoginAccount> result) {
        // Posting defers the adapter rebuild to a later main-loop turn instead of running it
        // inside the loader callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                buildUiFromResult(result);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<LoginAccount>> loader) {
    }

    /**
     * Each row shows the login id and a remove button whose tag holds the row position.
     */
    final class AccountAdapter extends ArrayAdapter<LoginAccount> {
        private LayoutInflater inflater;
        private int layoutResource;

        public AccountAdapter(Context context, int layoutResource) {
            // Resource id 0 is passed because getView inflates layoutResource itself.
            super(context, 0);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutResource = layoutResource;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, skipping findViewById.
            if (convertView == null) {
                convertView =  inflater.inflate(layoutResource, parent, false);

                holder = new ViewHolder();
                // Finds loginId view.
                holder.loginIdView = (TextView) convertView.findViewById(R.id.loginId);
                holder.removeButton = (View) convertView.findViewById(R.id.remove);

                // bind view holder to a view
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // set values to views
            LoginAccount account = getItem(position);
            holder.loginIdView.setText(account.getLoginId());
            // The spoken label is the login id, a space, then a localized suffix; for the id "abc"
            // it starts "abc ".
            holder.loginIdView.setContentDescription(account.getLoginId() + " " + CommonUtils.getResourceString(R.string.accessability_desc_button));

            // Tag and listener are set on every bind because a recycled row may now show a
            // different position.
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(mRemoveAccountItemClickListner);
            // Not focusable, so the row itself still receives item clicks.
            holder.removeButton.setFocusable(false);

            return convertView;
        }

        final class ViewHolder {
            TextView loginIdView;
            View removeButton;
        }
    }

    /**
     * Opens LoginActivity; its OK result comes back through onActivityResult.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_DIRECT_LOGIN);
        }
    };

    /**
     * Handles the help text and the footer login button; other view ids fall through with no
     * effect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mf_mlex_customer_help_text) {
            CommonUtils.startEmbeddedBrowserActivity(getActivity(), "https://help.example/m/faq/site/297");
            return;
        }

        if (id == R.id.kakao_login_button) {
            // Does not start a login when the activity is gone or closing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            LoginApiInternal.startKakaoLogin(this, this);
        }
    }

    /**
     * Asks before removing. It returns at once if a dialog is already showing, so repeated taps
     * cannot stack dialogs. Yes starts the removal; no does nothing.
     */
    protected void showRemoveSimpleLoginAccountDialog(final LoginAccount account) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LoginUiHelper helper = new LoginUiHelper(SimpleListFragment.this);
                    // Skips the work when the fragment was detached while the dialog was open,
                    // because getActivity and getResources need an attached fragment.
                    if (isAdded()) { // DialogFragment처럼 dismiss 될 때 종료할 수 있는 방법을 찾자.
                        // Unlike the login indicator, this one has no cancel listener.
                        LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                                getResources().getString(R.string.mf_mlex_remove_simpmle_login_account_progress), false, null);
                        helper.startRemoveSimpleAccount(account.getLoginId());

                        loginId = account.getLoginId();
                    }
                }
            }
        };

        dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_remove_simple_login_account_title,
                                                        R.string.mf_mlex_remove_simple_login_account_question,
                                                        android.R.string.yes, android.R.string.no, listener);
    }

    /**
     * Gives LoginUiHelper the host activity, which is null when detached.
     */
    @Override
    public Activity getLoginActivity() {
        return getActivity();
    }

    // Remove / Delete Account Listener
    public View.OnClickListener mRemoveAccountItemClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set in getView.
            int position = (Integer) v.getTag();

            LoginAccount account = adapter.getItem(position);
            showRemoveSimpleLoginAccountDialog(account);
        }
    };

    /**
     * 필요한 경우 activity의 finish를 호출한다.
     * @return activity가 finish되었는지 여부.
     */
    private boolean finishActivityIfNeeded() {
        // When attached it sets RESULT_OK whether or not it finishes. It returns true only when
        // finishAfterLogin made it finish, and callers then skip onLoginStatusChanged.
        Activity activity = getActivity();
        if (activity != null) {
            // FIXME 보다 명시적 플래그 필요.
            activity.setResult(Activity.RESULT_OK);
            if (finishAfterLogin) {
                activity.finish();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSuccessLoginUi(LoginClientResult result) {
        Activity activity = getActivity();
        // Results that arrive after detach or while the activity is closing are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LoadingIndicator.getInstance().stopLoadingIndicator(getActivity());

        int action = result.getLoginAction();
        String redirectUrl = result.getRedirectUrl();

        // A non-empty redirect that is not an exit URL opens the embedded browser, and the action
        // below is still handled.
        if (!TextUtils.isEmpty(redirectUrl) && !LoginUtil.isExitUrl(redirectUrl)) {
            CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl);
        }

        // Actions 0 and 7 finish or notify the host, then deliver the result with that action
        // code. Action 3 reloads the account list. Other actions do nothing more.
        switch (action) {
            case 0:
            case 7:
                if (!finishActivityIfNeeded()) {
                    callbacks.onLoginStatusChanged();
                }
                deliverLoginResult(action);
                break;

            case 3:
                getLoaderManager().restartLoader(0, null, SimpleListFragment.this);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the current LoginStatus with this fragment's redirectUrl attached. With a
     * ResultReceiver, the action becomes the result code and the status goes in the bundle under
     * "extra.login.status". Otherwise the listener manager gets the success.
     */
    private void deliverLoginResult(int action) {
        LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
        loginStatus.setRedirectUrl(redirectUrl);

        if (resultReceiver != null) {
            Bundle resultData = new Bundle();
            resultData.putParcelable("extra.login.status", loginStatus);
            resultReceiver.send(action, resultData);
        } else {
            LoginListenerManager.getInstance().deliverLoginSuccess(loginStatus);
        }
    }

    @Override
    public void onFailureLoginUi(final LoginErrorResult errorResult) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LoadingIndicator.getInstance().stopLoadingIndicator(getActivity());

        String redirectUrl = errorResult.redirectUrl;
        // A redirect URL takes priority over any error code: the browser opens and no dialog or
        // retry screen is shown. Action 7 passes an extra 3 to the browser helper.
        if (!TextUtils.isEmpty(redirectUrl)) {

            if (errorResult.action == 7) {
                CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl, 3);
            } else {
                CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl);
            }

            return;
        }

        int errorCode = errorResult.errorCode;
        String errorMessage = errorResult.errorMessage;

        // Error code 3 opens LoginActivity prefilled with the last login id, a token-error reason
        // and retry flags. Its OK result comes back through onActivityResult.
        if (errorCode == 3) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);

            intent.putExtra("extra.login_id", loginId);
            intent.putExtra("extra.reason", getString(R.string.login_error_incorrect_token_message));
            intent.putExtra("extra.is_simple_account", true);
            intent.putExtra("extra.incorrect_account_retry", true);

            startActivityForResult(intent, REQUEST_DIRECT_LOGIN);
        } else {

            // Other errors show a dialog built from the error's title, message and buttons.
            AlertDialogUtils.showSimpleAlertDialog(getActivity(),
                    errorResult.errorTitle,
                    errorMessage,
                    errorResult.buttons,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive maps to the first button and neutral to the second. Any
                            // other choice, or a null or empty list, does nothing. A chosen button
                            // with a redirect URL opens it in the embedded browser.
                            if (errorResult.buttons != null && errorResult.buttons.size() > 0) {
                                LoginActorResult.Button button = null;

                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        button = errorResult.buttons.get(0);
                                        break;

                                    case DialogInterface.BUTTON_NEUTRAL:
                                        button = errorResult.buttons.get(1);
                                        break;

                                    default:
                                        break;
                                }

                                if (button != null) {
                                    String url = button.getRedirectUrl();

                                    if (!TextUtils.isEmpty(url)) {
                                        CommonUtils.startEmbeddedBrowserActivity(getActivity(), url);
                                    }
                                }
                            }
                        }
                    });

        }
    }
}
