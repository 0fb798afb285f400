/*
 * Builds a launcher shortcut for one mail account, used as a no-argument factory by the dynamic
 * shortcut updater. Its label is the account's display name and its icon is the bitmap from
 * createAccountAvatar. Tapping it sends an ACTION_VIEW intent whose folder shortcut URI names the
 * inbox folder class, the account id and the given folderId.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Icon
import app.folder2.SFolderFactory
import app.uri.DaumMailUris
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.InboxFolder

/**
 * account 단축아이콘
 */
class AccountShortcutBuilder(
    private val context: Context,
    private val account: Account,
    private val folderId:
    Long, private val type: Int
) : Function0<ShortcutInfo> {
    override fun invoke(): ShortcutInfo = when {

        // The id is fixed per account, e.g. id_account_5 for account 5, which lets the updater
        // match it against shortcuts that are already published.
        type == 0 -> ShortcutInfo.Builder(context, "id_account_" + account.id)
            .setShortLabel(account.displayName)
            .setLongLabel(account.displayName)
            .setIcon(createAccountAvatar(context, account).let { Icon.createWithBitmap(it) })
            .setIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    DaumMailUris.folderShortcutUri(SFolderFactory.idOf(InboxFolder::class.java), account.id, folderId)
                )
            )
            .build()
        else -> ShortcutInfo.Builder(context, "id_account_" + account.id)
            .setShortLabel(account.displayName)
            .setLongLabel(account.displayName)
            .setIcon(createAccountAvatar(context, account).let { Icon.createWithBitmap(it) })
            .setIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    DaumMailUris.folderShortcutUri(SFolderFactory.idOf(InboxFolder::class.java), account.id, folderId)
                )
            )
            .build()
    }


}
