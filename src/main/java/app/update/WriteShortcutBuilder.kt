/*
 * Builds the compose shortcut (type 0) or the compose-to-self shortcut (any other type) for an
 * account, as a no-argument factory used by the dynamic shortcut updater. Each uses a fixed id, a
 * localized label and an icon from resources. It opens a daummail URI that carries the account id
 * as a query parameter.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Icon
import android.net.Uri
import app.folder.MailTextUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/**
 * 쓰기, 나에게 쓰기 단축버튼
 */

class WriteShortcutBuilder(
    private val type: Int,
    private val context: Context,
    private val account: Account
) : Function0<ShortcutInfo> {
    /**
     * Ids are fixed rather than per account, so only one of each shortcut can be published, tied
     * to whichever account was passed in.
     */
    override fun invoke(): ShortcutInfo = when (type) {
        0 -> ShortcutInfo.Builder(context, "id_write")
            .setShortLabel(context.getString(R.string.dynamic_shortcut_write))
            .setLongLabel(context.getString(R.string.dynamic_shortcut_write))
            .setIcon(Icon.createWithResource(context, R.drawable.shorcut_i_write))
            .setIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        MailTextUtils.formatWithLocale(
                            "%s://%s?%s=%s",
                            "daummail",
                            "writeFromShortcut",
                            "accountId",
                            account.id
                        )
                    )
                )
            )
            .build()
        else -> ShortcutInfo.Builder(context, "id_write_to_me")
            .setShortLabel(context.getString(R.string.dynamic_shortcut_write_to_me))
            .setLongLabel(context.getString(R.string.dynamic_shortcut_write_to_me))
            .setIcon(Icon.createWithResource(context, R.drawable.shorcut_i_to_me))
            .setIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        MailTextUtils.formatWithLocale(
                            "%s://%s?%s=%s",
                            "daummail",
                            "writeToMe",
                            "accountId",
                            account.id
                        )
                    )
                )
            )
            .build()
    }
}
