/*
 * Builds favicon filter rules from a JSON string kept in preferences and files them by filter type
 * in filterSetsByType. loadFilters first makes sure a set exists for each of the five filterTypes.
 * It then parses the JSON with Gson, turns every filter of every icon entry into a FaviconModel
 * that carries that entry's iconUrl, and adds it to the set for its type. Along the way, EMAIL
 * filters of two named entries have their addresses collected in adminEmails. Nothing here clears
 * either collection, so repeated loads only add.
 */
package app.favicon

import android.content.Context
import android.util.Log
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.nullIfBlank
import com.google.gson.Gson
import net.daum.android.mail.command.cinnamon.model.FaviconData
import java.util.concurrent.ConcurrentHashMap

object FaviconMatcher {

    val filterSetsByType = ConcurrentHashMap<String, MutableSet<FaviconModel>>()

    val filterTypes = arrayOf("ADMIN_DOMAIN", "ADMIN_EMAIL", "EMAIL_SUBJECT", "EMAIL", "DOMAIN")

    private val adminDomainModel = FaviconModel("ADMIN_DOMAIN", "@corp.example", null, null, "http://static.example/mail_static/app/favicon/data/profile_brand.jpg")

    val adminEmails = mutableSetOf<String?>()

    fun loadFilters(context: Context) {

        for (filterType in filterTypes) {
            // Only missing sets are created, so sets filled by an earlier load are kept.
            if (filterSetsByType[filterType] == null) {
                filterSetsByType[filterType] = mutableSetOf()
            }
        }

        val faviconFilterJson = PreferenceUtils.getString(context, "PREF_FAVICON_FILTER_JSON_v4", "").nullIfBlank()

        if (faviconFilterJson != null) {

            // Any parse failure is logged and yields null, which skips all filters below.
            val faviconData = try {
                Gson().fromJson(faviconFilterJson, FaviconData::class.java)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.debug("extension", "tryOrNull ${e.localizedMessage}")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            val filters2 = faviconData?.faviconInfo?.filter {
                it.filters.size > 0

            }?.flatMap { faviconInfo ->

                if (faviconInfo.filterName == "daum" || faviconInfo.filterName == "kakao") {
                    for (filter in faviconInfo.filters) {
                        if (filter.type == "EMAIL") {
                            val address = filter.email
                            Logger2.printLog(Log.VERBOSE, "FaviconMatcher", "[favicon] add adminAddress $address")

                            // The email may be null; it is added as is.
                            adminEmails.add(address)
                        }
                    }
                }

                faviconInfo.filters.map { filter ->
                    FaviconModel(filter.type, filter.domain, filter.email, filter.subject, faviconInfo.iconUrl)
                }


            }

            if (filters2 != null) {
                for (model in filters2) {

                    if (!filterSetsByType.containsKey(model.type)) {
                        filterSetsByType.put(model.type, mutableSetOf())
                    }

                    // FaviconModel is a data class, so a model equal to a stored one in all five
                    // fields is skipped without logging.
                    if (filterSetsByType[model.type]?.contains(model) == true) {
                        continue
                    }

                    (filterSetsByType[model.type])?.add(model)


                    Logger2.printLog(Log.VERBOSE, "FaviconMatcher", "[favicon] add filter $model")
                }
            }
        }

    }


}
