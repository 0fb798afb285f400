/*
 * Runs WriteViewModel's sender-loading steps as one function object, with the step chosen by mode.
 * Each step works on the view model's senderItemManager, and the last one also pushes onto
 * senderGroupRelay.
 */
package app.write.callbacks

import android.util.Log
import app.ui.Logger2
import app.update.EnvManager
import mail.attachment.AccountSenderItem
import mail.attachment.SenderItem
import net.daum.android.mail.legacy.model.Account
import app.ui.maskEmail

/**
 * Sender loading callbacks of [WriteViewModel], chosen by [mode]:
 * 0. Loads the senders of an account into its sender group.
 * 1. Returns the current sender, falling back to the default item of the selected sender group.
 * Otherwise, publishes the sender group of the loaded sender.
 */
class SenderLoadAction(val viewModel: WriteViewModel, val mode: Int) : (Any?) -> Any? {

    /**
     * The argument is cast without a check. Mode 0 expects a Pair of account and senders, mode 1
     * ignores it, and any other mode expects a SenderItem or null.
     */
    override fun invoke(o: Any?): Any? {
        when (mode) {
            0 -> {
                val (account, senders) = o as Pair<Account, List<AccountSenderItem>>
                val group = viewModel.senderItemManager.find(account.id)
                // Empties the group before refilling it so a reload does not duplicate senders. If
                // no group exists for the account, nothing is cleared or added.
                group?.items?.clear()

                Logger2.printLog(Log.DEBUG, "WriteViewModel", "[loadSenders] " + account.email + " senders  == ")

                senders.forEach { item ->
                    val accountId = account.id
                    val isDefault = item.selected
                    viewModel.senderItemManager.find(accountId)?.let { g ->
                        g.addItem(item)
                        // Every selected sender is passed to setDefaultItem in list order.
                        if (isDefault) {
                            g.setDefaultItem(item)
                        }
                    }
                    val emailLog = maskEmail(item.email)
                    Logger2.printLog(
                        Log.DEBUG,
                        "WriteViewModel",
                        " -> $emailLog isDefault: ${item.selected}",
                    )
                }
                return Unit
            }
            1 -> {
                val manager = viewModel.senderItemManager
                var sender = manager.currentSender
                if (sender == null) {
                    // Uses the same fallback as getCurrentSender but stops before the account
                    // fallback, so this can return null. The !! throws if setDefaultSenderGroup
                    // leaves no group selected.
                    if (manager.selectedGroup == null) {
                        manager.setDefaultSenderGroup(EnvManager.getInstance().defaultSendAccountId)
                    }
                    sender = manager.selectedGroup!!.getDefaultItem()
                }
                return sender
            }
            else -> {
                val currentSender = o as SenderItem?

                if (currentSender != null && currentSender.account != null) {
                    val group = viewModel.senderItemManager.find(currentSender.account!!.id)
                    group?.let {
                        val groupEmailAlias = it.account.email?.let { email -> maskEmail(email) } ?: "null"
                        val itemEmailAlias = it.getDefaultItem()?.email?.let { email -> maskEmail(email) } ?: "null"
                        Logger2.printLog(
                            Log.DEBUG,
                            "WriteViewModel",
                            "[loadSenders] streamCurrentSenderGroupLoaded group=" + groupEmailAlias +
                                " default=" + itemEmailAlias
                        )
                        // senderGroupRelay is a BehaviorSubject, so later subscribers also receive
                        // this group as the latest value.
                        viewModel.senderGroupRelay.onNext(it)
                    }
                }
                return Unit
            }
        }
    }
}
