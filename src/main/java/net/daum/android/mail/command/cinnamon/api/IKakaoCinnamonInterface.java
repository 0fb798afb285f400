/*
 * Declares the Retrofit service for a mail backend: each method maps to one HTTP request, and
 * Retrofit builds the implementation, returning a Call that the caller runs with execute or
 * enqueue. Most methods take the access token as their first argument and send it unchanged as the
 * Authorization header, so callers must pass the whole header value. Nothing here holds state;
 * ids, offsets and tokens come in from callers on each request. Paths written with a leading slash
 * resolve from the host root, while those without one resolve against the base URL's path.
 */
package net.daum.android.mail.command.cinnamon.api;

import java.util.List;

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
import net.daum.android.mail.command.cinnamon.model.mail.SearchResponse;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelSendResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonReserveResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendParam;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResult;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadRequestParam;
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadUrl;
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonAccountsSetting;
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonBasicSetting;
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonDefaultSenderParam;
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage;
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions;
import net.daum.android.mail.command.cinnamon.model.settings.SearchOption;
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
import retrofit2.http.Headers;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Several endpoints appear more than once with different field sets, so the method a caller picks
 * decides which parameters reach the server.
 */
public interface IKakaoCinnamonInterface {

	/**
	 * Sends no Authorization header, so it needs no token.
	 */
	@GET("/version")
	Call<CinnamonVersion> version();

	/**
	 * The fixed labelIds parameter in the path goes out on every call, and Retrofit appends
	 * folderId, offset and limit after it; offset and limit are primitives and so are always sent,
	 * while a null folderId is left out.
	 */
	@GET("/v2/mails?labelIds=")
	Call<CinnamonMailList> list(@Header("Authorization") String accessToken, @Query("folderId") String folderId,
			@Query("offset") int offset, @Query("limit") int limit);

	/**
	 * Folder and label are fixed in the path, so only the page window varies, and the reply is
	 * parsed into a different list type from list.
	 */
	@GET("/v2/cmails?folderId=CMAIL&labelIds=")
	Call<CinnamonSentNotiMailList> clist(@Header("Authorization") String accessToken,
			@Query("offset") int offset, @Query("limit") int limit);

	/**
	 * The reply body must be an array, parsed into an array of folder entries.
	 */
	@GET("/v2/folders")
	Call<CinnamonFolderInfo[]> folders(@Header("Authorization") String accessToken);

	/**
	 * FormUrlEncoded needs at least one Field; the new name travels in the form body, and the
	 * reply is parsed as a single folder entry.
	 */
	@FormUrlEncoded
	@POST("/v2/folders")
	Call<CinnamonFolderInfo> makeFolder(@Header("Authorization") String accessToken, @Field("name") String newFolderName);

	@GET("/v2/folders/{folderId}")
	Call<CinnamonFolderInfo> folder(@Header("Authorization") String accessToken, @Path("folderId") String folderId);

	/**
	 * A null Path value makes Retrofit throw while building the request instead of sending it.
	 */
	@DELETE("/v2/folders/{folderId}")
	Call<Void> deleteFolder(@Header("Authorization") String accessToken, @Path("folderId") String folderId);

	/**
	 * This POST and the next carry no body and act on the whole folder named in the path.
	 */
	@POST("/v2/folders/{folderId}/readMails")
	Call<Void> seenFolder(@Header("Authorization") String accessToken, @Path("folderId") String folderId);

	@POST("/v2/folders/{folderId}/deleteMails")
	Call<Void> emptyFolder(@Header("Authorization") String accessToken, @Path("folderId") String folderId);

	/**
	 * Mixes a fixed query, a dynamic query and a form field: fromWhere goes in the URL as folderId
	 * while the target folder goes in the body; a null fromWhere drops the folderId query.
	 */
	@FormUrlEncoded
	@POST("/v2/mails/modify?labelIds=UNREAD")
	Call<Void> trashUnread(@Header("Authorization") String accessToken, @Field("moveToFolderId") String folderId, @Query("folderId") String fromWhere);

