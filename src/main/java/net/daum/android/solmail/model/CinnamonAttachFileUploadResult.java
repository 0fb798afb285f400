/*
 * Holds the parsed reply to an attachment upload, read through Gson-style field binding. The
 * `@SerializedName` keys map hyphenated JSON names onto the fields. The convenience getters read
 * straight into the nested objects.
 */
package net.daum.android.solmail.model;

import com.google.gson.annotations.SerializedName;

public class CinnamonAttachFileUploadResult {

	private int result;
	private UploadProperty property;
	private FileSize filesize;
	private CinnamonAttachFileUploadUrl url;

	final class UploadProperty {
		private int version;
		private String filename;
		@SerializedName("content-type")
		String contentType;
		private int state;
		@SerializedName("state-reason")
		private String stateReason;
	}

	final class FileSize {
		long serviceSize;
		long originalSize;
	}

	public int getResult() {
		return result;
	}

	public UploadProperty getProperty() {
		return property;
	}

	/**
	 * This and the size and path getters below require property, filesize and url to be non-null.
	 */
	public String getPropertyContentType() {
		return this.property.contentType;
	}

	public long getServiceSize() {
		return this.filesize.serviceSize;
	}

	public long getOriginalSize() {
		return this.filesize.originalSize;
	}

	public CinnamonAttachFileUploadUrl getUrls() {
		return this.url;
	}

	public String getUploadedPath() {
		return this.url.getPath();
	}
}
