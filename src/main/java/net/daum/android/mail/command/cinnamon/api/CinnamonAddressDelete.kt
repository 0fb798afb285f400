/*
 * Deletes one address-book entry by posting a form directly through OkHttp rather than the
 * Retrofit interface the sibling calls use, sending the cookie and a Referer built from the
 * endpoint host. The outcome is folded into an Int: 1 when the server answers HTTP 200 with a body
 * containing "success", and 0 otherwise. Only on 1 is the local address database stamped for that
 * item.
 */
package net.daum.android.mail.command.cinnamon.api

import android.util.Log
import android.net.Uri
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import net.daum.android.mail.addressbook.model.DaumAddressItem
import app.ui.model.NotModifiedException
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import app.media.MailBackgroundWork
import net.daum.android.mail.legacy.model.Account
import app.mail.util2.MailUtils
import okhttp3.FormBody
import okhttp3.Request
import retrofit2.Response
import java.net.HttpURLConnection

suspend fun cinnamonAddressDelete(account: Account, daumItem: DaumAddressItem, cookie: String): Response<Int> {
    Logger2.printLog(Log.INFO, "CinnamonAPI", " [call address delete] ${account.email} addr=${CinnamonAPI.getAddressDeleteAddress()} item=${Logger2.maskString(daumItem.getName())}")

    val client = MailUtils.buildHttpClient(true, true, 10000L, 30000L)
    val form = FormBody.Builder().apply {
        this.add("dataSeq", "")
        // The item id is sent as the only address to delete, and dataSeq is sent empty.
        this.add("addrs", daumItem.id.toString())
    }.build()
    // Referer is taken from the delete endpoint's host; on any failure the default one is used
    val referer = try {
        ApiWrapper.getReferer() + Uri.parse(CinnamonAPI.getAddressDeleteAddress()).host
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            Logger2.printLog(Log.ERROR, "extension", "tryOrNull ${e.localizedMessage}")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    } ?: "mango://addrbook6.example"
    val request = Request.Builder()
        .url(CinnamonAPI.getAddressDeleteAddress())
        .header("Referer", referer)
        .header("Cookie", cookie)
        .header("Content-Type","application/x-www-form-urlencoded")
        .post(form)
        .build()


    return FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
        Logger2.printLog(Log.INFO, "CinnamonAPI", "[deleteAddress] item : ${Logger2.maskString(daumItem.getName())}, addressId : ${daumItem.id}, response : ${response.code}")

        if (HttpURLConnection.HTTP_OK == response.code) {
            // A missing body reads as empty and so counts as failure; any body with the substring
            // anywhere counts as success.
            val result = response.body?.string().orEmpty().contains("success")
            if (result) {
                val addressDatabase = MailBackgroundWork.getAddressDatabase(
                    MailApplication.getInstance().applicationContext
                )
                // If the database or its DAO is null, the update is skipped but 1 is still
                // returned.
                addressDatabase?.addressDao()?.updateSessionTimestamp(daumItem.accountId, daumItem.id)
                1
            } else 0
        } else {
            0
        }
    }.let {
        // Success is always wrapped, so callers tell outcomes apart by 1 or 0, while a network
        // failure in execute throws instead.
        Response.success(it)
    }
}
