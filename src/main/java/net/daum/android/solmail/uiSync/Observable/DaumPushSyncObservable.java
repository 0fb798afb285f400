/*
 * Turns stored push records for an account into notifications and targeted folder syncs. Records
 * are split into mail pushes, filtered by keyword and allowed-folder settings into inlinkList, and
 * non-mail pushes in accountMsgList. Confirm pushes are notified first, then folders holding
 * unseen mail pushes are synced, and finally mail notifications are posted. Each notified record
 * is marked in PushMessageDAO so it is not shown twice. Errors go through handlePushFailure:
 * authentication failures propagate and all others are logged.
 */
package net.daum.android.solmail.uiSync.Observable;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.PushKeywordDAO;
import net.daum.android.solmail.db.PushMessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.PushMessage;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.notification.DaumPushMessageNotifier;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.mf.common.BuildSettings;

import rx.Subscriber;

public class DaumPushSyncObservable extends SyncObservable<Message> {

    public DaumPushSyncObservable(Context context, Account account, SyncHandlerParam syncParam, ReentrantReadWriteLock stateLock) {
        super(context, account, syncParam, stateLock);
    }

    @Override
    public void sync(Subscriber<? super Message> subscriber) throws MessagingException {
        try {
            LogUtils.i("DaumPushSyncObservable", "DaumPushSyncObservable start " + getOwnerInfo());

            List<PushMessage> result = PushMessageDAO.getInstance().getAllPushMessage(context, account.getUserid());
            List<PushMessage> accountMsgList = new ArrayList<PushMessage>();
            List<PushMessage> inlinkList = new ArrayList<PushMessage>();

            boolean foundNotNotifiedMsg = false;
            if (result != null && result.size() != 0) {
                // Limits the folder-list sync to one successful attempt per run; if syncFolder
                // throws, the flag stays false and the next unknown folder tries again.
                boolean syncFolerTried = false;
                for (PushMessage pushMessage : result) {

                    if (pushMessage.isMail()) {
                        SFolder folder = SFolderUtils.getFolderByName(context.getApplicationContext(), account, pushMessage.getFolderName());

                        // An unknown folder name may mean the local folder list is stale, so the
                        // list is refreshed before the folder is looked up again below.
                        if (!syncFolerTried && folder == null) {
                            try {
                                if (isNetworkAvailable()) {
                                    syncManager.syncFolder(account, stateLock);
                                    syncFolerTried = true;
                                }
                            } catch (Exception e) {
                                handlePushFailure(e, false);
                            }
                        }

                        if (folder == null) {
                            folder = SFolderUtils.getFolderByName(context.getApplicationContext(), account, pushMessage.getFolderName());
                        }
                        PushKeywordDAO.Model matchedKeywordModel = null;
                        boolean keywordMatched = false;
                        // Keywords are queried again for each mail push, and the first keyword
                        // found in the subject wins.
                        List<PushKeywordDAO.Model> keywordModels = PushKeywordDAO.getInstance().query(context, account.getId());
                        for (PushKeywordDAO.Model model : keywordModels) {
                            keywordMatched = pushMessage.getSubject().contains(model.getKeyword());
                            if (keywordMatched) {
                                matchedKeywordModel = model;
                                break;
                            }
                        }

                        // Pushes that match a keyword or fall in a folder not allowed for push are
                        // kept out of inlinkList, so they get no mail notification and no folder
                        // sync.
                        if (keywordMatched || !account.getSettings().isAllowedPushFolder(folder)) {
                            if (keywordMatched && matchedKeywordModel != null) {
                                LogUtils.i("DaumPushSyncObservable", "matched keyword:" + matchedKeywordModel.getKeyword());
                            }
                            // A filtered push is marked notified only when its folder resolved or
                            // a keyword matched; an unresolved folder with no match leaves the
                            // record unmarked.
                            if (folder != null || keywordMatched) {
                                if (pushMessage.getNotified() != 1) {
                                    PushMessageDAO.getInstance().updateNotified(context, pushMessage.getType(), pushMessage.getId());
                                    pushMessage.setNotified(1);
                                }
                            }
                            LogUtils.w("DaumPushSyncObservable", "[push] " + LogUtils.getMaskedString(pushMessage.getSubject()) + " folder:" + (folder != null ? folder.getDisplayName() : "null " + pushMessage.getFolderName()) + " is not sync folder");
                        } else {
                            pushMessage.setFolder(folder);
                            inlinkList.add(pushMessage);
                        }
                    } else {
                        accountMsgList.add(pushMessage);
                    }
                }

                // Confirm notifications need both a non-mail push in this batch and an un-notified
                // CONFIRM record in the store; only records not yet notified are updated
                // afterwards.
                if (accountMsgList.size() > 0
                        && PushMessageDAO.getInstance().getNotNotifiedCount(context, "CONFIRM", account.getUserid()) > 0) {
                    DaumPushMessageNotifier.notifyConfirmPush(context, account, accountMsgList);
                    for (PushMessage p : accountMsgList) {
                        if (p.getNotified() != 1) {
                            PushMessageDAO.getInstance().updateNotified(context, p.getType(), p.getId());
                        }
                    }
                } else {
                    LogUtils.w("DaumPushSyncObservable", "[push] no confirm push " + getOwnerInfo());
                }

                // Folder sync errors are logged without analytics and do not stop the notification
                // step that follows.
                try {
                    if (isNetworkAvailable()) {
                        syncFilteredFolders(subscriber, inlinkList);
                    } else {
                        LogUtils.w("DaumPushSyncObservable", "[push] network fail no sync. ");
                    }
                } catch (Exception e) {
                    handlePushFailure(e, false);
                }

                // Notifications are posted only if at least one inlink push is still unnotified
                // (0); when one is, the whole list goes to notifyPushMessages.
                for (PushMessage pushMessage : inlinkList) {
                    if (pushMessage.getNotified() == 0) {
                        foundNotNotifiedMsg = true;
                        break;
                    }
                }

                if (foundNotNotifiedMsg) {
                    notifyPushMessages(inlinkList);
                } else {
                    LogUtils.i("DaumPushSyncObservable", "[push] no new push, all are filtered ");
                }

            } else {
                LogUtils.w("DaumPushSyncObservable", "[push] no push " + getOwnerInfo());
            }
        } catch (Throwable e) {
            handlePushFailure(e, true);
        } finally {
            LogUtils.i("DaumPushSyncObservable", "DaumPushSyncObservable finish " + getOwnerInfo());
        }
    }

