/*
 * Static helpers for a mail client. The main path finds a message's stored body under the
 * per-account files directory and reads it from whichever of five stored forms exists: plain,
 * encrypted, gzip, or gzip plus encryption under two different file prefixes. If no form can be
 * read, it re-downloads the message through a sync manager and reads again. Other helpers rewrite
 * HTML bodies (cid references to local files, removing script and event-handler markup,
 * auto-linking, parsing big-attachment blocks), parse address strings, collect id arrays, sort and
 * group message lists, and build the signature text. The class keeps no state of its own; it
 * relies on the cipher, cache, DAO and account singletons it calls.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.MessageSimpleInfo;
import net.daum.android.solmail.activity.read.attachment.BigAttachment;
import net.daum.android.solmail.activity.read.attachment.BigAttachmentGroup;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.cryto.CipherManager;
import net.daum.android.solmail.cryto.CipherTextCacheManager;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.MailProperties;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MessageUtils {

    /**
     * Log tag passed to the LogUtils calls in this class.
     */
    private static final String TAG = "MessageUtils";

    /**
     * Placeholder that replaceCidToRealPath puts in place of an inline image that is not yet
     * downloaded while isLoading is true.
     */
    public static final String LOADING_IMAGE_URL = "file:///android_asset/read/inline_image_loading.gif";
    /**
     * Matches href= followed by a quoted value, lazily up to the first closing quote. The
     * character class also accepts a pipe. autolink uses it to tell that a URL already sits inside
     * an attribute.
     */
    public static final Pattern TAG_HREF = Pattern.compile("href=[\"\\|']{1}.*?['\\|\"]{1}");
    /**
     * Same shape as TAG_HREF for src= attributes, so autolink skips URLs that are image sources.
     */
    public static final Pattern TAG_IMG = Pattern.compile("src=[\"\\|']{1}.*?['\\|\"]{1}");
    /**
     * Matches a CSS url(...) reference, so autolink skips URLs inside style values.
     */
    public static final Pattern TAG_STYLE = Pattern.compile("url\\(\\s*.*?\\s*\\)");

    /**
     * Attachment data goes under the app cache directory, which Android may clear when storage is
     * low. For example, account 3 gives <cacheDir>/maildata/3.
     */
    public static String getAttachBaseDir(Context context, long accountId) {
        return context.getCacheDir() + File.separator + "maildata" + File.separator + accountId;
    }

    /**
     * 기본 isntance 데이터 저장 디렉토리
     */
    public static String getBaseDir(Context context, long accountId) {
        // Message body files are kept here, under the files directory rather than the cache.
        // getSize and getText both build their five candidate paths from this directory.
        return context.getFilesDir() + File.separator + "maildata" + File.separator + accountId;
    }

    /**
     * 전체 메일 저장 디렉토리
     */
    public static String getBaseDir(Context context) {
        // Parent of every per-account directory that getBaseDir(context, accountId) returns.
        return context.getFilesDir() + File.separator + "maildata";
    }

    public static String getPreferenceDir(Context context) {
        // Builds a shared_prefs path under the files directory, next to maildata.
        return context.getFilesDir() + File.separator + "shared_prefs";
    }

    /**
     * For example, account 3 and row id 42 give "3_42_". The file suffix is appended directly
     * after the trailing underscore.
     */
    public static String getDownloadFilePrefixWithMessageRowId(long accountId, long messageRowId) {
        return accountId + "_" + messageRowId + "_";
    }

    /**
     * String concatenation turns a null mailId into the text "null", so account 3 gives "3_null_".
     */
    public static String getDownloadFilePrefixWithMailId(long accountId, String mailId) {
        return accountId + "_" + mailId + "_";
    }

    /**
     * Adds up the lengths of every body file variant that exists, not just the one getText would
     * read. A plain copy and a .enc copy that exist side by side are both counted. If no file
     * exists, the result is 0 plus any attachment total.
     */
    public static long getSize(Context context, SMessage message, boolean includeAttachmentSize) {

        String baseDir = getBaseDir(context, message.getAccountId());

        // Three variants use the row-id prefix and two use getDownloadFilePrefix(). These must
        // match the paths getText builds, or sizes and reads will disagree.
        String path = baseDir + File.separator + message.getDownloadFilePrefixWithRowId() + "message";
        String pathEnc = baseDir + File.separator + message.getDownloadFilePrefixWithRowId() + "message.enc";
        String pathZEnc = baseDir + File.separator + message.getDownloadFilePrefixWithRowId() + "message.gz.enc";
        String pathZEnc2 = baseDir + File.separator + message.getDownloadFilePrefix() + "message.gz.enc";
        String pathZip = baseDir + File.separator + message.getDownloadFilePrefix() + "message.gz";

        File file = new File(path);
        File fileEnc = new File(pathEnc);
        File fileZEnc = new File(pathZEnc);
        File fileZEnc2 = new File(pathZEnc2);
        File fileZip = new File(pathZip);

        long fileSize = 0;
        if (file.exists()) {
            fileSize += file.length();
        }

        if (fileEnc.exists()) {
            fileSize += fileEnc.length();
        }

        if (fileZEnc.exists()) {
            fileSize += fileZEnc.length();
        }

        if (fileZip.exists()) {
            fileSize += fileZip.length();
        }

        if (fileZEnc2.exists()) {
            fileSize += fileZEnc2.length();
        }

        if (includeAttachmentSize) {
            // Every DAttachment row is counted here, inline parts included. getAttachmentSize, by
            // contrast, counts only isAttachment() entries.
            List<DAttachment> ats = MessageDAO.getInstance().getAttachments(context, message);
            for (DAttachment at : ats) {
                fileSize += at.getSize();
            }
        }

        return fileSize;
    }

    /**
     * Loads the message by row id and delegates. The result depends on what the DAO returns for an
     * unknown id.
     */
    public static long getSize(Context context, long messageRowId, boolean includeAttachmentSize) {
        SMessage message = MessageDAO.getInstance().getMessage(context, messageRowId);
        return getSize(context, message, includeAttachmentSize);
    }

    /**
     * Logs any IOException and returns "" instead. With retry false, the inner method throws only
     * when reading after a successful re-download fails.
     */
    public static String getText(Context context, SMessage message) {
        try {
            return getText(context, message, false);
        } catch (IOException e) {
            LogUtils.exception(e);
            return "";
        }
    }

    /**
     * Reads in a fixed priority order: .gz, then .gz.enc (both with the plain prefix), then row-id
     * .gz.enc, then row-id .enc, then row-id plain. Decrypted text is cached under a key built
     * from the path and lastModified. On any IOException it re-downloads the message and reads
     * again in the same order, without the cache. If the download fails, a retry=true caller gets
     * the original exception. Otherwise the stack trace is printed and converted keeps whatever
     * value it held when the exception was thrown.
     */
    public static String getText(Context context, SMessage message, boolean retry) throws IOException {

        String converted = "";

        String baseDir = getBaseDir(context, message.getAccountId());

        String path = baseDir + File.separator + message.getDownloadFilePrefixWithRowId() + "message";
        String pathEnc = baseDir + File.separator + message.getDownloadFilePrefixWithRowId() + "message.enc";
        String pathZEnc = baseDir + File.separator + message.getDownloadFilePrefixWithRowId() + "message.gz.enc";
        String pathZEnc2 = baseDir + File.separator + message.getDownloadFilePrefix() + "message.gz.enc";
        String pathZip = baseDir + File.separator + message.getDownloadFilePrefix() + "message.gz";

        File file = new File(path);
        File fileEnc = new File(pathEnc);
        File fileZEnc = new File(pathZEnc);
        File fileZEnc2 = new File(pathZEnc2);
        File fileZip = new File(pathZip);

        try {
            if (fileZip.exists()) {
                LogUtils.d(TAG, "[getText] new zip " + pathZip);
                converted = unzipDoc(fileZip);
            } else if (fileZEnc2.exists()) {
                // The key appends the file's modification time to its path. A file at path P last
                // modified at 12345 uses key "P12345", so a rewritten file misses the old cached
                // entry.
                String key1 = pathZEnc2 + fileZEnc2.lastModified();
                converted = CipherTextCacheManager.getInstance().get(key1);
                if (TextUtils.isEmpty(converted)) {
                    LogUtils.d(TAG, "[getText] newZipEnc " + pathZEnc2);
                    // Gets a new DECRYPT_MODE cipher from CipherManager for this read. The cache
                    // is filled only after decryption succeeds.
                    converted = decryptUnzipDoc(fileZEnc2, CipherManager.getInstance().getCipher(Cipher.DECRYPT_MODE));
                    CipherTextCacheManager.getInstance().safePut(key1, converted);
                } else {
                    LogUtils.d(TAG, "[getText] newZipEnc from cache " + pathZEnc2);
                }

            } else if (fileZEnc.exists()) {
                String key2 = pathZEnc + fileZEnc.lastModified();
                converted = CipherTextCacheManager.getInstance().get(key2);
                if (TextUtils.isEmpty(converted)) {
                    LogUtils.d(TAG, "[getText] zipEnc " + pathZEnc);
                    converted = decryptUnzipDoc(fileZEnc, CipherManager.getInstance().getCipher(Cipher.DECRYPT_MODE));
                    CipherTextCacheManager.getInstance().safePut(key2, converted);
                } else {
                    LogUtils.d(TAG, "[getText] zipEnc from cache " + pathZEnc);
                }
            } else if (fileEnc.exists()) {
                String key3 = pathEnc + fileEnc.lastModified();
                converted = CipherTextCacheManager.getInstance().get(key3);
                if (TextUtils.isEmpty(converted)) {
                    LogUtils.d(TAG, "[getText] enc " + pathEnc);
                    converted = decryptReadDoc(fileEnc, CipherManager.getInstance().getCipher(Cipher.DECRYPT_MODE));
                    CipherTextCacheManager.getInstance().safePut(key3, converted);
                } else {
                    LogUtils.d(TAG, "[getText] enc from cache " + pathEnc);
                }
            } else if (file.exists()) {
                LogUtils.d(TAG, "[getText] normal " + path);
                // The plain form is read first. Encryption below happens only after the text is in
                // hand.
                converted = readDoc(path);

                // Migrates a plain body to the encrypted form on its first read. This happens only
                // when no .enc exists yet and the manager supplies an encrypt cipher. The plain
                // file is deleted only after encryptText returns. An IOException from encryptText
                // falls into the catch, which starts the download retry even though the text was
                // already read.
                Cipher cipher = CipherManager.getInstance().getCipher(Cipher.ENCRYPT_MODE);
                if (!fileEnc.exists() && cipher != null) {
                    LogUtils.d(TAG, "[getText] convert to enc");

                    encryptText(file, fileEnc, cipher);

                    // remove plain text
                    file.delete();
                }
            } else {
                // No variant exists, so control goes straight to the catch and triggers a
                // re-download.
                throw new IOException("no proper file");
            }
        } catch (IOException e) {

            LogUtils.w("getText Exception " + e.getMessage());

            // If failed, should retry to download and decrypt document.

            boolean success = false;
            IOException finalException = null;

            // Runs the download on MailThreadPool and blocks the calling thread until it finishes.
            // An exception thrown by the task, or an interruption, leaves success false.
            Future<Boolean> future = MailThreadPool.getPool().submit(() -> tryDownloadMessage(message, context));
            try {
                success = future.get();
            } catch (ExecutionException | InterruptedException e2) {
            }

            if (success) {

                // The download may have written new files, so each existence check below looks at
                // the disk again.
                file = new File(path);
                fileEnc = new File(pathEnc);
                fileZEnc = new File(pathZEnc);
                fileZEnc2 = new File(pathZEnc2);
                fileZip = new File(pathZip);

                // Same order as the first attempt, but nothing is read from or stored in the
                // cipher text cache. If no variant appears even after a successful download,
                // converted keeps its earlier value.
                if (fileZip.exists()) {
                    LogUtils.d(TAG, "[getText] retry new zip " + pathZip);
                    converted = unzipDoc(fileZip);
                } else if (fileZEnc2.exists()) {
                    LogUtils.i(TAG, "[getText] retry new zip enc " + pathZEnc2);
                    converted = decryptUnzipDoc(fileZEnc2, CipherManager.getInstance().getCipher(Cipher.DECRYPT_MODE));
                } else if (fileZEnc.exists()) {
                    LogUtils.i(TAG, "[getText] retry zip enc " + pathZEnc);
                    converted = decryptUnzipDoc(fileZEnc, CipherManager.getInstance().getCipher(Cipher.DECRYPT_MODE));
                } else if (fileEnc.exists()) {
                    LogUtils.i(TAG, "[getText] retry enc " + pathEnc);
                    converted = decryptReadDoc(fileEnc, CipherManager.getInstance().getCipher(Cipher.DECRYPT_MODE));
                } else if (file.exists()) {
                    LogUtils.i(TAG, "[getText] retry normal");
                    converted = readDoc(path);
                }
            } else {
                // finalException is set only when the download failed. A read error during the
                // retry itself propagates directly as an IOException.
                finalException = e;
            }

            if (finalException != null) {
                if (retry) {
                    throw finalException;
                } else {
                    finalException.printStackTrace();
                }
            }

        } finally {
            // Logged on every exit, including when an exception is rethrown.
            LogUtils.i(TAG, "[getText] done");
        }

        return converted;
    }

    /**
     * Returns true only when downloadMessage completes without throwing. Any Throwable from it is
     * logged and gives false, and a null manager also gives false. The manager is destroyed in
     * every case once it has been created. Exceptions from the account, folder or factory lookups
     * propagate, and getText sees them as an ExecutionException.
     */
    private static Boolean tryDownloadMessage(SMessage message, Context context) throws Exception {
        Account r = AccountManager.getInstance().getAccount(message.getAccountId());
        SFolder f = FolderDAO.getInstance().getFolder(context, message.getFolderId());

        SyncManager sm = SyncManagerFactory.create(context, r, 15, true);

        if (sm != null) {
            try {
                // download single message
                sm.downloadMessage(context, f, message);
                return true;
            } catch (Throwable e) {
                LogUtils.exception(e);
            } finally {
                sm.destroy();
            }
        }

        return false;
    }

    /**
     * A null path yields "". The file is read in chunks of up to 1,048,576 chars through
     * FileReader, which decodes with the platform default charset.
     */
    public static String readDoc(String path) throws IOException {
        StringBuilder converted = new StringBuilder();

        if (null == path) return converted.toString();

        char[] buf = new char[1024 * 1024];
        BufferedReader br = new BufferedReader(new FileReader(path));
        while (true) {
            int len = br.read(buf, 0, buf.length);
            if (len <= 0) break;
            converted.append(new String(buf, 0, len));
        }
        br.close();
        return converted.toString();
    }

    /**
     * The stream chain is file, then decrypt, then gunzip, so the stored data must have been
     * gzipped before it was encrypted. The GZIPInputStream constructor reads the gzip header right
     * away and can throw; the raw file stream is closed first in that case. Bytes are turned into
     * a String with the platform default charset.
     */
    public static String decryptUnzipDoc(File file, Cipher cipher) throws IOException {
        String converted;

        LogUtils.v(TAG, "[getText] decryptUnzipDoc size:" + file.length());

        FileInputStream fis = new FileInputStream(file);
        InputStream is;
        try {
            is = new GZIPInputStream(new CipherInputStream(fis, cipher));
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        byte[] data = new byte[4096];
        try {
            while (true) {
                int count = is.read(data);
                if (count == -1) break;
                buffer.write(data, 0, count);
            }
            converted = buffer.toString();
        } finally {
            buffer.close();
            is.close();
        }

        return converted;
    }

    /**
     * Same as decryptUnzipDoc without the cipher stage. Closing the gzip stream also closes the
     * file stream it wraps.
     */
    public static String unzipDoc(File file) throws IOException {
        String converted;

        LogUtils.v(TAG, "[getText] unzipDoc size:" + file.length());

        FileInputStream fis = new FileInputStream(file);
        InputStream is;
        try {
            is = new GZIPInputStream(fis);
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        byte[] data = new byte[4096];
        try {
            while (true) {
                int count = is.read(data);
                if (count == -1) break;
                buffer.write(data, 0, count);
            }
            converted = buffer.toString();
        } finally {
            buffer.close();
            is.close();
        }

        return converted;
    }

    /**
     * Decrypts the whole file into memory. The bytes become a String in the platform default
     * charset.
     */
    public static String decryptReadDoc(File file, Cipher cipher) throws IOException {
        String converted;

        LogUtils.v(TAG, "[getText] decrypt Doc size:" + file.length());

        InputStream is = new CipherInputStream(new FileInputStream(file), cipher);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        byte[] data = new byte[4096];
        try {
            while (true) {
                int count = is.read(data);
                if (count == -1) break;
                buffer.write(data, 0, count);
            }
            converted = buffer.toString();
        } finally {
            buffer.close();
            is.close();
        }

        return converted;
    }

    /**
     * createNewFile makes the target if it is missing, and FileOutputStream truncates it either
     * way. Closing the CipherOutputStream finishes the cipher and writes its final block, so the
     * output is complete only after the finally block runs.
     */
    public static void encryptText(File plaintextFile, File encryptedFile, Cipher cipher) throws IOException {
        encryptedFile.createNewFile();
        InputStream is = new FileInputStream(plaintextFile);
        CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(encryptedFile), cipher);

        byte[] decrypted = new byte[4096];
        try {
            while (true) {
                int count = is.read(decrypted);
                if (count == -1) break;
                cos.write(decrypted, 0, count);
            }
        } finally {
            is.close();
            cos.close();
        }
    }

    /**
     * Parses the list non-strictly with InternetAddress.parse. Any exception stops processing and
     * returns the items added so far. A parse failure therefore returns an empty list, not null.
     */
    public static List<BubbleAddressItem> makeBubbleAddressItem(String addrs, boolean checkDomain) {
        List<BubbleAddressItem> items = new ArrayList<BubbleAddressItem>();
        try {
            InternetAddress[] listEmail = InternetAddress.parse(addrs, false);
            for (InternetAddress e : listEmail) {
                String name = e.getPersonal();
                String email = e.getAddress();
                if (checkDomain) {
                    // If no domain, append daum.net
                    if (!email.contains("@")) {
                        // Appends a fixed default domain to an address with no '@', so "user"
                        // becomes "user" plus "@" and that domain.
                        email += "@daum.net";
                    }
                }
                items.add(new BubbleAddressItem(name, email));
            }
        } catch (Exception e) {
            // parse exception
        }

        return items;
    }

    /**
     * Same parsing without the domain fix-up.
     */
    public static List<BubbleAddressItem> makeBubbleAddressItem(String addrs) {
        return makeBubbleAddressItem(addrs, false);
    }

    /**
     * DOTALL lets a block span many lines. The lazy .*? makes each start marker end at its nearest
     * end marker, so two blocks are removed separately and any text between them is kept.
     */
    public static String removeBigAttachmentPart(String text) {

        // remove big attachment DIV
        Pattern pattern0 = Pattern.compile("<!-- NEW 대용량 첨부 파일 Start -->.*?<!-- // NEW 대용량 첨부 파일 End -->", Pattern.DOTALL);
        Matcher matcher0 = pattern0.matcher(text);
        return matcher0.replaceAll("");

    }

    /**
     * Case-sensitive literal match that needs a space after "img". Tags like "<IMG " or "<img"
     * followed by a newline are not detected.
     */
    public static boolean containImage(String htmlBody) {
        return Pattern.compile("<img ").matcher(htmlBody).find();
    }

    /**
     * Texts longer than 524,288 chars (512 × 1024) skip HTML cleaning, so their summary is taken
     * from the raw markup. Both branches pass 100 to getSummary.
     */
    public static String makePreviewText(String text) {
        String string;
        if (text.length() > 512 * 1024) {
            // too large to convert html to text
            string = SStringUtils.getSummary(text, 100);
        } else {
            string = SStringUtils.getSummary(SStringUtils.cleanHtml(text), 100);
        }
        return string;
    }

    /**
     * Flags match when the seen state and the flag string are both equal. StringUtils.equals
     * treats two null flags as equal.
     */
    public static boolean equalsFlags(SMessage newMessage, SMessage oldMessage) {
        if (newMessage.isSeen() != oldMessage.isSeen()
                || !StringUtils.equals(newMessage.getFlag(), oldMessage.getFlag())) {
            return false;
        }
        return true;
    }

    /**
     * Only entries with isAttachment() true are counted, so inline parts are left out of the
     * total.
     */
    public static long getAttachmentSize(List<DAttachment> attachments) {
        long size = 0;
        for (DAttachment d : attachments) {
            if (d.isAttachment()) {
                size += d.getSize();
            }
        }
        return size;
    }

    /**
     * Uses the same isAttachment() filter as getAttachmentSize, so the count and the size describe
     * the same entries.
     */
    public static int getAttachmentCount(List<DAttachment> attachments) {
        int count = 0;
        for (DAttachment d : attachments) {
            if (d.isAttachment()) {
                count++;
            }
        }
        return count;

    }

    /**
     * True as soon as one inline image is found that is not downloaded. An empty list gives false.
     */
    public static boolean hasNotDownloadedInlineAttachment(Context context, List<DAttachment> attachments) {
        for (DAttachment d : attachments)
            if (isNotDownloadedInlineAttachment(context, d)) return true;
        return false;
    }

    /**
     * Both conditions must hold. A missing non-image attachment does not count here.
     */
    public static boolean isNotDownloadedInlineAttachment(Context context, DAttachment attachment) {
        return !DAttachment.isDownloaded(context, attachment) && attachment.isInlineImage();
    }

    /**
     * Unlike the inline variant, any part that is not downloaded counts, whatever its kind.
     */
    public static boolean hasNotDownloadedAttachment(Context context, List<DAttachment> attachments) {
        for (DAttachment d : attachments)
            if (!DAttachment.isDownloaded(context, d)) return true;
        return false;

    }

    /**
     * A missing, empty or non-numeric X-ATTBIG-SIZE header, or a value outside the int range, ends
     * in the catch and returns false. A value of "0" also returns false.
     */
    public static boolean hasBigmailAttachment(Message message) {
        try {
            String bigsize = MimeUtils.getFirstHeader(message, "X-ATTBIG-SIZE");
            return !StringUtils.isEmpty(bigsize) && Integer.parseInt(bigsize) > 0;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Each matched image URL is replaced by "cid:", the URL-decoded uid, and a fixed suffix. For
     * example, uid=a%20b becomes "cid:a b" plus the suffix. Matching runs on the original text
     * while replacements go into result. StringUtils.replace replaces every copy, so a repeated
     * URL is handled on its first match. A uid that fails to decode leaves its URL unchanged.
     */
    public static String replaceImageAttachToCid(String text) {
        String result = text;
        Pattern pattern = Pattern.compile("http://[^\\.]+\\.daum\\.net/Mail-bin/view_attach_image3\\.cgi\\?uid=([^\"]+)");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            try {
                String filename = URLDecoder.decode(matcher.group(1), "UTF-8");
                result = StringUtils.replace(result, matcher.group(0), "cid:" + filename + "@hanmail");
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
        }
        return result;
    }

    public static String replaceCidToRealPath(Context context, Account account, SMessage message, String originalText, List<DAttachment> attachments, boolean isLoading, List<DAttachment> cinnamonInlineDAttachmentList) throws MessagingException {
        cinnamonInlineDAttachmentList.clear();
        String text = originalText;
        for (DAttachment d : attachments) {
            if (!d.isAttachment()) {
                String path = d.getPath(context);

                if (originalText.contains("@cinnamon")) {
                    LogUtils.d("TEST", "----------------------- [BEFORE] text : " + text);
                    text = getRealPathAndCinnamonFilePath(context, account, message, text, d, cinnamonInlineDAttachmentList);
                    LogUtils.d("TEST", "----------------------- [AFTER] convertText : " + text);
                } else {
                    // Pattern.quote keeps characters such as '.' or '$' in the content id from
                    // acting as regex syntax.
                    Matcher matcher = Pattern.compile(Pattern.quote("cid:" + d.getContentId())).matcher(text);
                    if (matcher.find()) {
                        if (!DAttachment.isDownloaded(context, d) && isLoading) {
                            text = matcher.replaceAll(LOADING_IMAGE_URL);
                        } else {
                            text = matcher.replaceAll("file://" + path);
                        }
                    }
                }
            }
        }
        return text;
    }

    public static String getRealPathAndCinnamonFilePath(Context context, Account account, SMessage message, String text, DAttachment dAttachment, List<DAttachment> cinnamonInlineDAttachmentList) throws MessagingException {
        // Jsoup.parse builds a full document, so the returned doc.toString() is a complete
        // re-serialized HTML document. The caller calls this once per inline part, so the text is
        // parsed and serialized again for each one.
        Document doc = Jsoup.parse(text);
        Elements imgElementList = doc.select("img");

        if (imgElementList.size() > 0) {
            for (Element imgElement : imgElementList) {
                String src = imgElement.attr("src");
                if (TextUtils.isEmpty(src)) {
                    continue;
                }

                String srcUri = Uri.parse(src).toString();
                // The attachment fields below are set for any "@cinnamon" image. The src is
                // rewritten only when it equals this attachment's own cid.
                if (srcUri.contains("@cinnamon")) {

                    String path = dAttachment.getPath(context);
                    if (srcUri.equals("cid:" + dAttachment.getContentId())) {
                        imgElement.attr("src", "file://" + path);
                    }

                    dAttachment.setCinnamonFilePath(DAttachment.getCinnamonInlineUrl(context, account, message, dAttachment));
                    dAttachment.setFileType("forwardInline");
                    // contains() keeps the attachment from being added twice when several matching
                    // images exist or the method runs again for the same list.
                    if (!cinnamonInlineDAttachmentList.contains(dAttachment)) {
                        LogUtils.d(TAG, "[getRealPathAndCinnamonFilePath]  add : " + dAttachment.getFilename());
                        cinnamonInlineDAttachmentList.add(dAttachment);
                    }
                }
            }
        }

        return doc.toString();
    }

    /**
     * Builds 16 characters from a 62-character alphabet. Math.random() is below 1, so the floored
     * index is always between 0 and 61.
     */
    private static String generateRandomString() {
        StringBuilder sb = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 16; i++) {
            int randomIndex = (int) Math.floor((Math.random() * chars.length()));
            sb.append(chars.charAt(randomIndex));
        }
        return sb.toString();
    }

    public static String generateCid() {
        return generateRandomString() + "@cinnamon";
    }

    public static String disableInlineImage(Context context, String text, List<DAttachment> attachments) {
        for (DAttachment d : attachments) {
            if (d.isInline()) {
                String noImagePath = d.getBaseDir(context) + File.separator + "noimage";
                Matcher matcher = Pattern.compile(Pattern.quote(d.getPath(context))).matcher(text);
                if (matcher.find()) {
                    text = matcher.replaceAll(noImagePath);
                }
            }
        }
        return text;
    }

    /**
     * The loop keeps overwriting url, so the last matching <img> wins. The result is null when no
     * tag matches.
     */
    public static String getSentNotiUrl(String text) {
        String url = null;

        Pattern pattern = Pattern.compile("<img src=\"(http://wwl.*\\.(hanmail|daum)\\.net:4280/[^\"]*)\">");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            url = matcher.group(1);
        }
        LogUtils.d(TAG, "getSentNotiUrl url:" + url);
        return url;
    }

    /**
     * Removes every matching <img> tag. Text with no match is returned unchanged, and the result
     * is logged only in debug builds.
     */
    public static String removeSentNotiUrl(String text) {
        String convertedText = text;

        String v2 = "<img src=\"(http://wwl.*\\.(hanmail||daum)\\.net:4280/[^\"]*)\">";
        Pattern pattern = Pattern.compile(v2);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            convertedText = matcher.replaceAll("");
            if (BuildSettings.getInstance().isDebug() && convertedText != null) {
                LogUtils.v(TAG, "removeSentNotiUrl convertedText success");
            }
        } else {
            if (BuildSettings.getInstance().isDebug() && convertedText != null) {
                LogUtils.e(TAG, "removeSentNotiUrl no sent url found");
            }
        }

        return convertedText;
    }

    /**
     * Pretty-printing is turned off so the serialized body keeps its original whitespace. iframe
     * and embed elements are renamed to x-iframe and x-embed, which keeps their content but stops
     * them acting as those elements. Script elements are removed. Attribute names are collected
     * first and removed afterward, so the attribute list is not changed while it is being
     * iterated.
     */
    public static String filterBadTag(String text) {
        Document doc = Jsoup.parse(text);
        doc.outputSettings().prettyPrint(false);

        for (Element element : doc.select("iframe, embed")) {
            element.tagName("x-" + element.tagName().toLowerCase(Locale.ENGLISH));
        }

        doc.select("script").remove();

        for (Element element : doc.getAllElements()) {
            List<String> removeKeys = new ArrayList<>();
            for (Attribute attribute : element.attributes()) {
                String key = attribute.getKey().toLowerCase(Locale.ENGLISH);
                // Characters 0x00 to 0x20 are removed before the check. A value like "
                // Java\tScript:x" becomes "javascript:x", and its attribute is dropped.
                String value = attribute.getValue().replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ENGLISH);
                if (key.startsWith("on") || value.startsWith("javascript:")) {
                    removeKeys.add(attribute.getKey());
                }
            }
            for (String key : removeKeys) {
                element.removeAttr(key);
            }
        }

        return doc.toString();
    }

    /**
     * Keeps the list order, with one id per message, then unboxes through ArrayUtils.toPrimitive.
     */
    public static long[] getMessageIds(List<SMessage> msgs) {
        List<Long> ids = getMessageIdList(msgs);
        return ArrayUtils.toPrimitive(ids.toArray(new Long[ids.size()]));
    }

    /**
     * Same as getMessageIds, using each message's uid.
     */
    public static long[] getUids(List<SMessage> msgs) {
        List<Long> uids = getUidList(msgs);
        return ArrayUtils.toPrimitive(uids.toArray(new Long[uids.size()]));
    }

    /**
     * Same order as the input. Null mail ids stay as null array entries.
     */
    public static String[] getMailIds(List<SMessage> msgs) {
        List<String> mids = getMailIdList(msgs);
        return mids.toArray(new String[mids.size()]);
    }

    public static List<Long> getMessageIdList(List<SMessage> msgs) {
        List<Long> l = new ArrayList<>();
        for (SMessage e : msgs) {
            l.add(e.getId());
        }
        return l;
    }

    public static List<Long> getUidList(List<SMessage> msgs) {
        List<Long> l = new ArrayList<>();
        for (SMessage e : msgs) {
            l.add(e.getUid());
        }
        return l;
    }

    public static List<String> getMailIdList(List<SMessage> msgs) {
        List<String> l = new ArrayList<>();
        for (SMessage e : msgs) {
            l.add(e.getMailId());
        }
        return l;
    }

    /**
     * Wraps each message in a MessageSimpleInfo, keeping the input order.
     */
    public static MessageSimpleInfo[] getMessageIds2(List<SMessage> msgs) {
        List<MessageSimpleInfo> ids = getMessageIdList2(msgs);
        return ids.toArray(new MessageSimpleInfo[ids.size()]);
    }

    public static List<MessageSimpleInfo> getMessageIdList2(List<SMessage> msgs) {
        List<MessageSimpleInfo> l = new ArrayList<>();
        for (SMessage e : msgs) {
            l.add(new MessageSimpleInfo(e));
        }
        return l;
    }

    /**
     * Linkify runs on the tag-stripped text to find web URLs and email addresses. Each found URL
     * is then searched literally in the original HTML. A match is wrapped in an anchor unless an
     * href, src or url( pattern appears in a window from 6 chars before the match to 1 char after
     * it. Six chars cover href=" and one covers the closing quote, so a URL already inside an href
     * is skipped.
     */
    public static String autolink(String s) {
        String value = SStringUtils.cleanHtml(s);

        SpannableString spannable = new SpannableString(value);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        String finalStr = s;
        for (URLSpan span : urlSpans) {
            Pattern urlPattern = Pattern.compile(Pattern.quote(span.getURL()));
            Matcher matcher = urlPattern.matcher(finalStr);
            while (matcher.find()) {
                // The length is re-read on each pass because every wrap makes finalStr longer.
                int fullLength = finalStr.length();
                int urlStartIndex = matcher.start();
                int urlEndIndex = matcher.end();
                // Clamped at 0. A URL starting at index 3 uses a window that begins at 0, not at
                // -3.
                int prevStartIndex = (0 > urlStartIndex - 6) ? 0 : urlStartIndex - 6;
                int nextEndIndex = (fullLength < urlEndIndex + 1) ? fullLength : urlEndIndex + 1;

                Matcher hrefMatcher = MessageUtils.TAG_HREF.matcher(finalStr.subSequence(prevStartIndex, nextEndIndex));
                Matcher imgMatcher = MessageUtils.TAG_IMG.matcher(finalStr.subSequence(prevStartIndex, nextEndIndex));
                Matcher styleMatcher = MessageUtils.TAG_STYLE.matcher(finalStr.subSequence(prevStartIndex, nextEndIndex));

                if (hrefMatcher.find() || imgMatcher.find() || styleMatcher.find()) continue;
                String link = "<a href='" + span.getURL() + "'>" + span.getURL() + "</a>";
                finalStr = finalStr.subSequence(0, urlStartIndex) + link + finalStr.subSequence(urlEndIndex, fullLength);
                // A new matcher is needed because finalStr changed. The region starts after the
                // inserted anchor, so the URL text inside the new link is not wrapped again.
                matcher = urlPattern.matcher(finalStr);
                matcher.region(urlStartIndex + link.length(), finalStr.length());
            }
        }

        return finalStr;
    }


    /**
     * Sorts in place, largest uid first.
     */
    public static void sortMessageListByUID(List<SMessage> list) {

        Collections.sort(list, (SMessage x, SMessage y) -> compareByUid(x, y));
    }

    /**
     * Returns -1 when x has the larger uid, so uid 10 sorts before uid 5. An exception while
     * reading a uid is reported and makes the pair compare equal.
     */
    private static int compareByUid(SMessage x, SMessage y) {
        long xLong, yLong = 0;
        try {
            xLong = x.getUid();
            yLong = y.getUid();
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "sortMessageListByUID", e);
            return 0;
        }
        if (xLong > yLong) return -1;
        else if (xLong == yLong) return 0;
        else return 1;
    }

    /**
     * Descending order by string comparison, not numeric. "9" sorts before "10".
     */
    public static void sortMessageListByMID(List<SMessage> list) {

        Collections.sort(list, (SMessage x, SMessage y) -> compareByMailId(x, y));
    }

    /**
     * A null mail id makes compareTo throw. The catch reports it and treats the pair as equal.
     */
    private static int compareByMailId(SMessage x, SMessage y) {
        try {
            String xString = x.getMailId();
            String yString = y.getMailId();
            return yString.compareTo(xString);
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "sortMessageListByMID", e);
            return 0;
        }
    }

    public static void sortMessageListByReceivedDateAndMailId(List<SMessage> list) {
        Collections.sort(list, (SMessage x, SMessage y) -> {
            return compareByReceivedDateAndMailId(x, y);
        });
    }

    /**
     * Newest received date first. On a tie, mail ids decide in descending order when both are
     * present; otherwise uids decide, largest first. Any exception, for example a null date, is
     * reported and the pair compares as equal.
     */
    private static int compareByReceivedDateAndMailId(SMessage x, SMessage y) {
        Long xLong = null;
        Long yLong = null;
        int compared = 0;
        try {
            xLong = x.getReceivedDate();
            yLong = y.getReceivedDate();
            compared = yLong.compareTo(xLong);

            if (compared == 0) {
                String xString = x.getMailId();
                String yString = y.getMailId();
                if ((xString != null) && (yString != null)) {
                    return yString.compareTo(xString);
                } else {
                    long xL = x.getUid();
                    long yL = y.getUid();
                    if (xL > yL) {
                        return -1;
                    } else if (xL == yL) {
                        return 0;
                    }
                    return 1;
                }
            }
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "sortMessageListByReceivedDateAndMailId", e);
            return 0;
        }
        return compared;
    }

    /**
     * 제목 앞에 붙은 RE:, FW:, FWD: 접두어를 모두 제거하고 앞뒤 공백을 없앤 제목을 돌려준다.
     */
    public static String ellipsisReply(String str) {
        // For example, "Re: FW:  Hello " loses "Re: ", then "FW:  ", and is then trimmed to
        // "Hello". Whitespace is allowed only after the colon, so "Re :" is kept. Without DOTALL,
        // a subject containing a line break never fully matches and is left unstripped.
        if (TextUtils.isEmpty(str)) return str;
        Pattern pattern = Pattern.compile("(^(re|fw|fwd):\\s*).*", Pattern.CASE_INSENSITIVE);
        String subject = String.copyValueOf(str.toCharArray());
        Matcher matcher = pattern.matcher(subject);
        while (matcher.matches()) {
            subject = subject.substring(matcher.group(1).length());
            matcher = pattern.matcher(subject);
        }
        return (subject == null) ? null : subject.trim();
    }

    public static String replyType(String str) {
        if (TextUtils.isEmpty(str)) return "";
        // Only the first prefix is read, and whitespace is allowed before the colon here. "Fwd :
        // x" gives "FW", and "Re:Fw: x" gives "RE". A null or empty subject gives "".
        Pattern pattern = Pattern.compile("(^(re|fw|fwd)\\s*):.*", Pattern.CASE_INSENSITIVE);
        String subject = String.copyValueOf(str.toCharArray());
        Matcher matcher = pattern.matcher(subject);
        if (matcher.matches()) {
            String type = matcher.group(2).toUpperCase(Locale.ENGLISH);
            return TextUtils.equals("FWD", type) ? "FW" : type;
        }
        return "";
    }

    /**
     * Each marker-bracketed block becomes a group. Its limit date comes from a date written as
     * four digits, any character, two digits, any character, two digits, a space, then HH:MM. The
     * period and limit count come from the next two numbers, and the rows come from the tbody. A
     * group with no parsed rows is dropped. An empty count captured by (\d*) makes parseInt throw
     * NumberFormatException, which reaches the caller.
     */
    public static List<BigAttachmentGroup> makeBigAttachmentGroupList(String text) {
        List<BigAttachmentGroup> list = new ArrayList<BigAttachmentGroup>();
        Pattern pattern = Pattern.compile(
                "<!-- NEW 대용량 첨부 파일 Start -->.*?" +
                        "다운로드기간 :</span> ~ (\\d{4}.\\d{2}.\\d{2} \\d{2}:\\d{2})</strong>.*?" +
                        ">(\\d*)</strong>일간보관.*?" +
                        ">(\\d*)</strong>회 다운로드 가능.*?" +
                        "<tbody>(.*?)</tbody>.*?<!-- // NEW 대용량 첨부 파일 End -->",
                Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            BigAttachmentGroup group = new BigAttachmentGroup();
            group.setLimitDate(DateUtils.convertBigAttachDateStringToLong(matcher.group(1)));
            group.setPeriod(Integer.parseInt(matcher.group(2)));
            group.setLimitCount(Integer.parseInt(matcher.group(3)));
            group.setBigAttachmentList(parseBigAttachments(matcher.group(4)));
            if (group.getBigAttachmentList().size() > 0) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * Each table row gives a name from its first strong element and a size text from a span with
     * this exact inline style. FileUtils.getBytes converts the size text, and the download URL
     * comes from the save link's href. A row that does not fit the pattern is skipped without
     * error.
     */
    private static List<BigAttachment> parseBigAttachments(String section) {
        List<BigAttachment> list = new ArrayList<BigAttachment>();
        Pattern pattern2 = Pattern.compile(
                "<tr>.*?<strong.*?\">(.*?)</strong>.*?" +
                        "<span style=\"padding-left:5px;font-size:11px;font-family:Tahoma, AppleGothic;color:#999;\">(.*?)</span>.*?" +
                        "href=\"(.*?)\">PC저장</a>.*?</tr>",
                Pattern.DOTALL);
        Matcher matcher2 = pattern2.matcher(section);
        while (matcher2.find()) {
            BigAttachment attachment = new BigAttachment();
            attachment.setName(matcher2.group(1));
            attachment.setSize(FileUtils.getBytes(matcher2.group(2)));
            attachment.setDownloadUrl(matcher2.group(3));
            list.add(attachment);
        }
        return list;
    }

    /**
     * The budget is 85% of width minus margin; width 400 with margin 40 gives 306 px. The label
     * loses its last char and is trimmed on each pass, and each shortened label is measured with
     * "..." appended. The dots are added only if at least one char was removed, and a label cut to
     * nothing becomes "...".
     */
    public static void setLabelAfterEllipsis(TextView tv, String strLabel, int width, int margin) {
        String afterAppend = "";
        int compareWidth = (int) ((width - margin) * 0.85f);
        int textWidth = getTextWidth("" + strLabel, tv.getTextSize());
        while (textWidth > compareWidth && strLabel.length() > 0) {
            afterAppend = "...";
            LogUtils.d("textWidth:" + textWidth + " strLabel:" + strLabel);
            String subStr = strLabel.substring(0, strLabel.length() - 1);
            strLabel = subStr.trim();
            textWidth = getTextWidth(strLabel + "...", tv.getTextSize());
        }
        strLabel += afterAppend;
        tv.setText(strLabel);
    }

    /**
     * The width comes from getTextBounds on a new Paint that has only the size set. It is the
     * tight glyph bounds in the default typeface, not the TextView's own typeface or advance
     * width.
     */
    public static int getTextWidth(String text, float textSize) {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Groups messages by folder id and throws on folder id -1. The strategy is called once per
     * folder, with the account id taken from that folder's first message. Order within a folder is
     * kept, but folders come out in HashMap iteration order. An empty input gives an empty list.
     */
    public static List<SMessage> listSeperator(List<SMessage> list, @NonNull ListSeparatorStrategy strategy) {
        HashMap<Long, List<SMessage>> map = new HashMap<>();
        for (SMessage message : list) {
            long folderId = message.getFolderId();
            if (folderId == -1) {
                throw new RuntimeException("No Folder Found");
            }
            if (!map.containsKey(folderId)) {
                map.put(folderId, new ArrayList<>());
            }
            map.get(folderId).add(message);
        }

        List<SMessage> mergedMessageList = new ArrayList<>();
        for (Long folderId : map.keySet()) {
            List<SMessage> messageList = map.get(folderId);

            if (messageList.size() > 0) {
                long accountId = messageList.get(0).getAccountId();
                List<SMessage> finalList = strategy.process(accountId, folderId, messageList);

                if (finalList != null && finalList.size() > 0) {
                    mergedMessageList.addAll(finalList);
                }
            }
        }
        return mergedMessageList;
    }

    /**
     * A null or empty list is returned as the same object. For the provider constant checked, a
     * provider-specific sent-folder class is looked up; otherwise the generic one is used. If no
     * sent folder is found, every message is copied into the result.
     */
    public static ArrayList<SMessage> removeSentMessage(Context context, long accountId, ArrayList<SMessage> list) {
        ArrayList<SMessage> retList = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return list;
        }

        Account account = AccountManager.getInstance().getAccount(accountId);

        SFolder sfolder;

        if (MailServiceProvider.DAUM.equals(account.getServiceProvider())) {
            sfolder = FolderDAO.getInstance().getFolder(context, accountId, DaumSentFolder.class);
        } else {
            sfolder = FolderDAO.getInstance().getFolder(context, accountId, SentFolder.class);
        }

        for (SMessage message : list) {
            if (sfolder != null && message.getFolderId() == sfolder.getId()) {
                LogUtils.i("DAO_COMMAND", "- removeSentMessage " + message);
            } else {
                retList.add(message);
            }
        }
        return retList;
    }

    /**
     * A null or empty origin is returned unchanged. With isRelated, each message is replaced by
     * everything getRelatedMessages returns for it. The sent-folder filter uses the account id of
     * the first original message for the whole list.
     */
    public static List<SMessage> listPreProcess(Context context, List<SMessage> origin, boolean isRelated, boolean isExceptSent) {

        if (origin == null || origin.size() == 0) {
            return origin;
        }

        ArrayList<SMessage> out = new ArrayList<>();
        if (isRelated) {
            // 메시지의 대한 모~든 관련 메시지 추출
            for (SMessage message : origin) {
                out.addAll(MessageDAO.getInstance().getRelatedMessages(context, message));
            }
        } else {
            out.addAll(origin);
        }

        // 보낸메일함 제외
        if (isExceptSent) {
            return removeSentMessage(context, origin.get(0).getAccountId(), out);
        }
        return out;

    }

    /**
     * Called by listSeperator once per folder group. Returning null or an empty list adds nothing
     * to the merged result.
     */
    public interface ListSeparatorStrategy {
        List<SMessage> process(long accountId, long folderId, List<SMessage> messageList);
    }

    /**
     * Returns an empty builder when there is no account or signing is off. Otherwise five newlines
     * come first, then the custom text or the default template rendered by Html.fromHtml. The span
     * only styles its text, because onClick does nothing. Its offsets count the five newlines, so
     * under a Korean locale it covers indexes 5 to 13. setSpan throws if the rendered text is too
     * short for those offsets.
     */
    public static SpannableStringBuilder generateSign(Context context, Account account) {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Opaque link color with no underline.
                ds.setColor(0xFF3E82E8);
                ds.setUnderlineText(false);
            }
        };

        if (account != null && account.getSettings().isEnableSign()) {
            sb.append("\n\n\n\n\n");

            if (account.getSettings().useCustomSign()) {
                sb.append(account.getSettings().getSign());
            } else {
                String baseSignUrl = MailProperties.getDefaultSignUrl() + "?via=mail_sign";
                sb.append(Html.fromHtml(context.getResources().getString(R.string.setting_sign_default_template, baseSignUrl)));
                int startIndex = 5;
                int endIndex = 13;
                if (!DeviceUtils.isKoreaLocale()) {
                    // Outside a Korean locale, the span starts 10 chars into the template text and
                    // runs to the end of the builder.
                    startIndex = 15;
                    endIndex = sb.length();
                }

                sb.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            sb.append("");
        }
        return sb;
    }
}
