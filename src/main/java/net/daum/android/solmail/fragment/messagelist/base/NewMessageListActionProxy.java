/*
 * Maps toolbar button ids to operations on a list of selected messages. For most ids, action
 * forwards the messages to a MessageListAction bound to the fragment and logs the tap through
 * sendClick. Trash, archive, move, spam, full delete and cancel-spam also call
 * onMessageRemoveOnTab. Trash asks for confirmation first when any selected message is starred,
 * and then continues in onTrashConfirmed and onTrashDismissed. The two public overloads at the end
 * pass their flags straight through without logging.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.fragment.messagelist.action.MessageListAction;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.StarType;

public class NewMessageListActionProxy {

    Activity activity;
    /**
     * The constructor casts the given fragment to NewBaseMessageListFragment, so callers must pass
     * one.
     */
    NewBaseMessageListFragment fragment;
    MessageListAction messageListAction;
    Account account;

    public NewMessageListActionProxy(long accountID, BaseFragment fragment, FragmentActivity activity) {
        // The action helper is created only when the account id resolves; with an unknown id,
        // messageListAction stays null.
        this.account = AccountManager.getInstance().getAccount(accountID);
        this.fragment = (NewBaseMessageListFragment) fragment;
        this.activity = activity;

        if (account != null) {
            this.messageListAction = new MessageListAction((NewBaseMessageListFragment) fragment);
        }
    }

    /**
     * Ids not listed in the switch do nothing, and the messages list is passed on as given.
     */
    public void action(int id, ArrayList<SMessage> messages) {

        switch (id) {
            case R.id.toolbar_search:
                messageListAction.actionSearch(messages);
                fragment.sendClick("toolbar search");
                break;
            case R.id.toolbar_check_all:
                // Check-all acts on the fragment alone and ignores messages.
                fragment.checkAllButton();
                break;
            case R.id.toolbar_unread:
                messageListAction.actionRead(messages, false);
                fragment.sendClick("toolbar unread");
                break;
            case R.id.toolbar_read:
                messageListAction.actionRead(messages, true);
                fragment.sendClick("toolbar read");
                break;
            case R.id.toolbar_trash:
            case R.id.toolbar_trash_black:

                // One starred message is enough to require confirmation. For example, with three
                // selected and the second one starred, the scan stops there and the dialog is
                // shown.
                boolean showDialog = false;
                for (SMessage message : messages) {
                    if (StarType.parse(message.getFlag()) == StarType.ON) {
                        showDialog = true;
                        break;
                    }
                }

                if (showDialog) {
                    // The button handler trashes only on the positive button. Edit mode is exited
                    // from the dismiss listener rather than here.
                    new NewMailDialog.Builder(activity).setTitle(R.string.dialog_title_delete_important).setMessage(R.string.dialog_message_delete_important).setDefaultButton().setOnButtonClickListener((dialog, which) -> this.onTrashConfirmed(messages, dialog, which)).setOnDismissListener(dialog -> this.onTrashDismissed(dialog)).create().show();

                } else {
                    // Without starred messages the trash runs at once, followed by leaving edit
                    // mode, logging, and notifying the fragment of the removal.
                    messageListAction.actionTrash(messages);
                    fragment.exitEditMode();
                    fragment.sendClick("toolbar delete");
                    fragment.onMessageRemoveOnTab(messages);
                }

                break;
            case R.id.toolbar_archive_black:
            case R.id.toolbar_archive:
                messageListAction.actionArchive(messages);
                fragment.sendClick("toolbar archive");
                fragment.onMessageRemoveOnTab(messages);
                break;
            case R.id.toolbar_move:
                messageListAction.actionMove(messages);
                fragment.sendClick("toolbar move");
                fragment.onMessageRemoveOnTab(messages);
                break;
            case R.id.toolbar_rewrite:
                messageListAction.actionReWrite(messages);
                fragment.sendClick("toolbar rewrite");
                break;
            case R.id.toolbar_transmit_black:
            case R.id.toolbar_transmit:
                messageListAction.actionTransmit(messages);
                // The logged label carries the count, for example "toolbar transmit 3". Transmit
                // leaves edit mode but does not call onMessageRemoveOnTab.
                fragment.sendClick("toolbar transmit " + messages.size());
                fragment.exitEditMode();
                break;
            case R.id.toolbar_spam_black:
            case R.id.toolbar_spam:
                messageListAction.actionSpam(messages);
                fragment.sendClick("toolbar spam");
                fragment.onMessageRemoveOnTab(messages);
                break;
            case R.id.toolbar_delete:
                messageListAction.actionDelete(messages);
                fragment.sendClick("toolbar fulldelete");
                fragment.onMessageRemoveOnTab(messages);
                break;
            case R.id.toolbar_cancel_sent:
                // Cancel-sent and delete-sent log the tap but do not call onMessageRemoveOnTab or
                // leave edit mode.
                messageListAction.actionCancelSent(messages);
                fragment.sendClick("toolbar cancelsent");
                break;
            case R.id.toolbar_cancel_spam:
                messageListAction.actionCancelSpam(messages);
                fragment.sendClick("toolbar cancelspam");
                fragment.onMessageRemoveOnTab(messages);
                break;
            case R.id.toolbar_delete_sent:
                messageListAction.actionDeleteSent(messages);
                fragment.sendClick("toolbar deletesent");
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // private methods for dialogs
    //
    ////////////////////////////////////////////////////////////////////////////////

    private void onTrashConfirmed(ArrayList<SMessage> messages, DialogInterface dialog, int which) {

        // Any other button skips the trash, and the dialog is closed in every case.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // 삭제 실행
            messageListAction.actionTrash(messages);
            fragment.sendClick("toolbar delete");
            fragment.onMessageRemoveOnTab(messages);
        }

        dialog.dismiss();
    }

    private void onTrashDismissed(DialogInterface dialog) {
        // Runs when the dialog reports dismissal, whichever button was pressed, so edit mode is
        // left after both confirm and cancel.
        fragment.exitEditMode();
    }


    /**
     * Forwards isAll and isFix unchanged, with no sendClick, no onMessageRemoveOnTab and no change
     * to edit mode.
     */
    public void actionArchive(ArrayList<SMessage> messages, boolean isAll, boolean isFix) {
        messageListAction.actionArchive(messages, isAll, isFix);
    }

    /**
     * The same pass-through as actionArchive, applied to trash. No starred-message confirmation is
     * asked here.
     */
    public void actionTrash(ArrayList<SMessage> messages, boolean isAll, boolean isFix) {

        messageListAction.actionTrash(messages, isAll, isFix);
    }

}
