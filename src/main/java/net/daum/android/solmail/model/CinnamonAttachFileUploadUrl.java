/*
 * Carries the URL strings of an upload reply. Only path is read by CinnamonAttachFileUploadResult.
 */
package net.daum.android.solmail.model;

public class CinnamonAttachFileUploadUrl {

	private String path;
	private String image;
	private String original;
	private String download;
	private String info;

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	public String getOriginal() {
		return original;
	}

	public String getDownload() {
		return download;
	}

	public String getInfo() {
		return info;
	}
}
