/*
 * Shows the account screen for a user who is already signed in: a header with the current
 * account's id, its linked-account state and a login/logout button, then a list of stored
 * simple-login accounts, then a footer with the direct-login and linked-login entry points. A
 * loader reads the stored accounts off the main thread. Each finished load is posted through a
 * Handler to buildUiFromResult, which refills the adapter and decides which header rows are
 * visible. Taps on list rows, the header button or the remove icons open confirmation dialogs and
 * then hand the work to LoginUiHelper, which reports back through onSuccessLoginUi and
 * onFailureLoginUi. Results from launched login screens arrive in onActivityResult. Both paths
 * report to the host activity through LoginStatusChangedCallbacks, and through deliverLoginResult
 * to either a ResultReceiver or the listener manager.
 */
package net.daum.mf.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.core.LoginErrorResult;
import net.daum.mf.login.impl.tasks.AsyncLoader;
import net.daum.mf.login.util.AlertDialogUtils;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;
import net.daum.mf.login.util.LoginUtil;

/**
 * The host activity must implement LoginStatusChangedCallbacks, or onAttach throws. The arguments
 * bundle must be set, because onCreateView reads it without a null check. Loader id 0 is used in
 * every initLoader, restartLoader and destroyLoader call.
 */
public class SimpleListLoggedInFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<LoginAccount>>, View.OnClickListener, LoginUiHelper.LoginUiHelperListener {

	// 로컬 로그인 요청
	protected final static int REQUEST_CONVERT_TO_SIMPLE = 1125;
	// 간편계정 내에 계정추가
	protected final static int REQUEST_DIRECT_LOGIN = 1124;
	// 로그인 결과 리턴시 계정 홈 화면으로 가면서 발생한 코드
	protected static final int REQUEST_MY_HOME = 1126;

	private TextView titleView;
	private ListView listView;

	/**
	 * Header view inflated in onCreateView without a parent. onViewCreated attaches it to the list
	 * as a header, which makes it list position 0.
	 */
	private ViewGroup accountView;

	private TextView simpleLoginLabel;

	View kakaoLinkedDescription;

	TextView loginLabel;

	/**
	 * Gets the extra top padding only when the adapter holds at least one account.
	 */
	private View footerSwitchView;

	private TextView loggedInIdView;

	/**
	 * Header row that opens the convert-to-simple flow. Its visibility is recomputed on every
	 * buildUiFromResult.
	 */
	private RelativeLayout addSimpleLoginLayout;
	
	private TextView kakaoEmailView;

	private View kakaoAccountLinkButton;

	Button logoutButton;
	
	private AccountAdapter adapter;
	
	private TextView directLoginView;

	private View kakaoLinkStartView;
	private View kakaoLoginButtonView;

	/**
	 * Footer inflated in onViewCreated that holds the direct-login button, the linked-login
	 * button, the help text and the links. It comes after the header and the rows, so with n
	 * accounts it sits at list position n + 1.
	 */
	private ViewGroup footerView;
	private View footerLinks;

	/**
	 * Id and simple-account flag of the last login this fragment started, set by the row-tap path
	 * and the header-button path. onFailureLoginUi copies both into the retry intent.
	 */
	String pendingLoginId;
	boolean pendingSimpleAccount;

    /**
     * True only when LoginUtil.isSimpleLoginAvailable returned 0 in onViewCreated. It gates the
     * add-simple-login row.
     */
    private boolean simpleLoginAvailable;

    /**
     * Both are read from the fragment arguments in onCreateView. A non-null receiver takes
     * precedence over LoginListenerManager in deliverLoginResult. finishAfterLogin makes
     * finishWithResult close the activity.
     */
    private ResultReceiver resultReceiver;
    private boolean finishAfterLogin;

    /**
     * Shared do-nothing callbacks installed on detach, so code that fires after detach can call
     * callbacks without a null check.
     */
    private static LoginStatusChangedCallbacks noOpCallbacks = new LoginStatusChangedCallbacks() {
        @Override
        public void onLoginStatusChanged() {
            // do nothing
        }
    };

    private LoginStatusChangedCallbacks callbacks = noOpCallbacks;

	private String redirectUrl;

