/*
 * Bundles eight single-purpose mappers under one (Any?) -> Any? type, each selected by its index
 * and exposed as a companion instance. They parse app info JSON, check that a file exists, turn
 * errors into null or a fallback value, and read one field from an SMessage.
 */
package cinnamon.api

import java.io.File
import app.ui.model.ApiException
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo
import net.daum.android.mail.legacy.model.SMessage
import okhttp3.Response
import okhttp3.ResponseBody

class ResponseMapper(private val index: Int) : (Any?) -> Any? {

  fun selectField(message: SMessage): String? {
    return when (index) {
      // Index 3 returns the folder id, 4 the sender address, and 5 the mail id, with "invalid"
      // when the mail id is null.
      3 -> message.getFolderIfEmptyUpdate()!!.getFolderId()
      4 -> message.addressFrom
      else -> message.mailId ?: "invalid"
    }
  }

  override fun invoke(p1: Any?): Any? = when (index) {
    0 -> {
      val response = p1 as Response
      val gson = com.google.gson.Gson()
      val body: ResponseBody? = response.body
      // A missing body is read as an empty string before it goes to Gson.
      val s = body?.string() ?: ""
      gson.fromJson(s, AppInfo::class.java) as AppInfo
    }
    1 -> (p1 as File).exists()
    2 -> {
      val e = p1 as Throwable
      // Only an ApiException with code 404 maps to an empty CinnamonSpamUrlInfo; every other error
      // yields null.
      if (e is ApiException && e.code == 404) CinnamonSpamUrlInfo() else null
    }
    3, 4, 5 -> selectField(p1 as SMessage)
    else -> {
      // Indexes 6 and 7 cast the input to Throwable, so any other input type throws
      // ClassCastException; a Throwable yields null.
      p1 as Throwable
      null
    }
  }

  companion object {
    val appInfoParser = ResponseMapper(0)
    val fileExistsCheck = ResponseMapper(1)
    val spamErrorMapper = ResponseMapper(2)
    val folderIdGetter = ResponseMapper(3)
    val addressFromGetter = ResponseMapper(4)
    val mailIdGetter = ResponseMapper(5)
    val errorToNull = ResponseMapper(6)
    val errorToNullAlt = ResponseMapper(7)
  }
}
