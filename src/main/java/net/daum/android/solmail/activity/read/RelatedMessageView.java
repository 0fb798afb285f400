/*
 * Builds the thread strip of related messages above and below the message being read.
 * showRelatedMessage clears both wrappers and loads the related list through MessageDAO on the
 * mail thread pool. On the main thread it splits the list at the current message's id, putting
 * earlier entries in the top wrapper and later entries in the bottom one. While collapsed is true,
 * a half with three or more entries shows only its first row plus a count button. Tapping that
 * button or any row clears collapsed and asks the owning fragment to refresh. RelatedMessageItem
 * decides which folder, peer and folder label each row shows.
 */
package net.daum.android.solmail.activity.read;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.SearchFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.profile.model.SMessageProfileModel;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.ReadScrollView;
import net.daum.android.solmail.widget.TextBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RelatedMessageView {
    static final String TAG = RelatedMessageView.class.getSimpleName();

    LinearLayout topWrap;
    LinearLayout bottomWrap;
    View rootView;
    /**
     * Starts true. Only onExpandClicked and onRelatedMessageSelected set it to false, and nothing
     * here sets it back, so later builds list every related message.
     */
    boolean collapsed = true;
    ReadScrollView scrollView;
    MessageModel messageModel;
    WeakReference<ReadFragment> fragmentRef;
    /**
     * Only stored and toggled here; other code reads it through isHideBlockQuote.
     */
    boolean hideBlockQuote = true;
    boolean showThreadView;

    public RelatedMessageView(ReadFragment fragment, View root, MessageModel model, boolean showThreadView) {
        fragmentRef = new WeakReference<>(fragment);
        rootView = root;
        messageModel = model;
        this.showThreadView = showThreadView;
        topWrap = (LinearLayout) root.findViewById(R.id.read_related_wrap_top);
        bottomWrap = (LinearLayout) root.findViewById(R.id.read_related_wrap_bottom);
        scrollView = (ReadScrollView) root.findViewById(R.id.read_scroll);
    }

    public boolean isThreadViewEnable() {
        // All three conditions must hold: the caller allowed the thread view, the thread-view
        // setting is on, and the message has a non-zero thread id.
        return showThreadView && EnvManager.getInstance().isThreadView() && messageModel.getMessage().getThreadId() != 0;
    }

    public Context getContext() {
        // Throws NullPointerException if the fragment has already been collected, so call this
        // only while the fragment is alive.
        return fragmentRef.get().getContext();
    }

    public static View makeRelatedItemView(Context context, ViewGroup wrap, RelatedMessageItem item, View.OnClickListener listener) {
        // The row is inflated with wrap as its layout parent but not attached; the caller adds it.
        RelativeLayout v1 = (RelativeLayout) MailLayoutInflater.inflate(context, R.layout.read_related_message_item, wrap, false);

        TextView sender = (TextView) v1.findViewById(R.id.sender);
        TextView date = (TextView) v1.findViewById(R.id.date);
        View attach = v1.findViewById(R.id.attachment_icon);
        TextView folderView = (TextView) v1.findViewById(R.id.folder);
        TextView profile = (TextView) v1.findViewById(R.id.profile);
        TextView preview = (TextView) v1.findViewById(R.id.preview);

        // A null listener gives a row with no click handling and no ripple.
        if (listener!=null) {
            v1.setOnClickListener(listener);
            UIUtils.setRippleEfect(context, v1, false);
        }

        attach.setVisibility(item.message.hasAttachment() ? View.VISIBLE : View.GONE);
        sender.setText(item.getPeerName());
        date.setText(DateUtils.convertListDateString(item.message.getReceivedDateForUI()));

        // Unread messages get a bold sender and date.
        if (item.message.isSeen()) {
            FontUtils.applyBold(sender, false);
            FontUtils.applyBold(date, false);
        } else {
            FontUtils.applyBold(sender, true);
            FontUtils.applyBold(date, true);
        }


        String folderName = item.getFolderName();
        // getFolderName returns null when the message sits in the folder being viewed and is not a
        // sent message, which hides the label.
        if (!TextUtils.isEmpty(folderName)) {
            folderView.setVisibility(View.VISIBLE);
            folderView.setEllipsize(null);

            MessageUtils.setLabelAfterEllipsis(folderView, folderName,
                    context.getResources().getDimensionPixelOffset(R.dimen.list_row_folder_max_width),
                    UIUtils.convertDipToPx(context, 14));
        } else {
            folderView.setVisibility(View.GONE);
        }

        CharSequence previewText = item.message.getPreviewText();
        // Downloaded messages show their preview text, or a placeholder string when it is empty.
        // Messages not yet downloaded show the subject instead.
        if (item.message.isDownloaded()) {
            if (TextUtils.isEmpty(previewText)) {
                previewText = item.getOwnerContext().getResources().getText(R.string.message_list_content_empty);
            }
        } else {
            previewText = item.message.getSubject();
        }
        CharSequence last = new SpannableStringBuilder();
        // A subject classified as "RE" or "FW" gets the matching icon before the preview; any
        // other type gets the plain text.
        String replyType = MessageUtils.replyType(item.message.getSubject());
        if (TextUtils.equals("RE", replyType)) {
            last = TextBuilder.getRelatedPreviewText(item.getOwnerContext(), previewText, R.drawable.i_re);
        } else if (TextUtils.equals("FW", replyType)) {
            last = TextBuilder.getRelatedPreviewText(item.getOwnerContext(), previewText, R.drawable.i_fw);
        } else {
            ((SpannableStringBuilder) last).append(previewText);
        }
        preview.setText(last);
        FontUtils.applyBold(preview, false);

        FontUtils.applyBold(profile, false);

        String profileName = ProfileManager.getProfileName(item.getPeerName(), item.getPeerAddress());
        // Rows from a sent folder build the profile from the recipient's address; other rows build
        // it from the message itself.
        ProfileManager.setProfile(profileName,
                item.folder instanceof SentFolder
                        ? new EmailProfileModel(item.getPeerAddress(), null, false)
                        : new SMessageProfileModel(item.message),
                profile, context.getResources());

        return v1;
    }

    public void showRelatedMessage() {
        // When the thread view is off, this returns before anything is cleared, so existing rows
        // stay as they are.
        if (!isThreadViewEnable()) return;

        LogUtils.i(TAG, "showRelatedMessage");
        if (topWrap != null) {
            // Old rows are removed and the wrappers hidden before the async load, so rows from a
            // previously shown message do not linger while it runs.
            topWrap.removeAllViewsInLayout();
            topWrap.setVisibility(View.GONE);
        }
        if (bottomWrap != null) {
            bottomWrap.removeAllViewsInLayout();
            bottomWrap.setVisibility(View.GONE);
        }

        // The DAO query runs on the mail thread pool, and results are delivered on the main
        // thread.
        final Observable<List<SMessage>> observable = Observable.create(s -> loadRelatedMessages(s));
        observable
                .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Failures in the DAO query are caught and logged inside loadRelatedMessages.
                    // The stream then just completes, leaving both wrappers hidden.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SMessage> list) {
                        ArrayList<SMessage> before = new ArrayList<>();
                        ArrayList<SMessage> after = new ArrayList<>();
                        ArrayList<SMessage> current = before;
                        // Example: for [A, B, C, D] with C being read, before = [A, B] and after =
                        // [D]. The current message itself is skipped. If its id is absent, every
                        // entry goes to the top.
                        for (SMessage m : list) {
                            if (m.getId() == messageModel.getMessage().getId()) {
                                current = after;
                                continue;
                            }
                            current.add(m);
                        }

                        LinearLayout layout = topWrap;
                        List<SMessage> list1 = before;

                        // The fragment may have been detached while the load ran;
                        // fragmentRef.get() must still be non-null here.
                        if (!fragmentRef.get().isAdded()) {
                            LogUtils.i(TAG, "call showRelatedMessageList after detached");
                        } else if (list1.size() > 0) {
                            final int SHOW_EXPAND_MIN_COUNT = 3;

                            layout.setVisibility(View.VISIBLE);

                            layout.removeAllViewsInLayout();

                            // Example: with 5 earlier messages and collapsed true, the top shows
                            // list1.get(0) with its divider hidden, followed by a count button
                            // reading "4".
                            if (collapsed && list1.size() >= SHOW_EXPAND_MIN_COUNT) {
                                View lastOne = createRelatedMessageView(list1.get(0), layout);
                                lastOne.findViewById(R.id.divider).setVisibility(View.GONE);
                                layout.addView(lastOne);

                                View v2 = MailLayoutInflater.inflate(getContext(), R.layout.read_fragment_related_collapsed_view, layout, false);
                                TextView expandButton = (TextView) v2.findViewById(R.id.count);
                                ProfileManager.applyTopPadding(expandButton);
                                // The count shows how many rows are folded behind the button.
                                int count = list1.size() - 1;
                                expandButton.setText(String.valueOf(count));
                                expandButton.setOnClickListener(v -> onExpandClicked(v));

                                layout.addView(v2);
                            } else {
                                for (SMessage message : list1) {
                                    View relatedMessageView = createRelatedMessageView(message, layout);
                                    layout.addView(relatedMessageView);
                                }
                            }
                        }

                        // The bottom half follows the same rules as the top, using the messages
                        // after the current one.
                        layout = bottomWrap;
                        list1 = after;

                        if (!fragmentRef.get().isAdded()) {
                            LogUtils.i(TAG, "call showRelatedMessageList after detached");
                        } else {
                            final int SHOW_EXPAND_MIN_COUNT = 3;

                            if (list1.size() > 0) {
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                // An empty bottom list ends onNext here, leaving the bottom
                                // wrapper hidden.
                                return;
                            }

                            layout.removeAllViewsInLayout();

                            if (collapsed && list1.size() >= SHOW_EXPAND_MIN_COUNT) {
                                View lastOne = createRelatedMessageView(list1.get(0), layout);
                                lastOne.findViewById(R.id.divider).setVisibility(View.GONE);
                                layout.addView(lastOne);

                                View v2 = MailLayoutInflater.inflate(getContext(), R.layout.read_fragment_related_collapsed_view, layout, false);
                                TextView expandButton = (TextView) v2.findViewById(R.id.count);
                                ProfileManager.applyTopPadding(expandButton);
                                int count = list1.size() - 1;
                                expandButton.setText(String.valueOf(count));
                                expandButton.setOnClickListener(v -> onExpandClicked(v));

                                layout.addView(v2);
                            } else {
                                for (SMessage message : list1) {
                                    View relatedMessageView = createRelatedMessageView(message, layout);
                                    layout.addView(relatedMessageView);
                                }
                            }
                        }
                    }
                });
    }


    private void onExpandClicked(View v) {
        LogUtils.i(TAG, "related message view expand");

        fragmentRef.get().sendClick("expandThreadMail");
        // Setting collapsed to false before the refresh means any rebuild of this view lists the
        // related messages in full.
        collapsed = false;
        fragmentRef.get().refreshContent(messageModel.getMessage());
    }
    /**
     * Emits at most one list, whatever the DAO returns. An exception skips onNext, but the finally
     * block still completes the stream.
     */
    private void loadRelatedMessages(Subscriber<? super List<SMessage>> s) {
        List<SMessage> messages = null;
        try {
            messages = MessageDAO.getInstance().getRelatedMessages(getContext(), messageModel.getMessage());
            s.onNext(messages);
        } catch (Exception e) {
            LogUtils.exception(e);
        } finally {
            s.onCompleted();
        }
    }


    private View createRelatedMessageView(final SMessage m, ViewGroup wrap) {
        // Only a masked form of the subject is logged.
        LogUtils.i(TAG, "getRelatedMessageView m:" + LogUtils.getMaskedString(m.getDisplaySubject()));

        // The row's folder data comes from the folder being viewed; a tap opens this specific
        // message.
        return makeRelatedItemView(getContext(), wrap, new RelatedMessageItem(m, messageModel.getFolder()), (v) -> onRelatedMessageSelected(m, v));
    }
    private void onRelatedMessageSelected(SMessage message, View v) {
        LogUtils.i(TAG, "related message selected");
        // The click event is sent before the scroll guard, so it is recorded even when the tap is
        // then ignored.
        fragmentRef.get().sendClick("selectThreadMail");

        // Taps are ignored while the scroll view reports scrolling or multitouch.
        if(scrollView.isScrolled() || scrollView.isMultitouch())
            return;

        // Each link in the chain is null-checked before the container's read fragment is told
        // about the selection.
        if (fragmentRef.get() != null && fragmentRef.get().container != null && fragmentRef.get().container.getReadBaseFragment() != null) {
            fragmentRef.get().container.getReadBaseFragment().onMessageSelected(message);
        }

        if (fragmentRef.get() != null) {
            fragmentRef.get().sendClick("expandThreadMailPassive");
            collapsed = false;
            // The fragment is refreshed with the selected message, with collapsed already false.
            fragmentRef.get().onMessageSelected();
            fragmentRef.get().refreshContent(message);
        }
    }

    public boolean isHideBlockQuote() {
        return this.hideBlockQuote;
    }

    public void toggleBlockQuoteSetting() {
        this.hideBlockQuote = !this.hideBlockQuote;
    }

    /**
     * An inner (non-static) class, so getOwnerContext can reach the enclosing view's fragment
     * context.
     */
    final class RelatedMessageItem {
        SMessage message;
        SFolder folder;
        private SFolder sourceFolder;

        public RelatedMessageItem(SMessage message, SFolder sourceFolder) {
            this.message = message;
            this.sourceFolder = sourceFolder;

            // Search and all-mail folders do not identify a message's own folder, so it is loaded
            // by folder id. Any other source folder is used as is. The result decides peer
            // selection and the profile model.
            if (this.sourceFolder instanceof SearchFolder
              || this.sourceFolder instanceof AllFolder
              || this.sourceFolder instanceof DaumAllFolder) {
                this.folder = FolderDAO.getInstance().getFolder(MailApplication.getInstance().getApplicationContext(), message.getFolderId());
            } else {
                this.folder = this.sourceFolder;
            }
        }

        // Context of the owning RelatedMessageView
        Context getOwnerContext() {
            return RelatedMessageView.this.getContext();
        }

        public final String getPeerName() {
            // In a sent folder the peer is the recipient; otherwise it is the sender.
            if (folder instanceof SentFolder) {
                return message.getDisplayTo();
            }
            return message.getDisplayFrom();
        }

        public final String getPeerAddress() {
            String peer;
            if (folder instanceof SentFolder) {
                peer = message.getEmailAddressTo();
            } else {
                peer = message.getAddressFrom();
            }

            // Falls back to the display name when no address is available.
            if (TextUtils.isEmpty(peer)) {
                peer = getPeerName();
            }

            return peer;
        }

        public final String getFolderName(){
            // Returns null, hiding the label, when there is no source folder or the message is in
            // the viewed folder, unless the message's own folder is a sent folder.
            if ((sourceFolder == null ||
                    sourceFolder.getId() == message.getFolderId()) &&
                    !(message.getFolder() instanceof SentFolder)) {
                return null;
            } else {
                return message.getFolder().getDisplayName();
            }
        }
    }
}
