/*
 * Shows a full-screen, swipeable walkthrough of layout pages in a ViewPager, with a PagerIndicator
 * added to the walkthroughs_wrap container. The KEY_IS_UPDATED_3_0 extra chooses which pages are
 * shown and is also passed to the indicator's page transformer. The start button, the close button
 * and back all call complete(). complete() records in EnvManager that the walkthrough ran, then
 * goes home if any account exists, or to the account presets list if none does. After a
 * configuration change the adapter is reattached and the page the indicator last recorded is
 * restored.
 */
package net.daum.android.solmail.activity.walkthroughs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;

public class WalkthroughsActivity extends BaseFragmentActivity{

    public static final String KEY_IS_UPDATED_3_0 = "isUpdated3.0";
    public static final String KEY_IS_SCHEME = "isScheme";

    /**
     * The adapter holds this same list, so the order of additions here is the page order.
     */
    private List<WalkthroughsFragment> fragments = new ArrayList<WalkthroughsFragment>();

    private WalkthroughsAdapter adapter;

    private ViewPager pager;
    private PagerIndicator indicator;
    private boolean isUpdated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_walkthroughs);
        // When the extra is absent the full walkthrough is shown.
        isUpdated = getIntent().getBooleanExtra(KEY_IS_UPDATED_3_0, false);
        pager = (ViewPager) findViewById(R.id.walkthroughs_pager);
        DisplayMetrics matrix = getResources().getDisplayMetrics();

        // Logs the height-to-width ratio, the screen size in dp and the long-screen bits of
        // screenLayout.
        LogUtils.v("TEST", "ratio:"+((float)matrix.heightPixels/(float)(matrix.widthPixels))
                                                +" updateLayer:"+isUpdated
                                                    +" widthPixels:"+(matrix.widthPixels/matrix.density)
                                                    +" heightPixels:"+(matrix.heightPixels/matrix.density)
                                                    +" screenLayout:"+Integer.toHexString(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK));

        // start numbers the position tag of each page after the first. When updated,
        // walkthroughs_0 gets tag 0 and layouts 3 to 6 get tags 1 to 4, giving five pages.
        // Otherwise layouts 1 and 2 get tags 0 and 1 and layouts 3 to 6 get tags 2 to 5, giving
        // six pages.
        int start =1;
        if(isUpdated){
            fragments.add((WalkthroughsFragment) WalkthroughsFragment.newInstance(R.layout.walkthroughs_0, 0));
        }else{
            fragments.add((WalkthroughsFragment) WalkthroughsFragment.newInstance(R.layout.walkthroughs_1, 0));
            fragments.add((WalkthroughsFragment) WalkthroughsFragment.newInstance(R.layout.walkthroughs_2, start++));
        }
        fragments.add((WalkthroughsFragment) WalkthroughsFragment.newInstance(R.layout.walkthroughs_3, start++));
        fragments.add((WalkthroughsFragment) WalkthroughsFragment.newInstance(R.layout.walkthroughs_4, start++));
        fragments.add((WalkthroughsFragment) WalkthroughsFragment.newInstance(R.layout.walkthroughs_5, start++));
        fragments.add((WalkthroughsFragment) WalkthroughsFragment.newInstance(R.layout.walkthroughs_6, start++));
        adapter = new WalkthroughsAdapter(getSupportFragmentManager(), fragments);
        // The adapter must be set before setViewPager, which reads the adapter's page count.
        pager.setAdapter(adapter);
        indicator = new PagerIndicator(this);
        // No outer listener is passed, so page events only drive the indicator and the start
        // button.
        indicator.setViewPager(pager, isUpdated, null);

        ((ViewGroup)findViewById(R.id.walkthroughs_wrap)).addView(indicator);

        // Start and close behave the same, as does back.
        findViewById(R.id.walkthroughs_start_btn).setOnClickListener(v -> onStartButtonClicked(v));
        findViewById(R.id.walkthroughs_close_btn).setOnClickListener(v -> onCloseButtonClicked(v));
        LogUtils.i("WalkthroughsActivity", "preference update:"+EnvManager.getInstance().isUpdate3_0()+" firstRunning:"+EnvManager.getInstance().isFirstRunning()+" isMigration:"+PreferenceUtils.isSupportPreferenceProvider(this));
    }

    private void onStartButtonClicked(View view) {
        complete(this, getIntent());
    }

    private void onCloseButtonClicked(View view) {
        complete(this, getIntent());
    }

    @Override
    public int getDefaultFlag() {
        // Below KitKat the base class flags are used. From KitKat on, the layout is stable and
        // full screen and the navigation bar is hidden in immersive mode.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return super.getDefaultFlag();
        }
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        complete(this, getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from either of these two request codes finishes this screen with RESULT_OK,
        // whatever resultCode was.
        switch (requestCode) {
            case 992:
            case 1020:
                this.setResult(RESULT_OK);
                this.finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From Android M on, the light status bar flag is added to the default flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(getDefaultFlag() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getDefaultFlag());
        }
    }

    /**
     * Sets both EnvManager flags before navigating, so they are recorded whichever way the user
     * leaves. A null account list counts as no accounts. A null launch intent means the account
     * list is not requested.
     */
    protected static void complete(Activity activity, Intent launchIntent) {
        EnvManager.getInstance().setFirstRunning(false);
        EnvManager.getInstance().setUpdate3_0(true);
        ArrayList<Account> accounts = AccountManager.getInstance().getAccounts();
        boolean hasAccount = accounts != null ? accounts.size() > 0 : false;
        if (hasAccount) {
            boolean isMoveAccountList = launchIntent != null ? launchIntent.getBooleanExtra(WalkthroughsActivity.KEY_IS_SCHEME, false) : false;
            ActivityUtils.goHome(activity, launchIntent, isMoveAccountList);
        } else {
            ActivityUtils.goAccountPresetsList(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is reattached and the page taken from the indicator. If the user never
        // swiped, the indicator reports 0 and the first page is shown.
        if (pager != null) {
            pager.setAdapter(adapter);
            pager.setCurrentItem(indicator.getCurrentItem());
        }
    }
}
