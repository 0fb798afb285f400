/*
 * Declares the Cinnamon mail API endpoints as Retrofit methods. Each returns an unexecuted Call,
 * and callers such as CinnamonAccountInfoCall run it with execute() and read the Response. Form
 * endpoints send their @Field values url-encoded, @Body endpoints send a converted object, and
 * Call<Void> endpoints leave only the status code to check. Several paths are shared by more than
 * one method, so one endpoint is reached with different field sets. Paths with a leading slash
 * resolve from the host root, while paths without one, such as "v2/setting/basic", resolve
 * relative to the base URL's path.
 */
package cinnamon.api

import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressResponse
import net.daum.android.mail.command.cinnamon.model.address.CinnamonBlockAddressList
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonDeleteResult
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMail
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailList
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailOffset
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSentNotiMailList
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo
import net.daum.android.mail.command.cinnamon.model.mail.SearchResponse
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.android.mail.command.cinnamon.model.notice.NoticeLastUpdateDateResponse
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelReservationParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelSendResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDraftOrSaveToMeResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonReserveResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResultV3
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadRequestParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadUrl
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonAccountsSetting
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonBasicSetting
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonDefaultSenderParam
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage
import net.daum.android.mail.command.cinnamon.model.settings.MailApiStatusResponse
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import net.daum.android.mail.command.cinnamon.model.settings.SearchOption
import net.daum.android.mail.command.cinnamon.model.spam.CinnamonSpamUrlParam
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenInfo
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.OPTIONS
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit interface of the Cinnamon mail API that [CinnamonClient] builds. Every call but the
 * app-level ones (favicon, notice date, sticker, provider) takes the headers of
 * [CinnamonClient.headersFor].
 */
interface CinnamonApi {

    // folders

    @GET("/v2/folders")
    fun folders(@HeaderMap headers: Map<String, String>): Call<Array<CinnamonFolderInfo>>

    @GET("/v2/folders/{folderId}")
    fun getFolderInfo(@HeaderMap headers: Map<String, String>, @Path("folderId") folderId: String?): Call<CinnamonFolderInfo>

    @FormUrlEncoded
    @POST("/v2/folders")
    fun createFolder(@HeaderMap headers: Map<String, String>, @Field("name") name: String?): Call<CinnamonFolderInfo>

    /**
     * The request sends no body and returns Call<Void>, so only the response status tells whether
     * the folder was emptied.
     */
    @POST("/v2/folders/{folderId}/deleteMails")
    fun emptyFolder(@HeaderMap headers: Map<String, String>, @Path("folderId") folderId: String?): Call<Void>

    /**
     * This works like emptyFolder: the folder is addressed only by the path, and success is judged
     * only by the status code.
     */
    @POST("/v2/folders/{folderId}/readMails")
    fun markFolderSeen(@HeaderMap headers: Map<String, String>, @Path("folderId") folderId: String?): Call<Void>

    /**
     * labelIds=UNREAD is fixed in the URL, folderId is added as a second query parameter, and the
     * target folder travels in the form body. A null folderId is dropped from the query.
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify?labelIds=UNREAD")
    fun moveSeenToFolder(
        @HeaderMap headers: Map<String, String>,
        @Field("moveToFolderId") toFolderId: String,
        @Query("folderId") folderId: String?
    ): Call<Void>

    // mails

    @GET("/v2/mails?labelIds=")
    fun getMailList(
        @HeaderMap headers: Map<String, String>,
        @Query("folderId") folderId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Call<CinnamonMailList>

    /**
     * When notReplaceCid is null, Retrofit omits it from the query string, so the request carries
     * only headerFields.
     */
    @GET("/v2/mails/{mailId}")
    fun getMessage(
        @HeaderMap headers: Map<String, String>,
        @Path("mailId") mailId: String,
        @Query("headerFields") headerFields: String,
        @Query("notReplaceCid") notReplaceCid: Boolean?
    ): Call<CinnamonMail>

    /**
     * The response reports where this mail sits within its folder. The same null-path rule as
     * getFolderInfo applies to mailId.
     */
    @GET("/v2/mails/{mailId}/offsetInFolder")
    fun getOffsetInFolder(@HeaderMap headers: Map<String, String>, @Path("mailId") mailId: String?): Call<CinnamonMailOffset>

    /**
     * The raw message is returned as a String instead of a parsed CinnamonMail.
     */
    @GET("/v2/mails/{mailId}/raw")
    fun getRawMessage(@HeaderMap headers: Map<String, String>, @Path("mailId") mailId: String?): Call<String>

