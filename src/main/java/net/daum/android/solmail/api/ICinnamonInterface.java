package net.daum.android.solmail.api;

import net.daum.android.solmail.api.model.TokenInfoType;
import net.daum.android.solmail.api.request.CinnamonSendRequest;
import net.daum.android.solmail.api.request.CinnamonUploadRequest;
import net.daum.android.solmail.api.response.BasicSettingRspType;
import net.daum.android.solmail.api.response.CancelSendRspType;
import net.daum.android.solmail.api.response.CinnamonAddAddressRspType;
import net.daum.android.solmail.api.response.CinnamonBlockAdrressRspType;
import net.daum.android.solmail.api.response.CinnamonRspType;
import net.daum.android.solmail.api.response.CinnamonSendRspType;
import net.daum.android.solmail.api.response.CinnamonStickerRspType;
import net.daum.android.solmail.api.response.CinnamonUploadUrlRspType;
import net.daum.android.solmail.api.response.CinnamonVersionRspType;
import net.daum.android.solmail.api.response.CmailListRspType;
import net.daum.android.solmail.api.response.DaumQuotaRspType;
import net.daum.android.solmail.api.response.DeleteMessageRspType;
import net.daum.android.solmail.api.response.FoldersRspType;
import net.daum.android.solmail.api.response.ListRspType;
import net.daum.android.solmail.api.response.MessageRsp;
import net.daum.android.solmail.api.response.OffsetInFolderRsp;
import net.daum.android.solmail.api.response.PushEnvRspType;
import net.daum.android.solmail.api.response.TokensInfoRspType;
import net.daum.android.solmail.model.daum.DaumPushServerSetting;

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

public interface ICinnamonInterface {

    /**
     * version API
     *
     * @param authorization account cookie
     * @return version response
     */
    @GET("/version")
    Call<CinnamonVersionRspType> version(@Header("Cookie") String authorization);

    /**
     * Block Address List API
     *
     * @param cookie         account cookie
     * @param t              timestamp
     * @return blocked address list
     */
    @GET("/v2/setting/spam/blockedaddresses")
    Call<CinnamonBlockAdrressRspType> getBlockAddessList(@Header("Cookie") String cookie,
                                                         @Query("t") String t);

    /**
     * modify Block Address  API
     *
     * @param cookie          account cookie
     * @param addAddresses    add blockedaddresses list
     * @param removeAddresses remove blockedaddresses list
     * @return CinnamonRspType
     */
    @FormUrlEncoded
    @POST("/v2/setting/spam/blockedaddresses/modify")
    Call<CinnamonRspType> modifyBlockAddress(@Header("Cookie") String cookie,
                                             @Field("addAddresses") String addAddresses,
                                             @Field("removeAddresses") String removeAddresses);


    /**
     * Folder APIs
     *
     * @param cookie   account cookie
     * @param t        timestamp
     * @return Folder List
     */
    @GET("/v2/folders")
    Call<FoldersRspType[]> folders(@Header("Cookie") String cookie, @Query("t") String t);

    /**
     * Folder APIs
     *
     * @param cookie   account cookie
     * @param folderId Folder id to request
     * @param t        timestamp
     * @return FoldersRspType
     */
    @GET("/v2/folders/{folderId}")
    Call<FoldersRspType> folder(@Header("Cookie") String cookie,
                                @Path("folderId") String folderId,
                                @Query("t") String t);

    /**
     * mail list API
     *
     * @param cookie           account cookie
     * @param folderId         Folder ID request mail list
     * @param offset           offset of request
     * @param limit            page limit of request
     * @param t                timestamp
     * @return ListRspType
     */
    @GET("/v2/mails?labelIds=")
    Call<ListRspType> list(@Header("Cookie") String cookie,
                           @Query("folderId") String folderId,
                           @Query("offset") int offset,
                           @Query("limit") int limit,
                           @Query("t") String t);

