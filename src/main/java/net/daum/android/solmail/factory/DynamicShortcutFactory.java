/*
 * Builds the app's launcher shortcuts on a background pool and publishes them to the system
 * ShortcutManager, but only when their id sequence differs from what is already registered. set()
 * wraps buildShortcutList in an RxJava Observable that both subscribes and observes on the profile
 * thread pool. The list emitted through onNext reaches refreshDynamicShortcuts via a listener; an
 * error passes null instead, which refresh ignores. The list holds at most four entries: a
 * write-mail shortcut when a default sender account exists, a write-to-me shortcut for a Daum
 * default account, then one inbox shortcut per account, in account order, until four are reached.
 */
package net.daum.android.solmail.factory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DynamicShortcutFactory {
    /**
     * Receives the built shortcut list, or null when building threw.
     */
    public interface ComppleteListener {
        void onComplete(List<ShortcutInfo> shortcuts);
    }

    /**
     * Does nothing for a null context or on releases before Android O; otherwise it returns at
     * once and the building and publishing happen later on the profile pool.
     */
    public static void set(Context context) {
        if(context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        final ComppleteListener listener = shortcuts -> refreshDynamicShortcuts(context, shortcuts);

        // Both subscribeOn and observeOn use the profile pool, so the database and bitmap work in
        // buildShortcutList and the ShortcutManager calls both run off the caller's thread.
        Observable.create(subscriber -> buildShortcutList(context, subscriber)).subscribeOn(Schedulers.from(MailThreadPool.getProfilePool())).observeOn(Schedulers.from(MailThreadPool.getProfilePool())).subscribe(new Subscriber() {
            @Override
            public final void onCompleted() {
            }

            @Override
            public final void onError(Throwable throwable) {
                // Passing null leaves the currently published shortcuts untouched, because
                // refreshDynamicShortcuts returns early on null.
                if(listener != null) listener.onComplete(null);
            }

            @Override
            public final void onNext(Object o) {
                // The only value ever emitted is the ArrayList built in buildShortcutList, so this
                // unchecked cast holds.
                final List<ShortcutInfo> shortcuts = (List<ShortcutInfo>) o;
                if(listener != null) listener.onComplete(shortcuts);
            }
        });
    }

    private static void refreshDynamicShortcuts(Context context, List<ShortcutInfo> shortcuts) {
        // An empty list also returns early, so when every account is gone the previously published
        // shortcuts are not cleared here.
        if(context == null || shortcuts == null || shortcuts.isEmpty()) return;
        LogUtils.i("MailApplication", "DynamicShortcutFactory sets " + shortcuts.size());

        final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        final List<ShortcutInfo> currentList = shortcutManager.getDynamicShortcuts();

        boolean isChanged = false;
        // A size difference alone counts as a change, e.g. a registered [id_write, id_account_3]
        // against a new [id_write, id_sent_noti, id_account_3] gives 2 vs 3.
        if(currentList == null || currentList.size() != shortcuts.size()) {
            LogUtils.v("DynamicShortcutFactory", "dynamic shortcut changed");
            isChanged = true;
        } else {
            // Only ids are compared, position by position, so a changed label, icon or intent
            // under the same id and order does not trigger republishing.
            for(int i=0; i<currentList.size(); i++) {
                ShortcutInfo si = currentList.get(i);
                if(!si.getId().equals(shortcuts.get(i).getId())) {
                    LogUtils.v("DynamicShortcutFactory", "dynamic shortcut is updated [" + currentList.get(i).getId() + " vs " + shortcuts.get(i).getId() + "]");
                    isChanged = true;
                    break;
                }
            }
        }

        if(isChanged) {
            // The old set is removed first so that setDynamicShortcuts starts from an empty list
            // rather than merging with ids no longer wanted.
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    private static void buildShortcutList(Context context, Subscriber subscriber) {
        try {
            // If the subscription is already gone, nothing is emitted and no database or bitmap
            // work is done.
            if(subscriber.isUnsubscribed()) return;

            final ArrayList<ShortcutInfo> shortcutList = new ArrayList<ShortcutInfo>();
            if(context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final ArrayList<Account> accounts = AccountManager.getInstance().getAccounts();
                if(accounts != null && !accounts.isEmpty()) {
                    Account defaultAccount = AccountManager.getInstance().getDefaultSenderAccount();
                    // 메일쓰기 단축아이콘 고정. 로그인된 계정이 하나라도 있어야 한다
                    if(defaultAccount != null) {
                        // Fixed id id_write; because ids are what refreshDynamicShortcuts
                        // compares, this id and the id_sent_noti and id_account_ ids below must
                        // stay stable across runs.
                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, "id_write");
                        builder.setShortLabel(context.getString(R.string.dynamic_shortcut_write));
                        builder.setLongLabel(context.getString(R.string.dynamic_shortcut_write));
                        builder.setIcon(Icon.createWithResource(context, R.drawable.shorcut_i_write));
                        builder.setIntent(new Intent(Intent.ACTION_VIEW, P.getWriteUri()));
                        shortcutList.add(builder.build());
                    }

                    // 나에게쓰기 단축어이콘은 다음메일로 로그인한 경우에만 표시한다
                    if(defaultAccount != null && defaultAccount.isDaum()) {
                        // The write shortcut is the only entry added so far, so this check always
                        // passes here; it keeps the four-entry limit consistent with the loop
                        // below.
                        if(shortcutList.size() < 4) {
                            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, "id_sent_noti");
                            builder.setShortLabel(context.getString(R.string.dynamic_shortcut_write_to_me));
                            builder.setLongLabel(context.getString(R.string.dynamic_shortcut_write_to_me));
                            builder.setIcon(Icon.createWithResource(context, R.drawable.shorcut_i_to_me));
                            builder.setIntent(new Intent(Intent.ACTION_VIEW, P.getWriteToMeUri(defaultAccount.getId())));
                            shortcutList.add(builder.build());
                        }
                    }

                    // 전체 단축아이콘이 4개를 넘지 않도록 계정별 받은편지함을 추가한다
                    for(Account account : accounts) {
                        // Each account takes one slot while fewer than four exist, e.g. with a
                        // Daum default account and three accounts the list is write, to-me,
                        // account 1, account 2, and the third account is left out.
                        if(shortcutList.size() < 4) {
                            SFolder inboxFolder =  FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
                            // Falls back to folder id 0 when no inbox folder is stored for the
                            // account, so the shortcut is still created.
                            long folderId = 0;
                            if(inboxFolder != null) folderId = inboxFolder.getId();

                            // The id embeds the account id, so adding, removing or reordering
                            // accounts changes the id sequence and triggers republishing.
                            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, "id_account_"+account.getId());
                            builder.setShortLabel(account.getDisplayName());
                            builder.setLongLabel(account.getDisplayName());
                            builder.setIcon(Icon.createWithBitmap(ProfileManager.getBitmapProfile(context,account,false)));
                            builder.setIntent(new Intent(Intent.ACTION_VIEW, P.getFolderUri(account.getId(), folderId, SFolderFactory.getFolderType(InboxFolder.class))));
                            shortcutList.add(builder.build());
                        }
                    }
                }
            }

            // Emitted even when empty, e.g. with no accounts; the refresh step then does nothing.
            subscriber.onNext(shortcutList);

        } catch(Exception e) {
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }
    }
}
