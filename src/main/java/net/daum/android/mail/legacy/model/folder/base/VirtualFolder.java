/*
 * Base for folders that have no stored counterpart. Only id, account, name, unread and total
 * counts and server folder id are kept in fields. It is always special and never synced in the
 * background. The read, archive, delete, spam and move checks, getFolderIdType, the timestamps,
 * the UID values and the sort order all throw FolderModelException instead of answering, so
 * callers must not use them on a virtual folder. Cancel is refused, swipe and long-press search
 * are allowed, and every list display flag is on.
 */
package net.daum.android.mail.legacy.model.folder.base;

import net.daum.android.mail.R;

import app.update.EnvManager;

/**
 * 실제 DB/UID에 존재하지 않는 가상 폴더.
 */
public abstract class VirtualFolder implements SFolder {

    private static final long serialVersionUID = -5405365757113452188L;

    private long id;
    private long accountId;
    private String name;
    private int unreadCount;
    private int totalCount;
    private String folderId;

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    /**
     * Uses the same -1 account sentinel as DefaultFolder to mark a folder that spans accounts.
     */
    @Override
    public boolean isCombined() {
        return getAccountId() == -1L;
    }

    /**
     * No id_type key exists for a virtual folder, so code that builds keys from getFolderIdType
     * must rule out virtual folders first.
     */
    @Override
    public String getFolderIdType() {
        throw new FolderModelException();
    }

    /**
     * Follows the app-wide setting on every call, like DefaultFolder.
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

    @Override
    public MenuAction getMenuAction() {
        return new SimpleMenuAction(false, 0);
    }

    @Override
    public boolean isWidgetSelectable() {
        return false;
    }

    /**
     * Cancel is answered with false, while the five checks further down throw.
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

    /**
     * Throws rather than returning false, so a caller can't treat a virtual folder as one that
     * merely disallows the action.
     */
    @Override
    public boolean checkReadAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean checkArchiveAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean checkDeleteAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean checkSpamAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean checkMoveAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean showUnreadCount() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return true;
    }

    @Override
    public boolean showPreviewInList() {
        return true;
    }

    @Override
    public boolean showStar() {
        return true;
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

    /**
     * Returns the field as it is, unlike DefaultFolder.getName, which replaces a blank name with
     * "".
     */
    @Override
    public String getName() {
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

    /**
     * Timestamps, UID values and sort order have no backing fields here, so both their getters and
     * setters throw.
     */
    @Override
    public long getLastUpdatedAt() {
        throw new FolderModelException();
    }

    @Override
    public void setLastUpdatedAt(long lastUpdatedAt) {
        throw new FolderModelException();
    }

    @Override
    public long getLastVisitedAt() {
        throw new FolderModelException();
    }

    @Override
    public void setLastVisitedAt(long lastVisitedAt) {
        throw new FolderModelException();
    }

    @Override
    public long getUidValidity() {
        throw new FolderModelException();
    }

    @Override
    public void setUidValidity(long uidValidity) {
        throw new FolderModelException();
    }

    @Override
    public long getUidNext() {
        throw new FolderModelException();
    }

    @Override
    public void setUidNext(long uidNext) {
        throw new FolderModelException();
    }

    @Override
    public String getFolderId() {
        return folderId;
    }

    @Override
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Any sort over a list that mixes folder kinds must not call getSort on a virtual folder.
     */
    @Override
    public int getSort() {
        throw new FolderModelException();
    }

    @Override
    public void setSort(int sort) {
        throw new FolderModelException();
    }

    @Override
    public String toString() {
        // Reads fields and getId only, never the throwing getters, so it works on any instance.
        return name + ", id: " + getId() + " unread:" + unreadCount + " total:" + totalCount;
    }

}
