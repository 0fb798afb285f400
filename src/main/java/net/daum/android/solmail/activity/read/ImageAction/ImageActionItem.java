/*
 * Holds one image menu entry: the string resource id of its title and whether the entry may only
 * run in online mode.
 */
package net.daum.android.solmail.activity.read.ImageAction;

public class ImageActionItem {
	int titleId;
	boolean onlineOnly;
	public ImageActionItem(int titleId, boolean onlineOnly) {
		this.titleId = titleId;
		this.onlineOnly = onlineOnly;
	}
	public int getTitleId() {
		return titleId;
	}
	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}
	public boolean isOnlineOnly() {
		return onlineOnly;
	}
	public void setOnlineOnly(boolean onlineOnly) {
		this.onlineOnly = onlineOnly;
	}
}
