/*
 * On Android Q or later, when a MEDIA_UNMOUNTED broadcast arrives, stores "external_primary" as
 * the "volume_name" preference. Every other action, and earlier Android versions, are ignored.
 */
package net.daum.android.mail.common.receiver

import android.util.Log
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.update.EnvManager
import mail.sync4.MailHelper
import app.preference.PreferenceUtils
import app.ui.Logger2

class MediaMountedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (MailHelper.isQOrLater && intent != null && intent.action == "android.intent.action.MEDIA_UNMOUNTED") {
            Logger2.printLog(Log.INFO, TAG, "[scoped storage] sdcard unmounted")
            // Writes through EnvManager's application rather than the receiver's context, and the
            // !! throws if that is unset.
            PreferenceUtils.putString(EnvManager.getInstance().application!!, "volume_name", "external_primary")
        }
    }

    companion object {
        private const val TAG: String = "MediaMountedReceiver"
    }
}
