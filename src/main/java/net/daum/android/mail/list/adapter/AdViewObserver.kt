/*
 * Forwards lifecycle events to the adapter's ad view: restart reloads the ad, resume and pause
 * resume or pause it, and destroy releases it. Every call does nothing when adView is null.
 */
package net.daum.android.mail.list.adapter

import androidx.lifecycle.LifecycleOwner
import app.ui.Logger2

import app.holder.MailListAdapter


import net.daum.android.mail.common.lifecycle.MailAppDefaultLifeCycleObserver

class AdViewObserver(val adHolder: MailListAdapter) : MailAppDefaultLifeCycleObserver() {

    override fun onRestarted(owner: LifecycleOwner) {
        Logger2.debug("MailListAdapter", "[ad] request load")
        adHolder.adView?.loadAd()
    }

    override fun onResume2(owner: LifecycleOwner) {
        adHolder.adView?.resume()
    }

    override fun onPause(owner: LifecycleOwner) {
        adHolder.adView?.pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The base observer's destroy handling runs before the ad view is destroyed.
        super.onDestroy(owner)
        adHolder.adView?.destroy()
    }
}
