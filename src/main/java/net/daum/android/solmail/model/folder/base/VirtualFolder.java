/*
 * Models a folder that keeps only id, account, name, folder id, counts and selection, and rejects
 * the rest of SFolder. The UID, timestamp and sort methods, getFolderIdType, and the archive,
 * delete, read and move checks all throw FolderModelException, which must be unchecked because
 * none of them declares it. A subclass must supply only getDisplayName. Unlike DefaultFolder it
 * returns the name exactly as stored and keeps Object's identity-based equals and hashCode.
 */
package net.daum.android.solmail.model.folder.base;

import net.daum.android.solmail.R;
import net.daum.android.solmail.env.EnvManager;

public abstract class VirtualFolder implements SFolder {
    private static final long serialVersionUID = -5405365757113452188L;

    private long id;
    private long accountId;

    private String name;
    private String folderId;

    private int totalCount;
    private int unreadCount;
    private boolean isSelected;

    @Override
    public String getName() {
        // No empty-name substitution here, so a name never set comes back as null.
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getFolderIdType() {
        // Throws on every call, so a caller that asks a virtual folder for this id gets the
        // exception instead of a string.
        throw new FolderModelException();
    }

    @Override
    public boolean isCombined() {
        // Same rule as DefaultFolder: true only for accountId -1.
        return getAccountId() == -1;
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
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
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
    public long getUidNext() {
        // Getters and setters alike throw and no field backs them, so even storing a UID value on
        // a virtual folder fails.
        throw new FolderModelException();
    }

    @Override
    public void setUidNext(long uidNext) {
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
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selectState) {
        isSelected = selectState;
    }

    @Override
    public int getSort() {
        // Sort is unsupported too, so ordering a list that includes virtual folders by getSort
        // throws.
        throw new FolderModelException();
    }

    @Override
    public void setSort(int sort) {
        throw new FolderModelException();
    }

    @Override
    public String toString() {
        // Uses the raw field, so an unset name prints as "null", e.g. "null, folderID: 3".
        return name + ", folderID: " + getId();
    }

    @Override
    public MenuAction getMenuAction() {
        return new SimpleMenuAction(false, 0);
    }

    @Override
    public boolean checkArchiveAction() {
        // The archive, delete, read and move checks throw, whereas the cancel, long-press search
        // and swipe checks below return fixed answers.
        throw new FolderModelException();
    }

    @Override
    public boolean checkDeleteAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean checkReadAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean checkMoveAction() {
        throw new FolderModelException();
    }

    @Override
    public boolean isThreadView() {
        //Preference에서 THREAD VIEW로 보일 것인지 LIST VIEW로 보일 것인지 설정하는것 확인코드
        return EnvManager.getInstance().isThreadView();
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_user, R.drawable.side_i_user_on };
    }

    @Override
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    @Override
    public String getFolderId() {
        return folderId;
    }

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
     * Fixed answers from here on: never background-synced, always special, never
     * widget-selectable, and body, folder name, star and unread count all shown.
     */
    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public boolean isSimpleReplyAllow() {
        return true;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isWidgetSelectable() {
        return false;
    }

    @Override
    public boolean showBody() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return true;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    @Override
    public boolean showUnreadCount() {
        return true;
    }
}
