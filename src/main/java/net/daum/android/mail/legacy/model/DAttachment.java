/*
 * Models a mail attachment that can be stored through Gson or Java serialization, and answers
 * questions about it: which icon its extension maps to, whether it is an image, an inline part, an
 * attached file or an embedded .eml message, where its file sits on disk, and which remote URL
 * serves it. Disk paths are built from accountId, messageId and seq, while getKey uses id in place
 * of seq. The static URL builders first resolve a section id, which for isIncomingCinnamon
 * accounts may download the message and copy a matching attachment's id onto the given object
 * before the URL is formed.
 */
package net.daum.android.mail.legacy.model;

import android.content.ContentUris;
import app.ui.Logger2;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import attachment2.Attachment;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.command.MessageCommands;
import app.dao.MessageDao;
import app.mail.util.MailUtils;
import app.ui.FileUtils;
import app.ui.MessageUtils;
import common.TryOrNullKt;

import download.Downloadable;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI;
import net.daum.android.mail.common.provider.MailContentProvider;

import org.apache.commons.lang.StringUtils;

public class DAttachment implements Serializable, Attachment, Downloadable {
    private static final long serialVersionUID = 3836620469268041557L;
    @SerializedName("id")
    private long id;
    @SerializedName("accountId")
    private long accountId;
    @SerializedName("messageId")
    private long messageId;
    @SerializedName("contentType")
    private String contentType;
    @SerializedName("disposition")
    private String disposition;
    @SerializedName("filename")
    private String filename;
    /**
     * When this is null or empty, getBaseDir falls back to the account's external mail data
     * directory.
     */
    @SerializedName("savedDir")
    private String savedDir; /** 저장 경로 */
    @SerializedName("size")
    private int size;
    @SerializedName("seq")
    private int seq;
    /**
     * The static isDownloaded overwrites this flag after checking the file on disk, so it can
     * change from true to false.
     */
    @SerializedName("downloaded")
    private boolean downloaded = false;
    @SerializedName("contentId")
    private String contentId;
    @SerializedName("cidFilePath")
    private String cidFilePath;
    @SerializedName("cinnamonFilePath")
    private String cinnamonFilePath; // for Cinnamon
    @SerializedName("fileType")
    private String fileType;
    @SerializedName("sectionId")
    private String sectionId; /** for API */


    public static DAttachment from(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return TryOrNullKt.tryOrNull(() -> new Gson().fromJson(json, DAttachment.class));
    }

