/*
 * Looks up a profile thumbnail and nickname for an email in a Google photo feed and caches the
 * outcome per email in the profile database. A cached row is answered first. Otherwise a GET
 * fetches the user's JSON feed, and its result, hit or miss, is saved so that later calls for that
 * email skip the network. The lookup runs only when the app config enables Gmail profiles.
 */
package app.image

import android.util.Log
import android.text.TextUtils
import app.dao.ProfileCacheAndPreferenceDatabaseHelper
import app.mail.util.MailUtils as AppMailUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import app.mail.util2.MailUtils
import app.ui.Logger2
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import okhttp3.Request
import org.json.JSONObject
import profile.extract.ProfileExtractRequestModel
import profile.extract.ProfileExtractResponseModel

class GmailProfileUrlExtractor() : CacheEntryStore {

    private val context = AppMailUtils.getApplicationInstance().applicationContext

    override fun accepts(request: ProfileExtractRequestModel): Boolean {
        return AppInfo.appInfo.enableGmailProfile
    }

    override fun extractUrl(request: ProfileExtractRequestModel): ProfileExtractResponseModel? {
        val dao = ProfileCacheAndPreferenceDatabaseHelper.getInstance(context)
        val res = dao.loadApiResult(request.email)
        if (res != null) {
            Logger2.printLog(Log.VERBOSE, "GmailProfileUrlExtractor", "extract db-cache $request res:$res")
            // A cached entry whose url is empty counts as a known miss and becomes null without a
            // request.
            return if (res.url.isEmpty()) null else res
        }
        // The call below is synchronous, so this method must not run on the main thread.
        val client = MailUtils.buildHttpClient(true, false, 5000L, 5000L)
        val url = "https://picasaweb.google.com/data/feed/api/user/".toHttpUrlOrNull()?.newBuilder() ?: throw IllegalArgumentException("fail to create httpurl")
        // The email becomes a single path segment, so a '/' in it cannot add further segments.
        url.addPathSegment(request.email)
        url.addQueryParameter("alt", "json")
        val request1 = Request.Builder().url(url.build()).get().build()
        return FirebasePerfOkHttpClient.execute(client.newCall(request1)).use { response ->
            if (response.isSuccessful) {
                // This return leaves extractUrl directly, and use still closes the response. A
                // null body gives null and caches nothing. A missing feed, user, thumbnail or
                // entry key throws a JSONException out of extractUrl.
                return response.body?.let { b ->
                    val parsed = JSONObject(b.string()).let { json ->
                        json.getJSONObject("feed")
                    }
                    val nickname = parsed.getJSONObject("gphoto\$user").getString("\$t")
                    val thumbnail = parsed.getJSONObject("gphoto\$thumbnail").getString("\$t")
                    val jsonEntries = parsed.getJSONArray("entry")
                    if (!TextUtils.isEmpty(thumbnail)) {
                        var numOfPosts = 0
                        val total = jsonEntries.length()
                        // Photo counts are summed across entries, and an entry lacking
                        // gphoto$numphotos is logged and skipped, so counts of 3, missing and 0
                        // add up to 3.
                        for (i in 0 until total) {
                            val exist = jsonEntries[i] as JSONObject
                            try {
                                val gphoto = exist.getJSONObject("gphoto\$numphotos")
                                numOfPosts += gphoto.getInt("\$t")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // A thumbnail counts only when at least one photo exists; otherwise the
                        // empty marker is cached.
                        if (numOfPosts > 0) {
                            val result = ProfileExtractResponseModel(thumbnail, nickname)
                            dao.saveApiResult(request.email, result)
                            result
                        } else {
                            dao.saveApiResult(request.email, ImageLoader.EMPTY_KEY)
                            null
                        }
                    } else {
                        dao.saveApiResult(request.email, ImageLoader.EMPTY_KEY)
                        null
                    }
                }
            } else {
                dao.saveApiResult(request.email, ImageLoader.EMPTY_KEY)
                null
            }
        }
    }
}
