/*
 * Describes one attachment part of a stored mail message and derives from its fields how the app
 * treats it: inline or regular attachment, image or nested message, local file location and
 * extension icon. Local checks combine getBaseDir, which prefers savedPath over the account
 * directory, with a file name built from the account, the message row id and seq. For Daum
 * accounts the static URL builders go through resolveSectionId. It may refresh the message from
 * the server and copies the matching row id onto the passed attachment before its section id goes
 * into the server path.
 */
package net.daum.android.solmail.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.mail.MessagingException;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.attachlist.IAttachmentPickerModel;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.env.MailProperties;
import net.daum.android.solmail.provider.SolContentProvider;
import net.daum.android.solmail.sync.cinnamon.CinnamonSyncManager;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UrlUtils;

import org.apache.commons.lang.StringUtils;

public class DAttachment implements Serializable, IAttachmentPickerModel{

	private static final long serialVersionUID = 3836620469268041557L;

	private long id;
	private long accountId;
	private long messageId;
	private int seq;

	private String filename;
	private String contentType;
	private String contentId;
	private int size;
	private String disposition;
	private String sectionId;
	private boolean downloaded = false;
	private String savedPath;
	private String fileType;
	private String cidFilePath;
	private String cinnamonFilePath;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		// Lowercases with the English locale so that the lowercase prefix checks in isImage and
		// isInlineImage match any input case. Null and empty values are stored as given.
		this.contentType = !SStringUtils.isEmpty(contentType) ? contentType.toLowerCase(Locale.ENGLISH) : contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public int getSize() {
		return size;
	}

