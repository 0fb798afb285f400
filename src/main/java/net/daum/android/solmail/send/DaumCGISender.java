/*
 * Sends a composed message, or saves it as a draft, by posting form fields to a Daum web mail
 * endpoint over HTTPS. send() first makes sure the entity has PID and BIGSERVER values, then
 * builds the form from the entity. Next it uploads any attachments through a normal uploader and a
 * big-file uploader, and only then posts the form. It reads the JSON reply, stores a SendResult on
 * the entity and refreshes the local sent folder. On-going notification stages 1, 2 and 3 track
 * progress, and any failure leaves send() unwrapped through sneakyThrow.
 */
package net.daum.android.solmail.send;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.api.DaumMailAPI;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.MailException;
import net.daum.android.solmail.exception.SendResultException;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.SendResult;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.daum.DaumAttachFileInfo;
import net.daum.android.solmail.model.daum.DaumUser;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.send.uploader.DaumBigUploader;
import net.daum.android.solmail.send.uploader.DaumNormalUploader;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.daum.DaumMessageUtils;
import net.daum.mf.login.MobileLoginLibrary;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaumCGISender extends AbstractSender {
    private static final String  TAG  = DaumCGISender.class.getSimpleName();
    /**
     * Field initializers run after the superclass constructor returns, so this reads the account
     * set up there; the user's hmserver host is used both for the post URL and for the attachment
     * info.
     */
    private final DaumUser       user = DaumMailAPI.getInstance().getUser(account);

    public DaumCGISender(Context context, WriteEntity entity, int action) {
        super(context, entity, action);
    }

    /**
     * Reads the whole entity body line by line and appends a newline after each line, so a
     * non-empty reply always ends with "\n". The reader uses the platform default charset. A read
     * error is logged and rethrown, while a failure to close the stream is only logged.
     */
    private static String readResponseBody(HttpResponse response) throws IOException {
        InputStream is = response.getEntity().getContent();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder buf = new StringBuilder();
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                buf.append(line + "\n");
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }

        return buf.toString();
    }

    @Override
    public void send() {
        try {
            prepareKillOnGoingNotification();
            showOnGoingNotification(1);

            // (첨부파일) PID, BIGSERVER 가져오기
            if (StringUtils.isEmpty(entity.getPid()) || StringUtils.isEmpty(entity.getBigServer())) {
                LogUtils.w(TAG, "No DaumAttachFileInfo");

                // Attachment info is fetched only when either PID or BIGSERVER is missing. Both
                // values are written back onto the entity, so a later call finds them and skips
                // this request. A null or invalid result aborts with error code 10001.
                final DaumAttachFileInfo attachFileInfo = DaumMailAPI.getInstance().getAttachFileInfo(account);
                if (attachFileInfo != null && attachFileInfo.validate()) {
                    entity.setPid(attachFileInfo.getPid());
                    entity.setBigServer(attachFileInfo.getBigServer());
                } else {
                    throw new MailException(10001,
                          "no entity info (" + entity.getPid() + ", " + entity.getBigServer() + ") and bad attachFileInfo (" + attachFileInfo + ")");
                }
            }

            String url = "https://" + user.getHmserver() + "/Mail-bin/start_mailplus4/simplehtml";
            // The request carries the account's login cookies joined with ";" and the
            // application's user agent.
            HttpPost postSMTP = new HttpPost(url);

            final String accountId = account.getIncomingUserid();
            // 헤더 설정
            postSMTP.setHeader("Cookie", StringUtils.join(MobileLoginLibrary.getInstance().getLocalCookieList(accountId), ";"));

            postSMTP.setHeader("Referer", "MailApp");
            postSMTP.setHeader("User-Agent", MailApplication.getInstance().getUserAgent());

            // 패러매터 설정
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // fileInfo bundles the server, PID, BIGSERVER and attached message content; it goes
            // unchanged to both uploaders, while its PID and BIGSERVER also go into the form.
            DaumAttachFileInfo fileInfo = new DaumAttachFileInfo();

            fileInfo.setHMServer(user.getHmserver());
            fileInfo.setPid(entity.getPid());
            fileInfo.setBigServer(entity.getBigServer());
            fileInfo.setMsg(entity.getAttachMessageContent());

            Date date = new Date();
            // Formats to 14 digits, year through second, in the device's default time zone; the
            // same string is sent as OPENTIME and passed to both uploaders.
            String opentime = new SimpleDateFormat("yyyyMMddHHmmss").format(date);

            // The sender string is split on commas; for example "Sender,2" gives
            // USER_FROM_NAME=Sender and USER_FROM_INDEX=2, while a value without a comma yields
            // only the name.
            String[] fromSplits = entity.getFrom().split(",");
            String userName = fromSplits[0];

            nameValuePairs.add(new BasicNameValuePair("USER_FROM_NAME", userName));
            if (fromSplits.length > 1) {
                String userIndex = fromSplits[1];
                nameValuePairs.add(new BasicNameValuePair("USER_FROM_INDEX", userIndex));
            }

            String to = entity.getTo();
            nameValuePairs.add(new BasicNameValuePair("TO", to));
            String cc = entity.getCc();
            nameValuePairs.add(new BasicNameValuePair("CC", cc));
            String bcc = entity.getBcc();
            nameValuePairs.add(new BasicNameValuePair("BCC", bcc));

            String subject = entity.getSubject();
            nameValuePairs.add(new BasicNameValuePair("SUBJECT", subject));

            // The body starts as the composed content; the original message is appended only when
            // exactly one command message id is present and attachMessageId is non-zero.
            StringBuilder body = new StringBuilder();
            body.append(entity.getContent());
            if (!TextUtils.isEmpty(entity.getCommandMessageIds())) {
                String[] messageIds = TextUtils.split(entity.getCommandMessageIds(), ",");
                if (entity.getAttachMessageId() != 0 && messageIds != null && messageIds.length == 1) { // 1개의 메시지만 지원.
                    // 답장/전달. 이메일 붙여넣기
                    long msgId = entity.getAttachMessageId();
                    // The original is loaded from the local database and introduced by a nested
                    // header. The stored attach content follows, with its images turned into cid
                    // references, unless that content is empty or the literal text "null"; in that
                    // case the original's plain text is used instead.
                    SMessage originEmail = MessageDAO.getInstance().getMessage(getContext(), msgId);
                    body.append(DaumMessageUtils.makeNestedMessageHeader(originEmail));
                    if (!TextUtils.isEmpty(entity.getAttachMessageContent()) && !TextUtils.equals("null", entity.getAttachMessageContent())) {
                        body.append(MessageUtils.replaceImageAttachToCid(entity.getAttachMessageContent()));
                    } else {
                        body.append(MessageUtils.getText(getContext(), originEmail));
                    }
                }
            }

            nameValuePairs.add(new BasicNameValuePair("BODY", body.toString()));
            nameValuePairs.add(new BasicNameValuePair("RETURN", "MAIL_APP"));
            nameValuePairs.add(new BasicNameValuePair("PID", fileInfo.getPid()));
            nameValuePairs.add(new BasicNameValuePair("BIGSERVER", fileInfo.getBigServer()));
            nameValuePairs.add(new BasicNameValuePair("OPENTIME", opentime));
            nameValuePairs.add(new BasicNameValuePair("TYPE", Integer.toString(7)));

            // USEBIG is sent only when big-file attachments exist; without them the parameter is
            // omitted entirely.
            if (StringUtils.isNotBlank(entity.getAttachBigFiles())) {
                if (entity.isDraft()) {
                    nameValuePairs.add(new BasicNameValuePair("USEBIG", "false")); // 작성중 DRAFT인경우 BIG FILE 유지
                } else {
                    nameValuePairs.add(new BasicNameValuePair("USEBIG", "true"));
                }
            }

            // Writing to oneself adds both ONLYTOME=1 and STORE=0.
            if (entity.isToMe()) {
                // 나에게쓰기
                nameValuePairs.add(new BasicNameValuePair("ONLYTOME", "1"));
                nameValuePairs.add(new BasicNameValuePair("STORE", "0"));
            }

            // SENDACTION is "draft" for drafts and "send" otherwise, the same flag that decides
            // USEBIG above.
            String action = "send";
            if (entity.isDraft()) {
                action = "draft";
            }

            nameValuePairs.add(new BasicNameValuePair("SENDACTION", action));

            // Append CMD parameters.
            appendCommandParams(nameValuePairs, entity);

            // 상태바
            if (StringUtils.isNotBlank(entity.getAttachFiles()) || StringUtils.isNotBlank(entity.getAttachBigFiles())) {
                {
                    // Both uploaders run in turn whenever either attachment list is non-blank, so
                    // the big uploader runs even when only normal files exist, and the reverse.
                    // Each reports progress under its own notification stage, 1 or 2.
                    DaumNormalUploader uploader = new DaumNormalUploader();
                    uploader.setListener(new OnUploadListener() {
                        @Override
                        public void onUploaded(int totalSize, int uploadedSize) {
                            notifyOnGoingUploaded(totalSize, uploadedSize, 1);
                        }
                    });
                    uploader.upload(entity, fileInfo, opentime);
                }

                {
                    DaumBigUploader uploader = new DaumBigUploader();
                    uploader.setListener(new OnUploadListener() {
                        @Override
                        public void onUploaded(int totalSize, int uploadedSize) {
                            notifyOnGoingUploaded(totalSize, uploadedSize, 2);
                        }
                    });
                    uploader.upload(entity, fileInfo, opentime);
                }
            }

            Thread.sleep(1000);
            // Stage 3 replaces the upload progress just before the form is posted.
            showOnGoingNotification(3);

            LogUtils.d(TAG, "requestEntity : " + (nameValuePairs != null ? nameValuePairs.toString() : "params is null."));

            // Encoding the form as UTF-8 sends non-ASCII subjects, names and bodies as
            // percent-encoded UTF-8 bytes.
            postSMTP.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(postSMTP);
            // The HTTP status is used only in the error text when the reply isn't JSON; success is
            // decided by the JSON retcode alone, whatever the status.
            int statusCode = response.getStatusLine().getStatusCode();

            String responseString = readResponseBody(response);
            LogUtils.d(TAG, "response:" + responseString);

            // The response must always be JSON.
            JSONObject json;
            try {
                // When the reply doesn't parse, a SendResultException carries the HTTP status, and
                // both of its messages hold the raw reply, the status and the parser message.
                json = new JSONObject(responseString);
            } catch (Exception e) {
                LogUtils.e(TAG, "Failed to save sent message " + responseString, e);
                String retmsg = responseString + " code:" + statusCode + " [" + e.getMessage() + "]";
                String retdesc = responseString + " code:" + statusCode + " [" + e.getMessage() + "]";
                throw new SendResultException(statusCode, retmsg, retdesc);
            }

            // json: { "retcode" : 200 }
            if (json.getInt("retcode") != 200) {
                // For example retcode 500, retdesc "X" and retmsg "Y" give the description "X
                // code:500 [Y]" and the error "Y". A missing retdesc or retmsg makes getString
                // throw JSONException, which the outer catch rethrows.
                int retCode = json.getInt("retcode");
                String retDesc = json.getString("retdesc") + " code:" + json.getInt("retcode") + " [" + json.getString("retmsg") + "]";
                String error = json.getString("retmsg");

                throw new SendResultException(retCode, retDesc, error);
            }

            // Gson maps the "data" object first; if that throws, parseSendResult copies the known
            // fields by hand. A missing "data" key throws in both paths and fails the send.
            Gson gson = new Gson();
            try {
                entity.setResult(gson.fromJson(json.getJSONObject("data").toString(), SendResult.class));
            } catch (Exception e) {
                entity.setResult(parseSendResult(json.getJSONObject("data").toString()));
            }

            // save sent message
            try {
                // Refreshing the sent folder runs after the server has accepted the message, so
                // any error here is only logged and send() still completes. The manager is closed
                // in every case.
                SFolder sentFolder = FolderDAO.getInstance().getFolder(getContext(), account.getId(), DaumSentFolder.class);
                if (sentFolder != null) {
                    getSyncManager(account).syncAndDownloadMessages(sentFolder, 0, 1);
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, "Failed to save sent message", e);
            } finally {
                // make sure manager is closed.
                closeManager();
            }
        } catch (Throwable t) {
            // The original throwable, checked or not, leaves send() unwrapped; because T is
            // inferred as RuntimeException here, send() needs no throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * CMD is always added. The command ids are local database ids, and each one is mapped to the
     * server-side mail id. For example "12,15" causes two lookups, and their mail ids are joined
     * with commas and sent twice, as MSGID and CMDMSGID. A non-numeric id makes Integer.parseInt
     * throw, and a lookup that returns null throws when its mail id is read.
     */
    private void appendCommandParams(List<NameValuePair> nameValuePairs, WriteEntity entity) {
        nameValuePairs.add(new BasicNameValuePair("CMD", Integer.toString(entity.getCommandType())));

        if (StringUtils.isNotBlank(entity.getCommandMessageIds())) {
            String[] messageIdsArray = entity.getCommandMessageIds().split(",");

            List<String> mailMessageIds = new ArrayList<String>();
            for (String messageId : messageIdsArray) {
                SMessage foundEmail = MessageDAO.getInstance().getMessage(getContext(), Integer.parseInt(messageId));
                mailMessageIds.add(foundEmail.getMailId());
            }

            nameValuePairs.add(new BasicNameValuePair("MSGID", StringUtils.join(mailMessageIds, ",")));
            nameValuePairs.add(new BasicNameValuePair("CMDMSGID", StringUtils.join(mailMessageIds, ",")));
        }
    }

    /**
     * Each known key is copied only when present. A list field is set only when its array has at
     * least one element, so an empty array leaves the field at its default. A JSONException stops
     * the parse, and the result returned holds the fields set up to that point.
     */
    private static SendResult parseSendResult(String jsonString) {
        SendResult result = new SendResult();
        try {
            JSONObject jobject = new JSONObject(jsonString);
            if (jobject.has("compose_id")) {
                result.setCompose_id(jobject.getString("compose_id"));
            }
            if (jobject.has("success_bcc")) {
                ArrayList<String> result_bcc = parseStringArray(jobject.getJSONArray("success_bcc"));
                if (result_bcc.size() > 0) {
                    result.setSuccess_bcc(result_bcc);
                }
            }
            if (jobject.has("success_cc")) {
                ArrayList<String> result_cc = parseStringArray(jobject.getJSONArray("success_cc"));
                if (result_cc.size() > 0) {
                    result.setSuccess_cc(result_cc);
                }
            }
            if (jobject.has("success_save_address")) {
                ArrayList<String> result_addr = parseStringArray(jobject.getJSONArray("success_save_address"));
                if (result_addr.size() > 0) {
                    result.setSuccess_save_address(result_addr);
                }
            }
            if (jobject.has("success_to")) {
                ArrayList<String> result_to = parseStringArray(jobject.getJSONArray("success_to"));
                if (result_to.size() > 0) {
                    result.setSuccess_to(result_to);
                }
            }
            if (jobject.has("success_daumname")) {
                result.setSuccess_daumname(jobject.getString("success_daumname"));
            }
            if (jobject.has("success_time")) {
                result.setSuccess_time(jobject.getString("success_time"));
            }
            if (jobject.has("success_userid")) {
                result.setSuccess_userid(jobject.getString("success_userid"));
            }

            if (jobject.has("error_type")) {
                result.setError_type(jobject.getString("error_type"));
            }
            if (jobject.has("error_receiver")) {
                result.setError_receiver(jobject.getString("error_receiver"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Keeps array order; an element that getString rejects is logged and skipped, so the list can
     * be shorter than the array.
     */
    private static ArrayList<String> parseStringArray(JSONArray jAry) {
        ArrayList<String> resultAry = new ArrayList<String>();
        for (int i = 0; i < jAry.length(); i++) {
            try {
                resultAry.add(jAry.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultAry;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so no ClassCastException occurs and the
        // same throwable object is thrown as is.
        throw (T) thrown;
    }
}
