/*
 * Runs one of several network calls, or a single flow emission, selected by kind, and returns the
 * raw result to the suspend caller. invoke routes kind 1 to emitTransformed and every other kind
 * to callApi, which treats the first argument as a cookie string and needs a non-null account. The
 * calls made through getCinnamonInterface and ApiClient build headers from the account and cookie,
 * run synchronously with execute() and return a Retrofit Response. deleteAddress instead posts a
 * form through OkHttp and wraps its outcome as Response.success(1) or Response.success(0).
 */
package app.paging

import app.ui.LogHelper
import android.net.Uri
import android.util.Log
import api.ApiServiceFactory
import app.media.MailBackgroundWork
import entity.DaumAddress
import app.api.RecentAddressFormatter
import app.api.ApiClient
import app.mail.util2.MailUtils.buildHttpClient
import app.notify2.MailRepository
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.mapJoinOrEmpty
import app.ui.maskEmail
import cinnamon.api.CinnamonClient.getCinnamonInterface
import cinnamon.api.CinnamonClient.headersFor
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.flow.FlowCollector
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.model.RecentAddressItem
import net.daum.android.mail.backend.model.contacts.recent.RecentContactsPostModel
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonModifyParam
import net.daum.android.mail.command.cinnamon.model.mail.ModifyType
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationParam
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import net.daum.android.mail.legacy.model.Account
import okhttp3.FormBody
import okhttp3.Request
import retrofit2.Response
import unnamed.CommonUtils

/**
 * kind selects the operation: 1 emits a transformed value, 2 to 5 are specific calls, and any
 * other value adds recent contacts (kind 0, a paging-library internal, is in
 * ApiCallLambdaInternals). payload must match the kind, or a cast throws.
 */
class ApiCallLambda(private val kind: Int, private val payload: Any?, private val account: Account? = null) : suspend (Any?, Any?) -> Any? {

