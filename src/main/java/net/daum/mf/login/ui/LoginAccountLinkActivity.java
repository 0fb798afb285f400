/*
 * Shows a single-pane screen for linking login accounts, either as a login form right away or,
 * after a background check, as a confirmation list or the login form. onCreate, onResume and
 * onLoginStatusChanged all go through showAccountLinkScreen. When no direct link applies, that
 * method starts loader 9074, which reads the account lists off the main thread. onLoadFinished
 * then posts message 32 to a main-looper handler, and the handler swaps the fragment.
 * currentFragment and the SINGLE_PANE tag track the one fragment in root_container, and the paused
 * flag drops loader results that arrive while the activity is paused.
 */
package net.daum.mf.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Window;

import com.kakao.auth.Session;

import java.util.List;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.tasks.AsyncLoader;
import net.daum.mf.login.util.LoginUtil;
import net.daum.mf.tiara.TiaraFragmentBaseActivity;

/**
 * 로그인 계정 통합을 처리하기 위한 전용 Activity
 *
 */
public class LoginAccountLinkActivity extends TiaraFragmentBaseActivity implements LoaderManager.LoaderCallbacks<Boolean>, LoginStatusChangedCallbacks {
	/**
	 * 계정 연동 옵션
	 * @see {@link #intentToFragmentArguments(Intent)}
	 */
    public static final String EXTRA_ACCOUNT_LINK = "extra.account_link";
    public static final String EXTRA_FINISH_AFTER_LOGIN = "extra.finish_after_login";
	/**
	 * Read into directAccountLink in onCreate, and set to true in the login form's arguments
	 * whenever that form is chosen.
	 */
	public static final String EXTRA_DIRECT_ACCOUNT_LINK = "extra.direct_account_link";
	/**
	 * 단일 Fragment 구성을 위한 태그
	 */
    public static final String SINGLE_PANE = "single_pane";
    
	/**
	 * The fragment last added under SINGLE_PANE; it is removed before the next one is added, so
	 * root_container holds one fragment.
	 */
	private Fragment currentFragment;
	 
	/**
	 * 확인 과정 없이 바로 로그인 폼으로 계정 연동을 진행할 것인지 설정
	 */
	private boolean directAccountLink;

