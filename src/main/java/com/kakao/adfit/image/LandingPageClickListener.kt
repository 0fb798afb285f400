/*
 * Makes a view open an ad landing page on click, dropping repeat clicks within 500 ms using a
 * timestamp kept in clickCondition. The constructor gives the view a fallback content description,
 * makes it clickable, and installs this object as its click listener and accessibility delegate.
 * unbindView removes the click listener and the accessibility delegate. On a click, the URL goes
 * first to the external launcher's redirect handling, then to landingPageHandler, and the in-app
 * browser opens only if both decline.
 */
package com.kakao.adfit.image

import android.content.Context
import android.os.SystemClock
import android.view.View
import com.kakao.adfit.ads.R
import com.kakao.adfit.common.inappbrowser.activity.IABActivity
import com.kakao.adfit.web.AccessibilityDelegates
import com.kakao.adfit.web.AdLogger
import com.kakao.adfit.web.ExternalUrlLauncher

internal class LandingPageClickListener(
    private val view:          View,
    private val url:           String?,
    private val clickCondition: ClickCondition,
    private val landingPageHandler: (String) -> Boolean
) : AdViewBinding(), View.OnClickListener {
    init {
        // A default ad info string is set only when the view has none, so accessibility services
        // always have something to announce.
        if (view.contentDescription.isNullOrBlank()) {
            view.contentDescription = view.resources.getString(R.string.adfit_ad_info_description)
        }

        view.isClickable = true
        view.setOnClickListener(this)
        view.accessibilityDelegate = AccessibilityDelegates.clickable()
    }

    override fun unbindView() {
        view.setOnClickListener(null)
        view.accessibilityDelegate = null
    }

    override fun onClick(v: View) {
        if (!isActive() || url == null) {
            return
        }

        // Ignore clicks repeated within 500 ms.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val sinceLastClick = elapsedRealtime - clickCondition.lastClickTime
        // A negative gap (a stored time ahead of now) is accepted too. For example, a last click
        // at 1000 and a new one at 1300 gives 300, which is dropped, while one at 1600 gives 600
        // and opens.
        if (sinceLastClick > 500L || sinceLastClick < 0L) {
            clickCondition.lastClickTime = elapsedRealtime
            val context = v.context
            openLandingPage(context, url)
        }
    }

    private fun openLandingPage(context: Context, url: String) {
        // Each handler returning true means the URL was consumed, so later steps are skipped.
        if (ExternalUrlLauncher.instance.handleRwbRedirect(context, url)) {
            return
        }

        if (landingPageHandler(url)) {
            return
        }

        // Fall back to the in-app browser.
        try {
            val intent = IABActivity.newIntent(context, url)
            context.startActivity(intent)
        } catch (e: Exception) {
            AdLogger.error("Failed to start IABActivity. [error = $e]")
        }
    }
}
