/*
 * Holds one folder sync request: the folder, a window given by a start index and a count, a
 * filter, and flags for server sync and initial sync. Both constructors fill their fields through
 * initialize and replace a count of zero or less with 20. The add methods return this, so callers
 * can chain changes after construction. Server sync is reported only while no filter is set.
 */
package net.daum.android.solmail.uiSync.manager.model;

import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.folder.base.SFolder;

public class FolderSyncModel {
    int startIndex;
    int syncCount;
    long filter;
    boolean enableServerSync;
    boolean initSync;
    SFolder syncFolder;

    /**
     * Starts with a zero filter and initSync false, so a count of 0 or -3 becomes 20.
     */
    public FolderSyncModel(SFolder folder, int startIndex, int syncCount, boolean enablePushNotify) {
        initialize(folder, startIndex, syncCount <= 0 ? 20 : syncCount, enablePushNotify, 0L);
    }

    /**
     * Takes the folder, server-sync flag and filter from model but uses a new window; initSync is
     * not copied and stays false.
     */
    public FolderSyncModel(FolderSyncModel model, int startIndex, int syncCount) {
        initialize(model.getSyncFolder(), startIndex, syncCount <= 0 ? 20 : syncCount, model.isEnableServerSync(), model.filter);
    }

    private void initialize(SFolder folder, int startIndex, int syncCount, boolean enablePushNotify, long filter) {
        this.syncFolder = folder;
        this.startIndex = startIndex;
        this.syncCount = syncCount;
        this.enableServerSync = enablePushNotify;
        this.filter = filter;
    }

    public FolderSyncModel addFolder(SFolder folder) {
        syncFolder = folder;
        return this;
    }

    public FolderSyncModel addFilter(long filter) {
        this.filter = filter;
        return this;
    }

    public FolderSyncModel addStartIndex(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }

    /**
     * Unlike the constructors, this stores the value as given, with no default for a zero or
     * negative count.
     */
    public FolderSyncModel addSyncCount(int syncCount) {
        this.syncCount = syncCount;
        return this;
    }

    public FolderSyncModel addInitSyncFlag(boolean initSync) {
        this.initSync = initSync;
        return this;
    }

    public FolderSyncModel addServerSyncFlag(boolean enablePushNotify) {
        this.enableServerSync = enablePushNotify;
        return this;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public SFolder getSyncFolder() {
        return syncFolder;
    }

    /**
     * Returns false whenever a nonzero filter is set, even if the flag itself is true.
     */
    public boolean isEnableServerSync() {
        return enableServerSync && filter == 0;
    }

    public boolean isInitSync() {
        return initSync;
    }

    public long getFilter() { return filter; }

    /**
     * 로컬 Count 때문에 로컬 카운트 위치를 조정해야할 경우 사용
     * startIndex, syncCount, endIndex 재배치
     * @param locaLWakeCount
     */
    public void repositionStartIndex(int locaLWakeCount) {
        // Moves the start back and widens the count by the same amount, so the end stays put:
        // start 40, count 20 and a local count of 5 give start 35, count 25, end still 60.
        startIndex -= locaLWakeCount;
        syncCount += locaLWakeCount;
    }

    @Override
    public String toString(){
        // The end printed here is startIndex plus syncCount; syncFolder must be set, or the
        // getName call throws a NullPointerException.
        return "folder:" + syncFolder.getName() + "(" + SFolderFactory.getFolderType(syncFolder) + "," + syncFolder.getId() + ") start:" + startIndex + " end:" + (startIndex + syncCount) + " filer:" + filter;
    }
}
