/*
 * Declares the HTTP endpoints of a mail server API for Retrofit. The endpoints cover settings,
 * folders, mail listing, reading and search, sending and drafts, reservations, spam address lists,
 * the address book, push tokens and notices. Retrofit builds the implementation, and each method
 * only returns a Call, so no request goes out until the caller runs execute or enqueue on it. Most
 * methods take a header map that is added to that one request, so per-request headers come from
 * the caller. The interface holds no state.
 */
package net.daum.android.mail.command.cinnamon.api;

import java.util.List;
import java.util.Map;

import net.daum.android.mail.command.cinnamon.model.CinnamonVersion;
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressResponse;
import net.daum.android.mail.command.cinnamon.model.address.CinnamonBlockAddressList;
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonDeleteResult;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMail;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailList;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailOffset;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSentNotiMailList;
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSpamUrlInfo;
import net.daum.android.mail.command.cinnamon.model.mail.MoveWithAddressResult;
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelReservationParam;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelSendResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationParam;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDeleteReservationResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDraftOrSaveToMeResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonReserveResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendParam;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResultV3;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadRequestParam;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadUrl;
import net.daum.android.mail.command.cinnamon.model.settings.MailApiStatusResponse;
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions;
import net.daum.android.mail.command.cinnamon.model.spam.CinnamonSpamUrlParam;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem;
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenInfo;
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths that begin with a slash replace any path in the Retrofit base URL, while those without
 * one, such as v2/setting/basic, resolve relative to it; with a base URL that has only a host,
 * both forms reach the same address. A returned Call can be executed once; clone it to send the
 * same request again.
 */
public interface ICinnamonInterface {

    /**
     * Takes no header map, so no per-call headers are added to this request.
     */
    @GET("/version")
    Call<CinnamonVersion> version();

    @GET("v2/setting/basic")
    Call<net.daum.android.mail.command.cinnamon.model.settings.CinnamonBasicSetting>
        getBasicSetting(@HeaderMap Map<String, String> headerMap);

    @GET("v2/setting/accounts")
    Call<net.daum.android.mail.command.cinnamon.model.settings.CinnamonAccountsSetting>
        getAccountsSetting(@HeaderMap Map<String, String> headerMap);

    /**
     * accountIndex is URL-encoded into the path, and a null value makes Retrofit throw when the
     * request is built. A Void result means the body is discarded and only the status code
     * matters.
     */
    @PATCH("v2/setting/accounts/{accountIndex}")
    Call<Void> patchDefaultSenderAccountSetting(@HeaderMap Map<String, String> headerMap,
                                                @Path("accountIndex") String accountIndex,
                                                @Body net.daum.android.mail.command.cinnamon.model.settings.CinnamonDefaultSenderParam cinnamonDefaultSenderParam
    );

    @GET("v2/app/quota")
    Call<net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage>
        getUsedQuota(@HeaderMap Map<String, String> headerMap);

    @GET("/v2/folders")
    Call<CinnamonFolderInfo[]> folders(@HeaderMap Map<String, String> headerMap);

    @GET("/v2/folders/{folderId}")
    Call<CinnamonFolderInfo> folder(
            @HeaderMap Map<String, String> headerMap,
            @Path("folderId") String folderId);

