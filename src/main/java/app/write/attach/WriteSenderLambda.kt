/*
 * Handles sender events for the compose sender view. Kind 0 receives the loaded SenderItemManager
 * and picks a sender by the view model's mode. Modes 2 and 4 match a sender against the source
 * message's To field. Modes 8 and 9 follow the launching intent's accountId extra. Other modes
 * take the default item of the selected sender group. Kind 2 copies a chosen sender's account onto
 * the view model, and every other kind logs a Throwable.
 */
package app.write.attach

import android.util.Log
import account.AccountManager2
import app.ui.Logger2
import app.ui.MailStringUtils
import app.update.EnvManager
import app.ui.maskEmail
import mail.attachment.SenderItem
import mail.attachment.SenderItemManager
import net.daum.android.mail.write.view.WriteSenderView
import unnamed.CommonUtils

class WriteSenderLambda(
    private val senderView: WriteSenderView,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val senderManager = value as SenderItemManager
                val viewModel = senderView.viewModel
                when (viewModel.mode) {
                    4, 2 -> {
                        // Picks the first sender, in list order, whose email equals any parsed To
                        // address, ignoring case. Example: with senders A and B and a To field
                        // listing B's address in capitals, B is chosen.
                        val replySender =
                            senderManager.items.firstOrNull { senderItem ->
                                val senderEmail = senderItem.email
                                // A missing source message or To field falls back to an empty
                                // string before parsing.
                                val toAddresses = viewModel.sourceMessage?.to ?: ""
                                MailStringUtils.parseAddresses(toAddresses).any { address ->
                                    address.address.equals(senderEmail, true)
                                }
                            }
                        // A match becomes the current sender, the manager's default item and the
                        // sender shown; with no match nothing changes.
                        if (replySender != null) {
                            viewModel.senderItemManager.currentSender = replySender
                            senderManager.setDefaultItem(replySender)
                            senderView.changeSender(replySender)
                            Logger2.printLog(Log.INFO, "WriteSenderView", "change sender by replay -> " + maskEmail(replySender.email))
                        }
                    }
                    8, 9 -> {
                        // Only an accountId extra leads to a change. It is parsed with toLong, so
                        // a non-numeric value throws NumberFormatException.
                        val accountId = senderView.activity.intent.extras?.getString("accountId")
                        if (accountId != null) {
                            val email = AccountManager2.instance.getAccountEmail(accountId.toLong())
                            // Nothing happens when the current sender already has that email,
                            // compared ignoring case. Otherwise the log line is written even when
                            // no sender has that email, and in that case the view keeps its
                            // sender.
                            if (!viewModel.getCurrentSender().email.equals(email, true)) {
                                val senderByEmail = viewModel.findSenderByEmail(email)
                                if (senderByEmail != null) {
                                    senderView.changeSender(senderByEmail)
                                }
                                Logger2.printLog(Log.INFO, "WriteSenderView", "change sender by WRITE_MODE_SCHEME/WRITE_MODE_TO_ME -> " + maskEmail(email))
                            }
                        }
                    }
                    else -> {
                        val senderItemManager = viewModel.senderItemManager
                        // A group is chosen from the environment's default send account only when
                        // none is selected yet. The selected group must then be a
                        // SenderItemManager with a default item, or the cast or the !! throws.
                        if (senderItemManager.selectedGroup == null) {
                            val envSenderAccountId = EnvManager.getInstance().defaultSendAccountId
                            senderItemManager.setDefaultSenderGroup(envSenderAccountId)
                        }
                        val tertiarySenderManager = senderItemManager.selectedGroup as SenderItemManager
                        val defaultSender = tertiarySenderManager.getDefaultItem()
                        senderView.changeSender(defaultSender!!)
                    }
                }
            }
            1 -> {
                val throwable = value as Throwable
                // Inside this branch kind is always 1, so the error is always logged as
                // observeSenderLoaded.
                when (kind) {
                    1 -> Logger2.error("WriteSenderView", "observeSenderLoaded", throwable)
                    else -> Logger2.error("WriteSenderView", "[setSender] error", throwable)
                }
            }
            2 -> {
                val senderItem = value as SenderItem
                Logger2.printLog(Log.INFO, "WriteSenderView", "[write] set sender " + CommonUtils.maskEmail(senderItem.account, "currentSenderItem.account.email"))
                senderView.viewModel.account = senderItem.account
            }
            else -> {
                val throwable = value as Throwable
                // Any kind other than 0, 1 and 2 lands here, so the inner check never sees 1 and
                // the error is always logged as [setSender] error.
                when (kind) {
                    1 -> Logger2.error("WriteSenderView", "observeSenderLoaded", throwable)
                    else -> Logger2.error("WriteSenderView", "[setSender] error", throwable)
                }
            }
        }
    }
}