    /**
     * The arguments mean different things per kind: for kind 1 they are a FlowCollector and the
     * value to transform, otherwise the first is the cookie and the second is ignored.
     */
    override suspend fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            1 -> emitTransformed(first as FlowCollector<Any?>, second)
            else -> callApi(first as String)
        }
    }

    /**
     * payload is used as a suspend mapper here, so the collector receives the mapped value, not
     * the input value.
     */
    private suspend fun emitTransformed(collector: FlowCollector<Any?>, value: Any?) {
        collector.emit((payload as suspend (Any?) -> Any?)(value))
    }

    /**
     * A kind that is not 2 to 5 falls through to addRecentContacts, so an unexpected kind posts
     * recent contacts if payload happens to be a list.
     */
    private suspend fun callApi(cookie: String): Any? {
        // Every API kind needs an account; a missing one throws here before any request is built.
        val currentAccount = account!!
        return when (kind) {
            2 -> deleteAddress(currentAccount, cookie)
            3 -> deleteReservation(currentAccount, cookie)
            4 -> modifyMessage(currentAccount, cookie)
            5 -> patchPushOption(currentAccount, cookie)
            else -> addRecentContacts(currentAccount, cookie)
        }
    }

    private suspend fun deleteAddress(account: Account, cookie: String): Any? {
        val address = payload as DaumAddress
        Logger2.printLog(
            Log.INFO,
            "CinnamonAPI",
            " [call address delete] " + CommonUtils.maskEmail(account, "account.email") + " addr=" + AppInfo.appInfo.deleteAddressUrl + " item=" + maskEmail(address.email)
        )
        val okHttpClient = buildHttpClient(true, true, 10000L, 30000L)
        val formBody = FormBody.Builder().apply {
            add("dataSeq", "")
            add("addrs", address.addressId.toString())
        }.build()
        // Falls back to a fixed referer when the delete URL cannot be parsed
        val scheme = try {
            "mango://" + Uri.parse(AppInfo.appInfo.deleteAddressUrl).host
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        } ?: "mango://addressbook.example"
        val request = Request.Builder()
            .url(AppInfo.appInfo.deleteAddressUrl)
            .addHeader("Referer", scheme)
            .addHeader("Cookie", cookie)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .post(formBody)
            .build()
        // The call goes through FirebasePerfOkHttpClient.execute so it is measured, and use closes
        // the response after the block.
        return FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request)).use { response ->
            Logger2.printLog(
                Log.INFO,
                "CinnamonAPI",
                "[deleteAddress] item : " + maskEmail(address.email) + ", addressId : " + address.addressId + ", response : " + response.code
            )
            // HTTP errors are not thrown; any non-2xx status becomes Response.success(0), like a
            // body without the success marker.
            if (response.isSuccessful) {
                // A 2xx response only counts when its body text contains "success"; a null body
                // counts as failure.
                val success = response.body?.string()?.contains("success") ?: false
                if (success) {
                    // If the address database is unavailable, the local update is skipped but the
                    // call still reports 1.
                    val addressDao = MailBackgroundWork.getAddressDatabase(MailApplication.getInstance().applicationContext)?.addressDao()
                    if (addressDao != null) {
                        addressDao.updateSessionTimestamp(address.accountId, address.addressId)
                    }
                    Response.success(1)
                } else {
                    Response.success(0)
                }
            } else {
                Response.success(0)
            }
        }
    }

    private suspend fun deleteReservation(account: Account, cookie: String): Any? {
        // The cast inside the log message also smart-casts payload to Array<String>, which the
        // request parameter below relies on.
        Logger2.printLog(Log.INFO, "CinnamonAPI", " [call delete reservation] " + CommonUtils.maskEmail(account, "account.email") + " mailIds:" + payload as Array<String>)
        return getCinnamonInterface(account).deleteReservation(headersFor(account, cookie), CinnamonDeleteReservationParam(payload)).execute()
    }

    private suspend fun modifyMessage(account: Account, cookie: String): Any? {
        val param = payload as CinnamonModifyParam
        Logger2.printLog(Log.INFO, "CinnamonAPI", "[call message modify] " + CommonUtils.maskEmail(account, "account.email") + " param:" + param)
        // An invalid param throws MessagingException before any request is sent.
        if (!param.validate()) {
            throw javax.mail.MessagingException("no action")
        }
        val api = getCinnamonInterface(account)
        val headers = headersFor(account, cookie)
        // The action goes into the first action slot for ModifyType.ADD and into the second for
        // every other type; the mail ids are sent either way.
        return if (param.type == ModifyType.ADD) {
            api.modifyMessage(headers, param.action.param(), null, param.mailIdsParam).execute()
        } else {
            api.modifyMessage(headers, null, param.action.param(), param.mailIdsParam).execute()
        }
    }

    private suspend fun patchPushOption(account: Account, cookie: String): Any? {
        // As in deleteReservation, the cast in the log line makes payload a PushOptions for the
        // request below.
        Logger2.printLog(Log.INFO, "CinnamonAPI", " [call patchPushOption] " + CommonUtils.maskEmail(account, "account.email") + " setting=" + payload as PushOptions)
        // For accounts where isIncomingKakaoCinnamon() is true, no request is sent and a
        // successful Response with a null body is returned.
        return if (account.isIncomingKakaoCinnamon()) {
            Response.success(null)
        } else {
            getCinnamonInterface(account).patchPushOption(headersFor(account, cookie), payload).execute()
        }
    }

    private suspend fun addRecentContacts(account: Account, cookie: String): Any? {
        val items = payload as List<RecentAddressItem>
        Logger2.printLog(
            Log.INFO,
            "DanteAPI",
            " [call recent contacts add] " + CommonUtils.maskEmail(account, "account.email") + " size:" + items.size + " recentAddressItem:" + items.mapJoinOrEmpty { RecentAddressFormatter.FORMATTER(it) as String? }
        )
        // Each item is wrapped one to one, so an empty list still posts an empty body.
        val postModels = ArrayList<RecentContactsPostModel>(items.size)
        for (item in items) {
            postModels.add(RecentContactsPostModel(item))
        }
        return ApiClient.service.postRecentContacts(
            ApiServiceFactory.buildHeaders(account, cookie, null),
            postModels
        ).execute()
    }
}