    /**
     * The empty labelIds in the URL literal is always sent with no value, and the query parameters
     * are appended after it. Because offset and limit are primitive ints they are always present:
     * folderId X, offset 0 and limit 20 give /v2/mails?labelIds=&folderId=X&offset=0&limit=20.
     */
    @GET("/v2/mails?labelIds=")
    Call<CinnamonMailList> list(
            @HeaderMap Map<String, String> headerMap,
            @Query("folderId") String folderId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Form-encoded, so the folder name travels in the body as a percent-encoded name field.
     */
    @POST("/v2/folders")
    @FormUrlEncoded
    Call<CinnamonFolderInfo> makeFolder(
            @HeaderMap Map<String, String> headerMap,
            @Field("name") String folderName);

    /**
     * headerFields is passed through as one query value; Retrofit drops a null query value, so
     * null omits the parameter entirely.
     */
    @GET("/v2/mails/{mailId}")
    Call<CinnamonMail> getMessage(
            @HeaderMap Map<String, String> headerMap,
            @Path("mailId") String mailId,
            @Query("headerFields") String headerFields);

    /**
     * Hits the same endpoint as the overload above. A null notReplaceCid is omitted, making the
     * request identical to the three-argument form, while true or false is sent as text.
     */
    @GET("/v2/mails/{mailId}")
    Call<CinnamonMail> getMessage(
            @HeaderMap Map<String, String> headerMap,
            @Path("mailId") String mailId,
            @Query("headerFields") String headerFields,
            @Query("notReplaceCid") Boolean notReplaceCid);

    /**
     * Only the mail id in the path identifies this request; no folder or paging parameters are
     * sent.
     */
    @GET("/v2/mails/{mailId}/offsetInFolder")
    Call<CinnamonMailOffset> getMessageOffsetInFolder(
            @HeaderMap Map<String, String> headerMap,
            @Path("mailId") String mailId);

    /**
     * Declared as Call<String>, so the body is handed back as text and needs a converter that can
     * produce a String.
     */
    @GET("/v2/mails/{mailId}/raw")
    Call<String> getMessageRaw(
            @HeaderMap Map<String, String> headerMap,
            @Path("mailId") String mailId);

    @GET("/v2/mails/search/options")
    Call<net.daum.android.mail.command.cinnamon.model.settings.SearchOption>
        getSearchOption(@HeaderMap Map<String, String> headerMap);

    /**
     * Shares its response type with getSearchOption; search and search2 below follow the same
     * pairing of paths.
     */
    @GET("/v2/mails/search/options2")
    Call<net.daum.android.mail.command.cinnamon.model.settings.SearchOption>
        getSearchOption2(@HeaderMap Map<String, String> headerMap);

    @POST("/v2/spam/urls")
    Call<CinnamonSpamUrlInfo> checkSpamUrl(@HeaderMap Map<String, String> headerMap, @Body CinnamonSpamUrlParam cinnamonSpamUrlParam);

    /**
     * Conditional request keyed on If-Modified-Since; a null modifiedSince leaves the header out.
     * A 304 reply falls outside Retrofit's 2xx success range, so the Response is not successful
     * and its body is null.
     */
    @GET("v2/app/provider")
    Call<java.lang.String> getProvider(@Header("If-Modified-Since") String modifiedSince);

    /**
     * Same conditional pattern as getProvider, but the body is parsed into a list of sticker
     * packages.
     */
    @GET("v2/app/sticker")
    Call<List<StickerPackageItem>> getStickerInfo(@Header("If-Modified-Since") String modifiedSince);

    /**
     * send, draft, reserve and saveToMe all post the same CinnamonSendParam body and differ only
     * in path and result type. One built parameter object can therefore be routed to any of them.
     */
    @POST("/v2/mails/send")
    Call<CinnamonSendResult> send(@HeaderMap Map<String, String> headerMap, @Body CinnamonSendParam param);

    @POST("/v2/mails/draft")
    Call<CinnamonDraftOrSaveToMeResult> draft(@HeaderMap Map<String, String> headerMap, @Body CinnamonSendParam param);

    @POST("/v2/mails/reserve")
    Call<CinnamonReserveResult> reserve(@HeaderMap Map<String, String> headerMap, @Body CinnamonSendParam param);

    @POST("/v2/mails/saveToMe")
    Call<CinnamonDraftOrSaveToMeResult> saveToMe(@HeaderMap Map<String, String> headerMap, @Body CinnamonSendParam param);

    /**
     * v3 send with its own result type; cancelSending below addresses a send on this v3 path by
     * message id.
     */
    @POST("/v3/mails/send")
    Call<CinnamonSendResultV3> sendV3(@HeaderMap Map<String, String> headerMap, @Body CinnamonSendParam param);

    /**
     * readFlag goes out as addLabelIds and unreadFlag as removeLabelIds, so one call can add and
     * remove labels on the mails listed in mailIds. A null argument drops that field from the form
     * body.
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify")
    Call<Void> modify(
            @HeaderMap Map<String, String> headerMap,
            @Field("addLabelIds") String readFlag,
            @Field("removeLabelIds") String unreadFlag,
            @Field("mailIds") String mailIds);

    /**
     * The OPTIONS preflight at the end of the interface targets this same path.
     */
    @POST("/v2/upload/attach/uploadUrl")
    Call<CinnamonUploadUrl> uploadUrl(
            @HeaderMap Map<String, String> headerMap,
            @Body CinnamonUploadRequestParam requestParam);

    /**
     * search and searchDetail post to the same path and differ only in which form fields they
     * send. startIndex and endIndex are ints and always sent; a null nextOffset is left out of the
     * body.
     */
    @FormUrlEncoded
    @POST("/v2/mails/search")
    Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse> search(
            @HeaderMap Map<String, String> headerMap,
            @Field("startIndex") int startIndex,
            @Field("endIndex") int endIndex,
            @Field("query") String query,
            @Field("field") String field,
            @Field("nextOffset") String nextOffset);

    /**
     * Same fields as search, posted to search2.
     */
    @FormUrlEncoded
    @POST("/v2/mails/search2")
    Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse> search2(
            @HeaderMap Map<String, String> headerMap,
            @Field("startIndex") int startIndex,
            @Field("endIndex") int endIndex,
            @Field("query") String query,
            @Field("field") String field,
            @Field("nextOffset") String nextOffset);

    /**
     * Each criterion is a separate form field, and any passed as null is left out, so only the
     * filled criteria reach the server. The email parameter is sent under the field name from.
     */
    @FormUrlEncoded
    @POST("/v2/mails/search")
    Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse> searchDetail(
            @HeaderMap Map<String, String> headerMap,
            @Field("startIndex") int startIndex,
            @Field("endIndex") int endIndex,
            @Field("folderId") String folderId,
            @Field("from") String email,
            @Field("to") String to,
            @Field("cc") String cc,
            @Field("subject") String subject,
            @Field("body") String body,
            @Field("file") String file,
            @Field("nextOffset") String nextOffset);

    /**
     * Same fields as searchDetail, posted to search2.
     */
    @FormUrlEncoded
    @POST("/v2/mails/search2")
    Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse> searchDetail2(
            @HeaderMap Map<String, String> headerMap,
            @Field("startIndex") int startIndex,
            @Field("endIndex") int endIndex,
            @Field("folderId") String folderId,
            @Field("from") String email,
            @Field("to") String to,
            @Field("cc") String cc,
            @Field("subject") String subject,
            @Field("body") String body,
            @Field("file") String file,
            @Field("nextOffset") String nextOffset);

    @DELETE("/v2/folders/{folderId}")
    Call<Void> deleteFolder(
            @HeaderMap Map<String, String> headerMap,
            @Path("folderId") String folderId);

    /**
     * Retrofit's DELETE annotation does not allow a body, so the generic HTTP form with hasBody
     * true is used to send mailIds as a form body on a DELETE request. The path has no leading
     * slash, so it resolves relative to the base URL.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v2/mails", hasBody = true)
    Call<CinnamonDeleteResult> deleteMessage(
            @HeaderMap Map<String, String> headerMap,
            @Field("mailIds") String mailIds);

    /**
     * Same body-carrying DELETE as deleteMessage, against the cmails path that clist reads.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v2/cmails", hasBody = true)
    Call<CinnamonDeleteResult> deleteSentNotiMessage(
            @HeaderMap Map<String, String> headerMap,
            @Field("mailIds") String mailIds);

    /**
     * Reuses the modify endpoint but sends only moveToFolderId and mailIds, with no label fields.
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify")
    Call<Void> move(
            @HeaderMap Map<String, String> headerMap,
            @Field("moveToFolderId") String folderId,
            @Field("mailIds") String mailIds);

    /**
     * fromAddrs, folderIds and mailIds are each a single string, so any list must be joined by the
     * caller.
     */
    @FormUrlEncoded
    @POST("/v2/mails/moveToFolderByAddresses")
    Call<MoveWithAddressResult> moveMessageByAddress(
            @HeaderMap Map<String, String> headerMap,
            @Field("fromAddrs") String fromAddrs,
            @Field("folderIds") String folderIds,
            @Field("mailIds") String mailIds,
            @Field("moveToFolderId") String moveToFolderId);

    /**
     * The fixed labelIds=UNREAD query stays in the URL and folderId is appended after it. For
     * example, currentFolderId INBOX gives /v2/mails/modify?labelIds=UNREAD&folderId=INBOX, while
     * moveToFolderId travels in the form body and no mail ids are sent.
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify?labelIds=UNREAD")
    Call<Void> trashUnread(
            @HeaderMap Map<String, String> headerMap,
            @Field("moveToFolderId") String folderId,
            @Query("folderId") String currentFolderId);

    /**
     * Both folder-wide actions post with no body; the folder id in the path is their only
     * argument.
     */
    @POST("/v2/folders/{folderId}/deleteMails")
    Call<Void> emptyFolder(
            @HeaderMap Map<String, String> headerMap,
            @Path("folderId") String folderId);

    @POST("/v2/folders/{folderId}/readMails")
    Call<Void> seenFolder(
            @HeaderMap Map<String, String> headerMap,
            @Path("folderId") String folderId);

    /**
     * folderId=CMAIL and an empty labelIds are fixed in the path, so only offset and limit vary
     * between calls.
     */
    @GET("/v2/cmails?folderId=CMAIL&labelIds=")
    Call<CinnamonSentNotiMailList> clist(
            @HeaderMap Map<String, String> headerMap,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * encoded = true inserts messageId into the path unchanged, so the caller must supply it
     * already percent-encoded. A raw slash, for instance, would otherwise split the path.
     */
    @FormUrlEncoded
    @POST("/v2/cmails/{messageId}/cancelsSend")
    Call<CinnamonCancelSendResult> cancelSent(
            @HeaderMap Map<String, String> headerMap,
            @Path(value = "messageId", encoded = true) String messageId,
            @Field("toAddrs") String toAddress);

    /**
     * Unlike cancelSent, the message id here is percent-encoded by Retrofit.
     */
    @POST("/v3/mails/send/{messageId}/cancel")
    Call<Void> cancelSending(
            @HeaderMap Map<String, String> headerMap,
            @Path("messageId") String messageId);

    /**
     * getPushEnv and patchPushEnv share the PushOptions type, so a fetched object can be changed
     * and sent back as the PATCH body.
     */
    @GET("/v2/setting/alarm")
    Call<PushOptions> getPushEnv(@HeaderMap Map<String, String> headerMap);

    @PATCH("/v2/setting/alarm")
    Call<Void> patchPushEnv(@HeaderMap Map<String, String> headerMap, @Body PushOptions pushOptions);

    /**
     * Sent without a header map, like version.
     */
    @GET("v2/notice/android/latestRegDate")
    Call<net.daum.android.mail.command.cinnamon.model.notice.NoticeLastUpdateDateResponse> lastNoticeUpdatedDate();

    @GET("v2/notice/maintenance")
    Call<MaintenanceNoticeInfo> maintenanceNotice(@HeaderMap Map<String, String> headerMap);

    /**
     * Overload that adds the notice id as the wwl path segment; the one above requests the path
     * without it.
     */
    @GET("v2/notice/maintenance/{wwl}")
    Call<MaintenanceNoticeInfo> maintenanceNotice(@HeaderMap Map<String, String> headerMap, @Path("wwl") String noticeId);

    @GET("/v2/setting/spam/blockedaddresses")
    Call<CinnamonBlockAddressList> getBlockAddessList(@HeaderMap Map<String, String> headerMap);

    /**
     * Both lists go in one form post, so a single call can add and remove addresses, and a null
     * side is left out of the body. The reply comes back as text.
     */
    @FormUrlEncoded
    @POST("/v2/setting/spam/blockedaddresses/modify")
    Call<java.lang.String> modifyBlockAddress(
            @HeaderMap Map<String, String> headerMap,
            @Field("addAddresses") String addAddresses,
            @Field("removeAddresses") String removeAddresses);

    /**
     * Same shape as modifyBlockAddress, against the whitelist path.
     */
    @FormUrlEncoded
    @POST("/v2/setting/spam/whitelists/modify")
    Call<java.lang.String> modifyWhiteAddress(
            @HeaderMap Map<String, String> headerMap,
            @Field("addAddresses") String addAddresses,
            @Field("removeAddresses") String removeAddresses);

    @GET("/v2/status/mails")
    Call<MailApiStatusResponse> getMailApiStatus(@HeaderMap Map<String, String> headerMap);

    /**
     * The whole entry is carried as one string in the data field.
     */
    @FormUrlEncoded
    @POST("/v2/addressbook")
    Call<CinnamonAddAddressResponse> addAddress(
            @HeaderMap Map<String, String> headerMap,
            @Field("data") String data);

    /**
     * includeGroups is a String rather than a Boolean, so the caller chooses its exact text, and a
     * null value for either query drops it from the URL.
     */
    @GET("v2/addressbook")
    Call<java.lang.String> getAddress(
            @HeaderMap Map<String, String> headerMap,
            @Query("lastModified") String lastModified,
            @Query("includeGroups") String includeGroups);

    /**
     * Both reservation calls use PUT with a serialized body object; cancelReservation returns no
     * body, while deleteReservation returns a result object.
     */
    @PUT("/v3/mails/reserve/cancel")
    Call<Void> cancelReservation(@HeaderMap Map<String, String> headerMap, @Body CinnamonCancelReservationParam cinnamonCancelReservationParam);

    @PUT("/v3/mails/reserve/delete")
    Call<CinnamonDeleteReservationResult> deleteReservation(@HeaderMap Map<String, String> headerMap, @Body CinnamonDeleteReservationParam cinnamonDeleteReservationParam);

    /**
     * registerTokens, getTokens and unregisterTokens share the v2/app/token path and differ by
     * HTTP method. Unregistering uses the HTTP form with hasBody true because DELETE cannot
     * otherwise carry the token body.
     */
    @POST("v2/app/token")
    Call<Void> registerTokens(@HeaderMap Map<String, String> headerMap, @Body CinnamonTokenInfo token);

    @GET("v2/app/token")
    Call<CinnamonTokenList> getTokens(@HeaderMap Map<String, String> headerMap);

    @HTTP(method = "DELETE", path = "v2/app/token", hasBody = true)
    Call<Void> unregisterTokens(@HeaderMap Map<String, String> headerMap, @Body CinnamonTokenInfo token);

    /**
     * Conditional text fetch like getProvider, sent without a header map.
     */
    @GET("v2/config/favicon")
    Call<java.lang.String> faviconInfoWithPeach(@Header("If-Modified-Since") String modifiedSince);

    // CORS preflight request for the upload URL endpoint
    @Headers({"Access-Control-Request-Headers:content-type", "Access-Control-Request-Method:POST"})
    @OPTIONS("/v2/upload/attach/uploadUrl")
    Call<Void> uploadUrlOptions(@HeaderMap Map<String, String> headerMap);
}