    @Override
    protected boolean failWhenNoNetwork() {
        return false;
    }

    /**
     * Rethrows AuthenticationFailedException unchanged so the caller can react to bad credentials;
     * every other failure is swallowed here, sent as a crash report in debug builds or when
     * sendAnalytics is set, and otherwise logged.
     */
    private static void handlePushFailure(Throwable e, boolean sendAnalytics) throws MessagingException {
        if (e instanceof AuthenticationFailedException) {
            throw (AuthenticationFailedException) e;
        }

        if (BuildSettings.getInstance().isDebug() || sendAnalytics) {
            LogUtils.makeCrashReport("[push] push fail reason ", e);
        } else {
            LogUtils.exception("DaumPushSyncObservable", "[push] push fail reason", e);
        }
    }

    /**
     * Runs only when the store still holds an unnotified MAIL record. It groups pushes by folder
     * name, keeps those whose UID (messageId parsed as a long) is not yet in the local database,
     * and syncs each folder that has new ones. The download count is twice the new pushes, capped
     * at 40: 3 pushes give 6, 25 give 40. Subscribers are told of an update even if every folder
     * was skipped.
     */
    private void syncFilteredFolders(Subscriber<? super Message> subscriber, List<PushMessage> inlinkList) throws Exception {
        HashMap<String, List<PushMessage>> map = new HashMap<String, List<PushMessage>>();
        if (inlinkList.size() > 0) {

            if (PushMessageDAO.getInstance().getNotNotifiedCount(context, "MAIL", account.getUserid()) > 0) {

                for (PushMessage newPush : inlinkList) {
                    if (newPush.getFolder() != null) {
                        List<PushMessage> fList = map.get(newPush.getFolder().getName());
                        if (fList == null) {
                            fList = new ArrayList<PushMessage>();
                            map.put(newPush.getFolder().getName(), fList);
                        }

                        SMessage m = null;
                        try {
                            m = MessageDAO.getInstance().getMessageByUID(context.getApplicationContext(), account.getId(), newPush.getFolder().getId(), Long.parseLong(newPush.getMessageId()));
                        } catch (Exception e) {
                            // A lookup or parse failure leaves m null, so the push counts as
                            // missing and its folder is synced.
                            LogUtils.exception(e);
                        }
                        if (m == null) {
                            fList.add(newPush);
                            LogUtils.i("DaumPushSyncObservable", "[push] add message:" + newPush.getFolderName() + "|" + LogUtils.getMaskedString(newPush.getSubject()));
                        } else {
                            LogUtils.v("DaumPushSyncObservable", "[push] already exist message:" + newPush.getFolderName() + "|" + LogUtils.getMaskedString(newPush.getSubject()));
                        }
                    } else {
                        LogUtils.w("DaumPushSyncObservable", "[push] folder is null [" + newPush.getFolderName() + "|" + LogUtils.getMaskedString(newPush.getSubject()) + "]");
                    }
                }

                for (String key : map.keySet()) {
                    List<PushMessage> fList = map.get(key);
                    // A folder list stays empty when all its pushes already exist locally; such
                    // folders are not synced.
                    if (fList != null && !fList.isEmpty()) {
                        // Every push in a list shares the same folder name, so the first one's
                        // folder stands for the group.
                        SFolder folder = fList.get(0).getFolder();
                        LogUtils.i("DaumPushSyncObservable", "[push] sync folder " + folder);
                        syncManager.syncAndDownloadMessages(folder, 0, Math.min(fList.size() * 2, 40));
                    }
                }

                sendMessageUpdated(subscriber);
            }
        }
    }

    /**
     * Posts one mail notification for the list and then marks every entry notified, including
     * entries that were already marked.
     */
    private void notifyPushMessages(List<PushMessage> inlinkList) {
        if (inlinkList.size() > 0) {
            DaumPushMessageNotifier.notifyMailPush(context, account, inlinkList);
            for (PushMessage pushMessage : inlinkList) {
                PushMessageDAO.getInstance().updateNotified(context, pushMessage.getType(), pushMessage.getId());
            }
        } else {
            LogUtils.w("DaumPushSyncObservable", "[push] no new mail push " + getOwnerInfo());
        }
    }
}