    /**
     * Maps lower-case extensions to icon drawables, several sharing one icon, e.g. jpg and jpeg or
     * xls and xlsx. Keys must stay lower case because getExtByFileName lower-cases what it returns
     * before the lookup.
     */
    static HashMap<String, Integer> mAttachColorMap = new HashMap<>();
    static {
        mAttachColorMap.put("bmp", R.drawable.attachicon_bmp);
        mAttachColorMap.put("jpg", R.drawable.attachicon_jpg);
        mAttachColorMap.put("jpeg", R.drawable.attachicon_jpg);
        mAttachColorMap.put("gif", R.drawable.attachicon_gif);
        mAttachColorMap.put("png", R.drawable.attachicon_png);
        mAttachColorMap.put("tif", R.drawable.attachicon_tif);
        mAttachColorMap.put("tiff", R.drawable.attachicon_tif);

        mAttachColorMap.put("pdf", R.drawable.attachicon_pdf);
        mAttachColorMap.put("ppt", R.drawable.attachicon_ppt);
        mAttachColorMap.put("pptx", R.drawable.attachicon_ppt);
        mAttachColorMap.put("ai", R.drawable.attachicon_ai);
        mAttachColorMap.put("xls", R.drawable.attachicon_xls);
        mAttachColorMap.put("xlsx", R.drawable.attachicon_xls);
        mAttachColorMap.put("docx", R.drawable.attachicon_doc);
        mAttachColorMap.put("doc", R.drawable.attachicon_doc);
        mAttachColorMap.put("hwp", R.drawable.attachicon_hwp);
        mAttachColorMap.put("txt", R.drawable.attachicon_txt);

        mAttachColorMap.put("c", R.drawable.attachicon_code);
        mAttachColorMap.put("cc", R.drawable.attachicon_code);
        mAttachColorMap.put("cpp", R.drawable.attachicon_cpp);
        mAttachColorMap.put("java", R.drawable.attachicon_java);
        mAttachColorMap.put("html", R.drawable.attachicon_html);
        mAttachColorMap.put("htm", R.drawable.attachicon_html);
        mAttachColorMap.put("css", R.drawable.attachicon_css);
        mAttachColorMap.put("js", R.drawable.attachicon_js);
        mAttachColorMap.put("log", R.drawable.attachicon_log);
        mAttachColorMap.put("m4a", R.drawable.attachicon_m4a);
        mAttachColorMap.put("av", R.drawable.attachicon_av);
        mAttachColorMap.put("mid", R.drawable.attachicon_mid);
        mAttachColorMap.put("mod", R.drawable.attachicon_mod);
        mAttachColorMap.put("mp2", R.drawable.attachicon_mp2);
        mAttachColorMap.put("mp3", R.drawable.attachicon_mp3);
        mAttachColorMap.put("ogg", R.drawable.attachicon_ogg);
        mAttachColorMap.put("ra", R.drawable.attachicon_ra);
        mAttachColorMap.put("rm", R.drawable.attachicon_rm);
        mAttachColorMap.put("snd", R.drawable.attachicon_snd);
        mAttachColorMap.put("voc", R.drawable.attachicon_voc);
        mAttachColorMap.put("wav", R.drawable.attachicon_wav);
        mAttachColorMap.put("wma", R.drawable.attachicon_wma);

        mAttachColorMap.put("avi", R.drawable.attachicon_avi);
        mAttachColorMap.put("mov", R.drawable.attachicon_mov);
        mAttachColorMap.put("mpg", R.drawable.attachicon_mpg);
        mAttachColorMap.put("mpeg", R.drawable.attachicon_mpg);
        mAttachColorMap.put("mv", R.drawable.attachicon_mv);
        mAttachColorMap.put("asf", R.drawable.attachicon_asf);
        mAttachColorMap.put("asx", R.drawable.attachicon_asx);
        mAttachColorMap.put("qt", R.drawable.attachicon_qt);
        mAttachColorMap.put("rv", R.drawable.attachicon_rv);
        mAttachColorMap.put("wmx", R.drawable.attachicon_wmx);
        mAttachColorMap.put("mp4", R.drawable.attachicon_mp4);
        mAttachColorMap.put("fla", R.drawable.attachicon_fla);
        mAttachColorMap.put("flv", R.drawable.attachicon_flv);

        mAttachColorMap.put("alz", R.drawable.attachicon_alz);
        mAttachColorMap.put("arj", R.drawable.attachicon_arj);
        mAttachColorMap.put("bz2", R.drawable.attachicon_bz2);
        mAttachColorMap.put("egg", R.drawable.attachicon_egg);
        mAttachColorMap.put("gz", R.drawable.attachicon_gz);
        mAttachColorMap.put("jar", R.drawable.attachicon_jar);
        mAttachColorMap.put("rar", R.drawable.attachicon_rar);
        mAttachColorMap.put("tar", R.drawable.attachicon_tar);
        mAttachColorMap.put("tgz", R.drawable.attachicon_tgz);
        mAttachColorMap.put("zip", R.drawable.attachicon_zip);
        mAttachColorMap.put("7z", R.drawable.attachicon_7z);

        mAttachColorMap.put("eml", R.drawable.attachicon_eml);
        mAttachColorMap.put("key", R.drawable.attachicon_key);
    }



    /** 첨부파일의 확장자에 맞는 아이콘을 View에 설정한다. */
    public void applyAttachIcon(View view) {
        // getExtension caches its value on first use, so a later setFilename does not change the
        // icon chosen here.
        String ext = getExtension();
        if (mAttachColorMap.containsKey(ext)) {
            view.setBackgroundResource(mAttachColorMap.get(ext));
        } else {
            // Extensions not in the map, including the empty extension, get one fixed fallback
            // resource id, the same one getAttachIconResource returns.
            view.setBackgroundResource(2131231140);
        }
    }

    /**
     * Static counterpart of applyAttachIcon that returns the resource id instead of setting it,
     * and reads the extension from the given name without caching.
     */
    public static int getAttachIconResource(String filename) {
        String ext = getExtByFileName(filename);
        if (mAttachColorMap.containsKey(ext)) {
            return mAttachColorMap.get(ext);
        } else {
            return 2131231140;
        }
    }