	@Override
	public String getHumanReadableSize() {
	    // Formats the stored size through FileUtils using this attachment's account, looked up by
	    // accountId.
	    return FileUtils.fromBase64FileFormattedSize(AccountManager.getInstance().getAccount(getAccountId()), size);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isInline() {
		return StringUtils.equalsIgnoreCase("inline", disposition);
	}

	public boolean isInlineImage() {
		// True only for an inline part that is either typed as an image or carries a content id.
		// For example, an inline text/plain part with content id "x1" counts.
		return isInline() && (StringUtils.startsWithIgnoreCase(contentType, "image") || StringUtils.isNotEmpty(contentId));
	}

	public boolean isAttachment() {
		// Explicit "attachment" disposition wins. Otherwise a part with no content id counts
		// unless its type is exactly "message/rfc822". For example, an inline image without a
		// content id is still an attachment.
		return StringUtils.equalsIgnoreCase("attachment", disposition) || (StringUtils.isEmpty(contentId) && !StringUtils.equals("message/rfc822", contentType)) ;
	}

	public void setSavedPath(String dirPath) {
		savedPath = dirPath;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public boolean isNestedMessage() {

		// Matches any "message" type, case-sensitively, not only message/rfc822.
		return StringUtils.startsWith(contentType, "message");
	}

	@Override
	public String getPath(Context context) {
		// The local file name is the account and message row prefix followed by seq, under
		// getBaseDir. Two attachments of one message therefore differ only by seq.
		return getBaseDir(context) + File.separator + MessageUtils.getDownloadFilePrefixWithMessageRowId(accountId, messageId) + seq;
	}

	public String getBaseDir(Context context) {

		// A non-empty savedPath replaces the account's default directory entirely.
		String path = MessageUtils.getBaseDir(context, accountId);

		if(!TextUtils.isEmpty(savedPath)) {
			path = savedPath;
		}
		return path;
	}

	@Override
	public String toString() {
		return String.format("accountId:%d, messageId:%d, id:%d, downloaded:%s", accountId, messageId, id, downloaded);
	}

	/**
	 * A null context trusts the stored flag without touching the disk. Otherwise the file must
	 * exist and be longer than a quarter of the stored size. For example, size 4000 needs more
	 * than 1000 bytes. The flag is rewritten with the result, so a failed check clears it.
	 */
	public static boolean isDownloaded(Context context, DAttachment attach){
		if(attach !=null && attach.isDownloaded()) {
			if(context!=null) {
				File file = new File(attach.getPath(context));
				boolean downloaded = false;
				if(file.exists() && file.length() > (attach.getSize()/4)){
					downloaded = true;
				}
				attach.setDownloaded(downloaded);
				return downloaded;
			} else {
				return true;
			}
		}
		return false;
	}

	public static boolean isExtDownloaded(Context context, DAttachment attach) {
		// Derives the name from filename and content type, made safe through FileUtils, then
		// checks only for its existence in the configured download directory.
		String destinationPath = FileUtils.makeSafeFilename(UrlUtils.makeExtension(attach.getFilename(), attach.getContentType()));
		String extDownloadPath = EnvManager.getInstance().getDownloadPath()+File.separator + destinationPath;

		File newFile = new File(extDownloadPath);
		return newFile.exists();
	}

	/**
	 * True only when the given string ends in ".eml", ignoring case. It does not test for
	 * "message/rfc822".
	 */
	public static boolean isRfc822Message(String contentType) {
		return contentType != null && contentType.toLowerCase().endsWith(".eml");
	}

	/**
	 * Requires non-null contentType and filename. The ".eml" fallback here is case-sensitive,
	 * unlike the static variant.
	 */
	public boolean isRfc822Message() {

		boolean rfc822 = contentType.contains("message/rfc822");

		if (!rfc822) {
			rfc822 = filename.endsWith(".eml");
		}

		return rfc822;
	}


	@Override
	public boolean isImage() {
		boolean isImg = false;


		// Prefix checks on the already lowercased type; anything else falls back to the file
		// extension.
		if(contentType.startsWith("image/jpg")||
				contentType.startsWith("image/jpeg")||
				contentType.startsWith("image/gif")||
				contentType.startsWith("image/png")) {
			isImg = true;
		}

		if(!isImg){
			isImg = isImage(getExt().toLowerCase());
		}

		return isImg;
	}

	@Override
	public String getExt() {
		// Computed on first call and kept; setFilename does not reset it.
		if(cachedExt == null) {
			cachedExt = getExtByFileName(filename);
		}
		return cachedExt;
	}
	/**
	 * Package-visible and not transient, so it is serialized along with the other fields.
	 */
	String cachedExt=null;

	/**
	 * Keys are lowercase extensions of at most five characters, as getExtByFileName produces.
	 * Aliases such as "jpeg" and "jpg" share one drawable.
	 */
	static HashMap<String, Integer> extensionIcons;
	static {
		extensionIcons = new HashMap<String, Integer>();
		extensionIcons.put("bmp", R.drawable.icon_extension_bmp);
		extensionIcons.put("jpg", R.drawable.icon_extension_jpg);
		extensionIcons.put("jpeg", R.drawable.icon_extension_jpg);
		extensionIcons.put("gif", R.drawable.icon_extension_gif);
		extensionIcons.put("png", R.drawable.icon_extension_png);
		extensionIcons.put("tif", R.drawable.icon_extension_tif);
		extensionIcons.put("tiff", R.drawable.icon_extension_tif);

		extensionIcons.put("pdf", R.drawable.icon_extension_pdf);
		extensionIcons.put("ppt", R.drawable.icon_extension_ppt);
		extensionIcons.put("pptx", R.drawable.icon_extension_ppt);
		extensionIcons.put("ai", R.drawable.icon_extension_ai);
		extensionIcons.put("xls", R.drawable.icon_extension_xls);
		extensionIcons.put("xlsx", R.drawable.icon_extension_xls);
		extensionIcons.put("docx", R.drawable.icon_extension_doc);
		extensionIcons.put("doc", R.drawable.icon_extension_doc);
		extensionIcons.put("hwp", R.drawable.icon_extension_hwp);

		extensionIcons.put("txt", R.drawable.icon_extension_txt);
		extensionIcons.put("c", R.drawable.icon_extension_c);
		extensionIcons.put("cc", R.drawable.icon_extension_c);
		extensionIcons.put("cpp", R.drawable.icon_extension_cpp);
		extensionIcons.put("java", R.drawable.icon_extension_jav);
		extensionIcons.put("html", R.drawable.icon_extension_htm);
		extensionIcons.put("htm", R.drawable.icon_extension_htm);
		extensionIcons.put("css", R.drawable.icon_extension_css);
		extensionIcons.put("js", R.drawable.icon_extension_js);
		extensionIcons.put("log", R.drawable.icon_extension_log);

		extensionIcons.put("m4a", R.drawable.icon_extension_m_4_a);
		extensionIcons.put("av", R.drawable.icon_extension_av);
		extensionIcons.put("mid", R.drawable.icon_extension_mid);
		extensionIcons.put("mod", R.drawable.icon_extension_mod);
		extensionIcons.put("mp2", R.drawable.icon_extension_mp_2);
		extensionIcons.put("mp3", R.drawable.icon_extension_mp_3);
		extensionIcons.put("ogg", R.drawable.icon_extension_ogg);
		extensionIcons.put("ra", R.drawable.icon_extension_ra);
		extensionIcons.put("rm", R.drawable.icon_extension_rm);
		extensionIcons.put("snd", R.drawable.icon_extension_snd);
		extensionIcons.put("voc", R.drawable.icon_extension_voc);
		extensionIcons.put("wav", R.drawable.icon_extension_wav);
		extensionIcons.put("wma", R.drawable.icon_extension_wma);

		extensionIcons.put("avi", R.drawable.icon_extension_avi);
		extensionIcons.put("mov", R.drawable.icon_extension_mov);
		extensionIcons.put("mpg", R.drawable.icon_extension_mpg);
		extensionIcons.put("mpeg", R.drawable.icon_extension_mpg);
		extensionIcons.put("mv", R.drawable.icon_extension_mv);
		extensionIcons.put("asf", R.drawable.icon_extension_asf);
		extensionIcons.put("asx", R.drawable.icon_extension_asx);
		extensionIcons.put("qt", R.drawable.icon_extension_qt);
		extensionIcons.put("rv", R.drawable.icon_extension_rv);
		extensionIcons.put("wmx", R.drawable.icon_extension_wmx);
		extensionIcons.put("mp4", R.drawable.icon_extension_mp_4);
		extensionIcons.put("fla", R.drawable.icon_extension_fla);
		extensionIcons.put("flv", R.drawable.icon_extension_flv);

		extensionIcons.put("alz", R.drawable.icon_extension_alz);
		extensionIcons.put("arj", R.drawable.icon_extension_arj);
		extensionIcons.put("bz2", R.drawable.icon_extension_bz_2);
		extensionIcons.put("egg", R.drawable.icon_extension_egg);
		extensionIcons.put("gz", R.drawable.icon_extension_gz);
		extensionIcons.put("jar", R.drawable.icon_extension_jar);
		extensionIcons.put("rar", R.drawable.icon_extension_rar);
		extensionIcons.put("tar", R.drawable.icon_extension_tar);
		extensionIcons.put("tgz", R.drawable.icon_extension_tgz);
		extensionIcons.put("zip", R.drawable.icon_extension_zip);
		extensionIcons.put("7z", R.drawable.icon_extension_7_z);

		// others
		extensionIcons.put("eml", R.drawable.icon_extension_eml);
		extensionIcons.put("key", R.drawable.icon_extension_key);
	}



	public void applyAttachIcon(View view) {


		// Unknown or empty extensions are logged and get the generic icon.
		if(extensionIcons.containsKey(getExt())) {
			view.setBackgroundResource(extensionIcons.get(getExt()));
		} else {
			LogUtils.w("no icon ext:"+getExt());
			view.setBackgroundResource(R.drawable.icon_extension_etc);
		}
	}

	@Override
	public Uri getAttachUri() {
		// Builds the provider URI of the attachment row from the provider root, the "attachment"
		// segment and this id.
		return ContentUris.withAppendedId(Uri.withAppendedPath(SolContentProvider.CONTENT_URI,"attachment"), getId());
	}

    /**
     * Takes the text after the last dot, lowercased. For example, "Report.Final.PDF" gives "pdf".
     * Missing dots, a trailing dot and extensions longer than five characters all give "". For
     * example, "notes.markdown" gives "".
     */
    public static String getExtByFileName(String filename) {
        if(filename==null || filename.lastIndexOf(".") == -1) {
            return "";
        }
        String ext = filename.substring(filename.lastIndexOf(".")+1, filename.length()).toLowerCase();
        if(!TextUtils.isEmpty(ext) && ext.length()>5) {
            ext="";
        }

        return ext;
    }

    /**
     * Same lookup as applyAttachIcon, but from a bare file name and without logging.
     */
    public static int getAttachIconResource(String filename) {

		String ext = getExtByFileName(filename);
		if(extensionIcons.containsKey(ext)) {
			return extensionIcons.get(ext);
		}else{
			return R.drawable.icon_extension_etc;
		}
	}

	/**
	 * Plain suffix test on the whole string, so no dot is required. For example, "notajpg" returns
	 * true. A null argument throws.
	 */
	public static boolean isImage(String attach) {
		return attach.toLowerCase().endsWith("bmp") ||
				attach.toLowerCase().endsWith("jpg") ||
				attach.toLowerCase().endsWith("jpeg") ||
				attach.toLowerCase().endsWith("png") ||				
				attach.toLowerCase().endsWith("gif");
	}

	/**
	 * Refreshes the message from the server when the section id is missing or too short,
	 * then returns the section id stored for the attachment with the same file name.
	 */
	private static String resolveSectionId(Context context, Account account, SMessage msg, DAttachment meta) {

		// A section id of four characters or fewer is treated the same as a missing one.
		boolean sectionIdEmpty  = TextUtils.isEmpty(meta.getSectionId()) || meta.getSectionId().length()<=4;
		// The server refresh is attempted only for Daum accounts, and only when the message size
		// is still 0 or the section id is unusable.
		if(account.isDaum() && (msg.getSize()==0 || sectionIdEmpty)) {
			// After a successful refresh the attachments are reloaded and matched by exact file
			// name. The match's row id is copied onto meta, but meta's own section id is left
			// unchanged.
			if(CinnamonSyncManager.updateMessage(context, account, msg)) {
				List<DAttachment> list = MessageDAO.getInstance().getAttachments(context, msg);
				for(DAttachment a  : list) {
					if(meta.getFilename().equals(a.getFilename())) {
						meta.setId(a.getId());
						DAttachment attach = a;
						LogUtils.i("CinnamonAPIManager", "[sectionID updated] sectionID:"+(attach == null?"":attach.getSectionId()));
						return attach == null?"":attach.getSectionId();
					}
				}
			}
		}
		// Reached when no refresh is needed, the refresh fails or no name matches. The possibly
		// empty stored section id is then used as is.
		return meta.getSectionId();
	}

	public static String getCinnamonUrl(Context context, Account account, SMessage msg, DAttachment meta) throws MessagingException, UnsupportedEncodingException {
		// Produces base + "/v2/mails/{mailId}/attachments/{sectionId}/download/{name}". URLEncoder
		// turns spaces into "+", so "a b.txt" becomes "a+b.txt".
		return MailProperties.getCinnamonUrl() + "/v2/mails/" + msg.getMailId() + "/attachments/" +  resolveSectionId(context, account, msg, meta) + "/download/" + URLEncoder.encode(meta.getFilename(), "UTF-8");
	}

	public static String getCinnamonInlineUrl(Context context, Account account, SMessage msg, DAttachment meta) throws MessagingException {
		// If encoding fails, the raw file name is used, so this method never throws for encoding.
		String encodedFilename = meta.getFilename();
		try{
			encodedFilename = URLEncoder.encode(meta.getFilename(),"UTF-8");
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return MailProperties.getCinnamonUrl() + "/v2/mails/" + msg.getMailId() + "/attachments/" + resolveSectionId(context, account, msg, meta) +"/raw/" + encodedFilename;
	}
	
	/**
	 * Same path as getCinnamonInlineUrl but without the server base, so callers must supply the
	 * host themselves.
	 */
	public static String getFowradAttachmentUrl(Context context, Account account, SMessage msg, DAttachment meta) {
		String encodedFilename = meta.getFilename();
        try{
            encodedFilename = URLEncoder.encode(meta.getFilename(),"UTF-8");
        }catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
		return "/v2/mails/" + msg.getMailId() + "/attachments/" + resolveSectionId(context, account, msg, meta) +"/raw/" + encodedFilename;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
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
}
