package app.device2

import filter.AccountFilter
import java.util.concurrent.atomic.AtomicMarkableReference
import app.mail.sync5.SentAddressDao
import text.StringLimits
import com.google.firebase.crashlytics.FirebaseCrashlytics

object DeviceIdUpdater : (String) -> Unit {

    override fun invoke(deviceId: String) {
        val reporter = FirebaseCrashlytics.getInstance()
        if (reporter != null) {
            val userState = reporter.engine.session.userState
            // Ids longer than 1024 characters are cut before comparing.
            val limitedId = StringLimits.limit(1024, deviceId)
            val idReference = userState.idReference as AtomicMarkableReference<String?>
            // only a changed id is stored and handed to the worker
            val changed = synchronized(idReference) {
                // The id is compared and set under one lock, so concurrent calls with the same new
                // id submit only one job.
                if (limitedId == idReference.reference) {
                    false
                } else {
                    idReference.set(limitedId, true)
                    true
                }
            }
            if (changed) {
                (userState.worker as SentAddressDao).submit(AccountFilter(userState, 1))
            }
        }
    }
}