	/**
	 * Shares its endpoint with modify but sends only the target folder and the mail ids; mid is
	 * one string, so several ids must already be joined by the caller.
	 */
	@FormUrlEncoded
	@POST("/v2/mails/modify")
	Call<Void> move(@Header("Authorization") String accessToken, @Field("moveToFolderId") String folderId,  @Field("mailIds") String mid);

	/**
	 * All four arguments travel as form fields, and a null one is left out of the body; the
	 * argument named spammable fills the mailIds field.
	 */
	@FormUrlEncoded
	@POST("/v2/mails/moveToFolderByAddresses")
	Call<MoveWithAddressResult> moveMessageByAddress(@Header("Authorization") String accessToken,
                                                     @Field("fromAddrs") String fromAddress,
                                                     @Field("folderIds") String folderIds,
                                                     @Field("mailIds") String spammable,
                                                     @Field("moveToFolderId") String moveToFolderId);

	/**
	 * inarg fills addLabelIds and outarg fills removeLabelIds; passing null for either sends only
	 * the other.
	 */
	@FormUrlEncoded
	@POST("/v2/mails/modify")
	Call<Void> modify(@Header("Authorization") String accessToken, @Field("addLabelIds") String inarg, @Field("removeLabelIds") String outarg, @Field("mailIds") String mid);

	/**
	 * Overloaded with the next method, and Java picks between them by the third argument's type;
	 * this one sends headerFields, omitted when null.
	 */
	@GET("/v2/mails/{mailId}")
	Call<CinnamonMail> getMessage(@Header("Authorization") String accessToken, @Path("mailId") String mid, @Query("headerFields") String addHeaderFields);

	/**
	 * A boolean cannot be null, so includeHeaders is always sent, as true or false.
	 */
	@GET("/v2/mails/{mailId}")
	Call<CinnamonMail> getMessage(@Header("Authorization") String accessToken, @Path("mailId") String mid, @Query("includeHeaders") boolean full);

	@GET("/v2/mails/{mailId}/offsetInFolder")
	Call<CinnamonMailOffset> getMessageOffsetInFolder(@Header("Authorization") String accessToken, @Path("mailId") String mid);

	/**
	 * The reply body comes back as a String, which needs a converter that can produce one.
	 */
	@GET("/v2/mails/{mailId}/raw")
	Call<String> getMessageRaw(@Header("Authorization") String accessToken, @Path("mailId") String mid);

	/**
	 * Retrofit gives DELETE no body by default; hasBody = true lets the form fields go in one, and
	 * without it FormUrlEncoded would fail when the request is built.
	 */
	@HTTP(method = "DELETE", path = "v2/mails", hasBody = true)
	@FormUrlEncoded
	Call<CinnamonDeleteResult> deleteMessage(@Header("Authorization") String accessToken, @Field("mailIds") String mid);

	/**
	 * Same pattern as deleteMessage, aimed at the cmails resource that clist reads.
	 */
	@HTTP(method = "DELETE", path = "v2/cmails", hasBody = true)
	@FormUrlEncoded
	Call<CinnamonDeleteResult> deleteSentNotiMessage(@Header("Authorization") String accessToken, @Field("mailIds") String mid);

	/**
	 * Sends a preflight request by hand; the fixed header names the GET and DELETE methods used on
	 * this path.
	 */
	@OPTIONS("/v2/cmails")
	@Headers({"Access-Control-Request-Method:GET, DELETE"})
	Call<Void> deleteSentNotiMessageOptions(@Header("Authorization") String accessToken);


	/**
	 * send, reserve, saveToMe and draft post the same parameter object as the converted request
	 * body; only the path and the reply type differ.
	 */
	@POST("/v2/mails/send")
	Call<CinnamonSendResult> send(@Header("Authorization") String accessToken, @Body CinnamonSendParam body);

	@POST("/v2/mails/reserve")
	Call<CinnamonReserveResult> reserve(@Header("Authorization") String accessToken, @Body CinnamonSendParam body);

