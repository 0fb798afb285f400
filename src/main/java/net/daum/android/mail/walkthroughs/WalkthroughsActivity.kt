/*
 * Runs the onboarding walkthrough: a ViewPager2 of page fragments with a custom dot indicator and
 * start and close buttons. onCreate picks five or six pages from the isUpdated3.0 extra, builds
 * the indicator and registers two page-change callbacks, which onDestroy unregisters. Leaving by
 * back goes through startOrFinish, which sets two guide flags to false and then either goes home
 * when accounts exist or finishes as cancelled. A result for request 992 finishes the screen with
 * RESULT_OK.
 */
package net.daum.android.mail.walkthroughs

import android.graphics.Color
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.viewpager2.adapter.PageAccessibilityFocusCallback
import androidx.viewpager2.widget.ViewPager2

import app.ui.DisplayUtils
import app.util3.AccessibilityUtils

import em.WalkthroughsClickListener
import em.WalkthroughsPageFragment
import em.WalkthroughsPagerAdapter

import app.preference.PreferenceUtils

import app.folder.AppUtils

import app.misc.AppUiHelper

import app.update.EnvManager

import account.AccountManager2

import net.daum.android.mail.R

import app.base.BaseActivity

import pa.WalkthroughsPageTransformer

import app.ui.Logger2



open class WalkthroughsActivity : BaseActivity() {

    fun getScreenType() = 3L

    fun getScreenId() = 3330

    companion object {
        /**
         * Sets both guide flags to false. With at least one account it hands off to
         * AppUtils.goHome, passing the intent's isScheme extra (false when the intent or extra is
         * absent), and returns. With no accounts it finishes the activity with RESULT_CANCELED.
         */
        fun startOrFinish(activity: Activity, intent: Intent?) {
            PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "guide", "firstRunning", false)
            PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "guide", "updateMango", false)
            AccountManager2.instance.getAccounts().size.let {
                if (it > 0) {
                    AppUtils.goHome(activity, intent, intent?.getBooleanExtra("isScheme", false) ?: false,true)
                    return
                }
            }

            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    lateinit var pager: ViewPager2
    lateinit var indicator: PagerIndicator
    lateinit var adapter: WalkthroughsPagerAdapter
    val pageItems = ArrayList<WalkthroughsPageFragment>()
    var isUpdated: Boolean = false
    var pageChangeCallback: PageAccessibilityFocusCallback? = null

    /**
     * Puts the close button 10dp below the status bar. API 30+ reads the statusBars inset type,
     * while older versions read the system window top inset. At density 3 with a 72px status bar,
     * the margin is 30 + 72 = 102px.
     */
    fun onWindowInsetsApplied(insets: WindowInsets) {
        findViewById<View>(R.id.walkthroughs_close_btn).apply {
            val params = layoutParams as RelativeLayout.LayoutParams
            params.topMargin = DisplayUtils.dpToPxInt(this@WalkthroughsActivity, 10) + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) insets.getInsets(WindowInsets.Type.statusBars()).top else insets.systemWindowInsetTop
            layoutParams = params
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for request 992 finishes this screen with RESULT_OK.
        if (requestCode == 992) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The guard skips this when onCreate has not set pager yet. Otherwise the adapter is
        // reassigned and the page is set back from indicator.currentItem.
        if (::pager.isInitialized) {
            pager.adapter = adapter
            pager.currentItem = indicator.currentItem
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate. indicator.viewPager is the same pager, so both
        // callbacks are removed from the pager here.
        indicator.viewPager.unregisterOnPageChangeCallback(indicator.accessibilityHelper)

        if (::pager.isInitialized) {
            pageChangeCallback?.let {
                pager.unregisterOnPageChangeCallback(it)
            }
        }
    }

    override fun handleOnBackPress() {
        startOrFinish(this, intent)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The flags are reapplied on every start, so the immersive full-screen layout with hidden
        // navigation and light status bar icons holds after returning to the screen.
        window.decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is locked on every API level except 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_walkthroughs)
        // The close button is placed from the window's insets (onWindowInsetsApplied).
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            onWindowInsetsApplied(insets)
            view.onApplyWindowInsets(insets)
        }

        isUpdated = intent.getBooleanExtra("isUpdated3.0", false)

        pager = findViewById(R.id.walkthroughs_pager)
        val dm = resources.displayMetrics
        val ratio = dm.heightPixels.toFloat() / dm.widthPixels.toFloat()
        Logger2.printLog(Log.VERBOSE, "WalkthroughsActivity", " ratio:$ratio" +
                " updateLayer:$isUpdated" +
                " widthPixels:${dm.widthPixels/dm.density}" +
                " isLongDevice:${(resources.configuration.screenLayout and Configuration.SCREENLAYOUT_LONG_MASK == Configuration.SCREENLAYOUT_LONG_YES)}")