    /**
     * Compares id, size, seq, accountId, messageId, filename and disposition only; content type,
     * content id, paths and the downloaded flag are ignored. hashCode hashes the same seven
     * values, so the two stay consistent and both must change together.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DAttachment)) return false;
        DAttachment that = (DAttachment)o;

        return (this.getId() == that.getId()
                && this.getSize() == that.getSize()
                && this.getSeq() == that.getSeq()
                && this.getAccountId() == that.getAccountId()
                && this.getMessageId() == that.getMessageId()
                && Objects.equals(this.getFilename(), that.getFilename())
                && Objects.equals(this.getDisposition(), that.getDisposition())
        );
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                getId(),
                getSize(),
                getSeq(),
                getAccountId(),
                getMessageId(),
                getFilename(),
                getDisposition()
        });
    }

    public String getDisposition() {
        return disposition;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String getDisplayName() {
        return filename;
    }

    public int getSize() {
        return size;
    }

    /**
     * Joins the directory with accountId_messageId_seq, e.g. directory /data, account 3, message
     * 42, seq 1 gives /data/3_42_1; the stored file name carries no extension.
     */
    public String getPath(String attachmentDir) {
        return new StringBuilder(attachmentDir)
        .append(File.separator)
        .append(accountId + "_" + messageId + "_")
        .append(seq)
        .toString();
    }