	@POST("/v2/mails/saveToMe")
	Call<CinnamonSendResult> saveToMe(@Header("Authorization") String accessToken, @Body CinnamonSendParam body);

	@POST("/v2/mails/draft")
	Call<CinnamonSendResult> draft(@Header("Authorization") String accessToken, @Body CinnamonSendParam body);

	@GET("v2/setting/basic")
	Call<CinnamonBasicSetting> getBasicSetting(@Header("Authorization") String accessToken);

	@GET("v2/setting/accounts")
	Call<CinnamonAccountsSetting> getAccountsSetting(@Header("Authorization") String accessToken);

	/**
	 * The account index goes in the path as a String, and the parameter object is converted into
	 * the PATCH body.
	 */
	@PATCH("v2/setting/accounts/{accountIndex}")
	Call<Void> patchDefaultSenderAccountSetting(@Header("Authorization") String accessToken, @Path("accountIndex") String accountIndex, @Body CinnamonDefaultSenderParam request);

	/**
	 * Shares its endpoint with search; each criterion is its own field and a null one is omitted,
	 * so only the given criteria reach the server, while startIndex and endIndex are primitives
	 * and always sent.
	 */
	@FormUrlEncoded
	@POST("/v2/mails/search2")
	Call<SearchResponse> searchDetail(@Header("Authorization") String accessToken,
                                      @Field("startIndex") int startIndex,
                                      @Field("endIndex") int endIndex,
                                      @Field("folderId") String folderId,
                                      @Field("from") String from,
                                      @Field("to") String to,
                                      @Field("cc") String cc,
                                      @Field("subject") String subject,
                                      @Field("body") String body,
                                      @Field("file") String file,
                                      @Field("nextOffset") String nextOffset);

	/**
	 * Sends one query string plus a field selector instead of separate criteria; a null field or
	 * nextOffset is left out of the body.
	 */
	@FormUrlEncoded
	@POST("/v2/mails/search2")
	Call<SearchResponse> search(@Header("Authorization") String accessToken,
                                @Field("startIndex") int startIndex,
                                @Field("endIndex") int endIndex,
                                @Field("query") String query,
                                @Field("field") String field,
                                @Field("nextOffset") String nextOffset);

	@GET("v2/mails/search/options2")
	Call<SearchOption> getSearchOption(@Header("Authorization") String accessToken);

	/**
	 * These If-Modified-Since calls send no token, and a null lastModified omits the header; a 304
	 * reply lies outside the 2xx range Retrofit counts as successful, so it yields no parsed body.
	 */
	@GET("v2/config/favicon")
	Call<String> faviconInfoWithPeach(@Header("If-Modified-Since") String lastModified);

	@GET("v2/app/favicon")
	Call<String> getFaviconInfo(@Header("If-Modified-Since") String lastModified);

	@GET("v2/app/provider")
	Call<String> getProvider(@Header("If-Modified-Since") String lastModified);

	@GET("v2/app/quota")
	Call<CinnamonQuotaUsage> getUsedQuota(@Header("Authorization") String accessToken);

	/**
	 * A generic List return type works because Retrofit keeps the full parameterized type when
	 * choosing a converter.
	 */
	@GET("v2/app/sticker")
	Call<List<StickerPackageItem>> getStickerInfo(@Header("If-Modified-Since") String lastModified);

	/**
	 * Both query values are Strings, so includeGroups is sent exactly as given; a null value drops
	 * its query parameter.
	 */
	@GET("v2/addressbook")
	Call<String> getAddress(@Header("Authorization") String value,
						   @Query("lastModified") String lastModified,
                           @Query("includeGroups") String includeGroups);

	@FormUrlEncoded
	@POST("/v2/addressbook")
	Call<CinnamonAddAddressResponse> addAddress(@Header("Authorization") String value,@Field("data") String data);

	@FormUrlEncoded
	@POST("/v2/addressbook/mostcontacted")
	Call<String> mostContacted(@Header("Authorization") String value,
		      @Field("addrList") String inArgs);