        // Trace: when isUpdated is false, layouts 1 to 6 are added with indices 0 to 5. When it is
        // true, layout 1 is swapped for 0 and layout 2 is dropped, giving layouts 0, 3, 4, 5 and 6
        // with indices 0 to 4. In both cases pageCount equals the number of fragments added.
        val pageCount = if (isUpdated) 5 else 6
        var index = 0
        val layoutId = if (isUpdated) R.layout.walkthroughs_0 else R.layout.walkthroughs_1
        pageItems.add(WalkthroughsPageFragment.newInstance(layoutId, index++, pageCount))
        if (!isUpdated) {
            pageItems.add(WalkthroughsPageFragment.newInstance(R.layout.walkthroughs_2, index++,
                pageCount))
        }
        pageItems.add(WalkthroughsPageFragment.newInstance(R.layout.walkthroughs_3, index++,
            pageCount))
        pageItems.add(WalkthroughsPageFragment.newInstance(R.layout.walkthroughs_4, index++,
            pageCount))
        pageItems.add(WalkthroughsPageFragment.newInstance(R.layout.walkthroughs_5, index++,
            pageCount))
        pageItems.add(WalkthroughsPageFragment.newInstance(R.layout.walkthroughs_6, index++,
            pageCount))

        adapter = WalkthroughsPagerAdapter(this, pageItems)
        pager.adapter = adapter

        // The indicator is given the pager before its accessibilityHelper is registered. The page
        // transformer also varies with isUpdated.
        indicator = PagerIndicator(this, AppUiHelper.isLongScreen(this))
        indicator.viewPager = pager
        pager.registerOnPageChangeCallback(indicator.accessibilityHelper)
        indicator.viewPager.setPageTransformer(WalkthroughsPageTransformer(isUpdated))

        // 페이지 수만큼 인디케이터 버튼을 만들어 붙인다
        indicator.removeAllViews()
        // The dot count follows the adapter's itemCount, which is read after the adapter was set
        // above.
        val itemCount = indicator.viewPager.adapter!!.itemCount
        val layout = LinearLayout(indicator.context)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        // Tablets pin the dots to the top with 66.5dp of top padding. Phones pin them to the
        // bottom with either a fixed 627dp or the walkthrough_indicator_bottom_padding dimension.
        if (indicator.isTablet) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            layout.setPadding(0, DisplayUtils.dpToPx(indicator.context, 66.5f), 0, 0)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            if (indicator.hasFixedPadding) {
                layout.setPadding(0, 0, 0, DisplayUtils.dpToPxInt(indicator.context, 627))
            } else {
                layout.setPadding(0, 0, 0,
                    indicator.resources.getDimensionPixelSize(R.dimen.walkthrough_indicator_bottom_padding))
            }
        }
        layout.orientation = LinearLayout.HORIZONTAL
        layout.layoutParams = params
        for (i in 0 until itemCount) {
            val button = ImageButton(indicator.context)
            button.setImageResource(R.drawable.selector_indicator)
            // Each dot is 13.5dp wide. A zero minimum size keeps ImageButton's defaults from
            // widening it, and the transparent background removes the button frame.
            button.layoutParams = LinearLayout.LayoutParams(DisplayUtils.dpToPx(indicator.context, 13.5f),
                LinearLayout.LayoutParams.WRAP_CONTENT)
            button.setBackgroundColor(Color.TRANSPARENT)
            button.minimumWidth = 0
            button.minimumHeight = 0
            // Dots are neither focusable nor announced to accessibility services, and the tag
            // holds the page index i.
            button.isFocusable = false
            button.tag = i
            button.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            layout.addView(button)
        }
        layout.isFocusable = false
        layout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        // The container is stored on the indicator, and the dot for the current page (0 on a fresh
        // start) is marked selected.
        indicator.indicatorContainer = layout
        indicator.addView(layout)
        indicator.updateSelectedIndicator(pager.currentItem)

        pageChangeCallback = PageAccessibilityFocusCallback(this, 3)
        pageChangeCallback?.let {
            pager.registerOnPageChangeCallback(it)
        }

        findViewById<ViewGroup>(R.id.walkthroughs_wrap).addView(indicator)
        // Focus goes to the first page only if its fragment view already exists; otherwise nothing
        // is requested.
        adapter.getFragment(0).view?.let { AccessibilityUtils.requestAccessibilityFocus(it) }

        // The start and close buttons share WalkthroughsClickListener and are told apart by the
        // arguments 0 and 1.
        findViewById<View>(R.id.walkthroughs_start_btn).setOnClickListener(WalkthroughsClickListener(this, 0))

        findViewById<View>(R.id.walkthroughs_close_btn).setOnClickListener(WalkthroughsClickListener(this, 1))
        // Logs the two guide flags with a default of true, so a flag that was never written reads
        // true. It also logs preference_migrated with a default of false.
        Logger2.printLog(Log.INFO, "WalkthroughsActivity", "preference update:" + PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "guide", "updateMango", true)
                + " firstRunning:" + PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "guide", "firstRunning", true)
                + " isMigration:" + PreferenceUtils.getBoolean(this, "preference_migrated", false))
    }
}
