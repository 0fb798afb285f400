/*
 * Upload URL and file name; unlike the other responses it carries no error code.
 */
package net.daum.android.solmail.api.response;

public class CinnamonUploadUrlRspType {
	private String uploadUrl;
	private String filename;

	public String getUploadUrl() {
		return uploadUrl;
	}

	public String getFilename() {
		return filename;
	}

}
