/*
 * Carries out the bulk actions chosen on a message list: archive, trash, permanent delete, move,
 * read state, spam and spam cancel, forward, rewrite, search by sender, and cancel or delete of
 * sent-notification entries. Most actions either run a command straight away or first show a
 * confirmation NewMailDialog whose positive button starts the command. Commands act on the
 * fragment's current folder and report back through a CommandCallback, whose success handler
 * adjusts the folder's cached total, resyncs the fragment's local list and shows a snackbar. Trash
 * and move can be undone from the snackbar by fetching the last command from CommandManager. The
 * dialogs' dismiss listeners take the fragment out of edit mode.
 */
package net.daum.android.solmail.fragment.messagelist.action;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.text.Spanned;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.ArchiveMessagesCommand;
import net.daum.android.solmail.command.CancelSpamMessagesCommand;
import net.daum.android.solmail.command.DeleteMessagesCommand;
import net.daum.android.solmail.command.MoveMessagesCommand;
import net.daum.android.solmail.command.SeenMessagesCommand;
import net.daum.android.solmail.command.SpamMessagesCommand;
import net.daum.android.solmail.command.TrashMessagesCommand;
import net.daum.android.solmail.command.base.Command;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.base.CommandManager;
import net.daum.android.solmail.command.daum.DaumAPICancelSentMessageListCommand;
import net.daum.android.solmail.command.daum.DaumAPIDeleteSentMessageListCommand;
import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.fragment.messagelist.base.NewBaseMessageListFragment;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.NewMailDialog;

public class MessageListAction implements MessageListActionInterface {
    /**
     * Owning list fragment. Every action reads its current folder, context and activity from it,
     * and the dialog-based actions store their dialog in its dialog field.
     */
    NewBaseMessageListFragment fragment;

