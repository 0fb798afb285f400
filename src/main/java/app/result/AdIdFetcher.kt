/*
 * Fetches the advertising-id info on the calling thread, stores it on the owning TiaraAnalytics,
 * and writes the id and the limit-ad-tracking flag into the tracker's config before saving it. As
 * a () -> Unit it runs as a task. The fetch blocks, so it must stay off the main thread, and
 * getTracker throws unless owner.initialized is true.
 */
package app.result

import android.util.Log
import app.ui.LogHelper
import app.mail.util.MailUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.update.EnvManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdIdFetcher(
        val owner : TiaraAnalytics
): () -> Unit {

    override fun invoke() {
        EnvManager.getInstance()
        // Any failure, including NotModifiedException, is logged and becomes null, so the task
        // ends without touching the owner or the tracker.
        val info = try {
            AdvertisingIdClient.getAdvertisingIdInfo(MailUtils.getApplicationInstance().getApplicationContext())
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        if (info == null) return
        owner.adIdInfo = info

        // A null id leaves adIdInfo stored but the config untouched. Unlike getTracker, this path
        // overwrites an ad id already in the config.
        val adId = info.id ?: return
        val ost = owner.adIdInfo ?: return
        val isLimitAdTrackingEnabled = ost.isLimitAdTrackingEnabled
        Logger2.printLog(Log.VERBOSE, "TIARA", "[ADID] updateADID " + adId + "/" + isLimitAdTrackingEnabled)
        val tracker = owner.getTracker()
        val config = tracker.config
        config.adId = adId
        config.limitAdTracking = isLimitAdTrackingEnabled
        config.applyLimitAdTracking()
        config.applyAdId()
        config.save()

    }
}
