/*
 * Holds the stored state of an ordinary folder and gives default answers to the SFolder action and
 * display questions, so a subclass must supply only getDisplayName, isBackgroundSyncable,
 * isSpecial, showBody, showFolderName and showStar, and override whatever else differs. Every
 * setter stores its value unchecked and every getter returns it, except getName, which substitutes
 * "". Equality and hashing both go through getName, so a subclass that returns a constant from
 * getName makes all its instances equal to each other.
 */
package net.daum.android.solmail.model.folder.base;

import net.daum.android.solmail.R;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.util.SStringUtils;

import org.apache.commons.lang.StringUtils;

public abstract class DefaultFolder implements SFolder {

    private static final long serialVersionUID = 550732365298164092L;

    private long id;
    private long accountId;
    private String name;
    private String folderId;
    private int totalCount;
    private int unreadCount;
    private long uidNext;
    private long uidValidity;
    private long lastUpdatedAt;
    private long lastVisitedAt;
    private boolean isSelected;
    /**
     * Starts at -1 rather than 0, so getSort returns -1 for a folder whose sort was never set.
     */
    private int sort = -1;
    private int type;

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
        // Returns "" in place of any stored name that SStringUtils.isEmpty accepts; equals and
        // hashCode rely on this result rather than on the field.
        if (SStringUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
        return uidNext;
    }

    @Override
    public void setUidNext(long uidNext) {
        this.uidNext = uidNext;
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
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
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
        // Reads the name field directly, not getName, so a null name prints as "null" and a
        // subclass that overrides getName still shows the stored field; name "Inbox" with id 7
        // gives "Inbox, folderID: 7".
        return name + ", folderID: " + getId();
    }

    @Override
    public DefaultFolder clone() throws CloneNotSupportedException {
        return (DefaultFolder) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on name alone; id, account and type are ignored. Both sides go through
        // getName(), so a null name and an empty name match either way round.
        if (o instanceof DefaultFolder) {
            DefaultFolder folder = (DefaultFolder) o;
            return StringUtils.equals(getName(), folder.getName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same getName value that equals compares, so equal folders share a hash; an
        // empty name gives "".hashCode(), which is 0.
        return getName().hashCode();
    }

    @Override
    public String getFolderIdType() {
        // Joins id and type with an underscore: id 12 and type 3 give "12_3".
        return getId() + "_" + getType();
    }

    @Override
    public MenuAction getMenuAction() {
        // Builds a new SimpleMenuAction from false and 0 on each call; DaumSelfFolder passes true
        // and a string resource id instead.
        return new SimpleMenuAction(false, 0);
    }

    @Override
    public boolean isCombined() {
        // Only accountId -1 counts as combined; any other value, including 0 for a folder whose
        // account was never set, gives false.
        return getAccountId() == -1;
    }

    @Override
    public boolean isThreadView() {
        // Asks the EnvManager singleton on every call, so the answer follows the current setting
        // rather than a value kept in the folder.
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

    /**
     * The action checks, isSimpleReplyAllow and showUnreadCount default to true; only
     * checkCancelAction and isWidgetSelectable default to false.
     */
    @Override
    public boolean checkArchiveAction() {
        return true;
    }

    @Override
    public boolean checkCancelAction() {
        return false;
    }

    @Override
    public boolean checkDeleteAction() {
        return true;
    }

    @Override
    public boolean checkLongPressActionForSearch() {
        return true;
    }

    @Override
    public boolean checkMoveAction() {
        return true;
    }

    @Override
    public boolean checkReadAction() {
        return true;
    }

    @Override
    public boolean checkSwipeAction() {
        return true;
    }

    @Override
    public boolean isSimpleReplyAllow() {
        return true;
    }

    @Override
    public boolean isWidgetSelectable() {
        return false;
    }

    @Override
    public boolean showUnreadCount() {
        return true;
    }
}
