/*
 * Runs single-message actions from the reading screen: mark read or unread, archive, trash, move,
 * delete, report spam, cancel spam, and two sent-mail operations. Each action wraps the message in
 * a one-element list and shows a loading dialog. It then builds a command from the stored folder
 * and list, attaches a callback and executes the command against the fragment. On success the
 * callback shows a snackbar and tells the fragment to close or rearrange, and finish() hides the
 * dialog. Trash and move can offer undo. Their snackbar action undoes CommandManager's last
 * command, and dismissing the snackbar calls syncHistory on that same command.
 */
package net.daum.android.solmail.fragment.messagelist.action;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.Spanned;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.ReadBaseFragment;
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
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.MailSnackbar.LazySnackbarInfo.LazyActionCallback;

/**
 * Every action builds its command from the fragment, the context and the folder kept here. The
 * folder is the one the shown message is read from.
 */
public class MessageReadAction {
	protected final ReadBaseFragment fragment;
	protected Context context;
	protected SFolder mFolder;
	/**
	 * Chooses how archive, trash, move, spam and cancelSpam report success. true queues a lazy
	 * snackbar and closes the reader through finishWithDelete. false shows a snackbar on the
	 * fragment's activity at once and calls rearrangeWithDelete instead. It starts as true, and no
	 * shown code changes it.
	 */
	boolean lazy = true;

	public MessageReadAction(ReadBaseFragment fragment, SFolder folder) {
		mFolder = folder;
		this.fragment = fragment;
		// The activity is taken once, here. Commands and dialogs use this context even if the
		// fragment's activity changes later.
		this.context = fragment.getActivity();
	}

	/**
	 * Forwards a snackbar click to a lazy action callback, passing the fragment's current
	 * activity. A null callback makes the click do nothing.
	 */
	private void runCallback(final LazyActionCallback callback, View v) {
		if (callback != null) {
			callback.onActionClick(fragment.getActivity(), v);
		}
	}

	/**
	 * Marks one message unread by running SeenMessagesCommand with false. On success it shows a
	 * lazy snackbar with the count "1", then calls finishWithChangeSeen(message, false) so the
	 * reader closes with the new state.
	 */
	public void unread(final SMessage message) {
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);

