/*
 * Sticker pack response: a pack name, a thumbnail URL, the URL prefix for sticker images, the
 * sticker list and a last-modified value, with the error part handled by the base class.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

import net.daum.android.solmail.api.model.StickerListItem;

public class CinnamonStickerRspType extends CinnamonRspType {
	private String icon; // thumnail-image url
	private String urlPrefix; // sticker-image url prefix
	private String pack;
	private List<StickerListItem> stickerList;
	private String lastModified;

	public CinnamonStickerRspType(String resp) {
		super(resp);
	}

	public String getIcon() {
		return icon;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public String getPack() {
		return pack;
	}

	public List<StickerListItem> getStickerList() {
		return stickerList;
	}

	public String getLastModified() {
		return lastModified;
	}

	/**
	 * The only setter, letting callers replace the server's last-modified value.
	 */
	public void setLastModified(String last) {
		lastModified = last;
	}

}
