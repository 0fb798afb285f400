/*
 * Sends one blocking Retrofit request, chosen by an integer case index, using an account and one
 * optional string argument, and returns the raw Response for the caller to inspect. runCall builds
 * fresh headers from the account and key on every call, logs the account email and argument in
 * most branches, then runs the request with execute() inside the suspend function. Indexes 0 to 15
 * go through CinnamonClient; every other index reaches the recent-contacts service with an
 * If-Modified-Since header.
 */
package cinnamon.api

import android.util.Log
import app.ui.maskEmail
import app.ui.printLog
import retrofit2.Response
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelReservationParam
import net.daum.android.mail.command.cinnamon.model.spam.CinnamonSpamUrlParam
import net.daum.android.mail.legacy.model.Account
import app.ui.model.ApiException
import api.ApiServiceFactory
import app.api.ApiClient
import app.api.RecentContactsService

/**
 * Runs one Cinnamon (or Dante) API request for [account], selected by [caseIndex],
 * with [value] as the request's argument.
 */
class CinnamonCallCoroutine(
  private val caseIndex: Int,
  private val account: Account,
  private val value: String?
) {

  /**
   * The suppression covers extra, which no branch reads; key is passed to every header builder.
   */
  @Suppress("UNUSED_PARAMETER")
  suspend fun runCall(key: String, extra: String): Response<*> {
    // caseIndex is fixed at construction, so an instance always issues the same request; any index
    // outside 0 to 15, including negatives, takes the else branch.
    when (caseIndex) {
      // Cases 0 to 2 discard the server response. Any call that returns without throwing reports
      // Response.success(true).
      0 -> {
        printLog(
          Log.INFO, "CinnamonAPI",
          " [call address block] " + account.email + " address=" + maskEmail(value),
        )
        // value is wrapped in a one-element JSON array string, e.g. abc becomes ["abc"]; a null
        // value becomes ["null"] through string concatenation. The array goes in the first list
        // slot, with null in the second.
        CinnamonClient.getCinnamonInterface(account).updateBlockAddresses(
          CinnamonClient.headersFor(account, key),
          "[\"" + value + "\"]",
          null
        ).execute()
        return Response.success(true)
      }

      1 -> {
        printLog(
          Log.INFO, "CinnamonAPI",
          " [call address removeBlock] " + account.email + " address=" + maskEmail(value),
        )
        // Same array string as case 0, but placed in the second list slot with the first left
        // null.
        CinnamonClient.getCinnamonInterface(account).updateBlockAddresses(
          CinnamonClient.headersFor(account, key),
          null,
          "[\"" + value + "\"]"
        ).execute()
        return Response.success(true)
      }

      2 -> {
        printLog(
          Log.INFO, "CinnamonAPI",
          " [call address removeWhite] " + account.email + " address=" + maskEmail(value),
        )
        CinnamonClient.getCinnamonInterface(account).updateWhiteAddresses(
          CinnamonClient.headersFor(account, key),
          null,
          "[\"" + value + "\"]"
        ).execute()
        return Response.success(true)
      }

      3 -> {
        // A non-empty value selects fetchWithWwl with value as its argument; null or empty uses
        // plain fetch. Both use cinnamonApi rather than the per-account interface.
        return if (!value.isNullOrEmpty()) {
          CinnamonClient.cinnamonApi.fetchWithWwl(
            CinnamonClient.headersFor(account, key),
            value
          ).execute()
        } else {
          CinnamonClient.cinnamonApi.fetch(
            CinnamonClient.headersFor(account, key)
          ).execute()
        }
      }

      4 -> {
        printLog(
          Log.INFO,
          "CinnamonAPI",
          " [call folder create] " + account.email + " name:" + value,
        )
        return CinnamonClient.getCinnamonInterface(account).createFolder(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      5 -> {
        printLog(
          Log.INFO,
          "CinnamonAPI",
          " [call folder empty] " + account.email + " name:" + value,
        )
        val response = CinnamonClient.getCinnamonInterface(account).emptyFolder(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
        // A 202 becomes an ApiException with code 202 and message value plus " empty is
        // processing", so callers see an accepted-but-pending empty as a failure. Every other
        // status, including error codes, is returned unchanged.
        if (response.code() == 202) {
          throw ApiException(
            202,
            value.plus(" empty is processing")
          )
        } else
          return response
      }

      6 -> {
        printLog(
          Log.INFO,
          "CinnamonAPI",
          " [call folder info] " + account.email + " folderId:" + value
        )
        return CinnamonClient.getCinnamonInterface(account).getFolderInfo(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      7 -> {
        printLog(
          Log.INFO,
          "CinnamonAPI",
          " [call folder seen] " + account.email + " name:" + value
        )
        return CinnamonClient.getCinnamonInterface(account).markFolderSeen(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      8 -> {
        printLog(
          Log.INFO,
          "CinnamonAPI",
          " [call folder trashIfSeen] " + account.email + " name:" + value,
        )
        // The target is the fixed string "TRASH"; value is passed as the remaining argument.
        return CinnamonClient.getCinnamonInterface(account).moveSeenToFolder(
          CinnamonClient.headersFor(account, key),
          "TRASH",
          value
        ).execute()
      }

      9 -> {
        printLog(
          Log.INFO, "CinnamonAPI",
          " [call checkSpamUrl] " + account.email + " header:" + value
        )
        // value!! throws before any request when value is null. The string is split on commas and
        // each part trimmed, e.g. "a.com, b.com" gives [a.com, b.com]; an empty string gives one
        // empty element.
        val urlList = value!!.split(",").toList().map { it.trim() }
        return CinnamonClient.getCinnamonInterface(account).checkSpamUrl(
          CinnamonClient.headersFor(account, key),
          CinnamonSpamUrlParam(urlList)
        ).execute()
      }

      10 -> {
        printLog(
          Log.INFO,
          "CinnamonAPI",
          " [call message delete] " + account.email + " mailIds:" + value
        )
        // value is sent as one string, so several ids must already be joined in the format the
        // service expects.
        return CinnamonClient.getCinnamonInterface(account).deleteMessages(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      11 -> {
        printLog(
          Log.INFO, "CinnamonAPI",
          " [call message offsetInFolder] " + account.email + " mailId:" + value
        )
        return CinnamonClient.getCinnamonInterface(account).getOffsetInFolder(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      12 -> {
        printLog(
          Log.INFO, "CinnamonAPI", "[call message raw] " + account.email + " mailId:" + value
        )
        return CinnamonClient.getCinnamonInterface(account).getRawMessage(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      13 -> {
        // This branch writes no log, and value!! throws before the request when value is null.
        return CinnamonClient.getCinnamonInterface(account).cancelReservation(
          CinnamonClient.headersFor(account, key),
          CinnamonCancelReservationParam(value!!)
        ).execute()
      }

      14 -> {
        printLog(
          Log.INFO, "CinnamonAPI", "[call cancelSending] " + account.email + " messageId:" + value
        )
        return CinnamonClient.getCinnamonInterface(account).cancelSending(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      15 -> {
        printLog(
          Log.INFO, "CinnamonAPI", "[call sentnoti delete] " + account.email + " messageId:" + value
        )
        return CinnamonClient.getCinnamonInterface(account).deleteSentNotification(
          CinnamonClient.headersFor(account, key),
          value
        ).execute()
      }

      else -> {
        printLog(
          Log.INFO,
          "DanteAPI",
          " [call recent contacts list] " + account.email + " lastModified:" + value,
        )
        val service: RecentContactsService =
          ApiClient.service
        // buildHeaders must return a mutable map so that the extra header can be added below.
        val headers: MutableMap<String, String> =
          ApiServiceFactory.buildHeaders(account, key, null)
        // value!! makes a null value throw; otherwise value is sent verbatim as the
        // If-Modified-Since header, without date parsing or checking.
        headers["If-Modified-Since"] = value!!
        return service.getRecentContacts(headers).execute()
      }
    }
  }
}
