/*
 * Contract for every folder model. It pairs behaviour flags that the UI consults (special,
 * combined, background sync, thread view, simple reply, icon, menu action, widget choice, allowed
 * message actions, list details) with mutable state: id, account, name, counts, timestamps, UID
 * values, server folder id and sort order. Being Serializable, its implementers' fields are
 * written with it. An implementer may refuse members it doesn't support by throwing
 * FolderModelException, as VirtualFolder does.
 */
package net.daum.android.mail.legacy.model.folder.base;

import java.io.Serializable;

/**
 * 폴더 모델 클래스.
 */
public interface SFolder extends Serializable {

    // special
    boolean isSpecial();

    // combined
    boolean isCombined();

    // sync
    boolean isBackgroundSyncable();

    // id_type
    String getFolderIdType();

    boolean isThreadView();

    boolean isSimpleReplyAllow();

    // folder icon
    int[] getFolderIcon();

    /**
     * Both base classes shown return a new SimpleMenuAction on each call.
     */
    MenuAction getMenuAction();

    boolean isWidgetSelectable();

    // action
    boolean checkReadAction();

    boolean checkArchiveAction();

    boolean checkDeleteAction();

    boolean checkSpamAction();

    boolean checkMoveAction();

    boolean checkCancelAction();

    boolean checkSwipeAction();

    boolean checkLongPressActionForSearch();

    boolean showUnreadCount();

    boolean showFolderName();

    boolean showPreviewInList();

    boolean showStar();

    long getId();

    void setId(long id);

    long getAccountId();

    void setAccountId(long accountId);

    String getName();

    void setName(String name);

    int getUnreadCount();

    void setUnreadCount(int unreadCount);

    int getTotalCount();

    void setTotalCount(int totalCount);

    long getLastUpdatedAt();

    void setLastUpdatedAt(long lastUpdatedAt);

    long getLastVisitedAt();

    void setLastVisitedAt(long lastVisitedAt);

    long getUidValidity();

    void setUidValidity(long uidValidity);

    long getUidNext();

    void setUidNext(long uidNext);

    String getFolderId();

    void setFolderId(String folderId);

    int getSort();

    void setSort(int sort);

    // ui
    String getDisplayName();

}
