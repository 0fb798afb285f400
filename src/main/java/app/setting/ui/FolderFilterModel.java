/*
 * Builds the ordered folder list for the notification filter screen from the account's stored
 * folders. The constructor reads the screen's account, loads its folders through the DAO and sorts
 * each one into an inbox, special or user group. It then appends the groups as inbox first, then
 * user folders, then special folders. Folders in none of the groups are left out. The callback is
 * only stored.
 */
package app.setting.ui;

import android.content.Context;

import app.folder.ActionCallback;
import app.folder.FolderTypes;
import app.dao.MailDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.UserFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.setting.activity.MailNotiFilterSettingActivity;

/**
 * A folder filter model
 */
public final class FolderFilterModel {
    /**
     * The model associated
     */
    public final ActionCallback model;

    public final HashMap folderMap;

    /**
     * The folder list: the inbox first, then user folders, then special folders
     */
    public final ArrayList folders;

    public final ArrayList hiddenFolders;

    public final ArrayList userFolders;

    /**
     * The outer component instance
     */
    public final MailNotiFilterSettingActivity activity;

    public FolderFilterModel(MailNotiFilterSettingActivity folderFilterSettingActivity, ActionCallback model) {
        this.activity = folderFilterSettingActivity;
        folderMap = new HashMap();
        folders = new ArrayList();
        hiddenFolders = new ArrayList();
        userFolders = new ArrayList();
        Context context = folderFilterSettingActivity;
        Account account = folderFilterSettingActivity.account;
        ArrayList allFolders = MailDao.FOURTH_INSTANCE.getFolders(context, account);
        ArrayList tempFolders = new ArrayList();
        ArrayList userFolders = new ArrayList();
        Iterator<SFolder> iterator = allFolders.iterator();
        while (iterator.hasNext()) {
            SFolder folder = iterator.next();
            // The order of checks matters. The inbox goes straight into folders, so it stays at
            // the front. A folder that passes isSpecialFolder is grouped as special even if it is
            // also a UserFolder.
            if (folder instanceof InboxFolder) {
                folders.add(folder);
            } else if (FolderTypes.isSpecialFolder(folder)) {
                tempFolders.add(folder);
            } else if (folder instanceof UserFolder) {
                userFolders.add(folder);
            }
        }
        // The size checks only skip empty addAll calls. The final order comes from appending user
        // folders before special ones.
        if (userFolders.size() > 0) {
            folders.addAll(userFolders);
        }
        if (tempFolders.size() > 0) {
            folders.addAll(tempFolders);
        }
        this.model = model;
    }

}
