/*
 * Shows one login screen fragment in root_container, tagged SINGLE_PANE, and picks it from the
 * library's login status. Logged-in or auto-login status shows SimpleListLoggedInFragment.
 * Otherwise, when LoginUtil.isSimpleLoginAvailable returns 0, a background loader checks the
 * stored accounts, and its result goes through the main-thread handler to show SimpleListFragment
 * or LoginFormFragment. Any other result shows LoginFormFragment at once. showInitialScreen runs
 * on first creation (with the session check), on every onResumeFragments and on each login status
 * change, and isSameFragmentShown keeps a fragment of the same class from being added twice.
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
import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.tasks.AsyncLoader;
import net.daum.mf.login.util.LoginCookieUtils;
import net.daum.mf.login.util.LoginUtil;
import net.daum.mf.tiara.TiaraFragmentBaseActivity;

public class SimpleLoginActivity extends TiaraFragmentBaseActivity implements LoaderManager.LoaderCallbacks<Boolean>, LoginStatusChangedCallbacks {

  public static final String SINGLE_PANE = "single_pane";
  
  /**
   * 로그인 전에 로그인 된 계정인지 여부가 담긴 key 값.
   */
  public final static String EXTRA_CURRENT_LOGGED_IN = "extra.current_logged_in";
  
  /**
   * 로그인 성공 후 activity 를 finish 할지 여부가 담긴 key 값.
   */
  public final static String EXTRA_FINISH_AFTER_LOGIN = "extra.finish_after_login";

  private static boolean sInitialized = true;

  /**
   * The fragment last added under SINGLE_PANE; it is removed at the next swap, and after
   * recreation onCreate finds it again by tag.
   */
  private Fragment currentFragment;
  /**
   * Read once from EXTRA_CURRENT_LOGGED_IN; showInitialScreen compares it with the library status
   * to catch a login that appeared after launch.
   */
  private boolean currentlyLoggedIn;
  /**
   * Set by onPause and cleared by onResume; onLoadFinished drops loader results while it is true.
   */
  private boolean paused;

  /**
   * Receives the loader result that onLoadFinished posts, so the fragment swap runs as a separate
   * main-thread message instead of inside the loader callback; messages with any other what value
   * are ignored.
   */
  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public final void handleMessage(final Message msg) {
      if (msg.what != 32) {
        return;
      }

      final boolean simpleLoginAvailable = (Boolean)msg.obj;
      final Bundle bundle = intentToFragmentArguments(getIntent());
      final Fragment nextFragment;
      if (simpleLoginAvailable) {
        // 최초 심플 로그인 계정 확인 후 SimpleListFragment 만 보여줘야 할 때.
        nextFragment = new SimpleListFragment();
      } else {
        // 심플 로그인 불가인 경우,
        nextFragment = new LoginFormFragment();
        // Same flag that showInitialScreen sets when it shows the form directly, so both paths
        // give LoginFormFragment the same arguments.
        bundle.putBoolean("extra.direct_login", true);
      }

      // A repeated result for a screen already shown changes nothing, so duplicate fragments never
      // stack in the container.
      if (isSameFragmentShown(nextFragment)) {
        return;
      }

      nextFragment.setArguments(bundle);

      final Fragment prevFragment = currentFragment; 
      currentFragment = nextFragment;

      FragmentManager fragmentManager = getSupportFragmentManager(); 
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      if (prevFragment != null) {
            transaction.remove(prevFragment);
        }

      // Reusing the SINGLE_PANE tag lets isSameFragmentShown and onCreate find this fragment;
      // committing allowing state loss lets the swap run after state is saved, at the cost that
      // such a change may be lost on restore.
      transaction.add(R.id.root_container, currentFragment, SINGLE_PANE);
      transaction.commitAllowingStateLoss();
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public void onResumeFragments () {
      super.onResumeFragments();
      // Re-evaluates the screen each time fragments resume, without the session check, so a status
      // change made elsewhere, or a loader result dropped while paused, is picked up here.
      showInitialScreen(false);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_singlepane_empty);
    currentlyLoggedIn = getIntent().getBooleanExtra(EXTRA_CURRENT_LOGGED_IN, false);

    // After recreation the fragment manager has already restored the fragment, so it is only
    // looked up; a fresh start builds the screen with the session check.
    if (savedInstanceState != null) {
      currentFragment = getSupportFragmentManager().findFragmentByTag(SINGLE_PANE);
    }else {
        showInitialScreen(true);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      boolean handleResult = false;

      // Gives the Kakao session a chance to consume the result; exceptions from getting or using
      // the session are printed and the method ends.
      try {
          Session currentSession = Session.getCurrentSession();
          handleResult = currentSession.handleActivityResult(requestCode, resultCode, data);
      }catch (Exception e) {
          e.printStackTrace();
      }
      
      if(handleResult){
          return;
      }
  }
  
  /**
   * Copies the intent's data URI under "_uri" and all its extras into a new Bundle; a null intent
   * gives an empty bundle. fragmentArgumentsToIntent undoes this.
   */
  public static Bundle intentToFragmentArguments(Intent intent) {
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

  public static Intent fragmentArgumentsToIntent(Bundle arguments) {
      Intent intent = new Intent();
      if (arguments == null) {
          return intent;
      }

      final Uri data = arguments.getParcelable("_uri");
      if (data != null) {
          intent.setData(data);
      }

      // putExtras copies every argument, including "_uri", so that key is removed again after the
      // URI has been set as data.
      intent.putExtras(arguments);
      intent.removeExtra("_uri");
      return intent;
  }

  /**
   * Returns true on every path. With sessionCheck true the status is first checked against what
   * the launching intent reported.
   */
  private boolean showInitialScreen(Boolean sessionCheck) {
    // 원래 로그인 상태가 없는데 갑자기 로그인된 경우.
    LoginStatus status = MobileLoginLibrary.getInstance().getLoginStatus();
    // A login that exists now but was not there at launch is undone here: the auth cookie is
    // removed and the status marked logged out, which leads to the login screens below.
    if (sessionCheck && status.isLoggedIn() && !currentlyLoggedIn) {
      LoginCookieUtils.removeAuthCookie();
      status.setLoggedIn(false);
    }
    
    final Fragment prevFragment = currentFragment;
    final Bundle bundle = intentToFragmentArguments(getIntent());
    final Fragment nextFragment;
    if (!status.isAutoLogin() && !status.isLoggedIn()) {
      // Only a result of 0 starts the account check; the current fragment stays until the handler
      // swaps it. The getLoader check keeps a running load from being started again.
      if(LoginUtil.isSimpleLoginAvailable(this) == 0){
        final LoaderManager loaderManager = getSupportLoaderManager();
        final Loader<Boolean> loader = loaderManager.getLoader(9074);
        if (loader == null) {
            loaderManager.initLoader(9074, null, this);
        }
        
        return true;
      }else {
        nextFragment = new LoginFormFragment();
        bundle.putBoolean("extra.direct_login", true);
      }
    } else {
      // Logged in or auto-login both lead to the logged-in list.
      nextFragment = new SimpleListLoggedInFragment();
    }

    if (isSameFragmentShown(nextFragment)) {
      return true;
    }

    nextFragment.setArguments(bundle);

    currentFragment = nextFragment;

    FragmentManager fragmentManager = getSupportFragmentManager(); 
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    if (prevFragment != null) {
          transaction.remove(prevFragment);
      }

    transaction.add(R.id.root_container, currentFragment, SINGLE_PANE);
    transaction.commitAllowingStateLoss();
    return true;
  }

  /**
   * Compares only the class of the new fragment with the one under SINGLE_PANE, for the three
   * classes this activity uses; any other pairing returns false and leads to a swap.
   */
  private boolean isSameFragmentShown(final Fragment nextFragment) {
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final Fragment shownFragment = fragmentManager.findFragmentByTag(SINGLE_PANE);

    return (nextFragment instanceof LoginFormFragment && shownFragment instanceof LoginFormFragment)
        || (nextFragment instanceof SimpleListFragment && shownFragment instanceof SimpleListFragment)
        || (nextFragment instanceof SimpleListLoggedInFragment && shownFragment instanceof SimpleListLoggedInFragment);
  }

  @Override
  public void onLoginStatusChanged() {
    showInitialScreen(false);
  }

  @Override
  public Loader<Boolean> onCreateLoader(int id, Bundle args) {
    if (id == 9074) {
      return new AsyncLoader<Boolean>(this) {

        @Override
        public Boolean loadInBackground() {
          // True only when there is at least one simple-login account and the old-account list is
          // non-null and empty: 2 simple and 0 old gives true and SimpleListFragment, 2 simple and
          // 1 old gives false and LoginFormFragment.
          final LoginAccountManager accountManager = LoginAccountManager.getInstance();
          List<LoginAccount> simpleAccounts = accountManager.getSimpleLoginAccounts();
          List<LoginAccount> oldAccounts = accountManager.getOldLoginAccounts();
          return (simpleAccounts != null && simpleAccounts.size() > 0) 
              && (oldAccounts != null && oldAccounts.size() == 0);
        }
      };
    }
    
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
    // Destroying the loader means the next showInitialScreen finds none and starts a fresh check,
    // so a result dropped while paused or finishing is computed again on resume.
    getSupportLoaderManager().destroyLoader(9074);
    if (isFinishing() || paused) {
      return;
    }
    
    Message message = handler.obtainMessage(32, Boolean.valueOf(data));
    handler.sendMessage(message);
  }

  @Override
  public void onLoaderReset(Loader<Boolean> loader) {

  }
}