    /**
     * This shares /v2/mails/modify with moveMessage and moveSeenToFolder. Null label fields are
     * left out, so passing only addLabelIds sends just that field plus mailIds.
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify")
    fun modifyMessage(
        @HeaderMap headers: Map<String, String>,
        @Field("addLabelIds") addLabelIds: String?,
        @Field("removeLabelIds") removeLabelIds: String?,
        @Field("mailIds") mailIds: String?
    ): Call<Void>

    /**
     * The parameter object is serialized as the JSON body of a PUT; cancelReservation uses the
     * same pattern on a sibling v3 path.
     */
    @PUT("/v3/mails/reserve/delete")
    fun deleteReservation(@HeaderMap headers: Map<String, String>, @Body param: CinnamonDeleteReservationParam): Call<CinnamonDeleteReservationResult>

    /**
     * This writes to the same /v2/setting/alarm path that pushOptions reads, using a PushOptions
     * body.
     */
    @PATCH("/v2/setting/alarm")
    fun patchPushOption(@HeaderMap headers: Map<String, String>, @Body options: PushOptions): Call<Void>

    /** Only the status of an inline part's raw path (CinnamonInlineInfo.inlinePath) is asked for. */
    @HEAD
    fun headInline(@HeaderMap headers: Map<String, String>, @Url inlinePath: String): Call<Void>

    /**
     * Both fields are non-null here, so every request carries a target folder and a mail id list.
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify")
    fun moveMessage(
        @HeaderMap headers: Map<String, String>,
        @Field("moveToFolderId") toFolderId: String,
        @Field("mailIds") mailIds: String
    ): Call<Void>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v2/mails", hasBody = true)
    fun deleteMessages(@HeaderMap headers: Map<String, String>, @Field("mailIds") mailIds: String?): Call<CinnamonDeleteResult>

    /**
     * The URLs to check are sent as a JSON body, and the verdict comes back as
     * CinnamonSpamUrlInfo.
     */
    @POST("/v2/spam/urls")
    fun checkSpamUrl(@HeaderMap headers: Map<String, String>, @Body param: CinnamonSpamUrlParam): Call<CinnamonSpamUrlInfo>

    /**
     * CinnamonAccountInfoCall index 1 calls this through shortTimeoutApi and writes no log line.
     */
    @GET("/v2/status/mails")
    fun getMailInfo(@HeaderMap headers: Map<String, String>): Call<MailApiStatusResponse>

    // search

    @GET("/v2/mails/search/options")
    fun getSearchOption(@HeaderMap headers: Map<String, String>): Call<SearchOption>

    /**
     * This has the same shape as getSearchOption on an /options2 path. Both return SearchOption,
     * so callers can use either one.
     */
    @GET("/v2/mails/search/options2")
    fun getSearchOption2(@HeaderMap headers: Map<String, String>): Call<SearchOption>

    /**
     * The same POST /v2/mails/search serves searchDetail, lunarSearch and grepSearch; only the
     * form fields differ. A null nextOffset is omitted from the body.
     */
    @FormUrlEncoded
    @POST("/v2/mails/search")
    fun search(
        @HeaderMap headers: Map<String, String>,
        @Field("query") query: String,
        @Field("field") field: String,
        @Field("nextOffset") nextOffset: String?
    ): Call<SearchResponse>

    /**
     * Every criterion is nullable and omitted when null, so a call with only subject set sends
     * subject and nothing else.
     */
    @FormUrlEncoded
    @POST("/v2/mails/search")
    fun searchDetail(
        @HeaderMap headers: Map<String, String>,
        @Field("folderId") folderId: String?,
        @Field("from") from: String?,
        @Field("to") to: String?,
        @Field("cc") cc: String?,
        @Field("subject") subject: String?,
        @Field("body") body: String?,
        @Field("file") file: String?,
        @Field("nextOffset") nextOffset: String?
    ): Call<SearchResponse>

    /** The ranged form of [search] (SearchViewTask's lunar search). */
    @FormUrlEncoded
    @POST("/v2/mails/search")
    fun lunarSearch(
        @HeaderMap headers: Map<String, String>,
        @Field("startIndex") startIndex: Int,
        @Field("endIndex") endIndex: Int,
        @Field("query") query: String?,
        @Field("field") field: String?,
        @Field("nextOffset") nextOffset: String?
    ): Call<SearchResponse>