		// The loading dialog is shown with a 5000 ms argument. The callback's finish() hides it
		// again.
		LoadingDialog.showLoading(context, 5000L);
		new SeenMessagesCommand(context).setParams(mFolder, messages, false)
				.setCallback(new CommandCallback() {
					@Override
					public void success(Object data) {
						MailSnackbar
								.getInstance()
								.lazySnackbar(
										SStringUtils.getTemplateMessage(context,
												R.string.toast_unread_template, "1").toString(), null, 0, null);

						// The snackbar is queued before the reader closes, so it can appear after
						// the fragment is gone.
						fragment.finishWithChangeSeen(message, false);
					}

					@Override
					public void finish() {
						super.finish();
						LoadingDialog.hideLoading();
					}
				}).execute(fragment);
	}

	/**
	 * Mirror of unread: SeenMessagesCommand runs with true, and the fragment is told the message
	 * is now seen.
	 */
	public void read(final SMessage message) {
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);
		LoadingDialog.showLoading(context, 5000L);

		new SeenMessagesCommand(context).setParams(mFolder, messages, true)
				.setCallback(new CommandCallback() {
					@Override
					public void success(Object data) {
						MailSnackbar
								.getInstance()
								.lazySnackbar(
										SStringUtils.getTemplateMessage(context,
												R.string.toast_read_template, "1").toString(), null, 0, null);

						fragment.finishWithChangeSeen(message, true);
					}

					@Override
					public void finish() {
						super.finish();
						LoadingDialog.hideLoading();
					}
				}).execute(fragment);

	}

	/**
	 * Moves one message from the stored folder to the archive through ArchiveMessagesCommand. This
	 * action offers no undo.
	 */
	public void archive(final SMessage message) {
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);
		LoadingDialog.showLoading(context, 5000L);
		new ArchiveMessagesCommand(context).setParams(mFolder, messages)
				.setCallback(new CommandCallback() {
					@Override
					public void success(Object data) {
						final String templateMessage = SStringUtils.getTemplateMessage(context,
								R.string.toast_archive_complete, "1").toString();
						// With lazy true, the snackbar is queued and the reader is closed. With
						// lazy false, the snackbar goes straight onto the current activity.
						if (lazy) {
							MailSnackbar.getInstance().lazySnackbar(templateMessage, null, 0, null, null);
						} else {
							Snackbar snackbar = MailSnackbar.getInstance().snackbar(fragment.getActivity(), templateMessage, null, 0, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									runCallback(null, v);
								}
							});
						}
						// The same lazy flag picks between closing the reader and rearranging it
						// around the removed message.
						if (lazy) {
							fragment.finishWithDelete(message);
						} else {
							fragment.rearrangeWithDelete(message);
						}
					}

					@Override
					public void finish() {
						super.finish();
						LoadingDialog.hideLoading();
					}
				}).execute(fragment);

	}

	/**
	 * Sends one message to the trash. When the folder allows cancelling, the snackbar gets an undo
	 * button, and the undo callback below restores the view. The third setParams argument is true.
	 */
	public void trash(final SMessage message) {
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);
		LoadingDialog.showLoading(context, 5000L);
		new TrashMessagesCommand(context)
				.setParams(mFolder, messages, true)
				.setCallback(new CommandCallback() {
					@Override
					public void success(Object data) {
						// The command's result is read as a list of strings. Its size is the
						// number shown in the toast, so a list with one entry gives "1".
						List<String> targets = (List<String>) data;
						final String templateMessage = SStringUtils.getTemplateMessage(context,
								R.string.toast_delete_complete, String.valueOf(targets.size())).toString();
						// checkCancelAction on the source folder decides whether an undo button is
						// offered at all.
						if (mFolder.checkCancelAction()) {
							// The undo button looks up the newest command at click time. If
							// another command has run since the trash, the instanceof check in
							// undoLastTrash fails and nothing is undone.
							final LazyActionCallback callback = new LazyActionCallback() {
								@Override
								public void onActionClick(Activity activity, View v) {
									undoLastTrash(activity, v);
								}
							};
							// When the snackbar goes away, the trash is synced through
							// syncHistory, but only if a TrashMessagesCommand is still the last
							// command.
							final Snackbar.Callback noti = new Snackbar.Callback() {
								@Override
								public void onDismissed(Snackbar snackbar, int event) {
									super.onDismissed(snackbar, event);
									final Command lastCommand = CommandManager.getInstance().getLastCommand();
									if (lastCommand instanceof TrashMessagesCommand) {
										((TrashMessagesCommand) lastCommand).syncHistory();
									}
								}
							};

							if (lazy) {
								MailSnackbar.getInstance().lazySnackbar(templateMessage, context.getString(R.string.toast_delete_btn), 0, callback, noti);
							} else {
								Snackbar snackbar = MailSnackbar.getInstance().snackbar(fragment.getActivity(), templateMessage, context.getString(R.string.toast_delete_btn), 0, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										runCallback(callback, v);
									}
								});
								// Attaches the dismissal callback to the directly shown snackbar.
								// In the lazy branch it is handed to lazySnackbar instead.
								if (noti != null) {
									snackbar.setCallback(noti);
								}
							}
						} else {
							if (lazy) {
								MailSnackbar.getInstance().lazySnackbar(templateMessage, null, 0, null, null);
							} else {
								Snackbar snackbar = MailSnackbar.getInstance().snackbar(fragment.getActivity(), templateMessage, null, 0, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										runCallback(null, v);
									}
								});
							}
						}
						// This runs after the snackbar is shown, on both the undo and the no-undo
						// path.
						if (lazy) {
							fragment.finishWithDelete(message);
						} else {
							fragment.rearrangeWithDelete(message);
						}
					}

					@Override
					public void finish() {
						super.finish();
						LoadingDialog.hideLoading();
					}
				}).setUndoCallback(new CommandCallback() {
			@Override
			public void success(Object data) {
				LoadingDialog.hideLoading();
				// Message.obtain takes a Message from Android's shared pool instead of allocating
				// a new one.
				final Message msg = Message.obtain();
				msg.what = 221;
				MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(msg);

				if (fragment != null && fragment.isVisible()) {
					fragment.refreshContent();
				}
				fragment.snackbarConfirm(SStringUtils.getTemplateMessage(context, R.string.toast_delete_cancel));
			}
		}).execute(fragment);
	}

	/**
	 * Moves one message from the stored folder to the given folder. folder here is the
	 * destination, and mFolder remains the source for the permission check and the undo decision.
	 */
	public void move(final SFolder folder, final SMessage message) {
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);
		LoadingDialog.showLoading(context, 5000L);
		MoveMessagesCommand moveMessagesCommand = new MoveMessagesCommand(context);
		// The last flag is true only when the source folder is a DaumSentFolder. The fourth
		// argument is always false here.
		moveMessagesCommand.setParams(mFolder, folder, messages, false, mFolder instanceof DaumSentFolder);
		moveMessagesCommand.setCallback(new CommandCallback() {
			@Override
			public void success(Object data) {
				List<String> targets = (List<String>) data;
				// The toast is filled with two values: the number of moved entries and the
				// destination's display name.
				Spanned templateMessage = SStringUtils.getTemplateMessage(context,
						R.string.toast_move_complete, String.valueOf(targets.size()), folder.getDisplayName());

				// As in trash, undo is offered only when the source folder's checkCancelAction
				// returns true. The button and the dismissal sync both act on CommandManager's
				// last command, and only if it is a MoveMessagesCommand.
				if (mFolder.checkCancelAction()) {
					final LazyActionCallback callback = new LazyActionCallback() {
						@Override
						public void onActionClick(Activity activity, View v) {
							undoLastMove(activity, v);
						}
					};
					final Snackbar.Callback noti = new Snackbar.Callback() {
						@Override
						public void onDismissed(Snackbar snackbar, int event) {
							super.onDismissed(snackbar, event);
							final Command lastCommand = CommandManager.getInstance().getLastCommand();
							if (lastCommand instanceof MoveMessagesCommand) {
								((MoveMessagesCommand) lastCommand).syncHistory();
							}
						}
					};

					if (lazy) {
						MailSnackbar.getInstance().lazySnackbar(templateMessage.toString(), context.getString(R.string.toast_move_btn), 0, callback, noti);
					} else {
						Snackbar snackbar = MailSnackbar.getInstance().snackbar(fragment.getActivity(), templateMessage.toString(), context.getString(R.string.toast_move_btn), 0, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								runCallback(callback, v);
							}
						});
						if (noti != null) {
							snackbar.setCallback(noti);
						}
					}
				} else {
					if (lazy) {
						MailSnackbar.getInstance().lazySnackbar(templateMessage.toString(), null, 0, null, null);
					} else {
						Snackbar snackbar = MailSnackbar.getInstance().snackbar(fragment.getActivity(), templateMessage.toString(), null, 0, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								runCallback(null, v);
							}
						});
					}
				}
				if (lazy) {
					fragment.finishWithDelete(message);
				} else {
					fragment.rearrangeWithDelete(message);
				}
			}

			@Override
			public void finish() {
				super.finish();
				LoadingDialog.hideLoading();
			}
		}).setUndoCallback(new CommandCallback() {
			@Override
			public void success(Object data) {
				LoadingDialog.hideLoading();
				final Message msg = Message.obtain();
				msg.what = 221;
				MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(msg);

				if (fragment != null && fragment.isVisible()) {
					fragment.refreshContent();
				}
				fragment.snackbarConfirm(SStringUtils.getTemplateMessage(context, R.string.toast_move_cancel));
			}
		}).execute(fragment);
	}

	/**
	 * Deletes one message, choosing the command by folder type. A DaumSentNotiFolder uses
	 * DaumAPIDeleteSentMessageListCommand with the folder's account id, and any other folder uses
	 * DeleteMessagesCommand. Both paths close the reader through finishWithDelete, whatever lazy
	 * is.
	 */
	public void delete(final SMessage message) {
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);
		LoadingDialog.showLoading(context, 5000L);
		if (mFolder instanceof DaumSentNotiFolder) {
			new DaumAPIDeleteSentMessageListCommand(context, mFolder.getAccountId())
					.setParams(messages).setCallback(new CommandCallback() {
				@Override
				public void success(Object data) {
					MailSnackbar.getInstance().lazySnackbar(
							SStringUtils.getTemplateMessage(
									context.getResources().getQuantityString(R.plurals.toast_delete_sentnoti_complete_template, 1), "1").toString(),
							null, 0, null, null);
					fragment.finishWithDelete(message);
				}

				@Override
				public void finish() {
					super.finish();
					LoadingDialog.hideLoading();
				}
			}).execute(fragment);

		} else {
			new DeleteMessagesCommand(context).setParams(mFolder, messages)
					.setCallback(new CommandCallback() {
						@Override
						public void success(Object data) {
							MailSnackbar.getInstance().lazySnackbar(
									SStringUtils.getTemplateMessage(context, R.string.toast_delete_complete, "1").toString(), null, 0, null, null);
							fragment.finishWithDelete(message);
						}

						@Override
						public void finish() {
							super.finish();
							LoadingDialog.hideLoading();
						}
					}).execute(fragment);
		}
	}

	/**
	 * Reports one message as spam. The source folder is looked up through FolderDAO from the
	 * message's own folder id rather than taken from mFolder, so the command gets the folder the
	 * message is stored in.
	 */
	public void spam(SMessage message) {
		SFolder folder = FolderDAO.getInstance().getFolder(context, message.getFolderId());
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);
		LoadingDialog.showLoading(context, 5000L);
		new SpamMessagesCommand(context).setParams(folder, messages)
				.setCallback(new CommandCallback() {
					@Override
					public void success(Object data) {
						final String templateMessage = SStringUtils.getTemplateMessage(context,
								R.string.toast_spam_complete_template, "1").toString();
						if (lazy) {
							MailSnackbar.getInstance().lazySnackbar(templateMessage, null, 0, null, null);
						} else {
							Snackbar snackbar = MailSnackbar.getInstance().snackbar(fragment.getActivity(), templateMessage, null, 0, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									runCallback(null, v);
								}
							});
						}
						if (lazy) {
							fragment.finishWithDelete(message);
						} else {
							fragment.rearrangeWithDelete(message);
						}
					}

					@Override
					public void finish() {
						super.finish();
						LoadingDialog.hideLoading();
					}
				}).execute(fragment);
	}

	public void cancelSpam(SMessage message) {
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		messages.add(message);
		LoadingDialog.showLoading(context, 5000L);
		// Cancelling spam is keyed by the message's account id rather than by a folder.
		new CancelSpamMessagesCommand(context).setParams(message.getAccountId(), messages)
				.setCallback(new CommandCallback() {
					@Override
					public void success(Object data) {
						final String templateMessage = SStringUtils.getTemplateMessage(context,
								R.string.toast_cancel_spam_complete_template, "1").toString();
						if (lazy) {
							MailSnackbar.getInstance().lazySnackbar(templateMessage, null, 0, null, null);
						} else {
							Snackbar snackbar = MailSnackbar.getInstance().snackbar(fragment.getActivity(), templateMessage, null, 0, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									runCallback(null, v);
								}
							});
						}
						if (lazy) {
							fragment.finishWithDelete(message);
						} else {
							fragment.rearrangeWithDelete(message);
						}
					}

					@Override
					public void finish() {
						super.finish();
						LoadingDialog.hideLoading();
					}
				}).execute(fragment);
	}

	/**
	 * Removes one message from the sent-notification list. The account that owns mFolder must have
	 * the DAUM service provider; otherwise UnsupportedOperationException is thrown before any
	 * dialog is shown or command is built.
	 */
	public void deleteSentNoti(final SMessage message) {
		if (AccountManager.getInstance().getAccount(mFolder.getAccountId()).getServiceProvider() == MailServiceProvider.DAUM) {
			final ArrayList<SMessage> messages = new ArrayList<SMessage>();
			messages.add(message);
			LoadingDialog.showLoading(context, 5000L);
			new DaumAPIDeleteSentMessageListCommand(context, message.getAccountId())
					.setParams(messages).setCallback(new CommandCallback() {
				@Override
				public void success(Object data) {
					MailSnackbar
							.getInstance()
							.lazySnackbar(
									SStringUtils.getTemplateMessage(context.getResources().getQuantityString(R.plurals.toast_delete_sentnoti_complete_template, 1), "1").toString(), null, 0, null);
					fragment.finishWithDelete(message);
				}

				@Override
				public boolean failure(Exception e) {
					LogUtils.makeCrashReport("MessageReadAction",
							"Fail DaumAPIDeleteSentMessageListCommand", e);
					fragment.snackbarWarn(R.string.error_history_remove);
					return true;
				}

				@Override
				public void finish() {
					super.finish();
					LoadingDialog.hideLoading();
				}
			}).execute(fragment);
		} else {
			throw new UnsupportedOperationException("Daum only support this");
		}
	}

	/**
	 * Cancels sending of one message. It has the same provider check and the same failure handling
	 * as deleteSentNoti. On success the snackbar text is a fixed string, not a count template.
	 */
	public void cancelSent(final SMessage message) {
		if (AccountManager.getInstance().getAccount(mFolder.getAccountId()).getServiceProvider() == MailServiceProvider.DAUM) {
			final ArrayList<SMessage> messages = new ArrayList<SMessage>();
			messages.add(message);
			LoadingDialog.showLoading(context, 5000L);
			new DaumAPICancelSentMessageListCommand(context, message.getAccountId())
					.setParams(messages).setCallback(new CommandCallback() {
				@Override
				public void success(Object data) {
					MailSnackbar
							.getInstance()
							.lazySnackbar(
									fragment.getString(R.string.dialog_message_cancel_sent_message),
									null, 0, null);
					fragment.finishWithDelete(message);
				}

				@Override
				public boolean failure(Exception e) {
					LogUtils.makeCrashReport("MessageReadAction",
							"Fail DaumAPICancelSentMessageListCommand", e);
					fragment.snackbarWarn(R.string.dialog_message_cancel_sent_message_fail);
					return true;
				}

				@Override
				public void finish() {
					super.finish();
					LoadingDialog.hideLoading();
				}
			}).execute(fragment);
		} else {
			throw new UnsupportedOperationException("Daum only support this");
		}
	}

	/**
	 * Undoes the newest command only if it is a MoveMessagesCommand. The activity is cast to
	 * BaseFragmentActivity, so any other activity type would throw ClassCastException.
	 */
	private static void undoLastMove(Activity baseActivity, View arg0) {
		final Command lastCommand = CommandManager.getInstance().getLastCommand();
		if (lastCommand instanceof MoveMessagesCommand) {
			((MoveMessagesCommand) lastCommand).undo(((BaseFragmentActivity) baseActivity), null);
		}
	}

	/**
	 * The trash counterpart of undoLastMove, with the same instanceof check and the same cast.
	 */
	private static void undoLastTrash(Activity baseActivity, View arg0) {
		final Command lastCommand = CommandManager.getInstance().getLastCommand();
		if (lastCommand instanceof TrashMessagesCommand) {
			((TrashMessagesCommand) lastCommand).undo(((BaseFragmentActivity) baseActivity), null);
		}
	}
}
