package app.api

import api.ApiServiceFactory
import app.preference.PreferenceUtils
import app.update.EnvManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.runBlocking
import net.daum.android.mail.legacy.model.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object ApiClient {

    // Indexed by the environment's dev code
    @JvmField
    val SERVER_URLS = arrayOf(
        "https://in.mail.example",
        "https://cbt-in.mail.example",
        "https://cbt-in.mail.example",
        "https://sandbox-in.mail.example",
        "https://alpha-in.mail.example",
        "with phase"
    )

    val DISPATCH_CONTEXT: CoroutineContext =
        SupervisorJob().plus(Dispatchers.IO)

    /**
     * Built once when the object is first used, so a later change of dev code or of the
     * customRecentContactsUrl setting (which, where stored, names the host instead) needs a new service.
     */
    @JvmField
    var service: RecentContactsService = run {
        val env = EnvManager.getInstance()
        ApiServiceFactory.createApi(
            PreferenceUtils.getString(env.application!!, "default", "customRecentContactsUrl", SERVER_URLS[env.cinnamonBaseUrlDevCode]),
            RecentContactsService::class.java,
            10000L,
            30000L,
            30000L
        ) as RecentContactsService
    }

    fun callApi(account: Account, apiCall: Function3<*, *, *, *>): Any? {
        val errorProcess = RecentAddressFormatter.ERROR_IGNORER
        val context = DISPATCH_CONTEXT
        // Blocks the calling thread until the call completes; no retry callback is given.
        return runBlocking(context) { apiCallCoroutine(account, apiCall, null, errorProcess) }
    }
}