    /**
     * modify API, (make mail READ, UNREAD or STARRED)
     *
     * @param cookie        account cookie
     * @param addLabelIds   to make read, unread, or starred status
     * @param removeLabelIds  to make read, unread, or starred status
     * @param mailIds       'mail id' list that want to modify label
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify")
    Call<Void> modify(@Header("Cookie") String cookie,
                      @Field("addLabelIds") String addLabelIds,
                      @Field("removeLabelIds") String removeLabelIds,
                      @Field("mailIds") String mailIds);

    /**
     * move API
     *
     * @param cookie        account cookie
     * @param moveToFolderId      folder id to move
     * @param mailIds              'mail id' list that want to move
     */
    @FormUrlEncoded
    @POST("/v2/mails/modify")
    Call<Void> move(@Header("Cookie") String cookie,
                    @Field("moveToFolderId") String moveToFolderId,
                    @Field("mailIds") String mailIds);



    /**
     * mail detail API
     *
     * @param cookie                account cookie
     * @param mailId                mail id to request
     * @param includeHeaders        includeHeaders
     * @param t                     timestamp
     * @return Mail Detail
     */
    @GET("/v2/mails/{mailId}")
    Call<MessageRsp> getMessage(@Header("Cookie") String cookie,
                                   @Path("mailId") String mailId,
                                   @Query("includeHeaders") boolean includeHeaders,
                                   @Query("t") String t);

    /**
     * mail detail API, reload header fields(to,cc,bcc)
     *
     * @param cookie                account cookie
     * @param mailId                mail id to request
     * @param headerFields          to,cc,bcc ...
     * @param t                     timestamp
     * @return Mail Detail
     */
    @GET("/v2/mails/{mailId}")
    Call<MessageRsp> getMessage(@Header("Cookie") String cookie,
                                   @Path("mailId") String mailId,
                                   @Query("headerFields") String headerFields,
                                   @Query("t") String t);


    /**
     * get offset of the specified mail in folder
     *
     * @param cookie                account cookie
     * @param mailId                mail id to want to know folder offset
     * @param t                     timestamp
     * @return mail folder offset
     */
    @GET("/v2/mails/{mailId}/offsetInFolder")
    Call<OffsetInFolderRsp> getMessageOffsetInFolder(@Header("Cookie") String cookie,
                                                       @Path("mailId") String mailId,
                                                       @Query("t") String t);

    /**
     * get original eml file(raw data)
     * @param cookie                account cookie
     * @param mailId                mail id of the raw message
     * @param t                     timestamp
     * @return String
     */
    @GET("/v2/mails/{mailId}/raw")
    Call<String> getMessageRaw(@Header("Cookie") String cookie,
                               @Path("mailId") String mailId,
                               @Query("t") String t);

    /**
     * CMail List API
     *
     * @param cookie                account cookie
     * @param offset                offset of request
     * @param limit                 page limit of request
     * @param t                     timestamp
     * @return MailList
     * */
    @GET("/v2/cmails?folderId=CMAIL&labelIds=")
    Call<CmailListRspType> clist(@Header("Cookie") String cookie,
                                   @Query("offset") int offset,
                                   @Query("limit") int limit,
                                   @Query("t") String t);

    /**
     * Register tokens to Server (POST)
     * @param cookie                account cookie
     * @param tokensInfo            register model
     * @return void
     * */
    @POST("v2/app/token")
    Call<Void> registerTokens(@Header("Cookie") String cookie,
                              @Body TokenInfoType tokensInfo);

    /**
     * Options method for registerTokens
     * @param cookie                account cookie
     * @return void
     * */
    @Headers({"Access-Control-Request-Headers:content-type",
            "Access-Control-Request-Method:POST, DELETE"})
    @OPTIONS("v2/app/token")
    Call<Void> optionToken(@Header("Cookie") String cookie);

    /**
     * UnRegister tokens from Server (DELETE)
     * @param cookie                account cookie
     * @param tokensInfo            unRegister model
     * @return void
     * */
    @HTTP(method = "DELETE", path = "v2/app/token", hasBody = true)
    Call<Void> unregisterTokens(@Header("Cookie") String cookie,
                                @Body TokenInfoType tokensInfo);

    /**
     * Get tokens info from Server (GET)
     * @param cookie                account cookie
     * @param t                     timestamp
     * @return TokensInfoRspType
     * */
    @GET("v2/app/token")
    Call<TokensInfoRspType> getTokens(@Header("Cookie") String cookie,
                                      @Query("t") String t);


