/*
 * Shared base for attachment uploaders: it holds the listener that subclasses report progress to,
 * resolves the sending account from a write entity through the account manager, fetches a login
 * cookie and guesses a content type from a file name. Subclasses do the actual transfer, using the
 * constants for charset, boundary, default content type and success status.
 */
package net.daum.android.solmail.send.uploader;

import javax.mail.MessagingException;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.auth.DaumLogin;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;

/**
 * 첨부파일 업로드 담당하는 클래스
 *
 */
public abstract class AbstractUploader implements Uploader {

	protected static final String UTF_8 = "utf-8";
	protected static final String BOUNDARY = "MailApp";
	public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
	/**
	 * The only HTTP status subclasses treat as a successful upload.
	 */
	protected static final int RESULT_OK = 200;
	private OnUploaderListener listener;

	public OnUploaderListener getListener() {
		return listener;
	}

	public void setListener(OnUploaderListener listener) {
		this.listener = listener;
	}

	protected Account getAccount(final WriteEntity entity){
		return AccountManager.getInstance().getAccount(entity.getAccountId());
	}

	/**
	 * Returns an empty string instead of throwing when the cookie lookup fails, so callers must
	 * treat "" as no cookie.
	 */
	protected String getLoginCookie(final Account account) {
        String cookie = "";

        try {
            cookie = DaumLogin.getCookie(account);
        } catch (MessagingException e) {
            LogUtils.exception(e);
        }

        return cookie;
    }

	protected String guessContentType(String filename) {
		return FileUtils.guessContentType(filename);
	}
}
