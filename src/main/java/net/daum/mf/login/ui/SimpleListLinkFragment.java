/*
 * Shows the simple-login accounts stored on the device as a list, and lets the user link one of
 * them to the current login or remove one. A loader reads the accounts from LoginAccountManager
 * whenever the fragment resumes. onLoadFinished posts buildUiFromResult, which rebuilds the
 * adapter as header rows, the already linked ids and the accounts still available. A row tap, or a
 * RESULT_OK return from LoginActivity, leads to doLinkAccount; it asks for confirmation and then
 * starts a LoginUiHelper task. The shared loginUiListener handles every task result: it records
 * link statuses in linkStatusList and reports them through the activity result and either the
 * ResultReceiver or LoginListenerManager. The host activity must implement
 * LoginStatusChangedCallbacks.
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

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.LoginAccountLinkStatus;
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
import net.daum.mf.login.util.CheckUtils;
import net.daum.mf.login.util.CommonUtils;

/**
 * Acts as its own loader callback for loader id 0 and as the click listener for the footer help
 * text and the second login button.
 */
public class SimpleListLinkFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<LoginAccount>>,
		View.OnClickListener {
	/**
	 * Holds the login ids that are already linked. After each successful link the updated list is
	 * written back into the arguments, so a recreated fragment still shows it.
	 */
	public static final String ARGUMENT_KEY_LINKED_ID_LIST = "argument.key.linked.id.list";
	/**
	 * Bundle key under which linkStatusList is saved in instance state and read back in
	 * onCreateView.
	 */
	public static final String EXTRA_KEY_ACCOUNT_LINK_STATUS_LIST = "extra.key.account.link.status.list";

	/**
	 * Used for every LoginActivity launch. onActivityResult does not compare it, so any RESULT_OK
	 * result starts a link of the last login account.
	 */
	protected static final int REQUEST_DIRECT_LOGIN = 1234;
	/**
	 * Holds the confirmation dialog that is open. Each button handler sets it back to null, so
	 * showRemoveSimpleLoginAccountDialog can detect an open dialog.
	 */
	private AlertDialog dialog; // 다이얼로그 매니저

	/**
	 * Null when the argument is absent, so every reader checks for null first.
	 */
	private ArrayList<String> linkedIdList;

	private LinkAccountAdapter adapter;

	/**
	 * When true, a successful link (action 4) finishes the host activity instead of reloading the
	 * list.
	 */
	boolean finishAfterLogin = false;
	private ListView listView;
	private TextView directLoginView;
	private TextView titleView;

	/**
	 * When present, it receives each new link status; otherwise LoginListenerManager delivers it.
	 */
	private ResultReceiver resultReceiver;

	private Handler handler;

	/**
	 * Comes from LoginActivity's result. It is opened in the embedded browser once, after a link
	 * succeeds, is cancelled or is declined, and is then nulled so it opens only one time.
	 */
	private String redirectUrl;

	private View kakaoLoginButton;

    /**
     * Keeps one entry per login id for each link made in this session. It is saved across
     * recreation and returned whole in the activity result.
     */
    private ArrayList<LoginAccountLinkStatus> linkStatusList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before the first load finishes; onCreateView starts the loader, and
		// onLoadFinished posts to this handler.
		handler = new Handler();
	}

	/*
	 * Callbacks
	 */
	private LoginStatusChangedCallbacks callbacks = NO_OP_CALLBACKS;
	/**
	 * Login id of the last link or removal started. onFailureLoginUi uses it to reopen
	 * LoginActivity for that id when the error code is 3.
	 */
	private String pendingLoginId;

	/**
	 * Stands in while detached, so buildUiFromResult can call callbacks without a null check.
	 */
	private static LoginStatusChangedCallbacks NO_OP_CALLBACKS = new LoginStatusChangedCallbacks() {
		@Override
		public void onLoginStatusChanged() {
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time if the host does not implement the callbacks, rather than later on
		// a cast.
		if (activity instanceof LoginStatusChangedCallbacks) {
			callbacks = (LoginStatusChangedCallbacks) activity;
		} else {
			throw new ClassCastException(
					"Activity must implement fragment's callbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference so that a late load cannot call into a detached activity.
		callbacks = NO_OP_CALLBACKS;

		// Dialog dismiss
		if (dialog != null && dialog.isShowing()) {
			// Dismisses a still-open confirmation so its window does not outlive the activity.
			dialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_simple_login_link, container, false);

		titleView = (TextView) rootView
				.findViewById(R.id.mf_mlex_custom_title_bar_title);
		titleView.setText(getString(R.string.mf_mlex_login));
		titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.mf_mlex_img_login_ci), null, null,
				null);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// A missing key yields false, so by default the list reloads after a link.
			finishAfterLogin = arguments
					.getBoolean("extra.finish_after_login");

			linkedIdList = arguments
					.getStringArrayList(ARGUMENT_KEY_LINKED_ID_LIST);

			resultReceiver = (ResultReceiver) arguments
					.getParcelable("extra.single.callback.result.receiver");
		}

		if (savedInstanceState != null) {
			restoredFromState = true;

	        // Restores earlier link statuses so the activity result after recreation still
	        // includes links made before it.
	        linkStatusList = savedInstanceState
	                .getParcelableArrayList(EXTRA_KEY_ACCOUNT_LINK_STATUS_LIST);
		}
		
        // Covers both a fresh start and a saved state that holds no list.
        if (linkStatusList == null) {
            linkStatusList = new ArrayList<LoginAccountLinkStatus>();
        }

		// Reuses an existing loader 0 if one survives a configuration change; otherwise it creates
		// one through onCreateLoader.
		getLoaderManager().initLoader(0, null, this);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(EXTRA_KEY_ACCOUNT_LINK_STATUS_LIST,
		        linkStatusList);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Loader 0 belongs to this view; onCreateView initialises it again when a new view is
		// created.
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getListView only works here, after onCreateView has returned a root containing the list.
		listView = getListView();
		listView.setOnItemClickListener(itemClickListener);

		LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
		ViewGroup footerViewGroup = (ViewGroup) layoutInflater.inflate(
				R.layout.footer_simple_login_link, null);

		// Register clicks
		TextView textView;
		textView = (TextView) footerViewGroup
				.findViewById(R.id.mf_mlex_customer_help_text);
		if (textView != null) {
			textView.setOnClickListener(this);
		}

		// Adds the footer before setAdapter below, since older ListView versions reject
		// addFooterView after an adapter is set. Footer taps report positions at or beyond
		// adapter.getCount(), and itemClickListener filters those out.
		listView.addFooterView(footerViewGroup);

		directLoginView = (TextView) footerViewGroup
				.findViewById(R.id.login_direct);
		// No null check here or for the second button below, so the footer layout must contain
		// both views.
		directLoginView.setOnClickListener(directLoginClickListener);

		adapter = new LinkAccountAdapter(getActivity());
		listView.setAdapter(adapter);
		
		
        kakaoLoginButton = footerViewGroup.findViewById(R.id.kakao_login_button);
        kakaoLoginButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Restarts on every resume, so accounts added or removed while another screen was in front
		// show up in the list.
		getLoaderManager().restartLoader(0, null, this);
		super.onResume();
	}

	View.OnClickListener directLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens LoginActivity in forced simple-login, account-link mode; its result comes back
			// through onActivityResult.
			Intent simpleLogin = new Intent(getActivity(), LoginActivity.class);
			simpleLogin.putExtra("extra.force.simple.login", true);
			simpleLogin.putExtra("extra.account_link", true);
			startActivityForResult(simpleLogin, REQUEST_DIRECT_LOGIN);
		}
	};

	private boolean restoredFromState = false;

	// 간편계정 제거
	public View.OnClickListener mRemoveAccountItemClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getView stores the row's adapter position in the remove button's tag.
			final int position = (Integer) v.getTag();
			LoginAccount account = adapter.getItem(position);
			showRemoveSimpleLoginAccountDialog(account);
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success, links whatever LoginAccountManager now reports as the last login account,
		// after first taking any redirect URL the result carries.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				redirectUrl = data
						.getStringExtra("extra.key.redirect.url");
			}
			LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();
			doLinkAccount(account);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public Loader<List<LoginAccount>> onCreateLoader(int id, Bundle args) {
		// loadInBackground runs off the main thread and returns the stored simple-login accounts.
		Loader<List<LoginAccount>> loader = new AsyncLoader<List<LoginAccount>>(
				getActivity()) {
			@Override
			public List<LoginAccount> loadInBackground() {
				return LoginAccountManager.getInstance().getSimpleLoginAccounts();
			}
		};
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<LoginAccount>> loader,
			final List<LoginAccount> accounts) {
		// Posting defers the adapter rebuild until after the loader callback returns;
		// buildUiFromResult itself returns early if the fragment is detached.
		handler.post(new Runnable() {
			@Override
			public void run() {
				buildUiFromResult(accounts);
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<List<LoginAccount>> loader) {
	}

	/**
	 * Mixes header rows with account rows. getItemViewType picks the layout from
	 * LoginAccount.getAccountType(): 2 gives an account row, 0 a reserved row, and any other
	 * value, such as the -1 used for headers, a category row.
	 */
	final class LinkAccountAdapter extends ArrayAdapter<LoginAccount> {
		private static final int VIEW_TYPE_ACCOUNT = 0;
		private static final int VIEW_TYPE_CATEGORY = 1;
		private static final int VIEW_TYPE_RESERVED = 2;
		private static final int VIEW_TYPE_COUNT = 3;
		private LayoutInflater inflater;

		public LinkAccountAdapter(Context context) {
			super(context, 0);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// ListView only hands back a convertView of the same view type, so the tag cast in
			// each branch matches the holder that created the view.
			int itemViewType = getItemViewType(position);

			switch (itemViewType) {
			case VIEW_TYPE_CATEGORY:
				CategoryViewHolder holder;
				if (convertView == null) {
					view = inflater.inflate(R.layout.view_category, parent,
							false);
					holder = new CategoryViewHolder();
					holder.labelView = (TextView) view
							.findViewById(R.id.label_category);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (CategoryViewHolder) view.getTag();
				}

				// Category rows carry their header text in the login id field.
				LoginAccount account = getItem(position);
				holder.labelView.setText(account.getLoginId());
				break;
			case VIEW_TYPE_RESERVED:
			case VIEW_TYPE_ACCOUNT:
				AccountViewHolder accountViewHolder;
				if (convertView == null) {
					view = inflater.inflate(R.layout.mf_mlex_login_item,
							parent, false);
					accountViewHolder = new AccountViewHolder();
					accountViewHolder.loginIdView = (TextView) view
							.findViewById(R.id.loginId);
					accountViewHolder.associatedDaumIdView = (TextView) view
							.findViewById(R.id.associatedDaumId);					
					accountViewHolder.removeButton = view.findViewById(R.id.remove);
					accountViewHolder.linkMarkView = view.findViewById(R.id.link_mark);
					view.setTag(accountViewHolder);
				} else {
					view = convertView;
					accountViewHolder = (AccountViewHolder) view.getTag();
				}

				account = getItem(position);

				accountViewHolder.loginIdView.setText(account.getLoginId());
				accountViewHolder.loginIdView.setContentDescription(account
						.getLoginId()
						+ " "
						+ CommonUtils
								.getResourceString(R.string.accessability_desc_button));

				// The associated-id line appears only when that id is non-empty and differs from
				// the login id. For example, login "a" with associated "a" hides the line, while
				// associated "b" shows it with the prefix.
				boolean noAsscoaited = true;
				
				if(!TextUtils.isEmpty(account.getAssociatedDaumId())
	                        && account.getLoginId() != null && !account.getLoginId().equals(account.getAssociatedDaumId())) {
				    noAsscoaited  = false;
				    String associatedText = getString(R.string.mf_mlex_prefix_associated_daum_id, account.getAssociatedDaumId());
					
					accountViewHolder.associatedDaumIdView.setText(associatedText);
					accountViewHolder.associatedDaumIdView.setVisibility(View.VISIBLE);
				}

				// Clears the line explicitly, because a recycled row may still hold another
				// account's text.
				if(noAsscoaited) {
					accountViewHolder.associatedDaumIdView.setText("");
					accountViewHolder.associatedDaumIdView.setVisibility(View.GONE);
				}
				
                // 이미 연결된 계정이면 표시만 한다.
                if ((linkedIdList != null) && linkedIdList.contains(account.getLoginId())) {
                    accountViewHolder.removeButton.setVisibility(View.GONE);
                    accountViewHolder.linkMarkView.setVisibility(View.VISIBLE);
                } else {
    				// Stores the position so mRemoveAccountItemClickListner can find the account;
    				// rows that are already linked get no remove button.
    				accountViewHolder.removeButton.setTag(position);
    				accountViewHolder.removeButton
    						.setOnClickListener(mRemoveAccountItemClickListner);

    				// Disable key input to prevent propagation to item view.
    				accountViewHolder.removeButton.setFocusable(false);
    				accountViewHolder.removeButton.setVisibility(View.VISIBLE);
    				
    				accountViewHolder.linkMarkView.setVisibility(View.GONE);
                }
				break;
			}
			return view;
		}
		
		@Override
		public int getItemViewType(int position) {
			LoginAccount loginAccount = getItem(position);
			// Type 2 maps to the account view and type 0 to the reserved view; everything else
			// falls through to category.
			if (loginAccount.getAccountType() == 2) {
				return VIEW_TYPE_ACCOUNT;
			}

			if (loginAccount.getAccountType() == 0) {
				return VIEW_TYPE_RESERVED;
			}

			return VIEW_TYPE_CATEGORY;
		}

		@Override
		public int getViewTypeCount() {
			// Must exceed every value getItemViewType returns (0 to 2), or ListView recycling
			// breaks.
			return VIEW_TYPE_COUNT;
		}

		final class CategoryViewHolder {
			TextView labelView;
		}
		
		final class AccountViewHolder {
			TextView loginIdView;
			TextView associatedDaumIdView;
			View removeButton;
			View linkMarkView;
		}
	}

	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		    // Ignores footer positions. Category and reserved rows are not linkable, so only
		    // account rows reach doLinkAccount.
		    if(position < adapter.getCount()) {
    			int itemViewType = adapter.getItemViewType(position);
    			if (itemViewType == LinkAccountAdapter.VIEW_TYPE_CATEGORY
    					|| itemViewType == LinkAccountAdapter.VIEW_TYPE_RESERVED) {
    				return;
    			}
    			LoginAccount account = adapter.getItem(position);
    			doLinkAccount(account);
		    }
		}

	};

    
	protected void showRemoveSimpleLoginAccountDialog(
			final LoginAccount account) {
		
		if (dialog != null && dialog.isShowing()) { // 겹치게 뜨지 않도록 처리한다.
			return;
		}
		
		// Only the positive button starts a removal, but every button clears the dialog field
		// afterwards.
		AlertDialog.OnClickListener onClickListener = new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE: { // 예
					final LoginUiHelper helper = new LoginUiHelper(loginUiListener);
					
					// SimpleAccount 제거
					if(isAdded()) {
						/* 다이얼로그 Cancel 리스너  */
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								helper.cancelTask();
							}
						};
						// Cancelling the indicator cancels the helper's task; otherwise the result
						// comes back through loginUiListener.
						LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
								getResources().getString(R.string.mf_mlex_remove_simpmle_login_account_progress)
								, true,  cancelListener);

						// A successful removal reaches onSuccessLoginUi. Any action other than 7
						// or 4 ends there in a loader restart, which drops the removed account
						// from the list.
						helper.startRemoveSimpleAccount(account.getLoginId());
						pendingLoginId = account.getLoginId();
					}
					break;
				}
				}	// -- end case 예, 아니오 --//
				
				SimpleListLinkFragment.this.dialog = null;
			}
		};
		
		dialog = AlertDialogUtils.showSimpleAlertDialog(
				getActivity(),
				R.string.mf_mlex_remove_simple_login_account_title,
				R.string.mf_mlex_remove_simple_login_account_question,
				android.R.string.yes,
				android.R.string.no,
				onClickListener );
		
	}

	public void doLinkAccount(final LoginAccount account) {
		// The positive button starts the link; the negative button only opens a pending redirect.
		// Both then clear the dialog field.
		AlertDialog.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
				case AlertDialog.BUTTON_POSITIVE: { // 확인
					final LoginUiHelper helper = new LoginUiHelper(loginUiListener);

					/* 다이얼로그 Cancel 리스너  */
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							helper.cancelTask();
							
							// Even a cancelled link still opens the pending redirect, so that flow
							// continues in the browser.
							if (!TextUtils.isEmpty(redirectUrl)) {
								CommonUtils.startEmbeddedBrowserActivityForRedirect(SimpleListLinkFragment.this, redirectUrl);
								redirectUrl = null;
							}
						}
					};

					LoadingIndicator.getInstance().startLoadingIndicator(getActivity(), null,
							    getResources().getString(R.string.mf_mlex_login_link_message)
										, true, cancelListener);

					// The outcome arrives in loginUiListener; pendingLoginId is kept in case the
					// error-code-3 retry needs it.
					helper.startLoginAccountLink(account);
					
					pendingLoginId = account.getLoginId();
					break;
				}
				case AlertDialog.BUTTON_NEGATIVE:
					if (!TextUtils.isEmpty(redirectUrl)) {
						CommonUtils.startEmbeddedBrowserActivityForRedirect(SimpleListLinkFragment.this, redirectUrl);
						redirectUrl = null;
					}
					break;
				}//-- end case 예, 아니오 --//
				SimpleListLinkFragment.this.dialog = null;
			}
		};
		// The question text includes the account's login id.
		dialog = AlertDialogUtils.showSimpleAlertDialog(getActivity(), getString(R.string.title_simple_login_link), getString(
								        R.string.simple_login_link_question,
								        account.getLoginId()), android.R.string.ok, android.R.string.cancel, onClickListener);
	}
	
	/**
	 * Receives the results of link, removal and the second login button. Each callback returns at
	 * once if the activity is gone or finishing.
	 */
	private LoginUiHelper.LoginUiHelperListener loginUiListener = new LoginUiHelper.LoginUiHelperListener() {
        @Override
        public Activity getLoginActivity() {
            return getActivity();
        }

		@Override
		public void onSuccessLoginUi(LoginClientResult result) {
			if(getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			
			/* 로딩 중 인디케이터 중단 */
			LoadingIndicator.getInstance().stopLoadingIndicator(getActivity());
			
			int loginAction = result.getLoginAction();
			
			String loginId = result.getLoginId();
			String associatedDaumId = result.getAssociatedDaumId();
            String token = result.getToken();
			
			// Built only to carry the login id into the linked-id list below.
			LoginAccount account = new LoginAccount();
			account.setLoginId(loginId);
			account.setAssociatedDaumId(associatedDaumId);
			account.setAccountType(1);

			Intent intent = null;
			// Action 7 reopens the link confirmation for the library's last login account and
			// returns before any redirect, finish or reload.
			if (loginAction == 7) {
				SimpleListLinkFragment.this.doLinkAccount(MobileLoginLibrary.getInstance().getLastLoginAccount());
				return;
			} else if (loginAction == 4) {
				// Adds the id only once and writes the list back into the arguments, so the next
				// rebuild shows it under the linked header.
				if (linkedIdList == null) {
					linkedIdList = new ArrayList<String>();
				}
				boolean exist = false;
				for (String linkedId : linkedIdList) {
					if (linkedId.equals(account.getLoginId())) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					linkedIdList.add(account.getLoginId());
				}
				getArguments().putStringArrayList(
						ARGUMENT_KEY_LINKED_ID_LIST, linkedIdList);

                //추가한 계정 정보 저장
                LoginAccountLinkStatus accountLinkStatus = new LoginAccountLinkStatus(loginId, associatedDaumId, token);
                // Replaces the fields of an entry with the same login id, or else appends one. For
                // example, with [x] stored and a new token for x, the list stays at one entry, now
                // holding the new token.
                boolean updated = false;
                for(LoginAccountLinkStatus status : linkStatusList) {
                    if(status.getLoginId().equals(accountLinkStatus.getLoginId())) {
                        status.setLoginId(accountLinkStatus.getLoginId());
                        status.setAssociatedDaumId(accountLinkStatus.getAssociatedDaumId());
                        status.setToken(accountLinkStatus.getToken());
                        updated = true;
                        break;
                    }
                }
                if(!updated) {
                    linkStatusList.add(accountLinkStatus);
                }

                // The activity result carries the whole session list, whereas the receiver or the
                // listener gets only this single status.
                intent = new Intent();
                intent.putExtra("extra.login.account.link.status", linkStatusList);
				getActivity().setResult(Activity.RESULT_OK, intent);

				if (resultReceiver != null) {
                    Bundle extra = new Bundle();
                    extra.putParcelable("extra.login.account.link.status", accountLinkStatus);
					resultReceiver.send(4, extra);
				} else {
					LoginListenerManager.getInstance().deliverLoginAccountLinkSuccess(accountLinkStatus);
				}
			}

			// Runs for every success that reached this point, whether a link or any other action.
			if (!TextUtils.isEmpty(redirectUrl)) {
				CommonUtils.startEmbeddedBrowserActivityForRedirect(SimpleListLinkFragment.this, redirectUrl);
				redirectUrl = null;
			}


			// The intent is set only when the action is 4, and only that case uses it here. Every
			// other case reloads, so the list reflects the change.
			if (finishAfterLogin && loginAction == 4) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			} else {
				SimpleListLinkFragment.this.getLoaderManager().restartLoader(0, null,
						SimpleListLinkFragment.this);
			}
		}

        @Override
        public void onFailureLoginUi(LoginErrorResult errorResult) {
        	if(getActivity() == null || getActivity().isFinishing()) {
        		return;
        	}
			/* 로딩 중 인디케이터 중단 */
			LoadingIndicator.getInstance().stopLoadingIndicator(getActivity());

        	int errorCode = errorResult.errorCode;
        	String errorMessage = errorResult.errorMessage;
			// Error code 3 reopens LoginActivity for pendingLoginId with the incorrect-token
			// message and retry flags. A RESULT_OK return then links the last login account
			// through onActivityResult.
			if(errorCode == 3) {
				Intent simpleLogin = new Intent(getActivity(), LoginActivity.class);
					simpleLogin.putExtra("extra.login_id", pendingLoginId);
					simpleLogin.putExtra("extra.reason"
							 ,getString(R.string.login_error_incorrect_token_message));
					simpleLogin.putExtra("extra.is_simple_account", true);
					simpleLogin.putExtra("extra.incorrect_account_retry", true);
					startActivityForResult(simpleLogin, REQUEST_DIRECT_LOGIN);
			} else {
				AlertDialogUtils.showSimpleAlertDialog(getActivity(), errorMessage);
			}
        }
    };


	/**
	 * Rebuilds the list from scratch. For example, with linked ["a"] and loaded [a, b], the rows
	 * become: linked header, a, available header, b. The available header is always added, even
	 * when no accounts follow it.
	 */
	public void buildUiFromResult(List<LoginAccount> accountList) {
		if (getActivity() == null) {
			return; // can occur NPE
		}

		adapter.clear();
		
		// 이미 등록된 계정을 목록에 Add
		if(!CheckUtils.isEmpty(linkedIdList)) {
			LoginAccount daumAccountTitle= new LoginAccount();
			daumAccountTitle.setLoginId(getString(R.string.linked_daum_id));					
			daumAccountTitle.setAccountType(-1);
			adapter.add(daumAccountTitle);

			for(String loginId : linkedIdList) {
				LoginAccount linkedAccount = new LoginAccount(loginId);
				adapter.add(linkedAccount);
			}
			
		}
		
		// add category : Available Simple Accounts		
		LoginAccount available= new LoginAccount();
		available.setLoginId(getString(R.string.mf_mlex_available_simple_accounts));					
		available.setAccountType(-1);
		adapter.add(available);
		
		// 추가할 수 있는 계정 목록 추가
		for (LoginAccount otherDaumAccount : accountList) {
            // Loaded accounts that are already linked are skipped, so each id appears in only one
            // section.
            if(linkedIdList == null || !linkedIdList.contains(otherDaumAccount.getLoginId())) {
			adapter.add(otherDaumAccount);
            }
		}

		adapter.notifyDataSetChanged();
		
		// With no stored accounts, the host is notified; after detach this goes to
		// NO_OP_CALLBACKS.
		if(accountList.isEmpty()) {
			callbacks.onLoginStatusChanged();
		}
	}

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mf_mlex_customer_help_text) {
			// Opens the customer-help page in the embedded browser.
			CommonUtils.startEmbeddedBrowserActivity(getActivity(), "https://support.example/m/faq/site/297");
        } else if (id == R.id.kakao_login_button) {
			if(getActivity() == null || getActivity().isFinishing()) {
				return;
			}
            // The result returns through loginUiListener, just as links started from the list do.
            LoginApiInternal.startKakaoLogin(this, loginUiListener);
        }
    }
}