    /**
     * delete SentNotiMessageOption Method (Options && DELETE)
     * @param cookie    account cookie
     * @return void
     * */
    @Headers({"Access-Control-Request-Method:GET, DELETE"})
    @OPTIONS("/v2/cmails")
    Call<Void> deleteSentNotiMessageOptions(@Header("Cookie") String cookie);

    /**
     * delete SentNotiMessage
     * @param cookie                account cookie
     * @param mailIds               delete message id list
     * @return DeleteMessageRspType
     * */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v2/cmails", hasBody = true)
    Call<DeleteMessageRspType> deleteSentNotiMessage(@Header("Cookie") String cookie,
                                                          @Field("mailIds") String mailIds);

    /**
     * delete Message
     * @param cookie                account cookie
     * @param mailIds               delete message id list
     * @return DeleteMessageRspType
     * */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v2/mails", hasBody = true)
    Call<DeleteMessageRspType> deleteMessage(@Header("Cookie") String cookie,
                                                 @Field("mailIds") String mailIds);

    /**
     * delete Folder
     * @param cookie                account cookie
     * @param folderId              folderId
     * @return void
     * */
    @DELETE("/v2/folders/{folderId}")
    Call<Void> deleteFolder(@Header("Cookie") String cookie,
                            @Path("folderId") String folderId);

    /**
     * delete all mail in a folder
     * @param cookie                account cookie
     * @param folderId              the id of the folder to empty
     * @return void
     * */
    @POST("/v2/folders/{folderId}/deleteMails")
    Call<Void> emptyFolder(@Header("Cookie") String cookie,
                           @Path("folderId") String folderId);

    /**
     * make folder
     * @param cookie                account cookie
     * @param folderName            the name of folder to make
     * @return FoldersRspType
     * */
    @POST("/v2/folders")
    @FormUrlEncoded
    Call<FoldersRspType> makeFolder(@Header("Cookie") String cookie,
                                  @Field("name") String folderName);

    /**
     * folders Option
     * @param cookie                account cookie
     * @return void
     * */
    @Headers({"Access-Control-Request-Headers:content-type",
            "Access-Control-Request-Method:POST"})
    @OPTIONS("/v2/folders")
    Call<Void> folderOptions(@Header("Cookie") String cookie);


    /**
     * read all mail in Folder
     * @param cookie                account cookie
     * @param folderId              the id of  folder id
     * @return void
     * */
    @POST("/v2/folders/{folderId}/readMails")
    Call<Void> seenFolder(@Header("Cookie") String cookie,
                           @Path("folderId") String folderId);

    /**
     * move unread mail of a folder to another folder
     * @param cookie                account cookie
     * @param moveToFolderId        folder id to move
     * @param folderId              the id of the folder holding the unread mail
     * @return void
     * */
    @FormUrlEncoded
    @POST("/v2/mails/modify?labelIds=UNREAD")
    Call<Void> trashUnread(@Header("Cookie") String cookie,
                           @Field("moveToFolderId") String moveToFolderId,
                           @Query("folderId") String folderId);

    /**
     * mail send api.
     *
     * @param cookie       account cookie
     * @param cinnamonSendRequest mail json
     * @return send response type.
     */
    @POST("/v2/mails/send")
    Call<CinnamonSendRspType> send(@Header("Cookie") String cookie,
                                   @Body CinnamonSendRequest cinnamonSendRequest);

    /**
     * draft save api.
     *
     * @param cookie       account cookie
     * @param cinnamonSendRequest mail json
     * @return send response type.
     */
    @POST("/v2/mails/draft")
    Call<CinnamonSendRspType> draft(@Header("Cookie") String cookie,
                                    @Body CinnamonSendRequest cinnamonSendRequest);

    /**
     * save to me api.
     *
     * @param cookie       account cookie
     * @param cinnamonSendRequest mail json
     * @return send response type.
     */
    @POST("/v2/mails/saveToMe")
    Call<CinnamonSendRspType> sendToMe(@Header("Cookie") String cookie,
                                       @Body CinnamonSendRequest cinnamonSendRequest);