	/**
	 * Holds the most recent confirmation dialog. onDetach dismisses it if it is showing, and
	 * showRemoveSimpleLoginAccountDialog will not open another while it is showing.
	 */
	AlertDialog dialog;

	/**
	 * Created in onCreate on the main thread, so runnables posted from onLoadFinished run on the
	 * main thread.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // The cast itself is the check. A host without the interface fails here with a clearer
            // message.
            this.callbacks = (LoginStatusChangedCallbacks) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Replaces the host callbacks with the no-op ones, so late results do not reach the
        // detached activity.
        callbacks = noOpCallbacks; // => noop

		// A dialog that is still showing would otherwise stay tied to the detached activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
    }
    
	/**
	 * Refills the list and recomputes header and footer visibility from the loaded accounts and
	 * the current LoginStatus. It runs from a posted runnable, so the fragment may already be
	 * detached, which is why getActivity() is checked first.
	 */
	public void buildUiFromResult(List<LoginAccount> loginAccounts) {
	    if (getActivity() == null) {
	        return;
	    }

		updateLoggedInAccountView();

		LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
		String loginId = loginStatus.getLoginId();
		boolean isLoginSimple = loginStatus.isSimpleAccount();
		// 로그인한 계정은 excludeId
		String excludeId = isLoginSimple ? loginId : "";
		adapter.clear();
		boolean containsLoggedInAccount = false;
		for (LoginAccount account : loginAccounts) {
			if (!account.getLoginId().equals(excludeId)) {
				adapter.add(account);
			}
			if (!isLoginSimple && account.getLoginId().equals(loginId)) {
				containsLoggedInAccount = true;
			}
		}
		
        LoginStatus status = MobileLoginLibrary.getInstance().getLoginStatus();
        boolean isSimpleAccount = status.isSimpleAccount();

        // count is the full loaded size, including any excluded account, so the limit of five
        // counts every stored simple account.
        int count = loginAccounts.size();
		boolean isKakaoLinkedWithEmail = isKakaoLinkedWithEmail(status.getLoginAccount());
		footerLinks.setVisibility(View.VISIBLE);
		footerView.findViewById(R.id.footer_divider).setVisibility(View.VISIBLE);
        // The add row stays visible only if all of these hold: simple login is available, the
        // normal account is not already stored, fewer than five accounts are stored, the current
        // login is not a simple account, and it is not linked with an email. Example: a normal
        // login with four other stored accounts and no email link shows the row; a fifth stored
        // account hides it.
        if (simpleLoginAvailable) {
            if (!containsLoggedInAccount && count < 5) {
                addSimpleLoginLayout.setVisibility(View.VISIBLE);
                addSimpleLoginLayout.setOnClickListener(convertToSimpleClickListener);
            } else {
                addSimpleLoginLayout.setVisibility(View.GONE);
            }
		} else {
			addSimpleLoginLayout.setVisibility(View.GONE);
		}

		// 간편계정이면
        if (isSimpleAccount) {
        	addSimpleLoginLayout.setVisibility(View.GONE);
        }
		loginLabel.setText(getString(R.string.mf_mlex_login_label_normal));

		if (isKakaoLinkedWithEmail) {
			addSimpleLoginLayout.setVisibility(View.GONE);
		}
		
		// 로그인 상태 체크
		checkLoginStatus();
		

		
		// Only a non-empty list gets the section label and the extra footer padding. When the list
		// is empty the label is hidden and the padding is left as it was.
		if (adapter.getCount() != 0) {
			simpleLoginLabel.setVisibility(View.VISIBLE);
			Resources r = getResources();
			float padding_top_dp = r.getDimension(R.dimen.footer_switch_padding_top);

			footerSwitchView.setPadding(footerSwitchView.getPaddingLeft(), (int) padding_top_dp, footerSwitchView.getPaddingRight(), footerSwitchView.getPaddingBottom());
		} else {
			simpleLoginLabel.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills the header from the current LoginAccount: the login id, the link icon, the linked
	 * email or placeholder text, and the link button. The link button appears only for a logged-in
	 * account that is not linked.
	 */
	private void updateLoggedInAccountView() {
		LoginStatus status = MobileLoginLibrary.getInstance().getLoginStatus();
		LoginAccount loginAccount = status.getLoginAccount();
		
		layoutLoginButtons(loginAccount);
		
		if (loginAccount.isKakaoAccountLinked() ) {
			accountView.findViewById(R.id.kakao_account_icon_disabled).setVisibility(View.GONE);
			accountView.findViewById(R.id.kakao_account_icon_enabled).setVisibility(View.VISIBLE);
			kakaoAccountLinkButton.setVisibility(View.GONE);
			
			// A linked account whose link is not available shows the invalid-email text instead of
			// an address.
			if (loginAccount.isKakaoAvailable()) {
				kakaoEmailView.setText(getKakaoDisplayEmail(loginAccount));
				kakaoEmailView.setTextSize(15);
				kakaoLinkedDescription.setVisibility(View.VISIBLE);
			} else {
				kakaoEmailView.setText(getString(R.string.kakao_account_link_invalid_emailid));
				kakaoLinkedDescription.setVisibility(View.GONE);
			}
		} else {
			accountView.findViewById(R.id.kakao_account_icon_enabled).setVisibility(View.GONE);
			accountView.findViewById(R.id.kakao_account_icon_disabled).setVisibility(View.VISIBLE);
			
			kakaoEmailView.setText(getString(R.string.kakao_account_not_linked));
			kakaoLinkedDescription.setVisibility(View.GONE);
			
			if (status.isLoggedIn()) {
				kakaoAccountLinkButton.setVisibility(View.VISIBLE);
			} else {
				kakaoAccountLinkButton.setVisibility(View.GONE);
			}
		}
		loggedInIdView.setText(loginAccount.getLoginId());
	}
	
	/**
	 * Hides the linked-login button group when the account is linked with an email, and gives the
	 * direct-login group a larger bottom margin in its place.
	 */
	private void layoutLoginButtons(LoginAccount loginAccount) {
		View loginDirectLayout = footerView.findViewById(R.id.login_direct_group);
		View kakaoLoginLayout = footerView.findViewById(R.id.kakao_login_button_group);

		int bottomMargin;
		boolean kakaoLinked = isKakaoLinkedWithEmail(loginAccount);
		if (kakaoLinked) {
			kakaoLoginLayout.setVisibility(View.GONE);
			bottomMargin = 100;
		} else {
			kakaoLoginLayout.setVisibility(View.VISIBLE);
			bottomMargin = 30;
		}
		
		LinearLayout.LayoutParams loginDirectLayoutParams = (LinearLayout.LayoutParams) loginDirectLayout.getLayoutParams();
		// Margins are given in dp and converted to pixels. With a density of 2.0, 100 dp becomes
		// 200 px and 30 dp becomes 60 px. The cast requires the group's parent to be a
		// LinearLayout.
		loginDirectLayoutParams.bottomMargin = Math.round(bottomMargin * getResources().getDisplayMetrics().density);
		loginDirectLayout.setLayoutParams(loginDirectLayoutParams);
	}

	/**
	 * Returns the invalid-email text when the account is linked but no email is stored. Otherwise
	 * it returns the stored value as is.
	 */
	private String getKakaoDisplayEmail(LoginAccount loginAccount) {
		String kakaoEmailId = loginAccount.getKakaoEmailId();
		if (loginAccount.isKakaoAccountLinked() && TextUtils.isEmpty(kakaoEmailId)) {
			return getResources().getString(R.string.kakao_account_link_invalid_emailid);
		} else {
			return kakaoEmailId;
		}
	}

	/**
	 * True only when all three hold: the account type check, the linked flag, and a non-empty
	 * linked email.
	 */
	private static boolean isKakaoLinkedWithEmail(LoginAccount loginAccount) {
		return loginAccount.isKakaoAccount() && loginAccount.isKakaoAccountLinked() && !TextUtils.isEmpty(loginAccount.getKakaoEmailId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.sso_fragment_simple_login_with_logined, container, false);
		
		// Inflated without a parent because onViewCreated adds it as a list header. The lookups
		// below happen here so that onViewCreated can wire the views.
		accountView = (ViewGroup) inflater.inflate(R.layout.sso_mf_mlex_view_login_account, null, false);
		
		titleView = (TextView) layout.findViewById(R.id.mf_mlex_custom_title_bar_title);
		titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_logo), null, null, null);

		layout.findViewById(R.id.mf_mlex_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		loggedInIdView = (TextView) accountView.findViewById(R.id.loggedInId);
		loginLabel = (TextView) accountView.findViewById(R.id.loginLabel);
		kakaoLinkedDescription = accountView.findViewById(R.id.kakaoAccountLinkedDescription);
		kakaoLinkStartView = accountView.findViewById(R.id.startKakaoAccountLink);
		
		// 로그인 계정 유지형 
		kakaoEmailView = (TextView) accountView.findViewById(R.id.linkedKakaoEmailId);
		// Same view id as kakaoLinkStartView, so both fields refer to one view.
		kakaoAccountLinkButton = accountView.findViewById(R.id.startKakaoAccountLink);
		addSimpleLoginLayout = (RelativeLayout) accountView.findViewById(R.id.addAsSimpleLoginAccount);
		logoutButton = (Button) accountView.findViewById(R.id.logout);
		
		// Runs only after loginLabel and logoutButton are found, because the asynchronous result
		// writes to both.
		checkLoginStatus();

		simpleLoginLabel = (TextView) accountView.findViewById(R.id.simpleLoginAccoutLabel);
		simpleLoginLabel.setVisibility(View.GONE);

		// Missing keys give false and null. Without a receiver, results go through
		// LoginListenerManager.
		Bundle args = getArguments();

		finishAfterLogin = args.getBoolean("extra.finish_after_login");
		redirectUrl = args.getString("extra.key.redirect.url");
		resultReceiver = args.getParcelable("extra.single.callback.result.receiver");

		// Starts the account loader; its results reach buildUiFromResult through onLoadFinished.
		getLoaderManager().initLoader(0, null, this);

        return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops loader 0 together with the view it fills. onCreateView initialises it again when a
		// new view is built.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The ListFragment list exists only once the view is created, so the list wiring happens
		// here rather than in onCreateView.
		listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Position 0 is the accountView header, and subtracting one maps a position to an
			    // adapter index. The footer follows the last account: with two accounts, the
			    // footer's position 3 becomes 2 and fails the bound check.
			    if (position == 0) {
			        return;
			    }
			    position--; // for the accountView header
				if (position < adapter.getCount()) {
					final LoginAccount item = adapter.getItem(position);
					// 로그인
					dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(),
                            getString(R.string.mf_mlex_change_account_title),
							getString(R.string.mf_mlex_login_question_simple, item.getLoginId()),
                            android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
							    // The fragment may have been detached while the dialog was open,
							    // and the calls below need it attached.
							    if (isDetached()) {
							        return;
							    }
								LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
										getResources().getString(R.string.mf_mlex_login_change_message), false, null);
								LoginUiHelper loginUiHelper = new LoginUiHelper(SimpleListLoggedInFragment.this);
								loginUiHelper.startLogin(item);
								// Remembered so that a token failure in onFailureLoginUi can
								// reopen LoginActivity for this account.
								pendingLoginId = item.getLoginId();
								pendingSimpleAccount = true;
							}
						}
                    });
				}
			}
		});


		// Added before setAdapter below, which makes the header list position 0, the position
		// onItemClick skips.
		listView.addHeaderView(accountView);
        // A zero result means simple login is available. Any other value keeps the add row hidden.
        simpleLoginAvailable = LoginUtil.isSimpleLoginAvailable(getActivity()) == 0;

		// inflate a footer view and append it to the  footer or empty or failed view
		footerView = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.sso_footer_simple_login_list, null);
		
		TextView customHelpTextView = (TextView) footerView.findViewById(R.id.mf_mlex_customer_help_text);
		// The help text is optional in the footer layout.
		if (customHelpTextView != null) {
			customHelpTextView.setOnClickListener(this);
		}
		listView.addFooterView(footerView);
		footerSwitchView = footerView.findViewById(R.id.mf_mlex_footer_switch_id);
		
		directLoginView= (TextView) footerView.findViewById(R.id.login_direct);
		directLoginView.setOnClickListener(loginDirectClickListener);
		
		kakaoLoginButtonView = footerView.findViewById(R.id.kakao_login_button);
		kakaoLoginButtonView.setOnClickListener(kakaoLoginClickListener);
		
		footerLinks = footerView.findViewById(R.id.footer_links);

		// Kept in a field so that buildUiFromResult and the remove-button listener can reach it.
		adapter = new AccountAdapter(getActivity(), R.layout.sso_mf_mlex_login_item_black_text);
		listView.setAdapter(adapter);
		
		kakaoLinkStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the account-link flow from the activity that hosts the clicked view.
				LoginApiInternal internalApi = new LoginApiInternal(null);
				internalApi.startKakaoAccountLinkStartActivity((Activity) v.getContext(), "http://m.portal.example");
			}
		});
		
		// Fills the header right away, before the first load result arrives.
		updateLoggedInAccountView();	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the accounts on every resume, so changes made in a launched LoginActivity show
		// when the user returns.
		getLoaderManager().restartLoader(0, null, this);
		// Re-enables the direct-login entry, which its click listener disabled to block repeat
		// taps.
		if (directLoginView != null) {
			directLoginView.setEnabled(true);
		}
	}

	
	/**
	 * Decides in the background whether the last login is still usable, then rewires the header
	 * button. A usable login gets logout with confirmation; otherwise the button becomes login.
	 * Accounts without auto-login count as usable, while auto-login accounts need a valid token.
	 * It is called from onCreateView and from every buildUiFromResult, so the button is rewired on
	 * each rebuild.
	 */
	private void checkLoginStatus() {
		new AsyncTask<Void, Void, Boolean>() {
			private LoginAccount lastLoginAccount;
			protected Boolean doInBackground(Void[] params) {
				LoginAccountManager accountManager = LoginAccountManager.getInstance();
				lastLoginAccount = accountManager.getLastLoginAccount();
				if (!lastLoginAccount.isAutoLogin()) {
					return true;
				} else {
					return accountManager.isTokenValid(lastLoginAccount);
				}
			}
			
			protected void onPostExecute(Boolean result) {
				// Both conditions must hold: the token check passed and the cookie store reports a
				// login.
				if (result && LoginCookieUtils.isLoggedIn()) {
					loginLabel.setText(R.string.mf_mlex_login_label_normal);
					logoutButton.setText(R.string.mf_mlex_logout);
					logoutButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            LoginStatus status = MobileLoginLibrary.getInstance().getLoginStatus();
                            boolean isSimpleAccount = status.isSimpleAccount();
							// Simple and normal accounts get different confirmation messages.
							// Otherwise both paths show a cancelable loading indicator and start
							// the logout.
							if (isSimpleAccount) {
								dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_logout,
										R.string.mf_mlex_logout_question_simple, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            LoginUiHelper loginUiHelper = new LoginUiHelper(SimpleListLoggedInFragment.this);
                                            // Cancelling the loading indicator cancels the
                                            // helper's running task.
                                            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                    loginUiHelper.cancelTask();
                                                }
                                            };
                                            LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                                                    getResources().getString(R.string.mf_mlex_logout_message), false, onCancelListener);
                                            loginUiHelper.startLogout();
                                        }
                                    }
                                });
							} else {
								dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_logout,
										R.string.mf_mlex_logout_question_normal, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            LoginUiHelper loginUiHelper = new LoginUiHelper(SimpleListLoggedInFragment.this);
                                            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                    loginUiHelper.cancelTask();
                                                }
                                            };
                                            LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
                                                    getResources().getString(R.string.mf_mlex_logout_message), false, onCancelListener);
                                            loginUiHelper.startLogout();
                                        }
                                    }
                                });
							}
						}
					});
				} else {
					// The login is not usable: the button turns into a login button and the label
					// shows the connected id.
					logoutButton.setText(R.string.mf_mlex_login);
					loginLabel.setText(R.string.mf_mlex_current_connected_id);
					kakaoLinkedDescription.setVisibility(View.GONE);
					
					logoutButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoginAccount lastSimpleLoginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
							// A linked-type last account goes through the linked login flow. Its
							// results return through this fragment's helper listener methods.
							if (lastSimpleLoginAccount.isKakaoAccount()) {
								LoginApiInternal loginApiInternal = new LoginApiInternal();
								loginApiInternal.startKakaoLogin(SimpleListLoggedInFragment.this, SimpleListLoggedInFragment.this);
							} else {
    							LoginUiHelper loginUiHelper = new LoginUiHelper(SimpleListLoggedInFragment.this);
    							DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										loginUiHelper.cancelTask();
									}
								};
    							
    				     		LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
    				     				getResources().getString(R.string.mf_mlex_login_message), false, onCancelListener);
    				     		 
    				     		loginUiHelper.startLogin( lastSimpleLoginAccount);
    				     		// Recorded for the retry in onFailureLoginUi. Unlike the row-tap
    				     		// path, the simple flag here comes from the account itself.
    				     		pendingLoginId = lastSimpleLoginAccount.getLoginId();
								pendingSimpleAccount = lastSimpleLoginAccount.isSimpleAccount();
    				     		
							}
						}
					});

				}
				super.onPostExecute(result);
			};
		}.execute();
	}
	

	/**
	 * Sets RESULT_OK whenever the fragment is attached, but finishes the activity only when
	 * finishAfterLogin was requested. It returns true only when it finished the activity, so
	 * callers can skip refreshing a screen that is closing.
	 */
	private boolean finishWithResult() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setResult(Activity.RESULT_OK);
            if (finishAfterLogin) {
                activity.finish();
                return true;
            }
		}
        return false;
	}

	/**
	 * Does nothing while the previous dialog is still showing, so rapid taps on remove icons open
	 * only one dialog. On confirm, removal starts by login id, and its outcome arrives in
	 * onSuccessLoginUi or onFailureLoginUi.
	 */
	protected void showRemoveSimpleLoginAccountDialog(final LoginAccount account) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_remove_simple_login_account_title,
			    R.string.mf_mlex_remove_simple_login_account_question, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
				    if (isDetached()) {
				        return;
				    }
					LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
							getResources().getString(R.string.mf_mlex_remove_simpmle_login_account_progress), false, null);
					LoginUiHelper loginUiHelper = new LoginUiHelper(SimpleListLoggedInFragment.this);
					loginUiHelper.startRemoveSimpleAccount(account.getLoginId());
				}
			}
        });
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch acts only on RESULT_OK, and super is called for every request code.
        switch (requestCode) {
            case 9029:
                if (resultCode == Activity.RESULT_OK) {
                    if (!finishWithResult()) {
                        callbacks.onLoginStatusChanged();
                    }
                    // With action 0 and no receiver, deliverLoginResult reports a login success.
                    deliverLoginResult(0);
                }
                break;
            case REQUEST_DIRECT_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    if (!finishWithResult()) {
                        callbacks.onLoginStatusChanged();
                    }
                    deliverLoginResult(0);
                }
                break;
            // Conversion keeps the screen open: it notifies the host without calling
            // finishWithResult.
            case REQUEST_CONVERT_TO_SIMPLE:
                if (resultCode == Activity.RESULT_OK) {
                    callbacks.onLoginStatusChanged();
                    deliverLoginResult(0);
                }
                break;
            // This branch finishes or refreshes but reports nothing through deliverLoginResult.
            case 2000:
            	if (resultCode == Activity.RESULT_OK) {
                    if (!finishWithResult()) {
                        callbacks.onLoginStatusChanged();
                    }
                }
            	
            	break;
            case REQUEST_MY_HOME:
            	if (resultCode == Activity.RESULT_OK) {
	           		 if (!finishWithResult()) {
	           	             callbacks.onLoginStatusChanged();
	           	     }
                   deliverLoginResult(0);             
            	}
            	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<List<LoginAccount>> onCreateLoader(int arg0, Bundle arg1) {
		return new AsyncLoader<List<LoginAccount>>(getActivity()) {
			@Override
			public List<LoginAccount> loadInBackground() {
				LoginAccountManager loginAccountManager = LoginAccountManager.getInstance();
				// When getOldLoginAccounts is not empty, the shared empty list is returned and no
				// simple account is listed.
				if (loginAccountManager.getOldLoginAccounts().size() > 0) {
					return LoginAccountManager.EMPTY_ACCOUNTS;
				}
				
				return loginAccountManager.getSimpleLoginAccounts();
			}
		};
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<List<LoginAccount>> loader, final List<LoginAccount> loginAccounts) {
		// Posting defers buildUiFromResult to a later main-thread pass. By then the fragment may
		// be detached, which buildUiFromResult checks.
		handler.post(new Runnable() {
			@Override
			public void run() {
				buildUiFromResult(loginAccounts);
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<List<LoginAccount>> arg0) {
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the help text registers this fragment as its click listener.
		if (v.getId() == R.id.mf_mlex_customer_help_text) {
			CommonUtils.startEmbeddedBrowserActivity(getActivity(), "https://cs.portal.example/m/faq/site/297");
		}
	}
	
	/** 
	 * 간편계정추가(로컬로그인)
	 */
	View.OnClickListener convertToSimpleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Launches LoginActivity in convert mode with the current login id. The result comes
			// back in onActivityResult under REQUEST_CONVERT_TO_SIMPLE.
			Intent i = new Intent(getActivity(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			i.putExtra("extra.reason", getString(R.string.convert_to_simple_account));
			i.putExtra("extra.convert_simple_account", true);
			i.putExtra("extra.reason", getString(R.string.mf_mlex_add_simple_login_desc));
			i.putExtra("extra.login_id", MobileLoginLibrary.getInstance().getLoginStatus().getLoginId());
			startActivityForResult(i, REQUEST_CONVERT_TO_SIMPLE);
		}
	};
	/** 
	 * 카카오로그인
	 */
	private View.OnClickListener kakaoLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Skips the start when the fragment is detached or the host is finishing.
			if (getActivity()!= null && !getActivity().isFinishing()) {
				LoginApiInternal.startKakaoLogin(SimpleListLoggedInFragment.this, SimpleListLoggedInFragment.this);
			}
		}
	};
	
	View.OnClickListener loginDirectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(i, REQUEST_DIRECT_LOGIN);
			if (directLoginView != null) {
				// Disabled right after the launch to block a second launch. onResume enables it
				// again.
				directLoginView.setEnabled(false);
			}
		}
	};
	
	/**
	 * @return LoginActvity
	 */
	@Override
	public Activity getLoginActivity() {
		return getActivity();
	}
	
	/**
	 * 회원가입, 로그인, 로그아웃 성공 후 처리 
	 */
	@Override
	public void onSuccessLoginUi(LoginClientResult result) {
		int action = result.getLoginAction();
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		LoadingIndicator.getInstance().stopLoadingIndicator(getActivity());
		
		// Each action code triggers a different refresh. 7 only notifies the host. 1 finishes or
		// notifies, then delivers. 3 reloads the list. 0 finishes or reloads, then delivers. Any
		// other code only reaches the redirect check below.
		switch (action) {
			case 7:
				callbacks.onLoginStatusChanged();
				break;
			case 1:
				if (!finishWithResult()) {
					callbacks.onLoginStatusChanged();
				}
				deliverLoginResult(action);
				break;
			case 3:
				getLoaderManager().restartLoader(0, null, this);
				break;
			case 0:
				if (!finishWithResult()) {
					getLoaderManager().restartLoader(0, null, this);
				}
				deliverLoginResult(action);
				break;
		}
		
		// This local redirectUrl shadows the field read from the arguments. A non-empty value
		// opens in the embedded browser unless LoginUtil marks it as an exit URL.
		String redirectUrl = result.getRedirectUrl();
		if (!TextUtils.isEmpty(redirectUrl) && !LoginUtil.isExitUrl(redirectUrl)) {
			CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl);
		}
	}

    /**
     * Attaches the argument redirect URL to the shared LoginStatus and reports the action. With a
     * ResultReceiver, the action is the result code and the status goes under
     * "extra.login.status". Otherwise LoginListenerManager is used: 7 and 0 report login success,
     * 1 reports logout success, and any other code reports nothing.
     */
    private void deliverLoginResult(int action) {
        LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
        loginStatus.setRedirectUrl(redirectUrl);

        if (resultReceiver != null) {
            Bundle resultData = new Bundle();
            resultData.putParcelable("extra.login.status", loginStatus);
            resultReceiver.send(action, resultData);
        } else {
            switch (action) {
                case 7:
                case 0:
                    LoginListenerManager.getInstance().deliverLoginSuccess(loginStatus);
                    break;
                case 1:
                    LoginListenerManager.getInstance().deliverLogoutSuccess(loginStatus);
                    break;
            }
        }
    }

	/**
	 * 회원가입, 로그인, 로그아웃 실패 후 처리 
	 */
	@Override
	public void onFailureLoginUi(LoginErrorResult result) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		LoadingIndicator.getInstance().stopLoadingIndicator(getActivity());
        final String redirectUrl = result.redirectUrl;
		// A redirect replaces any error dialog or retry. For action 7, an extra argument of 3 is
		// passed.
		if (!TextUtils.isEmpty(redirectUrl)) {
            if (result.action == 7) {
                CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl, 3);
            } else {
                CommonUtils.startEmbeddedBrowserActivityForRedirect(this, redirectUrl);
            }
			return;
		}

        int errorCode = result.errorCode;
        String errorMessage = result.errorMessage;
        // Codes 2, 5 and 6 show the server message in a dialog. Every other code reopens
        // LoginActivity for a retry.
        switch (errorCode) {
            case 2:
            case 5:
            case 6:
                AlertDialogUtils.showSimpleAlertDialog(getActivity(), errorMessage);
                break;
            default:
                /**
              	 * 이곳으로 오는 경우는 토큰이 만료가 된 경우. 즉 간편로그인으로는 로그인이 불가능한 경우이다.
              	 * 이 경우 일반로그인을 다시 하기위해 로그인화면으로 이동 하도록 한다.
              	 */
                final Intent i = new Intent(getActivity(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("extra.incorrect_account_retry", true);
                // pendingLoginId holds the last id this fragment tried to log in. It is null if no
                // login was started here, for example when a removal fails before any login.
                i.putExtra("extra.login_id", pendingLoginId);
				i.putExtra("extra.is_simple_account", pendingSimpleAccount);
                i.putExtra("extra.reason", getString(R.string.login_error_incorrect_token_message));				
				startActivityForResult(i, REQUEST_DIRECT_LOGIN);
                break;
        }
	}

	/**
	 * ArrayAdapter with a custom row. The resource id 0 passed to super is never used, because
	 * getView inflates itemLayoutId itself.
	 */
	final class AccountAdapter extends ArrayAdapter<LoginAccount> {
		
		private LayoutInflater inflater;
		private int itemLayoutId;

		public AccountAdapter(Context context, int itemLayoutId) {
			super(context, 0);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.itemLayoutId = itemLayoutId;
		}
		
		 @Override
	    public int getCount() {
			return super.getCount();
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows get a ViewHolder stored as the tag. Recycled rows reuse it and skip the
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutId, parent, false);
				viewHolder = new ViewHolder();
				
				viewHolder.loginIdView = (TextView) convertView.findViewById(R.id.loginId);
				viewHolder.kakaoLinkedIcon = convertView.findViewById(R.id.kakao_account_linked_status);
				viewHolder.removeButton = convertView.findViewById(R.id.remove);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			LoginAccount account = getItem(position);

			viewHolder.loginIdView.setText(account.getLoginId());
			viewHolder.loginIdView.setContentDescription(account.getLoginId() + " " + CommonUtils.getResourceString(R.string.accessability_desc_button));
			if (account.isKakaoAccountLinked()) {
				viewHolder.kakaoLinkedIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.kakaoLinkedIcon.setVisibility(View.GONE);
			}
			// Stores the adapter index, which the remove listener reads back. It is rewritten on
			// every bind because a recycled row can show a different position.
			viewHolder.removeButton.setTag(Integer.valueOf(position));
			viewHolder.removeButton.setOnClickListener(mRemoveAccountItemClickListner);
			// Kept non-focusable so that the row itself still receives item clicks.
			viewHolder.removeButton.setFocusable(false);
			
			return convertView;
		}
		
		final class ViewHolder {
			TextView loginIdView;
			View kakaoLinkedIcon;
			View removeButton;
		}
	}

	/**
	 * Reads the adapter index that getView stored on the remove button. Unlike onItemClick, no
	 * header offset applies here.
	 */
	public View.OnClickListener mRemoveAccountItemClickListner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			final LoginAccount account = adapter.getItem(position);
			showRemoveSimpleLoginAccountDialog(account);
		}
	};
}