	/**
	 * Set in onPause and cleared in onResume; onLoadFinished drops its result while this is true.
	 */
	private boolean paused;
    /**
     * Bound to the main looper, so fragment changes driven by loader results run on the main
     * thread after the loader callback returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch(msg.what) {
                // msg.obj carries the Boolean from loader 9074: true shows SimpleListLinkFragment,
                // and false shows the login form with the same three flags that
                // showAccountLinkScreen sets.
                case 32:
                    @SuppressWarnings("unchecked")
					boolean needConfirm = ((Boolean)msg.obj).booleanValue();
                    Bundle args = intentToFragmentArguments(getIntent());
        	        
                    Fragment nextFragment = null;
        	        if (needConfirm) {
        	        	nextFragment = new SimpleListLinkFragment();
        	        } else {
        	        	nextFragment = new LoginFormFragment();
    	                args.putBoolean("extra.direct_login", true);
    	                args.putBoolean(EXTRA_DIRECT_ACCOUNT_LINK, true);
    	                args.putBoolean(EXTRA_ACCOUNT_LINK, true);
        	        }
	                nextFragment.setArguments(args);
	                
                    // If a LoginFormFragment is already under SINGLE_PANE, nothing is added and
                    // currentFragment is left unchanged, so a repeated check never stacks a second
                    // form.
                    if (nextFragment instanceof LoginFormFragment && isLoginFormShown())
                        break;
                    
                    Fragment removeFragment = currentFragment;
                    currentFragment = nextFragment; 
                    
                    final FragmentManager fm = getSupportFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    if (removeFragment != null)
                    	ft.remove(removeFragment);
                    ft.add(R.id.root_container, currentFragment, SINGLE_PANE);
                    // commitAllowingStateLoss lets the swap go through even if instance state has
                    // already been saved.
                    ft.commitAllowingStateLoss();
                    
                    break;
            }
        }
    };

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 타이틀을 없애기 위한 것
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 전용 layout 사용
        setContentView(R.layout.activity_singlepane_empty);
        
        // Defaults to false when the extra is absent.
        directAccountLink = getIntent().getBooleanExtra(EXTRA_DIRECT_ACCOUNT_LINK, false);

        // On a fresh start the screen is built; after recreation the fragment manager has already
        // restored the fragment, so only the reference is looked up by tag.
        if (savedInstanceState == null) {
            showAccountLinkScreen();
        }
        else {
            currentFragment = getSupportFragmentManager().findFragmentByTag(SINGLE_PANE);
        }

        
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
    	paused = false;
    	// A check whose result was dropped while paused left no fragment, so it is run again.
    	if (currentFragment == null) {
    		showAccountLinkScreen();
    	}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
    	super.onPause();
    	
    	paused = true;
    }

    /**
     * 넘어온 Intent의 Uri 데이터와 extras를 Fragment 인자용 Bundle로 변환
     * @param intent - startActivity() 로 넘어온 intent 객체
     * @return Fragment.setArguments() 를 이용하여 Fragment 안쪽에 세팅할 Bundle 데이터 객체
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        // A null intent gives an empty bundle, so callers can always add flags to the result; for
        // example, an intent with a data Uri and extra.account_link=true gives a bundle holding
        // _uri and extra.account_link.
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }
    
    /**
     * 처리결과인 Fragment.getArguments() 로 전달된  Bundle 데이터에서 intent 객체로 생성
     * @param args - 처리된 Fragment.getArguments() 전달된 Bundle 데이터 객체
     * @return 생성된 intent 객체
     */
    public static Intent fragmentArgumentsToIntent(Bundle args) {
        Intent intent = new Intent();
        if (args == null) {
            return intent;    
        }

        // Reverses intentToFragmentArguments: _uri becomes the intent data and is removed from the
        // extras, while every other key goes back as an extra.
        Uri data = (Uri) args.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);    
        }

        intent.putExtras(args);
        intent.removeExtra("_uri");
        return intent;
    }

    /**
     * 계정 연동 화면을 표시하거나, 연동 가능 여부를 확인하는 Loader를 시작
     */
    private boolean showAccountLinkScreen() {
        Fragment fragment = null;
        Fragment removeFragment = currentFragment;
        
        Bundle args = intentToFragmentArguments(getIntent());
        
        // The login form is shown at once when a direct link was requested or
        // isSimpleLoginAvailable returns nonzero; otherwise the choice waits for loader 9074.
        if (directAccountLink || LoginUtil.isSimpleLoginAvailable(this) != 0) {
	        fragment = new LoginFormFragment();
	        args.putBoolean("extra.direct_login", true);
	        args.putBoolean(EXTRA_DIRECT_ACCOUNT_LINK, true);
	        args.putBoolean(EXTRA_ACCOUNT_LINK, true);
	        fragment.setArguments(args);
	        
	        // Returns with nothing changed if a login form is already shown, for example when
	        // onLoginStatusChanged fires again.
	        if (isLoginFormShown())
	            return true;
	        
	        currentFragment = fragment; 
	        
	        final FragmentManager fm = getSupportFragmentManager();
	        final FragmentTransaction ft = fm.beginTransaction();
	        if (removeFragment != null)
	        	ft.remove(removeFragment);
	        ft.add(R.id.root_container, currentFragment, SINGLE_PANE);
	        // Uses commit(), unlike the handler path, which uses commitAllowingStateLoss().
	        ft.commit();
        } else {
        	// A loader is started only if none with id 9074 exists, so repeated calls during a
        	// check never start a second one.
        	Loader<?> loader = getSupportLoaderManager().getLoader(9074);
        	if (loader == null) {
        		getSupportLoaderManager().initLoader(9074, null, this);
        	}
        }
         
        // Always returns true, and the shown callers ignore the value.
        return true;
    }
    
    /**
     * 현재 fragment 가 LoginFormFragment 인지 확인
     * @return 처리결과
     */
    private boolean isLoginFormShown() {
        return getSupportFragmentManager().findFragmentByTag(SINGLE_PANE) instanceof LoginFormFragment;
    }

	@Override
	public void onLoginStatusChanged() {
		showAccountLinkScreen();
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		Loader<?> loader = null;
		switch (id) {
		case 9074: {
			// Returns true only when the simple-login list is non-empty and the old-account list
			// is non-null and empty. For example, 2 simple and 0 old give true (confirmation
			// list), 2 simple and 1 old give false (login form), and a null simple list gives
			// false.
			loader = new AsyncLoader<Boolean>(this) {
				@Override
				public final Boolean loadInBackground() {
					LoginAccountManager am = LoginAccountManager.getInstance();
					List<LoginAccount> simpleAccountList = am.getSimpleLoginAccounts();
					List<LoginAccount> oldAccountList = am.getOldLoginAccounts();

					// 간편로그인 계정이 있고 기존 로그인 계정이 없으면, 연동이 가능하다.
					return simpleAccountList != null && simpleAccountList.size() > 0 && 
							(oldAccountList != null && oldAccountList.size() == 0);
				}
				
			};
		} break;
 		}
		
		// Any id other than 9074 returns null.
		return (Loader<Boolean>) loader;
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		// The loader is destroyed after each result so that the next showAccountLinkScreen call
		// runs a fresh check.
		getSupportLoaderManager().destroyLoader(9074);
        
        // Results that arrive while the activity is finishing or paused are dropped without a
        // message.
        if (!isFinishing() && !paused) {
        	// The boolean is boxed into msg.obj as a Boolean, which case 32 unboxes.
        	Message msg = handler.obtainMessage(32, result.booleanValue());
        	handler.sendMessage(msg);
        } 
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// The com.kakao.auth Session gets the first chance at the result and stops further
			// handling when it takes it; any exception it throws is printed and swallowed.
			if(Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
