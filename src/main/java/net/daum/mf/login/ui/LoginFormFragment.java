/*
 * Drives a login screen: onCreateView reads the fragment arguments into mode flags (authenticator
 * request, convert-to-simple, retry, forced simple login, account link, direct login) and sets up
 * LoginFormView to match. When the user submits, the form calls back into this class, which checks
 * the fields and starts the login through LoginUiHelper. The helper reports back through
 * onSuccessLoginUi or onFailureLoginUi. Those methods deliver the status through a ResultReceiver
 * or LoginListenerManager, answer an AccountManager request, open redirect URLs and finish the
 * activity. On each resume, a background loader reads the stored accounts and sets whether the
 * simple-login checkbox may be used. The mode flags set at view creation are read by almost every
 * later method, and the single dialog field holds whichever alert was shown last.
 */
package net.daum.mf.login.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.LoginAccountLinkStatus;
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
import net.daum.mf.login.impl.tasks.TaskManager;
import net.daum.mf.login.util.AlertDialogUtils;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginUtil;

/**
 * Serves as the listener for both sides of a login round trip. LoginFormView calls it for user
 * actions, and LoginUiHelper calls it back with the outcome.
 */
public class LoginFormFragment extends Fragment implements LoginUiHelper.LoginUiHelperListener,
        LoginFormView.LoginFormListener {
    /**
     * Read into forceSimpleLogin in onCreateView, which makes a successful login finish with a
     * result intent instead of opening the browser.
     */
    public static final String EXTRA_REGIST_LINK_LIST = "extra.force.simple.login";
    public static final String EXTRA_SIMPLE_LOGIN = "extra.is_simple_account";
    public static final String EXTRA_CONVERT_TO_SIMPLE_ACCOUNT = "extra.convert_simple_account";
    public static final String EXTRA_INCORRECT_ACCOUNT_RETRY = "extra.incorrect_account_retry";
    public static final String EXTRA_REASON = "extra.reason";
    public static final String EXTRA_LOGIN_ID = "extra.login_id";
    /**
     * When set, a successful result from a started activity delivers the current LoginStatus
     * before the activity finishes.
     */
    public static final String EXTRA_DIRECT_LOGIN = "extra.direct_login";

    /**
     * Inflated in onCreateView, so every method that touches the form assumes the view has already
     * been created.
     */
    LoginFormView formView;
    /**
     * When present, it takes priority over LoginListenerManager. The status is sent with result
     * code 0, and an account link status is sent with code 4.
     */
    private ResultReceiver resultReceiver;

    private String loginId;

    /**
     * Non-null only when AccountManager launched this screen. It is set to null after onResult so
     * the request is answered at most once.
     */
    private AccountAuthenticatorResponse authenticatorResponse;
    /**
     * Fixed when the view is created, from whether a response was passed in. It stays true even
     * after authenticatorResponse is cleared.
     */
    boolean authenticatorRequest;
    boolean convertSimpleAccount;
    private boolean incorrectAccountRetry;
    private boolean simpleAccount;
    private boolean forceSimpleLogin;
    private String loginReason;
    private boolean accountLink;
    boolean directAccountLink;

    private boolean directLogin;
    private String redirectUrl;

    private String pendingLoginId;

    private Boolean unusedFlag = Boolean.FALSE;

    /**
     * Created in onCreateView and used both to start logins and to cancel them from the loading
     * indicator.
     */
    LoginUiHelper uiHelper = null;

    // callback for reporting login status change etc.
    LoginStatusChangedCallbacks callbacks = defaultCallbacks;

    private static LoginStatusChangedCallbacks defaultCallbacks = new LoginStatusChangedCallbacks() {
        public void onLoginStatusChanged() {
        }
    };

    /**
     * Set when a load finds old accounts. A later load that finds none then fires
     * onLoginStatusChanged once and clears it. In convert or authenticator mode, it also turns a
     * submit into the launchDaumApp prompt.
     */
    boolean simpleLoginRequested = false;
    /*
     * simple account 는 5개 까지만 등록 가능. 한도에 도달하면 간편로그인을 사용하지 않음
     */
    boolean simpleLoginLimitReached = false;
    /**
     * Holds only the most recently shown alert. Each new alert overwrites it, and onDetach
     * dismisses only this one.
     */
    private AlertDialog dialog;
    
    /**
     * Installed by updateSimpleLogin whenever the availability check is not 0. A tap then explains
     * why simple login cannot be used instead of checking the box.
     */
    private View.OnClickListener simpleLoginClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int simpleLoginAction;

            // Availability is queried again at click time, because an app may have been installed
            // or updated since the listener was attached.
            simpleLoginAction = LoginUtil.isSimpleLoginAvailable(getActivity());
            // Java matches case labels by value, so 9 still reaches its own case even though
            // default is written above it. For example, a result of 0 or 5 falls to default and
            // reruns updateSimpleLogin, which starts the account loader when the result is 0.
            switch (simpleLoginAction) {
                case 1:
                    dialog = AlertDialogUtils.showSimpleAlertDialog(
                                    getActivity(),
                                    R.string.mf_mlex_simple_login, 
                                    R.string.mf_mlex_need_to_install_continue, 
                                    android.R.string.yes, 
                                    android.R.string.no, 
                                    daumAppInstallListener);
                    break;

                case 2:
                    dialog = AlertDialogUtils.showSimpleAlertDialog(
                                    getActivity(),
                                    R.string.mf_mlex_simple_login, 
                                    R.string.mf_mlex_need_to_update_continue,
                                    android.R.string.yes, 
                                    android.R.string.no, 
                                    daumAppInstallListener);
                    break;

                default:
                	updateSimpleLogin();
                    break;
                case 9:
            		dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.simple_login_service_not_available);
            		break;
            		
            }
            // Runs after every branch, so a tap on this listener never leaves the box checked.
            // Only the loader path can change the checkbox behaviour afterwards.
            formView.setCheckedSimpleLogin(false);
        }
    };

    /**
     * Installed by the loader when old accounts exist, so checking the box shows the launchDaumApp
     * prompt instead of enabling simple login.
     */
    View.OnClickListener checkedToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!formView.isCheckedSimpleLogin()) { // 현재 쳌 되지 않은 상태이니까 쳌되려다가 안되게
                launchDaumApp();
            } else { // 체크 된 상태이니까 원래대로 되게
                formView.setCheckedSimpleLogin(false);
            }
        }
    };

    /**
     * Shared by the install and update prompts. Only the positive button acts: it opens the store
     * listing in a new task and dismisses the dialog.
     */
    DialogInterface.OnClickListener daumAppInstallListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.daum.android.daum"));
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // If no app can handle the market URI, the activity exception is caught and a
                    // short toast is shown instead.
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "'Play 스토어'가 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }
    };

    /**
     * Created in onCreate on the main thread, before any loader can finish, so loader results can
     * be posted back to the UI.
     */
    private Handler handler;

    /** 뒤로가기 버튼 리스너 */
    private View.OnClickListener backButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishes without setting a result, so the caller receives whatever result was set
            // before, which is RESULT_CANCELED by default.
            getActivity().finish();
        }
    } ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // finds LoginStatusChangedListener if available
        if (activity instanceof LoginStatusChangedCallbacks) {
            this.callbacks = (LoginStatusChangedCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting the callbacks stops a loader result that arrives after detach from reaching
        // the old activity.
        this.callbacks = defaultCallbacks;

        //다이얼로그 제거
    	if(dialog != null && dialog.isShowing())
    		dialog.dismiss();
    	
    }

    /**
     * True when the view was rebuilt from saved state. In that case an account link success is
     * returned as the activity result, because the receiver or listener from the first launch may
     * no longer be reachable.
     */
    private boolean savedStateRestored = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        savedStateRestored = (savedInstanceState != null);
        Bundle bundle = getArguments();
        // getArguments() is dereferenced directly, so this fragment must always be created with an
        // arguments bundle.
        authenticatorResponse = bundle.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            // In the authenticator path, the library is initialized with the application context
            // before newLoginUiHelper is called below. onRequestContinued then tells
            // AccountManager that the request is being handled.
            MobileLoginLibrary.getInstance().initialize(getActivity().getApplicationContext(), "DaumApps");
            authenticatorResponse.onRequestContinued();
        }
        directAccountLink = bundle.getBoolean("extra.direct_account_link", false);
        accountLink = bundle.getBoolean("extra.account_link", false);
        authenticatorRequest = authenticatorResponse != null;
        convertSimpleAccount = bundle.getBoolean(EXTRA_CONVERT_TO_SIMPLE_ACCOUNT, false);
        incorrectAccountRetry = bundle.getBoolean(EXTRA_INCORRECT_ACCOUNT_RETRY, false);
        simpleAccount = bundle.getBoolean(EXTRA_SIMPLE_LOGIN, false);
        loginReason = bundle.getString(EXTRA_REASON);
        this.loginId = bundle.getString(EXTRA_LOGIN_ID);
        forceSimpleLogin = bundle.getBoolean(EXTRA_REGIST_LINK_LIST, false);
        redirectUrl = bundle.getString("extra.key.redirect.url");
        directLogin = bundle.getBoolean(EXTRA_DIRECT_LOGIN, false);
        resultReceiver = bundle.getParcelable("extra.single.callback.result.receiver");

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        formView = (LoginFormView) inflater.inflate(R.layout.fragment_login_form, parent, false);
        formView.setLoginFormListener(this);
        formView.setLoginFormTitleBar();
        formView.setBackButtonClickListener(backButtonListener);
        /* -- Title Bar End -- */

        if (!TextUtils.isEmpty(loginReason)) {
            if (authenticatorRequest || convertSimpleAccount) {
                formView.setLoginReason(loginReason, View.VISIBLE);
            } else {
                formView.setLoginReason(loginReason, View.GONE);
                dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), loginReason);
            }
        } else {
            formView.setLoginReason(loginReason, View.GONE);
        }

        // The same availability code 9 that shows the not-available alert on tap hides the
        // checkbox entirely here.
        if (LoginUtil.isSimpleLoginAvailable(getActivity()) == 9) {
            formView.setCheckedSimpleLoginInvisible();
        }

        /*
         * UiHelper 생성하고, 액티비티 생성과 동시에 생성해서 작업도는 data를 활성화
         */
        uiHelper = MobileLoginLibrary.getInstance().newLoginUiHelper(this);

        if (!TextUtils.isEmpty(loginId)) {
            formView.setLoginId(loginId);
        }

        // In these modes, the auto-login and simple-login options are hidden. The button text is
        // chosen in priority order: authenticator first, then convert, then the plain login text
        // for retry, forced and direct-link modes.
        if (authenticatorRequest || convertSimpleAccount || incorrectAccountRetry || forceSimpleLogin || directAccountLink) {
            formView.setOptionCheckBoxesVisibility(View.GONE);  // 로그인 상태 유지 & 간편로그인 체크박스 감추기 
            if (authenticatorRequest) {
                // 계정 추가를 통한 간편로그인인 경우
                formView.setLoginButtonText(R.string.add_simple_login);
            } else if (convertSimpleAccount) {
                formView.setLoginButtonText(R.string.mf_mlex_add_as_simple_login);
            } else {
                formView.setLoginButtonText(R.string.mf_mlex_login);
            }
        }

        if (convertSimpleAccount || incorrectAccountRetry) {
            /*
             * 기존계정 -> 간편로그인 계정으로 전환 or 로그인 오류 후 재시도하는 경우
             * 아이디는 변경 불가능하도록 함.
             */
        	formView.setLoginIdEnabled(false);
        	formView.setLoginTypeButtonVisibility(View.GONE);
        } else {
        	formView.setLoginTypeButtonVisibility(View.VISIBLE);
        	
        }
        // A supplied login ID always starts in mode 1. For example, on rotation with loginId empty
        // and a saved mode of 2, mode 2 is restored. With loginId set, the form uses 1 even if 2
        // was saved.
        int loginTypeMode = 1;
        if (TextUtils.isEmpty(loginId) && savedInstanceState != null) {
        	//마지막 로그인 모드를 가져온다.
        	loginTypeMode = savedInstanceState.getInt("extra.login.type.mode.key",  1);
        }
        formView.setLoginTypeMode(loginTypeMode);
        formView.removeFocuseLoginEditText();
        return formView;
    }
    
    @Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			//마지막 로그인 모드를 저장한다.
			outState.putInt("extra.login.type.mode.key", formView.getLoginTypeMode());
		}

    /**
     * With availability 0, it starts loader id 0. initLoader reuses an existing loader with that
     * id and redelivers its last result, so repeated resumes do not start a new load each time.
     * Any other value unchecks the box and routes taps to the explanatory listener.
     */
    private void updateSimpleLogin() {
    	int simpleLoginAction = LoginUtil.isSimpleLoginAvailable(getActivity());
    	if (simpleLoginAction == 0) {
    		LoaderManager.LoaderCallbacks<LoginAccountLists> loaderCallbacks = new AccountsLoaderCallbacks();
    		getLoaderManager().initLoader(0, null, loaderCallbacks);
    	} else {
    		formView.setCheckedSimpleLogin(false);
    		formView.setCheckedSimpleLoginClickListener(simpleLoginClickListener);
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeating the check on each resume means that returning from the store or from another
        // app refreshes the checkbox state.
        updateSimpleLogin();
        
        LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
        /*
         *  계정추가를 통하여 호출할 때는 무조건 카카오톡 관련 버튼이 비활성 되어야 함
         */
        if (authenticatorRequest || 
            convertSimpleAccount || 
            incorrectAccountRetry || 
            (!accountLink && loginStatus.isKakaoAcount())) {
            formView.hideKakaoLoginButton();
        }
        
    }

    /**
     * Example: forceSimpleLogin is true and the box is unchecked outside the authenticator,
     * convert and retry modes. The forced flag wins, so this gives true. After that, any availability
     * other than 0 or a reached account limit forces false.
     */
    private boolean shouldUseSimpleLogin() {
        // incorrectAccountRetry alone adds nothing to this expression, yet it still skips the
        // checkbox below. For example, retry mode with simpleAccount true gives true, provided
        // availability is 0 and the limit is not reached. Retry mode with simpleAccount false
        // gives false whatever the box shows.
        boolean useSimpleLogin = (authenticatorRequest || simpleAccount || convertSimpleAccount || forceSimpleLogin);
        // Only in the authenticator, convert, retry and forced simple login modes do the bundle flags decide. In every
        // other mode the checkbox state replaces them.
        if (!(authenticatorRequest || convertSimpleAccount || incorrectAccountRetry || forceSimpleLogin)) {
            useSimpleLogin = formView.isCheckedSimpleLogin();
        }
        // The availability code is read at call time, so a device that lost support since the form
        // opened falls back to a regular login.
        if (useSimpleLogin && LoginUtil.isSimpleLoginAvailable(getActivity()) != 0) {
            useSimpleLogin = false;
        }
        if (simpleLoginLimitReached) {
            // 등록개수가 5개 이상이면 simple login 으로 사용하지 않게끔
            useSimpleLogin = false;
        }
        return useSimpleLogin;
    }

    /* -- Methods for LoginUiHelperListener Start -- */
    @Override
    public Activity getLoginActivity() {
        return getActivity();
    }

    private void finishActivityOk() {
        // The keyboard is hidden while the view is still attached, because hideKeyboard needs the
        // view's window token.
        hideKeyboard();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void finishWithIntent(Intent data) {
        hideKeyboard();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * Each guard returns without error when there is no activity, view or window token, so this
     * can be called at any point in teardown.
     */
    private void hideKeyboard() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        IBinder token = view.getWindowToken();
        if (token == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    @Override
    public void onSuccessLoginUi(LoginClientResult loginResult) {
        Activity activity = getActivity();
        // A result that arrives after the activity has gone or started finishing is dropped,
        // together with its redirect and delivery.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

        LoadingIndicator.getInstance().stopLoadingIndicator(activity);
        // This local redirect URL comes from the login result and shadows the field. The status
        // delivered below carries the field's URL from the arguments, while the browser redirect
        // and the forced-login result use this one.
        final String redirectUrl = loginResult.getRedirectUrl();

        int action = loginResult.getLoginAction();
        // For actions 2 and 7, the status is delivered first. In direct-link mode, the method then
        // starts the account link and returns before the authenticator answer and finish, so the
        // activity stays open for the link result.
        if (action == 2 || action == 7) {
            LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
            loginStatus.setRedirectUrl(this.redirectUrl);
            deliverLoginStatus(loginStatus);

            if (directAccountLink) {
                // 직접 계정들을 연동함.
                TaskManager.getInstance().setLoggedIn(false);

                // A fresh helper is built instead of reusing uiHelper. It is constructed with this
                // fragment as its listener, and the cancel handler below stops it.
                final LoginUiHelper helper = new LoginUiHelper(LoginFormFragment.this);
                DialogInterface.OnCancelListener cancelLinkTaskListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        helper.cancelTask();
                        // If the user cancels the link, the login has already succeeded, so the
                        // redirect from the login result is still opened.
                        if (!TextUtils.isEmpty(redirectUrl)) {
                            CommonUtils.startEmbeddedBrowserActivityForRedirect(LoginFormFragment.this, redirectUrl);
                        }
                    }
                };

                LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                        getString(R.string.mf_mlex_login_link_message), true, cancelLinkTaskListener);
                helper.startLoginAccountLink(LoginAccountManager.getInstance().getLastLoginAccount());
                return;
            }

        } else if (action == 4) {
            // For action 4, there are three delivery routes in order. A restored state finishes at
            // once with a one-element list extra. Otherwise a receiver gets the single status
            // under code 4. Otherwise LoginListenerManager is told. The last two fall through to
            // the steps below.
            LoginAccountLinkStatus accountLinkStatus =
                    new LoginAccountLinkStatus(loginResult.getLoginId(), loginResult.getAssociatedDaumId(), loginResult.getToken());
            if (savedStateRestored) {
                ArrayList<LoginAccountLinkStatus> statusList = new ArrayList<LoginAccountLinkStatus>();
                statusList.add(accountLinkStatus);
                Intent data = new Intent();
                data.putExtra("extra.login.account.link.status", statusList);
                finishWithIntent(data);
                return;
            } else if (resultReceiver != null) {
                Bundle resultData = new Bundle();
                resultData.putParcelable("extra.login.account.link.status", accountLinkStatus);
                resultReceiver.send(4, resultData);
            } else {
                LoginListenerManager.getInstance().deliverLoginAccountLinkSuccess(accountLinkStatus);
            }
        }

        // Reports the logged-in ID and the fixed account type back to AccountManager as the
        // authenticator's result bundle.
        if (authenticatorResponse != null) {
            Intent intent = new Intent();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, loginResult.getLoginId());
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "net.daum.android.account");
            authenticatorResponse.onResult(intent.getExtras());
            authenticatorResponse = null;
        }

        // In forced simple-login mode, the redirect URL is handed back in the result intent, which
        // may carry null, instead of being opened here.
        if (forceSimpleLogin) {
            Intent data = new Intent();
            data.putExtra("extra.key.redirect.url", redirectUrl);
            finishWithIntent(data);
            return;
        }

        // Otherwise the redirect opens in the embedded browser before the login activity finishes
        // with RESULT_OK.
        if (!TextUtils.isEmpty(redirectUrl)) {
            CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl);
        }

        finishActivityOk();
    }

    /**
     * Exactly one of the two routes is used: the receiver when one was passed in the arguments,
     * the global listener manager otherwise.
     */
    private void deliverLoginStatus(LoginStatus loginStatus) {
        if (resultReceiver != null) {
            Bundle resultData = new Bundle();
            resultData.putParcelable("extra.login.status", loginStatus);
            resultReceiver.send(0, resultData);
        } else {
            LoginListenerManager.getInstance().deliverLoginSuccess(loginStatus);
        }
    }

    @Override
    public void onFailureLoginUi(final LoginErrorResult loginErrorResult) {
        Activity activity = getActivity();
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

        LoadingIndicator.getInstance().stopLoadingIndicator(getActivity());
        String redirectUrl = loginErrorResult.redirectUrl;
        // A failure that carries a redirect opens it with a login actor type chosen in order: 3
        // for action 7, then 2 for simple login, 1 for auto-login, 0 otherwise. For example,
        // action 5 with simple login unusable and auto-login checked gives 1.
        if (!TextUtils.isEmpty(redirectUrl)) {
            // redirectUrl로 이동하는 경우
            int loginActorType;
            if (loginErrorResult.action == 7) {
                loginActorType = 3;
            } else if (shouldUseSimpleLogin()) {
                loginActorType = 2;
            } else if (formView.isCheckedAutoLogin()) {
                loginActorType = 1;
            } else {
                loginActorType = 0;
            }
            CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl, loginActorType);
            return;
        }

        final String errorTitle = loginErrorResult.errorTitle;
        final String errorMessage = loginErrorResult.errorMessage;
        // The message is matched against the localized strings to adjust the form. A wrong
        // password calls removePWEditText, and a wrong ID moves focus back to the ID field.
        if (errorMessage.equals(getString(R.string.login_error_incorrect_pwd_message))) {
            formView.removePWEditText();
        } else if (errorMessage.equals(getString(R.string.login_error_incorrect_id_message))) {
            formView.moveFocuseToLoginEditText();
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), errorTitle, errorMessage, loginErrorResult.buttons, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginActorResult.Button button = null;
                    // The positive button maps to the first server-supplied button and the neutral
                    // button to the second. Any other choice, or a button with no redirect URL,
                    // just closes the dialog.
                    if (loginErrorResult.buttons != null && loginErrorResult.buttons.size() > 0) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            button = loginErrorResult.buttons.get(0);
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            button = loginErrorResult.buttons.get(1);
                        }
                        if (button != null) {
                            String redirectUrl = button.getRedirectUrl();
                            if (!TextUtils.isEmpty(redirectUrl)) {
                                CommonUtils.startEmbeddedBrowserActivity(getActivity(), redirectUrl);
                            }
                        }
                    }
                }
            });
        }
    }
    /* -- Methods for LoginUiHelperListener End -- */

    final class LoginAccountLists {
        public List<LoginAccount> oldAccounts;
        public List<LoginAccount> simpleAccounts;
    }

    final class AccountsLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoginAccountLists> {

        @Override
        public void onLoadFinished(Loader<LoginAccountLists> loader, final LoginAccountLists loginAccountLists) {
            // The UI work is posted to run in a later main-thread pass instead of inside the
            // loader callback. By then the activity may be gone, which the guard below checks.
            handler.post(new Runnable() {
                @Override
                public void run() {

                	// NPE 방지
                	if (getActivity() == null || getActivity().isFinishing()) {
                		return;
                	}
                	
                    // When old accounts exist, the method returns at the end of this branch, so
                    // the five-account limit check below never runs in that case.
                    if (loginAccountLists.oldAccounts != null && loginAccountLists.oldAccounts.size() > 0) {

                    	if (directAccountLink) {
                    		/*
                    		 * 로그아웃 상태에서 직접연동이 가능한 대상이 old로그인계정이나, oldLogin계정은 무조건 연동불가
                    		 */
                    		formView.setCheckedSimpleLogin(false);
                    	} else {
                    		/*
                        	 * 간편로그인모드로 바로 다이얼로그를 띄울것인가?
                        	 */
	                        formView.setCheckedSimpleLogin(false);
							// When old accounts exist, the explanatory toggle listener replaces
							// direct checking. Convert and authenticator modes also raise the
							// prompt at once instead of waiting for a tap.
							formView.setCheckedSimpleLoginClickListener(checkedToggleListener);
	                        if (convertSimpleAccount || authenticatorRequest) {
	                            // old account가 존재하여 이를 간편로그인계정으로 등록하기 위한 케이스
	                            launchDaumApp();
	                        }
	                        simpleLoginRequested = true;
                    	}
                        return;
                    }
                    
                    // With no old accounts, direct-link mode only unchecks the box. Otherwise the
                    // change is reported if an earlier load had found old accounts, the toggle
                    // listener is removed and the request flag is cleared.
                    if (directAccountLink) {
                    	formView.setCheckedSimpleLogin(false);
                    } else {
                        if (simpleLoginRequested) {
                            callbacks.onLoginStatusChanged();
                        }
                        formView.setCheckedSimpleLoginClickListener(null);
                        // disable [간편로그인 사용] if old accounts does not exist
                        if (CommonUtils.shouldDisableModifyAccounts(getActivity())) {
                            formView.setCheckedSimpleLogin(false);
                        }
                        simpleLoginRequested = false;
                    }
                    // For example, five stored simple accounts hide the checkbox and set the limit
                    // flag, while four leave both unchanged.
                    if (loginAccountLists.simpleAccounts != null && loginAccountLists.simpleAccounts.size() >= 5) {
                        // simple account 가 5개 이상이면 체크 후 등록 방지
                        formView.setCheckedSimpleLoginInvisible();
                        simpleLoginLimitReached = true;
                    }
                }
            });
        }

        @Override
        public Loader<LoginAccountLists> onCreateLoader(int id, Bundle args) {
            // The lookup runs off the main thread, and its result reaches onLoadFinished above.
            return new AsyncLoader<LoginAccountLists>(LoginFormFragment.this.getActivity()) {
                @Override
                public LoginAccountLists loadInBackground() {
                    LoginAccountManager manager = LoginAccountManager.getInstance();
                    final List<LoginAccount> oldAccounts = manager.getOldLoginAccounts();
                    LoginAccountLists loginAccountLists = new LoginAccountLists();
                    // Simple accounts are read only when no old accounts exist, matching the
                    // one-list rule of LoginAccountLists.
                    if (oldAccounts != null && oldAccounts.size() != 0) {
                        loginAccountLists.oldAccounts = oldAccounts;
                    } else {
                        loginAccountLists.simpleAccounts = manager.getSimpleLoginAccounts();
                    }
                    return loginAccountLists;
                }
            };
        }

        @Override
        public void onLoaderReset(Loader<LoginAccountLists> loader) {
        }
    }

    /**
     * Only the positive button acts: it launches the installed app by package in a new task and
     * dismisses the prompt. The negative button closes the dialog without further steps.
     */
    final void launchDaumApp() {
        dialog = AlertDialogUtils.showSimpleAlertDialog(
                        getActivity(), 
                        R.string.mf_mlex_simple_login, 
                        R.string.mf_mlex_need_to_start_daumapp, 
                        android.R.string.yes, 
                        android.R.string.no, 
                        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("net.daum.android.daum");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 2000 and 9029 are handled the same way, and every other code only reaches
        // the super call.
        switch (requestCode) {
            case 2000:
            case 9029:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful result in direct-link mode, the last login account is
                    // linked through a fresh helper that can be cancelled from the loading
                    // indicator. The method returns before finishing the activity and before the
                    // super call.
                    if (directAccountLink) {
                        TaskManager.getInstance().setLoggedIn(false);
                        final LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();
                        final LoginUiHelper helper = new LoginUiHelper(LoginFormFragment.this);

                        DialogInterface.OnCancelListener cancelLinkTaskListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                helper.cancelTask();
                            }
                        };
                        LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                                getString(R.string.mf_mlex_login_link_message), true, cancelLinkTaskListener);
                        helper.startLoginAccountLink(account);
                        return;
                    }
                    // The status delivered here carries the redirect URL from the arguments. The
                    // activity then finishes with RESULT_OK whether or not directLogin is set.
                    if (directLogin) {
                        LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
                        loginStatus.setRedirectUrl(redirectUrl);
                        deliverLoginStatus(loginStatus);
                    }
                    finishActivityOk();

                } else {
                    // A cancelled result shows an alert only when the returned intent carries a
                    // non-empty error message. Otherwise the form simply stays open.
                    if (resultCode == Activity.RESULT_CANCELED && data != null) {
                        String errorMessage = data.getStringExtra("extra.key.error.message");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            AlertDialogUtils.showSimpleAlertDialog(getActivity(), errorMessage);
                        }
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* -- Methods for LoginFormListener Start -- */
    @Override
    public void onRequestLoginForDaumLogin(String loginId, String loginPassword) {
        // Read before validation, but used only by the regular startLogin path below. The
        // authenticator path ignores it.
        boolean autoLogin = formView.isCheckedAutoLogin();

        // Trimmed length makes whitespace-only input count as empty. For example, ID "  " with
        // password "x" sets only emptyId, so the ID-specific message is shown.
        boolean emptyId = TextUtils.getTrimmedLength(loginId) <= 0;
        boolean emptyPassword = TextUtils.getTrimmedLength(loginPassword) <= 0;

        String emptyLoginMessage = "";
        if (emptyId && emptyPassword) {
            emptyLoginMessage = getString(R.string.mf_mlex_account_edit_text_empty_notification);
        } else if (emptyId) {
            emptyLoginMessage = getString(R.string.mf_mlex_account_edit_text_empty_field_for_login_id);
        } else if (emptyPassword) {
            emptyLoginMessage = getString(R.string.mf_mlex_account_edit_text_empty_field_for_password);
        }

        if (!TextUtils.isEmpty(emptyLoginMessage)) {
            dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), emptyLoginMessage);
        } else {
            // After a load has found old accounts in convert or authenticator mode, a submit shows
            // the app-launch prompt instead of sending credentials.
            if (simpleLoginRequested && (convertSimpleAccount || authenticatorRequest)) {
                launchDaumApp();
            } else {
                Activity activity = getActivity();
                if ((activity != null) && !activity.isFinishing()) {

                    pendingLoginId = loginId;
                    // Cancelling the loading indicator cancels the uiHelper task, whose result
                    // would otherwise still arrive through the LoginUiHelper callbacks.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            uiHelper.cancelTask();
                        }
                    };

                    // The authenticator path always registers a simple login account and skips the
                    // checkbox and auto-login options. Every other mode sets the link flag on the
                    // helper first, then logs in with shouldUseSimpleLogin evaluated at this
                    // moment.
                    if (authenticatorRequest) {
                        LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                                getString(R.string.mf_mlex_login_message), true, cancelListener);
                        uiHelper.startAddSimpleLoginAccount(loginId, loginPassword);
                    } else {
                        LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                                getString(R.string.mf_mlex_login_message), true, cancelListener);

                        uiHelper.seAccountLink(accountLink);
                        uiHelper.startLogin(loginId, loginPassword, autoLogin, shouldUseSimpleLogin(), accountLink);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestLoginForKakaoLogin() {
        Activity activity = getActivity();
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        // The fragment is passed both as the caller and as the listener, so the outcome returns
        // through this class's callbacks.
        LoginApiInternal.startKakaoLogin(this, this);
    }

    @Override
    public void onRequestBrowser(String requestUrl) {
        CommonUtils.startEmbeddedBrowserActivity(getActivity(), requestUrl);
    }

    @Override
    public void onRequestBrowserForResult(String requestUrl) {
        CommonUtils.startEmbeddedBrowserActivityForLoginResult(getActivity(), requestUrl);
    }

    @Override
    public void onRequestAlert(int message) {
        dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), message);
    }

    @Override
    public void onRequestActivity(Class activity, int requestCode) {
        Intent intent = new Intent(getActivity(), activity);
        startActivityForResult(intent, requestCode);
    }
    /* -- Methods for LoginFormListener End -- */
}
