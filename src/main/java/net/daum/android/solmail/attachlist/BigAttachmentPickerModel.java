/*
 * Holds one attachment's metadata, filled through plain setters, and serves it through the picker
 * model interface so a picker can show its name, size, extension and image state and build a file
 * Uri for attaching it. The path field is the only file location these methods use; the Context
 * arguments are ignored except for the null check in isExist.
 */
package net.daum.android.solmail.attachlist;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.UrlUtils;

public class BigAttachmentPickerModel implements IAttachmentPickerModel {
	public void setId(long id) {
		this.id = id;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getId() {
		return id;
	}

	public long getAccountId() {
		return accountId;
	}

	public long getMessageId() {
		return messageId;
	}

	public long getSize() {
		return size;
	}

	public String getContentType() {
		return contentType;
	}

	public String getPath() {
		return path;
	}

	long id;
	long accountId;
	long messageId;
	long size;
	String filename;
	String contentType;
	String path;

	@Override
	public String getPath(Context context) {
		return path;
	}

	@Override
	public String getFilename() {
		return this.filename;
	}

	@Override
	public String getHumanReadableSize() {
		return FileUtils.fromBase64FileFormattedSize(
				AccountManager.getInstance().getAccount(this.getAccountId()),
				this.size);
	}

	@Override
	public String getExt() {
		return DAttachment.getExtByFileName(filename);
	}

	@Override
	public boolean isImage() {
		return DAttachment.isImage(this.getExt());
	}

	public boolean isExist(Context context) {
		// A null context yields false even when the file is present. Otherwise the file must exist
		// and be non-empty, so a zero-length file counts as absent.
		if (context != null) {
			File file = new File(path);
			return file.exists() && file.length() > 0;
		}
		return false;
	}

	@Override
	public Uri getAttachUri() {
		return UrlUtils.getFileUri(MailApplication.getInstance()
				.getApplicationContext(), new File(getPath()));
	}

}