	/**
	 * Get, preflight, register and unregister share this path; unregister needs hasBody to send
	 * the token object with DELETE.
	 */
	@GET("v2/app/token")
	Call<CinnamonTokenList> getTokens(@Header("Authorization") String accessToken);

	/**
	 * Both static headers are sent, naming content-type and the POST and DELETE methods used by
	 * the calls below.
	 */
	@OPTIONS("v2/app/token")
	@Headers({"Access-Control-Request-Headers:content-type","Access-Control-Request-Method:POST, DELETE"})
	Call<Void> optionToken(@Header("Authorization") String accessToken);

	@POST("v2/app/token")
	Call<Void> registerTokens(@Header("Authorization") String accessToken, @Body CinnamonTokenInfo tokens);

	@HTTP(method = "DELETE", path = "v2/app/token", hasBody = true)
	Call<Void> unregisterTokens(@Header("Authorization") String accessToken, @Body CinnamonTokenInfo tokens);

	@GET("/v2/setting/spam/blockedaddresses")
	Call<CinnamonBlockAddressList> getBlockAddessList(@Header("Authorization") String accessToken);

	/**
	 * Additions and removals go in one request, a null side is left out, and the reply is returned
	 * as a raw String.
	 */
	@FormUrlEncoded
	@POST("/v2/setting/spam/blockedaddresses/modify")
	Call<String> modifyBlockAddress(@Header("Authorization") String accessToken,
									@Field("addAddresses") String addAddresses,
                                    @Field("removeAddresses") String removeAddresses);

	@GET("v2/setting/enableSpamUrlNotification")
	Call<Boolean> getSpamUrlCheckSetting(@Header("Authorization") String accessToken);

	/**
	 * Same shape as modifyBlockAddress, aimed at the whitelist path.
	 */
	@FormUrlEncoded
	@POST("/v2/setting/spam/whitelists/modify")
	Call<String> modifyWhiteAddress(@Header("Authorization") String accessToken,
									@Field("addAddresses") String addAddresses,
                                    @Field("removeAddresses") String removeAddresses);

	/**
	 * The URLs to check go in a converted body object, not as form fields.
	 */
	@POST("v2/spam/urls")
	Call<CinnamonSpamUrlInfo> checkSpamUrl(@Header("Authorization") String accessToken, @Body CinnamonSpamUrlParam urls);

	@GET("/v2/setting/alarm")
	Call<PushOptions> getPushEnv(@Header("Authorization") String accessToken);

	/**
	 * getPushEnv and patchPushEnv share one type, so a fetched object can be edited and sent back.
	 */
	@PATCH("/v2/setting/alarm")
	Call<Void> patchPushEnv(@Header("Authorization") String accessToken, @Body PushOptions request);

	/**
	 * messageId goes in the path and the recipient list in a form field.
	 */
	@FormUrlEncoded
	@POST("/v2/cmails/{messageId}/cancelsSend")
	Call<CinnamonCancelSendResult> cancelSent(@Header("Authorization") String accessToken, @Path("messageId") String messageId, @Field("toAddrs") String toAddrs);


	/**
	 * uploadUrl and the preflight below target the same path.
	 */
	@POST("/v2/upload/attach/uploadUrl")
	Call<CinnamonUploadUrl> uploadUrl(@Header("Authorization") String accessToken, @Body CinnamonUploadRequestParam request);

	@OPTIONS("/v2/upload/attach/uploadUrl")
	@Headers({"Access-Control-Request-Headers:content-type","Access-Control-Request-Method:POST"})
	Call<Void> uploadUrlOptions(@Header("Authorization") String accessToken);

	/**
	 * Preflight for POST on the folders path, the method makeFolder uses.
	 */
	@OPTIONS("/v2/folders")
	@Headers({"Access-Control-Request-Headers:content-type", "Access-Control-Request-Method:POST"})
	Call<Void> folderOptions(@Header("Authorization") String accessToken);
}
