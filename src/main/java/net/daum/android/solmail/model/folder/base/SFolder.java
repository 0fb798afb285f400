/*
 * Declares what every folder model answers: identity and account, message counts, UID and visit
 * bookkeeping, sort order, icons and menu action, plus yes/no questions telling callers which
 * actions and display elements a folder allows. DefaultFolder answers all of these from stored
 * fields and fixed defaults. VirtualFolder throws FolderModelException from the UID, timestamp,
 * sort and folder-id-type methods and from the archive, delete, read and move checks.
 */
package net.daum.android.solmail.model.folder.base;

import java.io.Serializable;

public interface SFolder extends Serializable {

    boolean checkArchiveAction();

    boolean checkCancelAction();

    boolean checkDeleteAction();

    boolean checkLongPressActionForSearch();

    boolean checkMoveAction();

    boolean checkReadAction();

    boolean checkSwipeAction();

    long getAccountId();

    String getDisplayName();

    /**
     * Implementations here return two drawable resource ids: the plain icon first and its "_on"
     * variant second.
     */
    int[] getFolderIcon();

    String getFolderId();

    String getFolderIdType();

    long getId();

    long getLastUpdatedAt();

    long getLastVisitedAt();

    MenuAction getMenuAction();

    String getName();

    int getSort();

    int getTotalCount();

    long getUidNext();

    long getUidValidity();

    int getUnreadCount();

    boolean isBackgroundSyncable();

    boolean isCombined();

    boolean isSelected();

    boolean isSimpleReplyAllow();

    boolean isSpecial();

    boolean isThreadView();

    boolean isWidgetSelectable();

    void setAccountId(long id);

    void setFolderId(String uid);

    void setId(long newId);

    void setLastUpdatedAt(long lastUpdatedAt);

    void setLastVisitedAt(long lastVisitedAt);

    void setName(String name);

    void setSelected(boolean chk);

    void setSort(int sort);

    void setTotalCount(int newTotalCount);

    void setUidNext(long newUidNext);

    void setUidValidity(long newUidValidity);

    void setUnreadCount(int newNum);

    boolean showBody();

    boolean showFolderName();

    boolean showStar();

    boolean showUnreadCount();
}