    public int getSeq() {
        return seq;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getSavedDir() {
        return savedDir;
    }

    /**
     * Prefers the stored savedDir; when it is null or empty the account's external mail data
     * directory is used instead.
     */
    private String getBaseDir(Context context) {
        if(!TextUtils.isEmpty(savedDir))
            return savedDir;
        else
            return MessageUtils.INSTANCE.getExternalMailDataDir(accountId);
    }

    /**
     * Tests only the ending of the lower-cased name, so a bare extension such as jpg also passes,
     * which is how isPreviewable calls it. The name must not be null.
     */
    public static boolean isImage(String fileName) {
        return (fileName.toLowerCase().endsWith("bmp")
                || fileName.toLowerCase().endsWith("jpg")
                || fileName.toLowerCase().endsWith("jpeg")
                || fileName.toLowerCase().endsWith("png")
                || fileName.toLowerCase().endsWith("gif")
        );
    }

    /**
     * A null content type gives false. Prefix matching lets parameters follow the type, e.g.
     * image/png; name=a.png still matches, and setContentType lower-cases the stored value so
     * these lower-case prefixes match it.
     */
    public static boolean isImageContentType(String contentType) {
        return contentType != null && (contentType.startsWith("image/jpg")
                || contentType.startsWith("image/jpeg")
                || contentType.startsWith("image/gif")
                || contentType.startsWith("image/png")
        );
    }

    @Override
    public boolean isPreviewable() {
        // True when the content type names a JPEG, GIF or PNG image, or when the cached extension
        // ends in one of the image endings that isImage accepts, which adds BMP.
        return isImageContentType(contentType) || isImage(getExtension().toLowerCase());
    }

    // 파일이 message/rfc822 여부
    public static boolean isRfc822Message(String filename) {
        // Null-tolerant and case-insensitive, e.g. Mail.EML gives true and null gives false.
        return filename != null && filename.toLowerCase().endsWith(".eml");
    }

    public boolean isRfc822Message() {
        // Unlike the static overload, contentType and filename must be non-null here, and the .eml
        // test is case-sensitive, so a.EML matches only through the content type.
        boolean isMessageRFC822 = contentType.contains("message/rfc822");
        if (!isMessageRFC822) {
            isMessageRFC822 = filename.endsWith(".eml");
        }
        return isMessageRFC822;
    }

    /** 내장 뷰어 대상 아이템 여부 */
    public boolean isInnerViewerSupport() {
        return isRfc822Message() || isPreviewable();
    }



    /** 확장자 및 예외처리 */
    public static String removeExt(String fileName) {
        // Names without a dot, or ending in a dot, come back unchanged and untrimmed. Otherwise
        // the trimmed name is cut at its last dot, and the cut is kept only when the extension has
        // 2 to 5 characters or is empty: ' report.pdf ' gives 'report', 'a. ' gives 'a', while
        // 'a.b' and 'data.backup' return the whole trimmed name.
        String ret = null;
        if (fileName == null) return null;
        String ext = fileName;
        if(fileName.lastIndexOf(".") != -1 && !fileName.endsWith(".")) {
            ret = fileName.trim();
            ext = fileName.trim();
        } else {
            return fileName;
        }

        if(ext.lastIndexOf(".") != -1) {
            int index = ext.lastIndexOf(".");
            ext = ext.substring(index + 1).toLowerCase();
            ret = ret.substring(0, index);
        }
        if (TextUtils.isEmpty(ext)||(ext.length() <= 5 && ext.length() > 1)) {
            return ret;
        }

        return fileName.trim();
    }

    /** 확장자만 얻어옴 */
    @Override
    public String getExtension() {
        // Computed once and kept in the extension field; never null after the first call because
        // getExtByFileName returns an empty string rather than null.
        if(extension==null)
            extension = getExtByFileName(filename);
        return extension;
    }
    /**
     * Not transient, so serialization carries the cached value along with the other fields.
     */
    String extension = null;

    /**
     * Returns the lower-cased text after the last dot, or an empty string when the name is null,
     * has no dot, ends with a dot, or the extension is longer than 5 characters; e.g. Photo.JPEG
     * gives jpeg and notes.backup gives an empty string.
     */
    public static String getExtByFileName(String fileName) {
        String ext = "";
        if (fileName != null && fileName.lastIndexOf(".") == -1) {
            return ext;
        }

        if (fileName != null && fileName.lastIndexOf(".") != -1) {
            int index = fileName.lastIndexOf(".");
            ext = fileName.substring(index+1, fileName.length()).toLowerCase();
        }

        if (TextUtils.isEmpty(ext) || ext.length() > 5) {
            ext = "";
        }

        return ext;
    }



    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public void setSavedDir(String savedDir) {
        this.savedDir = savedDir;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        // Lower-cases with Locale.ENGLISH so the image and rfc822 prefix checks see a
        // locale-independent value; null and empty values are stored as given.
        this.contentType = !StringUtils.isEmpty(contentType) ? contentType.toLowerCase(Locale.ENGLISH) : contentType;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public Uri getContentUri() {
        // Builds CONTENT_URI/attachment/<id> from the stored id, e.g. id 7 ends the URI with
        // attachment/7.
        return ContentUris.withAppendedId(Uri.withAppendedPath(MailContentProvider.CONTENT_URI, "attachment"), this.getId());
    }

    @Override
    public String toString() {
        return String.format("accountId:%d, messageId:%d, id:%d, downloaded:%s", accountId, messageId, id, downloaded);
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isInline() {
        // Case-insensitive and null-tolerant, so a null disposition counts as not inline.
        return StringUtils.equalsIgnoreCase("inline", disposition);
    }

    public boolean isInlineImage() {
        // inline 이면서 컨텐츠타입이 이미지이거나 content-id 를 가지고 있을 경우 인라인이미지로 처리한다.
        return (isInline() && ((contentType != null ? contentType.startsWith("image") : false) || !TextUtils.isEmpty(contentId)));
    }

    // disposition 이 attachment 이거나, content-id 가 없고 message/rfc822 가 아니면 첨부파일로 본다.
    public boolean isAttachment() {
        // && binds tighter than ||, so this reads: disposition is attachment, or there is no
        // content id and the content type is not message/rfc822; a null disposition and null
        // content id with a non-rfc822 type therefore counts as an attachment.
        return StringUtils.equalsIgnoreCase("attachment", disposition)
                || TextUtils.isEmpty(contentId) && !StringUtils.equalsIgnoreCase("message/rfc822", contentType);
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCidFilePath() {
        return cidFilePath;
    }

    public void setCidFilePath(String cidFilePath) {
        this.cidFilePath = cidFilePath;
    }

    public String getCinnamonFilePath() {
        return cinnamonFilePath;
    }

    public void setCinnamonFilePath(String cinnamonFilePath) {
        this.cinnamonFilePath = cinnamonFilePath;
    }

    /** 경로 */
    @Override
    public String getAttachDir(Context context) {
        // Full local file path: the directory from getBaseDir plus the accountId_messageId_seq
        // file name.
        return getPath(getBaseDir(context));
    }

    public String getRelativePath() {
        // Relative form, e.g. account 3, message 42, seq 1 gives maildata/3/3_42_1; unlike
        // getAttachDir it never looks at savedDir.
        return "maildata" + File.separator + accountId + File.separator + accountId + "_" + messageId + "_" + seq;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public String getKey() {
        // Uses id where the disk paths use seq, e.g. account 3, message 42, id 7 gives 3_42_7.
        return accountId + "_" + messageId + "_" + id;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    /** api sectionID */
    private static String getSectionId(Context context, Account account, SMessage message, DAttachment attachment) {
        // For isIncomingCinnamon accounts the stored section id is refreshed when the message size
        // is 0 or the section id is empty or at most 4 characters long. The message is downloaded,
        // its attachments are read through MessageDao, and the first one whose filename equals
        // this one's supplies the section id and also overwrites this object's id. If the download
        // returns null or no name matches, the stored section id is used.
        if (account.isIncomingCinnamon()) {
            if (message.getSize() == 0 || TextUtils.isEmpty(attachment.getSectionId()) || attachment.getSectionId().length() <= 4) {
                SMessage cMes = MessageCommands.downloadMessageOrNull(context, message);
                if (cMes != null) {
                    ArrayList<app.attachment.Attachment> attachList = MessageDao.instance.getAttachments(context, cMes);
                    for (app.attachment.Attachment dAttachment : attachList) {
                        if (attachment.getFilename().equals(dAttachment.getFilename())) {
                            attachment.setId(dAttachment.getAttachmentId());
                            Logger2.printLog(Log.INFO, "CinnamonAPI", "[sectionID updated] sectionID:" + dAttachment.getSectionId());
                            return dAttachment.getSectionId();
                        }
                    }
                }
            }
        }
        return attachment.getSectionId();
    }

    public static String getCinnamonUrl(Context context, Account account, SMessage message, DAttachment attachment) throws UnsupportedEncodingException {
        // Produces <base>/v2/mails/<mailId>/attachments/<sectionId>/download/<name>, with the file
        // name URL-encoded as UTF-8, so spaces become +.
        return CinnamonAPI.getBaseUrl(account) + "/v2/mails/" + message.getMailId() + "/attachments/" + getSectionId(context, account, message, attachment) + "/download/" + URLEncoder.encode(attachment.getFilename(), "UTF-8");
    }

    public static String getForwardAttachmentUrl(Context context, Account account, SMessage message, DAttachment attachment) {
        try {
            // Same path shape with /raw/ and no base URL prefix.
            return "/v2/mails/" + message.getMailId() + "/attachments/" + getSectionId(context, account, message, attachment) + "/raw/" + URLEncoder.encode(attachment.getFilename(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so encode does not throw for it in practice; this
            // branch would resolve the section id again and use the raw file name.
            e.printStackTrace();
            return "/v2/mails/" + message.getMailId() + "/attachments/" + getSectionId(context, account, message, attachment) + "/raw/" + attachment.getFilename();
        }

    }

    public static String getCinnamonInlineUrl(Context context, Account account, SMessage message, DAttachment attachment) {
        try {
            // Like getCinnamonUrl but ending in /raw/ instead of /download/, with the encoding
            // exception handled here rather than declared.
            return CinnamonAPI.getBaseUrl(account) + "/v2/mails/" + message.getMailId() + "/attachments/" + getSectionId(context, account, message, attachment) + "/raw/" + URLEncoder.encode(attachment.getFilename(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return CinnamonAPI.getBaseUrl(account) + "/v2/mails/" + message.getMailId() + "/attachments/" + getSectionId(context, account, message, attachment) + "/raw/" + attachment.getFilename();
        }
    }

    /**
     * Returns false for a null attachment or one not flagged as downloaded. With a context the
     * flag is rechecked against the file at getAttachDir and written back: the file must exist and
     * be longer than half the recorded size, e.g. size 1000 needs over 500 bytes and size 1 needs
     * any non-empty file. Without a context the flag is taken as is and true is returned.
     */
    public static boolean isDownloaded(Context context, DAttachment attachment) {
        if (attachment == null || !attachment.isDownloaded()) {
            return false;
        }
        if (context != null) {
            File f = new File(attachment.getAttachDir(context));
            if(MailApplication.debugForceLog) {
                Logger2.debug("[downloaded] isDownloaded exist:" + f.exists() + " len:" + f.length());
            }
            boolean downloaded =  f.exists() && f.length() > attachment.getSize() / 2;
            attachment.setDownloaded(downloaded);
            return downloaded;
        } else {
            return true;
        }
    }

    @Override
    public String getFormattedSize() {
        // Looks up the account by accountId and passes it with the byte count to
        // formatSizeForAccount.
        return FileUtils.INSTANCE.formatSizeForAccount(getSize(), MailUtils.getAccountManager().getAccountById(getAccountId()));
    }
}