    /**
     * attachment upload URL api.
     *
     * @param cookie       account cookie
     * @param uploadRequest upload request json
     * @return upload url response type.
     */
    @POST("/v2/upload/attach/uploadUrl")
    Call<CinnamonUploadUrlRspType> uploadUrl(@Header("Cookie") String cookie,
                                             @Body CinnamonUploadRequest uploadRequest);


    /**
     * attachment upload URL options api.
     *
     * @param cookie       account cookie
     * @return void
     */
    @Headers({"Access-Control-Request-Headers:content-type",
              "Access-Control-Request-Method:POST"})
    @OPTIONS("/v2/upload/attach/uploadUrl")
    Call<Void> uploadUrlOptions(@Header("Cookie") String cookie);


    /**
     * Address book api.
     *
     * @param cookie          account cookie
     * @param lastModified    lastModified
     * @param includeGroups   includeGroups
     * @return Address response
     */
    @GET("v2/addressbook")
    Call<String> getAddress(@Header("Cookie") String cookie,
                                 @Query("lastModified") String lastModified,
                                 @Query("includeGroups") String includeGroups);

    /**
     * Add address to address book.
     *
     * @param cookie   account cookie
     * @param data     address data
     * @return CinnamonAddAddressRspType
     */
    @FormUrlEncoded
    @POST("/v2/addressbook")
    Call<CinnamonAddAddressRspType> addAddress(@Header("Cookie") String cookie,
                                               @Field("data") String data);

    /**
     * check favicon info
     * @param ifModifiedSince   If-Modified-Since Header
     */
    @GET("v2/app/favicon")
    Call<String> getFaviconInfo(@Header("If-Modified-Since") String ifModifiedSince);

    /**
     * check sticker info
     * @param ifModifiedSince   If-Modified-Since Header
     * @return sticker info response
     */
    @GET("v2/app/info/sticker")
    Call<CinnamonStickerRspType> getStickerInfo(@Header("If-Modified-Since") String ifModifiedSince);

    /**
     * check provider info
     * @param ifModifiedSince   If-Modified-Since Header
     */
    @GET("v2/app/provider")
    Call<String> getProvider(@Header("If-Modified-Since") String ifModifiedSince);

    /**
     * Set mostContacted Address.
     * @param cookie   account cookie
     * @param addressJson json Obj
     */

    @POST("/v2/addressbook/mostcontacted")
        Call<String> mostContacted(@Header("Cookie") String cookie,
                                   @Body String addressJson);

    /**
     * Cancel sending of a sent mail
     * @param cookie   account cookie
     * @param messageId message id
     * @param to       to Address
     * @return CancelSendRspType
     */

    @FormUrlEncoded
    @POST("/v2/cmails/{messageId}/cancelsSend")
    Call<CancelSendRspType> cancelSent(@Header("Cookie") String cookie,
                                       @Path("messageId") String messageId,
                                       @Field("toAddrs") String to
    );

    /**
     * quota, used quota api.
     *
     * @param cookie   account cookie
     * @return used quota response type.
     */
    @GET("v2/app/quota")
        Call<DaumQuotaRspType> getUsedQuota(@Header("Cookie") String cookie);

    /**
     * get basic info response from Server
     *
     * @param cookie   account cookie
     * @param t timestamp
     * @return setting info response type
     */
    @GET("v2/setting/basic")
    Call<BasicSettingRspType> getBasicSetting(@Header("Cookie") String cookie, @Query("t") String t);

    /**
     * get pushEnv info from Server
     *
     * @param cookie   account cookie
     * @param t timestamp
     * @return PushEnvRspType
     */
    @GET("/v2/setting/alarm")
    Call<PushEnvRspType> getPushEnv(@Header("Cookie") String cookie, @Query("t") String t);

    /**
     * Sends the whole setting object as the PATCH body through the configured converter, with no
     * timestamp query, unlike getPushEnv.
     */
    @PATCH("/v2/setting/alarm")
    Call<Void> patchPushEnv(@Header("Cookie") String cookie,
                                  @Body DaumPushServerSetting daumPushServerSetting);


}
