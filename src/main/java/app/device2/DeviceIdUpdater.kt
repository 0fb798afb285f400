package app.device2

import com.google.firebase.crashlytics.FirebaseCrashlytics

object DeviceIdUpdater : (String) -> Unit {

    override fun invoke(deviceId: String) {
        // The crash reporter keeps the id as its user id; it cuts ids longer than 1024 characters
        // and stores only a changed one.
        FirebaseCrashlytics.getInstance().setUserId(deviceId)
    }
}
