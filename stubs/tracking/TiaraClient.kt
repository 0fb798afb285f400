// Stand-in for the Tiara analytics SDK (its stored ids); the SDK is not served, nothing is sent.
package tracking

import android.content.Context

/** Keeps the analytics ids (tuid, uuid, install data) in the app's private preferences. */
object TiaraClient {
    private const val PREFS = "tiara"

    @JvmStatic
    fun readPreference(context: Context?, key: String): String? {
        return context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(key, null)
    }

    @JvmStatic
    fun writePreference(context: Context?, key: String, value: String?) {
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }
}
