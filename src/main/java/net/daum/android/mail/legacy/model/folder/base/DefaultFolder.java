/*
 * Base for folder models backed by stored data. It keeps id, account, name, counts, timestamps,
 * UID values, server folder id, type and sort order in plain fields, and supplies default answers
 * for the SFolder behaviour flags that subclasses override. Every message-action check except
 * cancel defaults to allowed, and thread view follows the app-wide EnvManager setting. Equality
 * and hashing depend only on getName, so a subclass that overrides getName changes how its
 * instances compare. Subclasses supply getDisplayName, isSpecial, isBackgroundSyncable,
 * showFolderName, showPreviewInList and showStar.
 */
package net.daum.android.mail.legacy.model.folder.base;

import app.folder.MailTextUtils;

import app.ui.MailStringUtils;

import net.daum.android.mail.R;

import app.update.EnvManager;

/**
 * 기본 사용자 폴더.
 */
public abstract class DefaultFolder implements SFolder {

    private static final long serialVersionUID = 550732365298164092L;

    private long id;
    private long accountId;
    private String name;
    private int unreadCount;
    private int totalCount;
    private long lastUpdatedAt;
    private long lastVisitedAt;
    private long uidValidity;
    private long uidNext;
    private String folderId;
    /**
     * Combined with id by getFolderIdType to form the folder's id_type key.
     */
    private int type;
    /**
     * Starts at -1 until setSort assigns an order, unlike the other numeric fields, which start at
     * zero.
     */
    private int sort = -1;

    /**
     * Delegates to Object.clone, so fields are copied shallowly, and a copy is made only when the
     * runtime class implements Cloneable; otherwise CloneNotSupportedException propagates.
     */
    @Override
    public DefaultFolder clone() throws CloneNotSupportedException {
        return (DefaultFolder) super.clone();
    }

    /**
     * An account id of -1 marks a folder that spans accounts; the 0 of a fresh instance does not
     * count as combined.
     */
    @Override
    public boolean isCombined() {
        return getAccountId() == -1L;
    }

    /**
     * Joins id and type with an underscore, e.g. id 12 and type 3 give "12_3".
     */
    @Override
    public String getFolderIdType() {
        return getId() + "_" + getType();
    }

    /**
     * Reads the app-wide setting on every call, so all folders that don't override this change
     * together.
     */
    @Override
    public boolean isThreadView() {
        return EnvManager.getInstance().isThreadView();
    }

    @Override
    public boolean isSimpleReplyAllow() {
        return true;
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_user, R.drawable.side_i_user_on };
    }

    /**
     * Builds a new action with no menu and title resource 0 on each call.
     */
    @Override
    public MenuAction getMenuAction() {
        return new SimpleMenuAction(false, 0);
    }

    @Override
    public boolean isWidgetSelectable() {
        return false;
    }

    @Override
    public boolean checkReadAction() {
        return true;
    }

    @Override
    public boolean checkArchiveAction() {
        return true;
    }

    @Override
    public boolean checkDeleteAction() {
        return true;
    }

    @Override
    public boolean checkSpamAction() {
        return true;
    }

    @Override
    public boolean checkMoveAction() {
        return true;
    }

    /**
     * Cancel is the only action check that defaults to false here.
     */
    @Override
    public boolean checkCancelAction() {
        return false;
    }

    @Override
    public boolean checkLongPressActionForSearch() {
        return true;
    }

    @Override
    public boolean checkSwipeAction() {
        return true;
    }

    @Override
    public boolean showUnreadCount() {
        return true;
    }

    /**
     * Two folders match when MailTextUtils.isSameIgnoreCase accepts their getName values. Id and
     * account are not compared, so same-named folders of different accounts are equal, as are
     * instances of different DefaultFolder subclasses.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DefaultFolder) {
            DefaultFolder other = (DefaultFolder) obj;
            return MailTextUtils.isSameIgnoreCase(getName(), other.getName());
        }

        return false;
    }

    /**
     * Folds each Unicode code point, upper-cased and then lower-cased, into a base-31 polynomial,
     * so names that differ only in letter case hash alike. For "Ab": h = 97, then 97*31 + 98 =
     * 3105.
     */
    @Override
    public int hashCode() {
        // Reads the length of whatever getName returns, so an override must not return null; the
        // overriding subclasses return constants.
        String n = getName();
        int h = 0;
        for (int i = 0; i < n.length(); ) {
            int cp = n.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            // Steps by one or two chars so that a surrogate pair is read as one code point.
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getAccountId() {
        return accountId;
    }

    @Override
    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public String getName() {
        // A name that MailStringUtils.isBlank flags comes back as "" instead of the stored value.
        if (MailStringUtils.isBlank(name)) {
            return "";
        }

        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    @Override
    public void setLastUpdatedAt(long lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    @Override
    public long getLastVisitedAt() {
        return lastVisitedAt;
    }

    @Override
    public void setLastVisitedAt(long lastVisitedAt) {
        this.lastVisitedAt = lastVisitedAt;
    }

    @Override
    public long getUidValidity() {
        return uidValidity;
    }

    @Override
    public void setUidValidity(long uidValidity) {
        this.uidValidity = uidValidity;
    }

    @Override
    public long getUidNext() {
        return uidNext;
    }

    @Override
    public void setUidNext(long uidNext) {
        this.uidNext = uidNext;
    }

    @Override
    public String getFolderId() {
        return folderId;
    }

    @Override
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getSort() {
        return sort;
    }

    @Override
    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        // Uses the name field directly, so a subclass that overrides getName still prints the
        // stored field, which may be null.
        return name + ", id: " + getId() + " unread:" + unreadCount + " total:" + totalCount + " type:" + type + " validity:" + uidValidity;
    }

}
