/*
 * Holds one home-screen widget's settings (widget id, alpha, account id, folder id, icon type),
 * which WidgetPreference stores as JSON with Gson and reads back. The folder-id constants are
 * values that migration puts in folderId when no real folder id is found. toString looks up the
 * account's display name through AccountManager and is used for logging.
 */
package net.daum.android.solmail.appwidget.data;

import android.support.annotation.IntRange;

import java.io.Serializable;

import net.daum.android.solmail.account.AccountManager;

public class WidgetInfo implements Serializable {

	/**
	 * These ids sit one apart: 100000, 100001 for unread and 100002 for the combined inbox.
	 * Migration uses the last two when a LIST widget ends up with folder 0.
	 */
	public static final int WIDGET_FOLDER_ID_ALL = 100000;
	public static final int WIDGET_FOLDER_ID_UNREAD = WIDGET_FOLDER_ID_ALL + 1;
    public static final int WIDGET_FOLDER_ID_COMBINED_INBOX = WIDGET_FOLDER_ID_ALL + 2;

	private int appWidgetId;
	private int alpha;
	private long accountId;
	private long folderId;
	private int iconType;

	/**
	 * The fifth argument is named folderType but is stored as folderId.
	 */
	public WidgetInfo(final int appWidgetId, final int alpha, final long accountId, final long folderType, final int iconType) {
		this.appWidgetId = appWidgetId;
		this.alpha = alpha;
		this.accountId = accountId;
		this.folderId = folderType;
		this.iconType = iconType;
	}

	public void setAlpha(final int alpha) {
		this.alpha = alpha;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setFolderId(final long folderId) {
		this.folderId = folderId;
	}

	public long getFolderId() {
		return folderId;
	}

	public void setAccountId(final long accountId) {
		this.accountId = accountId;
	}

	public long getAccountId() {
		return accountId;
	}

	@SuppressWarnings("unused")
	public int getIconType() {
		return iconType;
	}

	@SuppressWarnings("unused")
	public void setIconType(@IntRange(from=0, to=1) final int iconType) {
		this.iconType = iconType;
	}

	@Override
	public String toString() {
		// The account is looked up twice, and "null" is printed when AccountManager has no account
		// for the id.
		final String name = AccountManager.getInstance().getAccount(accountId) != null ? AccountManager.getInstance().getAccount(accountId).getDisplayName() : "null";
		return "appWidgetID:" + appWidgetId + " alpha:" + alpha + " account:" + name + " folderID:" + folderId + " iconType:" + iconType;
	}
}