    public MessageListAction(NewBaseMessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void actionArchive(final ArrayList<SMessage> messages) {
        // Default path: resync the local list and show the completion snackbar.
        actionArchive(messages, true, true);
    }

    @Override
    public void actionArchive(final ArrayList<SMessage> messages, final boolean isSyncLocal, final boolean isPlaySnkckbar) {
        // Passes the folder, the selection and the folder's thread-view flag. The success data is
        // the list of affected message ids, and its size drives both the count update and the
        // snackbar text.
        new ArchiveMessagesCommand(fragment.getContext())
                .setParams(fragment.getFolder(), messages, fragment.getFolder().isThreadView())
                .setCallback(new CommandCallback() {
                    @Override
                    public void success(Object data) {
                        List<String> msgIds = (List<String>) data;
                        // Lowers the folder's cached total by the number of ids the command
                        // reports, which can differ from the selection size. For example, a total
                        // of 50 with 3 ids returned gives 47.
                        fragment.getFolder().setTotalCount(fragment.getFolder().getTotalCount() - msgIds.size());
                        if (isSyncLocal) {
                            // Runs only when isSyncLocal is true. The count of processed ids is
                            // handed to the fragment.
                            fragment.syncLocalDB(msgIds.size());
                        }
                        if (isPlaySnkckbar) {
                            fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext(), R.string.toast_archive_complete, String.valueOf(msgIds.size())));
                        }
                    }

                    @Override
                    public boolean failure(Exception e) {
                        // Falls back to the base CommandCallback failure handling, with no count
                        // change or resync.
                        return super.failure(e);
                    }
                })
                .execute(fragment);
    }

    @Override
    public void actionTrash(final ArrayList<SMessage> messages) {
        actionTrash(messages, true, true);
    }

    @Override
    public void actionTrash(final ArrayList<SMessage> messages, final boolean isSyncLocal, final boolean isPlaySnkckbar) {
        TrashMessagesCommand command = new TrashMessagesCommand(fragment.getContext());
        // The third argument is the negation of isPlaySnkckbar, so it is true exactly when no
        // snackbar will be shown.
        command.setParams(fragment.getFolder(), messages, !isPlaySnkckbar, fragment.getFolder().isThreadView())
                .setCallback(new CommandCallback() {
                    @Override
                    public void success(Object data) {
                        final List<String> msgIds = (List<String>) data;
                        final int deleteCount = msgIds.size();
                        // Same bookkeeping as archive. For example, a total of 20 with 4 trashed
                        // ids gives 16, and deleteCount stays 4 for a possible undo.
                        fragment.getFolder().setTotalCount(fragment.getFolder().getTotalCount() - deleteCount);
                        if (isSyncLocal) {
                            fragment.syncLocalDB(deleteCount);
                        }
                        if (isPlaySnkckbar) {
                            final Spanned messageFormat = SStringUtils.getTemplateMessage(fragment.getContext(),
                                    R.string.toast_delete_complete, String.valueOf(msgIds.size()));
                            // The folder's checkCancelAction decides whether the snackbar offers
                            // an undo button. Without it, only a plain confirmation is shown and
                            // nothing calls syncHistory when it closes.
                            if (fragment.getFolder().checkCancelAction()) {
                                // The action button calls undoTrash with the same deleteCount that
                                // was just subtracted, so an undo can add it back.
                                fragment.snackbar(messageFormat, fragment.getString(R.string.toast_delete_btn), 0, (View view) -> undoTrash(deleteCount, view) ).setCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar snackbar, int event) {
                                                super.onDismissed(snackbar, event);
                                                // Runs for any dismissal event. The last command in
                                                // CommandManager is fetched, and syncHistory runs
                                                // only if that command is still a
                                                // TrashMessagesCommand; if another command has
                                                // become last, nothing is synced here.
                                                Command cmd = CommandManager.getInstance().getLastCommand();
                                                if (cmd instanceof TrashMessagesCommand) {
                                                    ((TrashMessagesCommand) cmd).syncHistory();
                                                }
                                            }
                                        }
                                );
                            } else {
                                fragment.snackbarConfirm(messageFormat).setCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                    }
                                });
                            }
                            // When isSyncLocal was true, syncLocalDB(deleteCount) has already run
                            // above, so this is a second sync without a count.
                            fragment.syncLocalDB();
                        } else if (!isPlaySnkckbar || isSyncLocal) {
                            // This branch is reached only when isPlaySnkckbar is false, so its
                            // condition always holds. With no snackbar there is no dismissal hook,
                            // so the trash history is synced right away.
                            fragment.syncLocalDB();
                            Command cmd = CommandManager.getInstance().getLastCommand();
                            if (cmd instanceof TrashMessagesCommand) {
                                ((TrashMessagesCommand) cmd).syncHistory();
                            }
                        }
                    }

                    // Undoes through the last command held by CommandManager, not through the
                    // local command variable. The total is restored only when that command is a
                    // TrashMessagesCommand; for example, 16 goes back to 20 after an undo of 4.
                    private void undoTrash(final int deleteCount, View view) {
                        Command cmd = CommandManager.getInstance().getLastCommand();
                        if (cmd instanceof TrashMessagesCommand) {
                            ((TrashMessagesCommand) cmd).undo(fragment.getActivity(), null);
                            fragment.getFolder().setTotalCount(fragment.getFolder().getTotalCount() + deleteCount);
                        }
                    }

                    @Override
                    public boolean failure(Exception e) {
                        return super.failure(e);
                    }
                });
        // The undo callback is attached only when a snackbar, and so an undo button, can appear.
        // Its success handler resyncs the list and confirms the cancellation.
        if (isPlaySnkckbar) {
            command.setUndoCallback(new CommandCallback() {
                @Override
                public void success(Object data) {
                    fragment.syncLocalDB();
                    fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext(), R.string.toast_delete_cancel));
                }
            });
        }
        // Called last, so the undo callback is already registered when the command is executed.
        command.execute(fragment);
    }

    @Override
    public void actionDelete(final ArrayList<SMessage> messages) {
        // Permanent deletion is guarded by a confirmation dialog kept in fragment.dialog. The
        // command runs only on the positive button, and any way of closing the dialog exits edit
        // mode through the dismiss listener.
        fragment.dialog = new NewMailDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getContext().getString(R.string.dialog_title_fully_delete))
                .setMessage(R.string.dialog_message_fully_delete)
                .setDefaultButton()
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            new DeleteMessagesCommand(fragment.getContext())
                                    .setParams(fragment.getFolder(), messages)
                                    .setCallback(new CommandCallback() {
                                        @Override
                                        public void success(Object data) {
                                            // Unlike archive and trash, the success data here is a
                                            // list of SMessage objects. Its size drives the total,
                                            // the resync count and the snackbar text.
                                            final List<SMessage> deleteMessages = (List<SMessage>) data;
                                            fragment.getFolder().setTotalCount(fragment.getFolder().getTotalCount() - deleteMessages.size());
                                            fragment.syncLocalDB(deleteMessages.size());
                                            fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext(), R.string.toast_delete_complete_template, String.valueOf(deleteMessages.size())));
                                        }

                                        @Override
                                        public boolean failure(Exception e) {
                                            return super.failure(e);
                                        }
                                    })
                                    .execute(fragment);
                        } else {
                            // Any other button just dismisses, which fires the dismiss listener
                            // below.
                            dialog.dismiss();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fragment.exitEditMode();
                    }
                })
                .create();
        fragment.dialog.show();
    }

    public void actionCancelSent(final ArrayList<SMessage> messages) {
        fragment.dialog = new NewMailDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getContext().getString(R.string.message_list_cancel_sent))
                .setMessage(R.string.dialog_message_cancel_sent_message_title)
                .setDefaultButton()
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            // Runs with the folder's account id. Every selected message must be a
                            // DaumSentNotiMessage, because the success handler casts each one.
                            new DaumAPICancelSentMessageListCommand(fragment.getContext(), fragment.getFolder().getAccountId()).setParams(messages).setCallback(new CommandCallback() {
                                @Override
                                public void success(Object data) {
                                    List<String> successMessage = (List<String>) data;
                                    // The success data lists the ids the command reports as
                                    // cancelled. Only selected messages whose id appears there are
                                    // marked with check code 'C' and the current time; the others
                                    // are left as they were.
                                    if (successMessage != null && successMessage.size() > 0) {
                                        for (SMessage sMessage : messages) {
                                            DaumSentNotiMessage daumSentNotiMessage = (DaumSentNotiMessage) sMessage;
                                            String msgId = daumSentNotiMessage.getMsgId();
                                            if (successMessage.contains(msgId)) {
                                                daumSentNotiMessage.setCheckCode('C');
                                                daumSentNotiMessage.setCheckTimeLong(System.currentTimeMillis());
                                            }
                                        }

                                        // The folder total drops by exactly one whenever at least
                                        // one id succeeded, whatever the number of ids. A null or
                                        // empty list leaves the total unchanged.
                                        fragment.getFolder().setTotalCount(fragment.getFolder().getTotalCount() - 1);
                                    }

                                    // The confirmation snackbar and the resync run even when no id
                                    // succeeded.
                                    fragment.snackbarConfirm(R.string.dialog_message_cancel_sent_message);
                                    fragment.syncLocalDB();
                                }

                                @Override
                                public boolean failure(Exception e) {
                                    // Shows a warning snackbar and returns true instead of
                                    // delegating to the base failure handling. The same pattern is
                                    // used in actionDeleteSent.
                                    fragment.snackbarWarn(R.string.dialog_message_cancel_sent_message_fail);
                                    return true;
                                }
                            }).execute(fragment);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fragment.exitEditMode();
                    }
                })
                .create();
        fragment.dialog.show();
    }

    public void actionDeleteSent(final ArrayList<SMessage> messages) {
        fragment.dialog = new NewMailDialog.Builder(fragment.getActivity())
                .setTitle(fragment.getContext().getString(R.string.dialog_title_fully_delete))
                .setMessage(R.string.dialog_sent_noti_message_fully_delete)
                .setDefaultButton()
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            new DaumAPIDeleteSentMessageListCommand(fragment.getContext(), fragment.getFolder().getAccountId()).setParams(messages).setCallback(new CommandCallback() {
                                @Override
                                public void success(Object data) {
                                    // The plural form, the number shown and the amount subtracted
                                    // all come from the selection size, not from the success data.
                                    // For example, 2 selected messages pick the plural form for 2
                                    // and lower the total by 2.
                                    fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext().getResources().getQuantityString(R.plurals.toast_delete_sentnoti_complete_template, messages.size()), String.valueOf(messages.size())).toString());
                                    fragment.getFolder().setTotalCount(fragment.getFolder().getTotalCount() - messages.size());
                                    fragment.syncLocalDB();
                                }

                                @Override
                                public boolean failure(Exception e) {
                                    fragment.snackbarWarn(R.string.error_history_remove);
                                    return true;
                                }
                            }).execute(fragment);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fragment.exitEditMode();
                    }
                })
                .create();
        fragment.dialog.show();
    }

    @Override
    public void actionMove(final ArrayList<SMessage> messages) {
        ArrayList<Long> exceptFolderIds = new ArrayList<>();
        // A non-zero folder id excludes just that folder from the move targets. With id 0, the
        // distinct folder ids of the selected messages are excluded instead; for example, messages
        // in folders 5, 5 and 7 give [5, 7].
        if (fragment.getFolder().getId() != 0) {
            exceptFolderIds.add(fragment.getFolder().getId());
        } else {
            for (SMessage message : messages) {
                if (!exceptFolderIds.contains(message.getFolderId())) {
                    exceptFolderIds.add(message.getFolderId());
                }
            }
        }

        // The account comes from the first selected message, so the selection must not be empty.
        // Long folder lists are shown through showLongListPopup, and closing the picker without a
        // choice exits edit mode.
        MoveMessageHelper.showMoveFolderDialog(fragment.getActivity(), messages.get(0).getAccountId(), this::showLongListPopup, new MoveMessageHelper.OnSelectFolderListener() {
            @Override
            public void onSelect(final SFolder folder) {
                // The last flag tells the command whether the current folder is a DaumSentFolder.
                // Unlike archive and trash, this path does not change the folder's total count.
                new MoveMessagesCommand(fragment.getContext())
                        .setParams(fragment.getFolder(), folder, messages, fragment.getFolder().isThreadView(), fragment.getFolder() instanceof DaumSentFolder)
                        .setCallback(new CommandCallback() {
                            @Override
                            public void success(Object data) {
                                List<String> msgIds = (List<String>) data;
                                LogUtils.d("MessageListAction", "[actionMove]  success   data : "+msgIds.size());
                                // When no id was moved, nothing is synced and no snackbar is
                                // shown.
                                if (msgIds.size() > 0) {
                                    fragment.syncLocalDB(msgIds.size());

                                    final Spanned messageFormat = SStringUtils.getTemplateMessage(fragment.getContext(), R.string.toast_move_complete, String.valueOf(msgIds.size()), SStringUtils.getEllipsizeToastFolder(folder.getDisplayName()));
                                    // Uses the same undo choice as trash: an undo button plus
                                    // syncHistory on dismissal only when checkCancelAction allows
                                    // it.
                                    if (fragment.getFolder().checkCancelAction()) {
                                        fragment.snackbar(messageFormat, fragment.getString(R.string.toast_move_btn), 0, (View view) -> undoMove(view)
                                        ).setCallback(new Snackbar.Callback() {
                                                    @Override
                                                    public void onDismissed(Snackbar snackbar, int event) {
                                                        super.onDismissed(snackbar, event);
                                                        Command cmd = CommandManager.getInstance().getLastCommand();
                                                        if (cmd instanceof MoveMessagesCommand) {
                                                            ((MoveMessagesCommand) cmd).syncHistory();
                                                        }
                                                    }
                                                }
                                        );
                                    } else {
                                        // With no action label and no listener, the snackbar
                                        // offers no undo, and nothing syncs history when it
                                        // closes.
                                        fragment.snackbar(messageFormat, null, 0, null);
                                    }
                                }
                            }

                            // Like undoTrash, this acts only when the last command is a
                            // MoveMessagesCommand, but it does not touch the folder's total.
                            private void undoMove(View view) {
                                Command cmd = CommandManager.getInstance().getLastCommand();
                                if (cmd instanceof MoveMessagesCommand) {
                                    ((MoveMessagesCommand) cmd).undo(fragment.getActivity(), null);
                                }
                            }

                            @Override
                            public boolean failure(Exception e) {
                                return super.failure(e);
                            }
                        })
                        .setUndoCallback(new CommandCallback() {
                            @Override
                            public void success(Object data) {
                                // Runs when the move is undone: it resyncs the list and confirms
                                // the cancellation.
                                fragment.syncLocalDB();
                                fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext(), R.string.toast_move_cancel));
                            }
                        })
                        .execute(fragment);
                // Edit mode is left as soon as execute has been called, not in the callback.
                fragment.exitEditMode();
            }

            @Override
            public void onDismiss() {
                fragment.exitEditMode();
            }
        }, exceptFolderIds);
    }

    /**
     * Passed to MoveMessageHelper as a method reference. It stores the popup in fragment.dialog,
     * the same field the confirmation dialogs use, before showing it.
     */
    private void showLongListPopup(NewMailDialog.Builder builder) {
        fragment.dialog = builder.createLongListPopup();
        fragment.dialog.show();
    }

    @Override
    public void actionRead(final ArrayList<SMessage> messages, final boolean read) {
        new SeenMessagesCommand(fragment.getContext())
                .setParams(fragment.getFolder(), messages, read, fragment.getFolder().isThreadView())
                .setCallback(new CommandCallback() {
                    @Override
                    public void success(Object data) {
                        List<String> msgIds = (List<String>) data;
                        // A read-state change does not alter the folder total. The template is
                        // chosen by the read flag and filled with the number of ids returned.
                        fragment.syncLocalDB();
                        fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext(),
                                read ? R.string.toast_read_template : R.string.toast_unread_template, String.valueOf(msgIds.size())));
                    }

                    @Override
                    public boolean failure(Exception e) {
                        return super.failure(e);
                    }
                })
                .execute(fragment);
    }

    @Override
    public void actionReWrite(final ArrayList<SMessage> messages) {
        // Only the first selected message is rewritten; an empty list would throw here.
        ActivityUtils.reWrite(fragment.getActivity(), messages.get(0));
    }

    @Override
    public void actionSearch(final ArrayList<SMessage> messages) {
        // An empty selection does nothing. Otherwise the search uses the display sender of the
        // first message only.
        if (messages.size() > 0) {
            final String email = messages.get(0).getDisplayFrom();
            ActivityUtils.searchBySender(fragment.getActivity(), email);
        }
    }

    @Override
    public void actionTransmit(final ArrayList<SMessage> messages) {
        // At most 10 messages can be forwarded at once. With 11, the limit dialog appears, having
        // just a positive button, and dismissing it exits edit mode; with 10, the code goes on to
        // transmit.
        if (messages.size() > 10) {
            fragment.dialog = new NewMailDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.dialog_title_transmit_limit)
                    .setMessage(SStringUtils.getTemplateMessage(fragment.getContext(), R.string.dialog_message_transmit_limit_template, "10").toString())
                    .setPositiveButton()
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            fragment.exitEditMode();
                        }
                    })
                    .create();
            fragment.dialog.show();
        } else {
            // Message ids are collected and then unboxed into a long array, the form
            // ActivityUtils.transmit takes.
            List<Long> mids = new ArrayList<>();
            for (SMessage message : messages) {
                mids.add(message.getId());
            }
            long[] ms = new long[mids.size()];
            for (int i = 0; i < mids.size(); i++) {
                ms[i] = mids.get(i);
            }

            ActivityUtils.transmit(fragment.getActivity(), ms);
            // Clears the selection here, since no dialog dismiss listener runs on this path.
            fragment.checkAll(false);
        }
    }

    @Override
    public void actionCancelSpam(final ArrayList<SMessage> messages) {
        // The account is looked up from the current folder. It supplies the id passed to the
        // command, and its provider decides below whether the dialog gets a sub-message.
        Account account = AccountManager.getInstance().getAccount(fragment.getFolder().getAccountId());
        NewMailDialog.Builder builder = new NewMailDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.dialog_title_cancel_spam)
                .setMessage(R.string.dialog_message_cancel_spam_list)
                .setDefaultButton()
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            // Passes the account id rather than the folder, unlike the other
                            // message commands.
                            new CancelSpamMessagesCommand(fragment.getContext())
                                    .setParams(account.getId(), messages)
                                    .setCallback(new CommandCallback() {
                                        @Override
                                        public void success(Object data) {
                                            List<String> msgIds = (List<String>) data;
                                            // Like spam, cancelling spam resyncs the list without
                                            // changing the folder total.
                                            fragment.syncLocalDB();
                                            fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext(), R.string.toast_cancel_spam_complete_template, String.valueOf(msgIds.size())));
                                        }

                                        @Override
                                        public boolean failure(Exception e) {
                                            return super.failure(e);
                                        }
                                    })
                                    .execute(fragment);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fragment.exitEditMode();
                    }
                });
        // Set on the builder before create() so the built dialog includes it. This applies only
        // when the account's provider is MailServiceProvider.DAUM.
        if (account.getServiceProvider() == MailServiceProvider.DAUM) {
            builder.setSubMessage(R.string.dialog_sub_message_cancel_spam);
        }
        fragment.dialog = builder.create();
        fragment.dialog.show();
    }

    @Override
    public void actionSpam(final ArrayList<SMessage> messages) {
        // The account comes from the first message when the list has any, otherwise from the
        // no-argument getAccount(). Here it is used only to choose the sub-message.
        Account account = (messages != null && messages.size() > 0) ? AccountManager.getInstance().getAccount(messages.get(0).getAccountId()) : AccountManager.getInstance().getAccount();
        NewMailDialog.Builder builder = new NewMailDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.dialog_title_spam)
                .setMessage(R.string.dialog_message_spam)
                .setDefaultButton()
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            new SpamMessagesCommand(fragment.getContext())
                                    .setParams(fragment.getFolder(), messages, fragment.getFolder().isThreadView())
                                    .setCallback(new CommandCallback() {
                                        @Override
                                        public void success(Object data) {
                                            List<String> msgIds = (List<String>) data;
                                            // Resyncs and reports the number of ids returned,
                                            // leaving the folder total unchanged.
                                            fragment.syncLocalDB();
                                            fragment.snackbarConfirm(SStringUtils.getTemplateMessage(fragment.getContext(), R.string.toast_spam_complete_template, String.valueOf(msgIds.size())));
                                        }

                                        @Override
                                        public boolean failure(Exception e) {
                                            return super.failure(e);
                                        }
                                    })
                                    .execute(fragment);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fragment.exitEditMode();
                    }
                });
        // Same provider check as in actionCancelSpam, with the spam sub-message text.
        if (account.getServiceProvider() == MailServiceProvider.DAUM) {
            builder.setSubMessage(R.string.dialog_sub_message_spam);
        }
        fragment.dialog = builder.create();
        fragment.dialog.show();
    }
}
