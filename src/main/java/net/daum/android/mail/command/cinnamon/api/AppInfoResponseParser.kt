package net.daum.android.mail.command.cinnamon.api

import com.google.gson.Gson
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import okhttp3.Response

object AppInfoResponseParser : (Response) -> AppInfo {
    /**
     * A null response body is passed on as an empty string.
     */
    override fun invoke(response: Response): AppInfo =
        Gson().fromJson(response.body?.string() ?: "", AppInfo::class.java)
}