    /** The ranged form of [searchDetail] (SearchViewTask's grep search). */
    @FormUrlEncoded
    @POST("/v2/mails/search")
    fun grepSearch(
        @HeaderMap headers: Map<String, String>,
        @Field("startIndex") startIndex: Int,
        @Field("endIndex") endIndex: Int,
        @Field("folderId") folderId: String?,
        @Field("from") from: String?,
        @Field("to") to: String?,
        @Field("cc") cc: String?,
        @Field("subject") subject: String?,
        @Field("body") body: String?,
        @Field("file") file: String?,
        @Field("nextOffset") nextOffset: String?
    ): Call<SearchResponse>

    // send

    // The delayed send (a cancel window, CinnamonSender's mode 4) is v3; the plain send (mode 2)
    // is the alternate v2 call, as CinnamonSender reads their results.
    @POST("/v3/mails/send")
    fun send(@HeaderMap headers: Map<String, String>, @Body param: CinnamonSendParam): Call<CinnamonSendResultV3>

    /**
     * This takes the same CinnamonSendParam as send, draft, reserve and sendToMe; only the path
     * and the result type differ.
     */
    @POST("/v2/mails/send")
    fun sendAlternate(@HeaderMap headers: Map<String, String>, @Body param: CinnamonSendParam): Call<CinnamonSendResult>

    /**
     * The draft is posted as JSON and returns the result type that sendToMe also uses.
     */
    @POST("/v2/mails/draft")
    fun draft(@HeaderMap headers: Map<String, String>, @Body param: CinnamonSendParam): Call<CinnamonDraftOrSaveToMeResult>

    /**
     * This is a v2 reservation. Its cancel and delete calls are the v3 PUTs on /v3/mails/reserve.
     */
    @POST("/v2/mails/reserve")
    fun reserve(@HeaderMap headers: Map<String, String>, @Body param: CinnamonSendParam): Call<CinnamonReserveResult>

    /**
     * This returns CinnamonDraftOrSaveToMeResult, the same type as draft.
     */
    @POST("/v2/mails/saveToMe")
    fun sendToMe(@HeaderMap headers: Map<String, String>, @Body param: CinnamonSendParam): Call<CinnamonDraftOrSaveToMeResult>

    /**
     * The request parameters go as a JSON body, and an upload URL comes back as CinnamonUploadUrl.
     */
    @POST("/v2/upload/attach/uploadUrl")
    fun getUploadUrl(@HeaderMap headers: Map<String, String>, @Body param: CinnamonUploadRequestParam): Call<CinnamonUploadUrl>

    @Headers("Access-Control-Request-Headers:content-type", "Access-Control-Request-Method:POST")
    @OPTIONS("/v2/upload/attach/uploadUrl")
    fun options(@HeaderMap headers: Map<String, String>): Call<Void>

    /**
     * Only the status matters, because the call returns Call<Void>.
     */
    @PUT("/v3/mails/reserve/cancel")
    fun cancelReservation(@HeaderMap headers: Map<String, String>, @Body param: CinnamonCancelReservationParam): Call<Void>

    /**
     * A null messageId fails when the request is built, because Retrofit does not allow null path
     * values.
     */
    @POST("/v3/mails/send/{messageId}/cancel")
    fun cancelSending(@HeaderMap headers: Map<String, String>, @Path("messageId") messageId: String?): Call<Void>

    // sent notification (read receipts)

