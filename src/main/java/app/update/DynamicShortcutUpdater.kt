/*
 * Rebuilds the app's dynamic launcher shortcuts from the current accounts and republishes them
 * only when they differ from what is already published. The list is filled in order: compose, then
 * compose-to-self if enabled, then the default send account's inbox, then other accounts. Each
 * builder is wrapped in its own try, so a failure skips only that entry. The result is compared by
 * id and short label with the published set before anything is replaced.
 */
package app.update

import android.util.Log
import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import account.AccountManager2
import app.dao.MailDao
import app.ui.Logger2
import app.view.animation.mapJoinOrEmpty
import net.daum.android.mail.legacy.model.folder.InboxFolder

private const val TAG = "DynamicShortcutFactory"

fun updateDynamicShortcuts(shortcutManager: ShortcutManager, context: Context) {

    val shortcutIds = shortcutManager.dynamicShortcuts.map(ShortcutInfo::getId).toSet()

    val shortcuts = mutableListOf<ShortcutInfo>()
    val accounts = AccountManager2.instance.accounts
    val defaultSendAccount = AccountManager2.instance.getAccountById(EnvManager.getInstance().defaultSendAccountId)
    // With no accounts or no default send account, the published shortcuts are left as they are.
    if (accounts.isEmpty() || defaultSendAccount == null) {
        Logger2.printLog(Log.INFO, TAG, "dynamic shortcut same")
        return
    }

    try {
        shortcuts.addSafely(WriteShortcutBuilder(0, context, defaultSendAccount))
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }

    try {
        // The write-to-me shortcut is offered only when the default account's isIncomingCinnamon
        // flag is set.
        if (defaultSendAccount.isIncomingCinnamon) {
            shortcuts.addSafely(WriteShortcutBuilder(1, context, defaultSendAccount))
        }
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }

    // 받은 메일함에 대한 단축 아이콘
    val accountId = defaultSendAccount.getId().let {
        // Inbox folder id of the default account, or 0 if none.
        MailDao.DEFAULT_INSTANCE.getFolderByType(context, it, InboxFolder::class.java)
    }?.id ?: 0L
    try {
        shortcuts.addSafely(AccountShortcutBuilder(context, defaultSendAccount, accountId, 0))
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }

    // Other accounts fill the remaining slots up to four in total. For example, with three entries
    // already added only one more account is taken; with two entries, two are taken.
    accounts.filter{ it.id != defaultSendAccount.id }
        .take(4 - shortcuts.size)
        .forEach { _account ->
                Logger2.printLog(Log.VERBOSE, TAG, "dynamic shortcut add account " + _account.email)
                try {
                    // A missing inbox folder gives id 0 instead of skipping the account.
                    val inboxId = MailDao.DEFAULT_INSTANCE.getFolderByType(context, _account.getId(), InboxFolder::class.java)?.id ?: 0L
                    shortcuts.addSafely(AccountShortcutBuilder(context, _account, inboxId, 1))
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
        }


    /**
     * 바로가기 아이콘에 변경이 있을때는 모두 지우고 새로 넣음.
     */
    val published = shortcutManager.dynamicShortcuts
    // For example, if an account's display name changes, its label no longer matches and the whole
    // list is republished.
    val isSame = shortcuts.size == shortcutIds.size && shortcuts.all { shortcut -> published.any { it.id == shortcut.id && it.shortLabel?.toString() == shortcut.shortLabel?.toString() } }
    // Same only when the published ids and labels match the new list exactly.
    if (!isSame) {
        Logger2.printLog(Log.INFO, TAG, "dynamic shortcut changed " + shortcuts.mapJoinOrEmpty { ShortcutIdMapper.SHORTCUT_LABEL(it) as String? })
        shortcutManager.removeAllDynamicShortcuts()
        shortcutManager.setDynamicShortcuts(shortcuts)
    } else {
        Logger2.printLog(Log.INFO, TAG, "dynamic shortcut same")
    }


}
