/*
 * Picks a favicon URL for a sender whose SPF check passed by testing the request against filter
 * sets grouped by type. extractUrl walks FaviconFilters.filterTypes in order and asks matches for
 * the first hit in each type's set. The hit of the earliest type supplies the iconUrl, which is
 * returned as a response tagged "favicon". A request with no hit, or whose hit has no iconUrl,
 * yields null.
 */
package app.image

import android.util.Log
import app.favicon.FaviconMatcher as FaviconFilters
import app.favicon.FaviconModel
import app.ui.Logger2
import app.view.animation.maskEmail
import app.view.animation.maskString
import profile.extract.ProfileExtractRequestModel
import profile.extract.ProfileExtractResponseModel

class FaviconMatcher : CacheEntryStore {
    override fun accepts(request: ProfileExtractRequestModel): Boolean {
        // indexOf > 0 requires an '@' that is not the first character, so "@x.com" and addresses
        // without '@' are rejected.
        return request.spfPassed == true && request.email.indexOf("@") > 0
    }

    override fun extractUrl(request: ProfileExtractRequestModel): ProfileExtractResponseModel? {
        var email = request.email
        var subject = request.subject
        var isAdminMail = request.isAdminMail

        var filters = FaviconFilters.filterTypes

        var filtersMatched = ArrayList<FaviconModel>()
        // Types are checked in FaviconFilters.filterTypes order, and within each type the first matching
        // filter wins.
        for (i in filters.indices) {
            val type = filters[i]

            var matched: FaviconModel? = null
            val sets = FaviconFilters.filterSetsByType[type]

            if (sets != null) {
                for (filter in sets) {
                    if (matches(filter, email, request.subject, isAdminMail)) {
                        matched = filter
                        break
                    }
                }
            }
            if (null != matched) { filtersMatched.add(matched) }
        }

        // Hits from later types are collected as well, but only the first one is used, so type
        // order sets priority: if the types are [EMAIL, DOMAIN] and both match, the EMAIL filter
        // wins.
        val filter = filtersMatched.firstOrNull()
        if (null != filter) {
            Logger2.printLog(Log.VERBOSE, "FaviconMatcher", "[favicon] contains ${email.maskEmail()}/${subject?.maskString()} isAdminMail=$isAdminMail filter:$filter")
        } else {
            Logger2.printLog(Log.VERBOSE, "FaviconMatcher", "[favicon] find fail ${email.maskEmail()}/${subject?.maskString()} isAdminMail=$isAdminMail ")
        }
        val url = filter?.iconUrl
        return if (null != url) {
            ProfileExtractResponseModel(url, "favicon")
        } else {
            null
        }
    }

    private fun matches(
        c: FaviconModel,
        email: String,
        subject: String?,
        isAdminMail: Boolean
    ): Boolean {
        val filterType = c.email
        val type = c.type
        // An unknown type string falls through to false, and so does EMAIL_SUBJECT when neither
        // the domain nor the exact email matches.
        when (type) {
            "EMAIL" -> {
                return !filterType.isNullOrEmpty() && filterType == email
            }
            "DOMAIN" -> {
                return c.matchesDomain(email)
            }
            "EMAIL_SUBJECT" -> {
                if (c.matchesDomain(email) || (!filterType.isNullOrEmpty() && filterType == email)) {
                    val filterSubject = c.subject
                    // The subject test is a case-sensitive substring check: filter "Invoice"
                    // matches "Your Invoice #3" but not "invoice".
                    return filterSubject != null && subject != null && subject.contains(filterSubject)
                }
            }
            "ADMIN_DOMAIN" -> {
                return isAdminMail && c.matchesDomain(email)
            }
        }
        return false
    }
}