    @GET("/v2/cmails?folderId=CMAIL&labelIds=")
    fun getSentNotiList(
        @HeaderMap headers: Map<String, String>,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Call<CinnamonSentNotiMailList>

    /**
     * With encoded = true, messageId is inserted into the path as given, not percent-encoded. A
     * value containing "/" therefore adds a path segment, so callers must pass it already encoded.
     */
    @FormUrlEncoded
    @POST("/v2/cmails/{messageId}/cancelsSend")
    fun cancelSent(
        @HeaderMap headers: Map<String, String>,
        @Path(value = "messageId", encoded = true) messageId: String,
        @Field("toAddrs") toAddrs: String
    ): Call<CinnamonCancelSendResult>

    /**
     * This uses the same body-carrying DELETE pattern as deleteMessages, on the cmails path.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v2/cmails", hasBody = true)
    fun deleteSentNotification(@HeaderMap headers: Map<String, String>, @Field("mailIds") mailIds: String?): Call<CinnamonDeleteResult>

    // address book and spam settings

    @GET("v2/addressbook")
    fun addressList(
        @HeaderMap headers: Map<String, String>,
        @Query("lastModified") lastModified: String,
        @Query("includeGroups") includeGroups: String?
    ): Call<String>

    /**
     * The whole address entry is sent as the single form field data.
     */
    @FormUrlEncoded
    @POST("/v2/addressbook")
    fun addAddress(@HeaderMap headers: Map<String, String>, @Field("data") data: String): Call<CinnamonAddAddressResponse>

    /**
     * CinnamonAccountInfoCall index 0 calls this and logs the masked account first.
     */
    @GET("/v2/setting/spam/blockedaddresses")
    fun addressBlockList(@HeaderMap headers: Map<String, String>): Call<CinnamonBlockAddressList>

    /**
     * A null list is omitted from the form, so a call with only removals sends just
     * removeAddresses. The reply is read as a raw String.
     */
    @FormUrlEncoded
    @POST("/v2/setting/spam/blockedaddresses/modify")
    fun updateBlockAddresses(
        @HeaderMap headers: Map<String, String>,
        @Field("addAddresses") addAddresses: String?,
        @Field("removeAddresses") removeAddresses: String?
    ): Call<String>

    /**
     * This mirrors updateBlockAddresses for the whitelist path, with the same omission of null
     * lists.
     */
    @FormUrlEncoded
    @POST("/v2/setting/spam/whitelists/modify")
    fun updateWhiteAddresses(
        @HeaderMap headers: Map<String, String>,
        @Field("addAddresses") addAddresses: String?,
        @Field("removeAddresses") removeAddresses: String?
    ): Call<String>

    // settings

    @GET("v2/setting/basic")
    fun basicSetting(@HeaderMap headers: Map<String, String>): Call<CinnamonBasicSetting>

    /**
     * This is fetched by CinnamonAccountInfoCall index 4. Its relative path resolves against the
     * base URL's path.
     */
    @GET("v2/setting/accounts")
    fun accountsSetting(@HeaderMap headers: Map<String, String>): Call<CinnamonAccountsSetting>

    /**
     * The account index is passed as a String path segment, and the new default sender goes as a
     * JSON body.
     */
    @PATCH("v2/setting/accounts/{accountIndex}")
    fun patchDefaultSenderAccount(
        @HeaderMap headers: Map<String, String>,
        @Path("accountIndex") accountIndex: String,
        @Body param: CinnamonDefaultSenderParam
    ): Call<Void>

    /**
     * CinnamonAccountInfoCall index 5 skips this request for accounts with isIncomingKakaoCinnamon
     * set.
     */
    @GET("/v2/setting/alarm")
    fun pushOptions(@HeaderMap headers: Map<String, String>): Call<PushOptions>

    /**
     * This is fetched by CinnamonAccountInfoCall index 7.
     */
    @GET("v2/app/quota")
    fun usedQuota(@HeaderMap headers: Map<String, String>): Call<CinnamonQuotaUsage>

    // push tokens

    @GET("v2/app/token")
    fun tokenList(@HeaderMap headers: Map<String, String>): Call<CinnamonTokenList>

    /**
     * The token is sent as a JSON body; unregisterToken removes it with the same CinnamonTokenInfo
     * type.
     */
    @POST("v2/app/token")
    fun registerToken(@HeaderMap headers: Map<String, String>, @Body token: CinnamonTokenInfo): Call<Void>

    @HTTP(method = "DELETE", path = "v2/app/token", hasBody = true)
    fun unregisterToken(@HeaderMap headers: Map<String, String>, @Body token: CinnamonTokenInfo): Call<Void>

    // notices

    @GET("v2/notice/maintenance")
    fun fetch(@HeaderMap headers: Map<String, String>): Call<MaintenanceNoticeInfo>

    /**
     * noticeId fills the {wwl} segment, and otherwise this returns the same type as fetch.
     */
    @GET("v2/notice/maintenance/{wwl}")
    fun fetchWithWwl(@HeaderMap headers: Map<String, String>, @Path("wwl") noticeId: String): Call<MaintenanceNoticeInfo>

    /**
     * This takes no parameters at all, so no account headers are sent.
     */
    @GET("v2/notice/android/latestRegDate")
    fun lastNoticeUpdatedDate(): Call<NoticeLastUpdateDateResponse>

    // app-level data, conditional on If-Modified-Since

    @GET("v2/config/favicon")
    fun faviconInfo(@Header("If-Modified-Since") ifModifiedSince: String): Call<String>

    /**
     * Under Retrofit, a 304 answer to If-Modified-Since is outside 200 to 299, so the Response is
     * unsuccessful and body() is null.
     */
    @GET("v2/app/sticker")
    fun getStickerInfo(@Header("If-Modified-Since") ifModifiedSince: String): Call<List<StickerPackageItem>>

    /**
     * The profile is returned unparsed as a String, under the same If-Modified-Since handling as
     * the sticker and favicon calls.
     */
    @GET("v2/app/provider")
    fun getImapProviderProfile(@Header("If-Modified-Since") ifModifiedSince: String): Call<String>
}
