package app.address

import android.content.Context
import app.folder.AppUtils
import app.mail.util.MailUtils
import com.bumptech.glide.Glide
import app.media.MailBackgroundWork
import mail.address.AddressSource

/**
 * Menu action: 0 clears address, group and sync data for every account, 1 clears Glide's memory cache, and
 * any other id opens a fixed store link in a browser.
 */
internal class ResetAction(private val context: Context, private val menuId: Int) : () -> Unit {
    override fun invoke() {
        when(menuId) {
            0 -> {
                val database = MailBackgroundWork.getAddressDatabase(context)
                // When the address database is unavailable, item 0 does nothing.
                if (database != null) {
                    for (account in MailUtils.getAccountManager().accounts) {
                        database.addressDao().deleteById(account.id)
                        database.groupDao().deleteByAccountId(account.id)
                        // The account's last address sync goes back to its default, so the next
                        // sync loads the whole address book again.
                        account.settings.setAsDefaultLastAddressSync(AddressSource.DAUM_ADDRESS.getLabel())
                    }
                }
            }
            1 -> {
                Glide.get(context).clearMemory()
            }
            else -> {
                AppUtils.openUrlInBrowser(context, "market://details?id=com.kakao.talk")
            }
        }
    }
}
