/*
 * Shows one mail message as a page of a read ViewPager: a header with sender profile, address
 * bubbles, subject, date, star and reminder, a web-view body, attachments and a simple reply
 * layer. onCreateView builds the helper views around one shared MessageModel and AttachmentModel,
 * then onActivityCreated decides image display and read size and calls displayMessage, which calls
 * loadContent. loadContent downloads the message when needed, or for Daum accounts first checks
 * the server still has it, then continues in loadSentNotiMessage and showMessage. showMessage
 * rewrites the body HTML on a MailThreadPool thread and hands the result to ReadWebViewControl on
 * the main thread. Later refreshes from onResume, refreshView, refreshContent and the reload
 * buttons rerun the same chain, coordinated through the statusDisplayImage,
 * statusDownloadingInlineImage, readSize and activityCreated fields.
 */
package net.daum.android.solmail.activity.read;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;
import net.daum.android.solmail.activity.read.attachment.AttachmentModel;
import net.daum.android.solmail.activity.read.attachment.AttachmentView;
import net.daum.android.solmail.activity.read.attachment.BigAttachment;
import net.daum.android.solmail.activity.read.module.ParseBigAttachment;
import net.daum.android.solmail.activity.read.module.ReadWebViewControl;
import net.daum.android.solmail.activity.read.module.ReminderTooltip;
import net.daum.android.solmail.activity.read.module.SentNotiProccessor;
import net.daum.android.solmail.activity.read.module.SimpleReplyLayer;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.anim.ResizeHeightAnimation;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.response.OffsetInFolderRsp;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.calendar.ReminderDialog;
import net.daum.android.solmail.command.ClearDownloadMessage;
import net.daum.android.solmail.command.DownloadAllInlineImageAttachmentCommand;
import net.daum.android.solmail.command.DownloadFullMessageCommand;
import net.daum.android.solmail.command.DownloadMessageCommand;
import net.daum.android.solmail.command.StarCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.db.AllowImageDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ReminderDAO;
import net.daum.android.solmail.dialog.BigAttachmentActionChooser;
import net.daum.android.solmail.dialog.ReadBubbleActionDialog;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.exception.MailException;
import net.daum.android.solmail.exception.MessageTooLongException;
import net.daum.android.solmail.exception.NoMessageException;
import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.service.reminder.ReminderManager;
import net.daum.android.solmail.service.reminder.ReminderModel;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.ColorUtils;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.Bubble;
import net.daum.android.solmail.widget.BubbleView;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.ReadScrollView;
import net.daum.android.solmail.widget.ReadViewPager;
import net.daum.android.solmail.widget.Star;
import net.daum.android.solmail.widget.StarType;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A fragment for one pager page; it is also the reminder-change listener registered in onAttach
 * and the page-selection target the ReadViewPager calls when pages change.
 */
public class ReadFragment extends BaseFragment implements ReadWebViewControl.WebReadInterface,
        ReminderDAO.ReminderChangeListener, ReadViewPager.PageSelectable {

    /**
     * Log tag used by every log call in this class, usually followed by the page prefix from
     * getLogPrefix.
     */
    static final String TAG3 = "ReadFragment";
    /**
     * Argument keys; newInstance writes folder, message id, position and thread flag, and onCreate
     * and onCreateView read them back.
     */
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_ENABLE_THREAD = "enableThread";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_POSITION = "position";
    public static final String KEY_PAGER_POSITION = "pagerPosition";

    /**
     * Page index in the pager, passed to onContentLoaded and shown in the log prefix.
     */
    private int position;
    private long messageId;
    /**
     * Read text size last applied to the web view; onResume and refreshView compare it with the
     * EnvManager setting and reload the content when they differ, and refreshAfterInline sets it
     * to -1 so that comparison fails on purpose.
     */
    private int readSize;
    private Account account;
    private FrameLayout rootView;
    private ViewGroup parentView;
    private View loadingView;
    private ReadScrollView scrollView;
    /**
     * Shown by showMessage while the message is only partly downloaded, and hidden again after the
     * full download succeeds.
     */
    View moreDownloadWrap;
    private View moreDownloadButton;
    private LinearLayout headerLayout;
    private ImageButton reloadButton;
    private TextView profileView;
    private TextView profileFromView;
    private LinearLayout fromTextLayer;
    private View reminderView;
    private ImageView reminderIcon;
    private TextView subjectView;
    private RelatedMessageView relatedMessageView;
    private ReadWebViewControl webViewControl;
    private AttachmentView attachmentView;
    private SentNotiProccessor sentNotiProcessor;
    private ReminderTooltip reminderTooltip;
    private ReminderDialog reminderDialog;
    private ReadClickListener clickListener;
    private SimpleReplyLayer simpleReplyLayer;
    /**
     * Shared with RelatedMessageView, ReadWebViewControl and SimpleReplyLayer, so setMessage calls
     * here change what those helpers see as well.
     */
    MessageModel messageModel;
    private AttachmentModel attachmentModel;
    /**
     * Assigned directly by newInstance instead of through the arguments bundle; if the fragment is
     * created another way it stays null, so isVisibleFragment returns false and the log prefix
     * prints -1.
     */
    ViewPager pager;
    /**
     * Non-null only while a message download runs; the callbacks reset it to null, and onStop
     * cancels it if still set.
     */
    private DownloadMessageCommand downloadMessageCommand;
    /**
     * Holds the HTML build started by showMessage; onDestroyView unsubscribes it so a late result
     * does not touch destroyed views.
     */
    private Subscription subscription = null;
    /**
     * Non-null only while inline images download; onStop cancels it, which can leave
     * statusDownloadingInlineImage true for onResume to notice.
     */
    private DownloadAllInlineImageAttachmentCommand inlineDownloadCommand;
    /**
     * Big-attachment links found in the final body HTML, keyed by URL; ParseBigAttachment fills it
     * in buildMessageHtml and downloadBigAttachment looks links up in it.
     */
    private HashMap<String, BigAttachment> bigAttachments = new HashMap<String, BigAttachment>();
    /**
     * Whether images are shown in the body; it is set from the display setting, the spam folder
     * and the per-sender allow list, and set to true when the user taps show images.
     */
    private boolean statusDisplayImage = false;
    /**
     * True from the start of an inline image download until it ends; buildMessageHtml uses it to
     * put a loading image in place of inline images that are not yet on disk.
     */
    private boolean statusDownloadingInlineImage = false;
    ReadBaseFragmentContainer container;
    /**
     * True only between onActivityCreated and the next onResume, so that first onResume skips the
     * reload that displayMessage has just started.
     */
    private boolean activityCreated = false;
    /**
     * When false, buildMessageHtml replaces embed and x-embed tags with a link placeholder.
     */
    private boolean embedEnabled = false;

    /**
     * Packs folder, message id, position and thread flag into the arguments so onCreate and
     * onCreateView can read them; the pager is kept as a plain field.
     */
    static ReadFragment newInstance(ViewPager pager, SFolder folder, long messageId, int position,
            boolean enableThread) {
        ReadFragment f = new ReadFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FOLDER, folder);
        bundle.putLong(KEY_MESSAGE_ID, messageId);
        bundle.putInt(KEY_POSITION, position);
        bundle.putBoolean(KEY_ENABLE_THREAD, enableThread);
        f.setArguments(bundle);
        f.pager = pager;
        return f;
    }

    /**
     * Callbacks a host can offer for reloading content, reporting loaded content, refreshing the
     * toolbar and reporting an updated message.
     */
    interface ReadFragmentContainer {

        void reloadContent(SMessage message);

        void onContentLoaded(int position, SMessage message);

        void updateToolbar();

        void onMessageUpdated(SMessage message);
    }

    /**
     * Keeps the activity as container only when it implements ReadBaseFragmentContainer; otherwise
     * container stays null and every container call below is skipped by its null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof ReadBaseFragmentContainer) {
            container = (ReadBaseFragmentContainer)activity;
        }
        // Registered here and removed in onDetach, so onDeleted only fires while the fragment is
        // attached.
        ReminderDAO.getInstance().setReminderChangeListener(this);
    }

    /**
     * Clearing container first makes the async callbacks that test container do nothing once the
     * fragment is detached.
     */
    @Override
    public void onDetach() {
        container = null;
        super.onDetach();
        ReminderDAO.getInstance().removeReminderChangeListener(this);
    }

    /**
     * Start time for the debug timings logged in buildMessageHtml; showMessage resets it before
     * each build.
     */
    long startTime = System.currentTimeMillis();

    /**
     * Asks for the storage write permission and maps grant to policy.onSuccess and denial to
     * policy.onFail with FAIL_PERMISSION, after logging each denied permission name; clean is
     * called before the listener is added.
     */
    public static void permissionCheck(Context context, final AttachmentDownloader.PreProcessDownloadingPolicy policy) {

        PermissionHelper permissionHelper = new PermissionHelper(context);
        permissionHelper.clean();
        permissionHelper.addPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGrant() {
                policy.onSuccess();
            }

            @Override
            public void onPermissionDeny(List<String> deniedPermissions) {
                if (deniedPermissions != null) {
                    for (String p : deniedPermissions) {
                        LogUtils.w(TAG3, "[read] pemission deny " + p);
                    }
                }
                policy.onFail(AttachmentDownloader.PreDownloadErrorCode.FAIL_PERMISSION);
            }
        }).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).validate();
    }

    /**
     * Only the id and position are read here; the message itself is loaded from MessageDAO in
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageId = bundle.getLong(KEY_MESSAGE_ID);
        position = bundle.getInt(KEY_POSITION);
        subscription = null;
    }

    /**
     * Builds the view and its helpers in dependency order: MessageModel before RelatedMessageView,
     * and AttachmentModel before ReadWebViewControl and AttachmentView, because later constructors
     * take the earlier objects as arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LogUtils.v(TAG3, getLogPrefix() + " onCreateView read fragment");
        parentView = container;
        rootView = (FrameLayout) MailLayoutInflater.inflate(getActivity(), R.layout.read_fragment, parentView, false);
        reloadButton = (ImageButton) rootView.findViewById(R.id.btn_read_reload);
        loadingView = (View) rootView.findViewById(R.id.read_loading_wrap);
        scrollView = (ReadScrollView) rootView.findViewById(R.id.read_scroll);
        moreDownloadWrap = (View) rootView.findViewById(R.id.read_more_download_wrap);
        moreDownloadButton = rootView.findViewById(R.id.btn_more_download);
        profileView = (TextView) rootView.findViewById(R.id.read_profile);

        profileFromView = (TextView) rootView.findViewById(R.id.profile_from);
        reminderView = rootView.findViewById(R.id.reminder);
        reminderIcon = (ImageView) rootView.findViewById(R.id.reminder_icon);
        fromTextLayer = (LinearLayout) rootView.findViewById(R.id.read_from_text_layer);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.read_header_more);
        subjectView = (TextView) rootView.findViewById(R.id.read_subject);

        clickListener = new ReadClickListener();
        reloadButton.setOnClickListener(clickListener);
        fromTextLayer.setOnClickListener(clickListener);
        profileView.setOnClickListener(clickListener);
        reminderView.setOnClickListener(clickListener);
        // The message comes from MessageDAO by id and can be null when the row is gone; hasMessage
        // then reports that and displayMessage shows the failure screen.
        messageModel = new MessageModel((SFolder) getArguments().getSerializable(KEY_FOLDER), MessageDAO
                .getInstance().getMessage(getContext(), messageId));
        relatedMessageView = new RelatedMessageView(this, rootView, messageModel, getArguments().getBoolean(
                KEY_ENABLE_THREAD));

        attachmentModel = new AttachmentModel(this);
        webViewControl = new ReadWebViewControl(this, rootView, messageModel, attachmentModel, relatedMessageView);
        attachmentView = new AttachmentView(attachmentModel, this, rootView, webViewControl);
        sentNotiProcessor = new SentNotiProccessor();
        reminderTooltip = new ReminderTooltip(getContext(), scrollView, reminderIcon);
        simpleReplyLayer = new SimpleReplyLayer(this, rootView.findViewById(R.id.simple_reply_layer), messageModel
                .getMessage());

        // While touch exploration is on, pages that are not current start hidden so the screen
        // reader does not read neighbouring messages; onPageSelected and onPageUnSelected switch
        // visibility afterwards.
        if (AccessibilityUtil.isTouchExploreEnable(getContext()) && !isVisibleFragment()) {
            rootView.setVisibility(View.INVISIBLE);
            LogUtils.d(TAG3, "[ACCESSIBILITY] INVISIBLE<S> " + getCurrentMessage().getDisplaySubject());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Images show when the display setting is on and the folder is not spam, or when the sender is
     * on the allow list; for example, setting off with an allowed sender gives true, while spam
     * with the setting on and an unknown sender gives false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (messageModel.hasMessage()) {
            LogUtils.v(TAG3, getLogPrefix() + " onActivityCreated setMessage:" + messageModel.getMessageInfoStr());
            statusDisplayImage = (EnvManager.getInstance().isDisplayImage() && !messageModel.isSpamFolder())
                    || isImageAllowed();
            account = AccountManager.getInstance().getAccount(messageModel.getMessage().getAccountId());
            readSize = EnvManager.getInstance().getReadSize();
        } else {
            LogUtils.w(TAG3, getLogPrefix() + " no message");
        }
        // Set before displayMessage so the onResume that follows creation does not start a second
        // load.
        activityCreated = true;
        displayMessage();
    }

    private void showReadFailure() {
        hideContentLoading();
        showReadFailMessage(R.string.read_fail);
    }

    /**
     * Shows the loading view and header first, prepares the web view with the current image flag
     * and read size, then starts loadContent; with no message it only shows the failure text.
     */
    private void displayMessage() {
        LogUtils.v(TAG3, getLogPrefix() + " displayMessage");
        if (!messageModel.hasMessage()) {
            LogUtils.e(TAG3, getLogPrefix() + " error no message - " + messageModel.getMessageInfoStr());
            showReadFailure();
            return;
        }
        showContentLoading();
        showHeader();
        webViewControl.initWebView(statusDisplayImage, readSize);
        loadContent();
    }

    /**
     * Syncs the reminder icon each time; after a return from the background it reloads the content
     * when the read size changed or an inline download was cut off, then refreshView and clears
     * activityCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.v(TAG3, getLogPrefix() + " onResume");
        attachmentView.startListening();
        attachmentView.onResume();
        if (ReminderDAO.getInstance().hasAlarm(messageModel.getMessage())) {
            reminderIcon.setImageResource(R.drawable.btn_i_schedule_on);
        } else {
            reminderIcon.setImageResource(R.drawable.btn_i_schedule);
        }
        int readSize = EnvManager.getInstance().getReadSize();
        if (!activityCreated) {
            // For example, if the text size was changed from 2 to 3 in settings while away, 2 != 3
            // so the web view is rebuilt with 3 and the content is loaded again.
            if (this.readSize != readSize || statusDownloadingInlineImage) {
                this.readSize = readSize;
                statusDownloadingInlineImage = false;
                webViewControl.initWebView(statusDisplayImage, this.readSize);
                loadContent();
            }
            // The tooltip only appears on the current page and only when the reminder button is
            // visible.
            if (isVisibleFragment() && reminderView.getVisibility() == View.VISIBLE) {
                reminderTooltip.show();
            }
        }
        refreshView();
        activityCreated = false;
    }

    /**
     * Stops attachment event listening, which onResume restarts, and folds the simple reply layer.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.v(TAG3, getLogPrefix() + " onPause");
        attachmentView.stopListening();
        if (simpleReplyLayer != null) {
            simpleReplyLayer.collapse();
        }
    }

    /**
     * Marks in-flight downloads as cancelled and drops pending image loads, so nothing keeps
     * working for a page the user has left.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.v(TAG3, getLogPrefix() + " cancelBackgroundWork()");
        if (downloadMessageCommand != null) {
            downloadMessageCommand.setCanceled();
        }
        if (inlineDownloadCommand != null) {
            inlineDownloadCommand.setCanceled();
        }
        ImageLoader.clearAllRequest();
        if (reminderTooltip != null) {
            reminderTooltip.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Ends the HTML build subscription before clearing the web view, attachment view and reply
     * layer it would otherwise update.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.v(TAG3, getLogPrefix() + " onDestroyView");
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        if (webViewControl != null) {
            webViewControl.clear();
        }

        if (attachmentView != null) {
            attachmentView.clear();
        }

        if (simpleReplyLayer != null) {
            simpleReplyLayer.clear();
        }
    }

    /**
     * Asks the web view to recompute its height after 200 ms.
     */
    public void requestResize() {
        webViewControl.requestResize(200L);
    }

    /**
     * After rotation the web view is resized, visible attachment items are laid out again after
     * 100 ms, and an open reminder dialog is closed and reopened with the same candidate time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.v(TAG3, getLogPrefix() + " onConfigurationChanged new:" + newConfig);
        requestResize();
        if (attachmentView != null && attachmentView.visible()) {
            MailApplication.getInstance().getApplicationHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAttachmentItems();
                }
            }, 100);
        }
        if (reminderDialog != null && reminderDialog.isShowing()) {
            // The candidate is read before dismiss because the dismiss listener sets
            // reminderDialog to null, and showReminderDialog would return early while the field
            // was still set.
            final Calendar candidate = reminderDialog.getCandidate();
            reminderDialog.dismiss();
            MailApplication.getInstance().getApplicationHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreReminderDialog(candidate);
                }
            }, 400);

        }
        // Calling show again on an open tooltip places it for the new layout.
        if (reminderTooltip != null && reminderTooltip.isShowing() && reminderView.getVisibility() == View.VISIBLE) {
            reminderTooltip.show();
        }
    }

    private void showAttachmentItems() {
        attachmentView.showAttachmentItems();
    }

    private void restoreReminderDialog(Calendar candidate) {
        showReminderDialog(candidate);
    }

    /**
     * Sets the filled or plain schedule icon depending on whether ReminderDAO has an alarm for the
     * message.
     */
    private void updateReminderIcon(SMessage message) {
        if (ReminderDAO.getInstance().hasAlarm(message)) {
            reminderIcon.setImageResource(R.drawable.btn_i_schedule_on);
        } else {
            reminderIcon.setImageResource(R.drawable.btn_i_schedule);
        }
    }

    /**
     * Only one reminder dialog at a time: a second call returns while the field is set, and the
     * dismiss listener clears it and syncs the icon. The dialog opens 200 ms later, after the
     * simple reply layer is folded.
     */
    private void showReminderDialog(Calendar candidate) {
        if (reminderDialog != null) {
            return;
        }
        if (reminderTooltip != null) {
            reminderTooltip.clear();
        }

        LogUtils.i(TAG3, getLogPrefix() + " showReminderDialog");
        // The message is taken from attachmentModel, i.e. the message it was last initialised with
        // by loadContent.
        final SMessage message = attachmentModel.getMessage();
        reminderDialog = new ReminderDialog(getActivity(), candidate, message);
        reminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateReminderIcon(message);
                reminderDialog = null;
            }
        });
        // A set reminder shows a snackbar whose undo action cancels it through cancelReminder2; a
        // cleared reminder shows the unset confirmation.
        reminderDialog.setReminderRegisterCallback(set -> {
            if (set) {
                snackbar(getString(R.string.toast_reminder_set), getString(R.string.snackbar_action_undo),
                        0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelReminder2(message, v);
                    }
                });
            } else {
                snackbarConfirm(R.string.toast_reminder_unset);
            }
        });

        if (simpleReplyLayer != null) {
            simpleReplyLayer.collapse();
        }
        MailApplication.getInstance().getApplicationHandler().postDelayed(new Runnable() {
            public void run() {
                showReminderDialogNow();
            }
        }, 200);
    }

    /**
     * Looks up the current reminder for the message held by messageModel, deletes it from
     * ReminderDAO and cancels its scheduled alarm; if there is none, nothing happens.
     */
    private void cancelReminder2(SMessage message, View v) {
        ReminderModel model = ReminderDAO.getInstance().getCurrentModel(getContext(), messageModel.getMessage());
        if (model != null) {
            TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "reminder cancel");
            ReminderDAO.getInstance().delete(getContext(), model);
            ReminderManager.getInstance().cancelReminder(getContext(), model);
            updateReminderIcon(message);
            snackbarConfirm(R.string.toast_reminder_unset);
        }
    }

    /**
     * Runs from the delayed runnable in showReminderDialog and expects reminderDialog to still be
     * set then.
     */
    private void showReminderDialogNow() {
        reminderDialog.show();
    }

    /**
     * True only when the related view has threads enabled and the message has at least one thread
     * member.
     */
    public boolean isThreadView() {
        if (relatedMessageView.isThreadViewEnable() && messageModel.getThreadCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Simple reply needs a folder that allows it and is turned off in thread view.
     */
    public boolean isSimpleReplyEnable() {
        if (!messageModel.getOriginFoler().isSimpleReplyAllow()) {
            return false;
        } else {
            if (isThreadView()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Does nothing until the page is visible and the web view has finished loading; then shows or
     * hides the reply layer by isSimpleReplyEnable.
     */
    public void showSimpleReplyLayer() {
        if (isVisible() && webViewControl.isLoadingDone()) {
            LogUtils.i(TAG3, getLogPrefix() + " showSimpleReplyLayer allow:" + messageModel.getOriginFoler()
                    .isSimpleReplyAllow() + " enableThread:" + relatedMessageView.isThreadViewEnable() + " threadCount:" + messageModel
                    .getThreadCount());
            if (isSimpleReplyEnable()) {
                simpleReplyLayer.show();
            } else {
                simpleReplyLayer.hide();
            }
        }
    }

    public void hideSimpleReplyLayer() {
        if (simpleReplyLayer != null) {
            simpleReplyLayer.hide();
        }
    }

    /**
     * Tints the round profile background with the simple reply color and sets it behind the simple
     * reply icon.
     */
    private void applySimpleReplyColor() {
        GradientDrawable simpleReplyCircle = (GradientDrawable) ResourcesCompat.getDrawable(getResources(),
                R.drawable.side_menu_account_list_profile_bg, null);
        simpleReplyCircle.setColor(ColorUtils.getSimpleReplyColor());
        rootView.findViewById(R.id.simple_reply_icon).setBackgroundDrawable(simpleReplyCircle);
    }

    /**
     * With a profile email, the first address parsed from From gives the profile name and the
     * label; the personal name is used if present, otherwise the address, cut to the view width on
     * API 16 and above where getMaxWidth exists. Without a profile email the fixed labels "N" and
     * "none" are shown.
     */
    private void showProfile(IProfileModel profileModel) {
        if (!TextUtils.isEmpty(profileModel.getEmail())) {
            InternetAddress address = SStringUtils.parseAddress(messageModel.getFrom())[0];
            ProfileManager.setProfile(ProfileManager.getProfileName(address.getPersonal(), address.getAddress()),
                    profileModel, profileView, getResources());
            if (TextUtils.isEmpty(address.getPersonal())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    profileFromView.setText(UIUtils.textCutAsTextViewSize(profileFromView, address.getAddress(),
                            profileFromView.getMaxWidth(), UIUtils.convertDipToPx(getActivity(), 5 /* DP */)));
                } else {
                    profileFromView.setText(address.getAddress());
                }
            } else {
                profileFromView.setText(address.getPersonal());
            }
        } else {
            ProfileManager.setProfile("N", profileModel, profileView, getResources());
            profileFromView.setText("none");
        }
    }

    /**
     * Rebuilds the header rows from the current model each time it runs; removeAllViewsInLayout
     * drops earlier rows so a refresh does not duplicate them, and empty From, To, Cc or Bcc
     * values get no row.
     */
    private void showHeader() {
        LogUtils.v(TAG3, getLogPrefix() + " showHeader");
        if (profileFromView != null) {
            showProfile(messageModel.getProfileModel());
        }

        headerLayout.removeAllViewsInLayout();

        if (StringUtils.isNotEmpty(messageModel.getFrom())) {
            // Only the From row passes true, so only sender bubbles carry the SPF result.
            addHeaderItem(headerLayout, R.string.read_from, messageModel.getFrom(), true);
        }
        if (StringUtils.isNotEmpty(messageModel.getTo())) {
            addHeaderItem(headerLayout, R.string.read_to, messageModel.getTo(), false);
        }
        if (StringUtils.isNotEmpty(messageModel.getCc())) {
            addHeaderItem(headerLayout, R.string.read_cc, messageModel.getCc(), false);
        }
        if (StringUtils.isNotEmpty(messageModel.getBcc())) {
            addHeaderItem(headerLayout, R.string.read_bcc, messageModel.getBcc(), false);
        }
        subjectView.getPaint().setFakeBoldText(true);
        subjectView.setText(messageModel.getDisplaySubject());
        TextView receivedTime = (TextView) rootView.findViewById(R.id.read_receive_time);
        receivedTime.setText(DateUtils.convertDateString(messageModel.getReceivedDateForUI()));
        setupStar(messageModel.getOriginFoler());
        applySimpleReplyColor();
    }

    /**
     * Skips empty values; the row is inflated with parentView for layout parameters but not
     * attached to it, then added to the given layout.
     */
    private void addHeaderItem(LinearLayout layout, int titleResource, String value, boolean addDkimListener) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        View item = MailLayoutInflater.inflate(getContext(), R.layout.read_header_item, parentView, false);
        TextView title = (TextView) item.findViewById(R.id.read_header_title);
        title.setText(titleResource);
        FontUtils.applyBold(title, false);
        addAddressBubbles((BubbleView) item.findViewById(R.id.read_header_value), value, addDkimListener);
        layout.addView(item);
    }

    /**
     * Turns each address in the header value into a bubble; when addDkimListener is set and a
     * message exists, each item gets the message's SPF result before it is added.
     */
    private void addAddressBubbles(BubbleView layer, String value, boolean addDkimListener) {
        List<BubbleAddressItem> addressItems = MessageUtils.makeBubbleAddressItem(value);
        for (int i = 0; i < addressItems.size(); i++) {
            if (addDkimListener && messageModel.getMessage() != null) {
                addressItems.get(i).setSPFPassed(messageModel.getMessage().isSPFPassed());
            }
            layer.addAddressItem(addressItems.get(i), false, false, true);
            layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddressBubbleClick(v);
                }
            });
        }
    }

    /**
     * Casts the clicked view to Bubble and opens the bubble action dialog for that address with
     * the current account; the dialog is kept in the shared dialog field.
     */
    private void onAddressBubbleClick(View v) {
        AddressItem item = ((Bubble) v).getItem();
        sendClick("addressBubble");
        dialog = new ReadBubbleActionDialog(getActivity(), account, item);
        dialog.show();
    }

    /**
     * The star is hidden in folders that do not show stars; otherwise it starts from the message
     * flag and reports user changes to onStarChanged.
     */
    private void setupStar(final SFolder folder) {
        final Star star = (Star) rootView.findViewById(R.id.read_star);

        star.setVisibility(folder.showStar() ? View.VISIBLE : View.GONE);
        if (folder.showStar()) {
            star.initStar();
            star.setStar(StarType.parse(messageModel.getFlag()));
            star.setOnStarChangeListener(changedStar -> onStarChanged(folder, changedStar));
        }
    }

    /**
     * Updates the model flag at once and runs StarCommand; on success the read base fragment is
     * told the message changed, and on failure the star is rolled back and the flag is copied
     * again from the rolled-back star.
     */
    private void onStarChanged(final SFolder folder, final Star star) {
        sendClick("star " + star.getStar());
        messageModel.setFlag(star.getStar().toString());
        new StarCommand(getContext()).setParams(folder, messageModel.getMessage()).setCallback(new CommandCallback() {

            @Override
            public void success(Object result) {
                if (container != null && container.getReadBaseFragment() != null) {
                    container.getReadBaseFragment().onMessageUpdated(messageModel.getMessage());
                }
            }

            @Override
            public boolean failure(Exception e) {
                star.rollback();
                messageModel.setFlag(star.getStar().toString());
                return false;
            }
        }).execute(getActivity());
    }

    /**
     * Picks between downloading the message and showing the stored copy; every successful path
     * ends in loadSentNotiMessage, and a null message shows the failure screen.
     */
    private void loadContent() {
        if (messageModel.getMessage() != null) {
            LogUtils.i(TAG3, getLogPrefix() + " loadContent hasMessage downloaded:" + messageModel.getMessage()
                    .isDownloaded());
            // Downloads when the body is not stored, or for a Daum account when the stored size is
            // 0 or less; for example, a stored Daum message of size 0 is fetched again.
            if ((!messageModel.getMessage().isDownloaded()
                    || (account.isDaum() && account.isDaum() && messageModel.getMessage().getSize() <= 0))) {
                downloadMessageCommand = new DownloadMessageCommand(getContext());
                downloadMessageCommand.setParams(messageModel.getMessage()).setCallback(new CommandCallback() {

                    @Override
                    public void success(Object result) {
                        SMessage message = (SMessage) result;
                        LogUtils.d(TAG3, getLogPrefix() + " loadContent download success message:" + messageModel
                                .getMessageInfoStr());
                        // The downloaded message replaces the model's copy before attachments are
                        // initialised, so the attachment list comes from the fresh message.
                        messageModel.setMessage(message);
                        attachmentModel.init(messageModel.getMessage());
                        attachmentView.init();
                        loadSentNotiMessage();
                        downloadMessageCommand = null;
                    }

                    @Override
                    public boolean failure(Exception e) {
                        LogUtils.e(TAG3, getLogPrefix() + " loadContent download message fail");
                        hideContentLoading();
                        // Failures map to text: NoMessageException shows the no-message text,
                        // MailException with status 2001 shows the read_fail_outofmemory text, and
                        // anything else is sent as a crash report with account, folder and message
                        // ids before the generic failure text.
                        if (e instanceof NoMessageException) {
                            showReadFailMessage(R.string.read_fail_nomessage);
                        } else if (e instanceof MailException && ((MailException) e).getStatus() == 2001) {
                            showReadFailMessage(R.string.read_fail_outofmemory);
                        } else {
                            LogUtils.makeCrashReport(TAG3, String
                                    .format("fail_downloadMessage (%s, %s, %d, %s)", account.getEmail(),
                                            messageModel.getFolder() != null ? messageModel.getFolder()
                                                    .getDisplayName() : "", messageModel.getMessage() != null
                                                    ? Long.valueOf(messageModel.getMessage().getUid()) : ""
                                            , messageModel.getMessage() != null ? messageModel.getMessage().getPop3Uid() : ""), e);
                            showReadFailMessage(R.string.read_fail);
                        }
                        downloadMessageCommand = null;
                        return true;
                    }

                }).execute(getActivity());
            } else {
                attachmentModel.init(messageModel.getMessage());
                attachmentView.init();
                // The server existence check runs only for Daum accounts and only when the read
                // base fragment reports at most one message.
                if (account != null && account.isDaum() && container != null && container.getReadBaseFragment() != null
                        && container.getReadBaseFragment().getMessageCount() <= 1) {
                    final Account checkAccount = account;
                    LogUtils.i(TAG3, "[read] Check Message Exist " + messageModel.getMessage().getDisplaySubject());
                    // The check runs on a MailThreadPool thread and its answer arrives on the main
                    // thread; an error still shows the message.
                    Observable.create(new Observable.OnSubscribe<Boolean>() {

                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            checkMessageExists(checkAccount, subscriber);
                        }
                    }).subscribeOn(Schedulers.from(MailThreadPool.getPool())).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                    loadSentNotiMessage();
                                }

                                @Override
                                public void onNext(Boolean exist) {
                                    LogUtils.i(TAG3, getLogPrefix() + " check has message in server => " + exist);
                                    // A result that arrives after detach is dropped.
                                    if (!isAdded() || container == null) {
                                        return;
                                    }
                                    // When the server no longer has the message, the local row is
                                    // deleted, a delayed snackbar is queued and reading ends.
                                    if (!exist) {
                                        MessageDAO.getInstance().delete(getActivity(), MessageDAO.getInstance().getReadableDatabase(getActivity()), messageModel.getMessage());
                                        MailSnackbar.getInstance().lazySnackbar(getString(R.string
                                                .list_interface_error_no_message), null, 1, null);
                                        container.getReadBaseFragment().finishRead();
                                    } else {
                                        loadSentNotiMessage();
                                    }
                                }
                            });
                } else {
                    LogUtils.i(TAG3, "[read] Ignore check Message Exist " + LogUtils.getMaskedString(messageModel
                            .getMessage().getDisplaySubject()));
                    loadSentNotiMessage();
                }
            }
        } else {
            LogUtils.w(TAG3, getLogPrefix() + " no message");
            showReadFailure();
        }
    }


    /**
     * Emits false only when online and the API returns no offset, or when the message's own folder
     * is not TRASH or SPAM but the server reports it in TRASH or SPAM. Offline, any exception and
     * every other case emit true. For example, a message from INBOX that the server lists in TRASH
     * gives false, while one read from TRASH that is still in TRASH gives true.
     */
    private void checkMessageExists(Account account, Subscriber subscriber) {
        try {

            if (NetworkUtils.checkInternetConnection(getActivity())) {
                OffsetInFolderRsp offsetInFolderRsp = CinnamonAPIManager.getInstance().getMessageOffsetInFolder(account,
                        messageModel.getMessage().getMailId());
                if (offsetInFolderRsp == null) {
                    subscriber.onNext(false);
                    return;
                } else {
                    if (messageModel.getOriginFoler() != null && messageModel.getOriginFoler()
                            .getFolderId() != null && !messageModel.getOriginFoler().getFolderId().equals("TRASH") && !messageModel
                            .getOriginFoler().getFolderId().equals("SPAM")) {
                        if (offsetInFolderRsp.getFolderId() != null && (offsetInFolderRsp.getFolderId()
                                .equals("TRASH") || offsetInFolderRsp.getFolderId().equals("SPAM"))) {
                            subscriber.onNext(false);
                            return;
                        }
                    }
                }
            }
            subscriber.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onNext(true);
        } finally {
            // onCompleted runs in finally, so it follows every path, including the early returns.
            subscriber.onCompleted();
        }
    }

    /**
     * The shared continuation once the message is ready; it reports the loaded content to the read
     * base fragment, clears loading and failure views, and renders either directly or with inline
     * image download depending on statusDisplayImage.
     */
    final void loadSentNotiMessage() {
        // Download callbacks can arrive after the fragment has left its activity; in that case
        // nothing is shown.
        if (!isAdded()) {
            LogUtils.i(TAG3, getLogPrefix() + " call showContent after detached");
            return;
        }

        LogUtils.i(TAG3, getLogPrefix() + " showContent statusDisplayImage:" + statusDisplayImage);
        if (container != null && container.getReadBaseFragment() != null) {
            container.getReadBaseFragment().onContentLoaded(position, messageModel.getMessage());
        }
        hideContentLoading();
        hideReadFailMessage();
        if (!statusDisplayImage) {
            showMessage();
        } else {
            showContentWithInlineDownload();
        }
    }

    /**
     * When inline images are missing, the body is shown first with loading placeholders, then all
     * inline images download; a success triggers a delayed refresh that loads the real files, and
     * a failure renders again with the flag off so the images point at their file paths.
     */
    private void showContentWithInlineDownload() {
        if (attachmentModel.hasNotDownloadedInlineAttachment()) {
            LogUtils.i(TAG3, getLogPrefix() + " showContent with inline download");
            statusDownloadingInlineImage = true;
            showMessage();
            inlineDownloadCommand = new DownloadAllInlineImageAttachmentCommand(getContext());
            inlineDownloadCommand.setParams(messageModel.getMessage()).setCallback(new CommandCallback() {
                @Override
                public void success(Object result) {
                    LogUtils.i(TAG3,
                            getLogPrefix() + " success download inline statusDownloadingInlineImage:" + statusDownloadingInlineImage);
                    // If onResume already reloaded the page and cleared the flag, the extra
                    // refresh is skipped.
                    if (statusDownloadingInlineImage) {
                        statusDownloadingInlineImage = false;
                        attachmentModel.refreshAttachList();
                        MailApplication.getInstance().getApplicationHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                refreshAfterInline();
                            }
                        }, 100);
                    }
                    inlineDownloadCommand = null;
                }

                @Override
                public boolean failure(Exception e) {
                    LogUtils.makeCrashReport(TAG3,
                            getLogPrefix() + " DownloadAllInlineImageAttachmentCommand failure", e);
                    statusDownloadingInlineImage = false;
                    showMessage();
                    inlineDownloadCommand = null;
                    return true;
                }

                // -1 makes refreshView see a read size different from the setting, so it rebuilds
                // the web view and calls loadContent, this time with the images on disk.
                private void refreshAfterInline() {
                    readSize = -1;
                    refreshView();
                }
            }).execute(getActivity());
        } else {
            LogUtils.i(TAG3, getLogPrefix() + " showContent");

            showMessage();
        }
    }


    /**
     * Parses the HTML only the first time a rewrite step needs it; later steps share the same
     * Document, so the body is parsed at most once.
     */
    private static Document ensureDocument(Document document, String html) {
        return (document == null) ? Jsoup.parse(html) : document;
    }

    /**
     * Renders the current message: it shows the more-download bar for partial bodies and builds
     * the HTML off the main thread; the main-thread subscriber wraps it in a full page and hands
     * it to the web view. The returned subscription is kept so onDestroyView can end it.
     */
    private void showMessage() {
        if (!isAdded()) {
            LogUtils.i(TAG3, getLogPrefix() + " call showMessage after detached");
            return;
        }
        if (messageModel.getMessage() == null) {
            LogUtils.i(TAG3, getLogPrefix() + " call showMessage no message");
            // Without a message the read screen is closed; the call is wrapped because container
            // can already be null.
            try {
               //detach 된 이후에는 경로를 잡을 수 없음.
                container.getReadBaseFragment().finishRead();
            } catch(Exception e) {
                e.printStackTrace();
            }

            return;
        }
        if (messageModel.getMessage() != null && !messageModel.getMessage().isFullDownloaded()) {
            moreDownloadWrap.setVisibility(View.VISIBLE);
            moreDownloadButton.setOnClickListener(clickListener);
        }
        showContentLoading();
        startTime = System.currentTimeMillis();
        subscription = Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                buildMessageHtml(subscriber);
            }
        }).subscribeOn(Schedulers.from(MailThreadPool.getPool())).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.exception(e);
                        hideContentLoading();
                        showReadFailMessage(R.string.read_fail);
                        // A body over the size limit also shows a notice dialog on the visible
                        // page, and confirming it closes the read screen.
                        if (isVisibleFragment() && e instanceof MessageTooLongException) {
                            dialog = new NewMailDialog.Builder(getActivity()).setTitle(R.string.notice)
                                    .setMessage(SStringUtils.getTemplateMessage(getContext(), R.string.dialog_message_too_long_to_read, "1.5").toString()).setPositiveButton()
                                    .setOnButtonClickListener((dialog, which) -> {

                                        container.getReadBaseFragment().finishRead();
                                    })
                                    .create();
                            dialog.show();
                        }
                    }

                    @Override
                    public void onNext(String data) {
                        String html = data;
                        try {
                            if (!attachmentView.visible()) {
                                attachmentView.show();
                            }

                            // Images are present but hidden, so the show-images bar is posted to
                            // the main handler.
                            if (!statusDisplayImage && MessageUtils.containImage(data)) {
                                MailApplication.getInstance().getApplicationHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        showToggleImage();
                                    }
                                });
                            }
                            // Sent notification, tracking and the reminder tooltip only run for
                            // the page the user is looking at.
                            if (isVisibleFragment()) {
                                sentNotiProcessor.callSentNoti();
                                sentSelectTiaraEvent();
                                if (reminderView.getVisibility() == View.VISIBLE) {
                                    reminderTooltip.show();
                                }
                            }
                            // Wraps the body in a page with a device-width viewport, telephone
                            // detection off, and the bundled read CSS and script; the subject is
                            // HTML-encoded so it cannot break the title markup.
                            html = "<!doctype html>\n" + "<html>\n" + "<head>\n" + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0 \"/>\n" + "    <meta name=\"format-detection\" content=\"telephone=no\" />\n" + "    <link rel=\"stylesheet\" href=\"file:///android_asset/read/read_content.css\">\n" + "    <script src=\"file:///android_asset/read/read_content.js\"></script>\n" + "    <title>" + TextUtils.htmlEncode(String.valueOf(messageModel
                                    .getDisplaySubject())) + "</title>\n" + "</head>\n" + "<body>\n" + data + "</body>\n" + "</html>";
                            CommonUtils.printMem(getLogPrefix() + " show webview");
                            // The loading view is hidden after 2000 ms at most, even if the web
                            // view has not yet called back.
                            hideContentLoading(2000);
                            webViewControl.show(html, new Runnable() {
                                @Override
                                public void run() {
                                    onLoadingDone();

                                }
                            });
                        } catch(Throwable e) {
                            // Any failure while handing the page to the web view is reported with
                            // the HTML length and turns into the failure screen.
                            LogUtils.makeCrashReport(TAG3,getLogPrefix() + " _showMessage size:" + String.valueOf(html.length()), e);
                            showReadFailure();
                        }
                    }
                });
    }

    /**
     * Runs on a worker thread and emits one HTML string or an error. It reads the body, filters
     * tags and enforces the size cap, then applies a series of rewrites, each gated by a cheap
     * substring check on the raw text before any parsing. The Document is serialised back only
     * when some step set modified.
     */
    private void buildMessageHtml(Subscriber<? super String> subscriber) {
        try {
            CommonUtils.printMem(getLogPrefix() + " start load mail ");
            String data = MessageUtils.getText(getContext(), messageModel.getMessage(), true);

            data = MessageUtils.filterBadTag(data);
            // Bodies of 1,048,576 characters or more are rejected; for example, exactly 1,048,576
            // characters throws, and 1,048,575 passes.
            if (data.length() >= 1048576) {
                throw new MessageTooLongException(data.length());
            }

            boolean modified = false;
            if (!statusDisplayImage) {
                // With images off, inline image references are disabled using the attachment list
                // before any parsing.
                data = MessageUtils.disableInlineImage(getContext(), data, attachmentModel.getAttachList(true));
            }
            Document document = null;
            long start1 = System.currentTimeMillis();
            Elements imgElements = null;
            // The img elements selected here are kept so the crossorigin step can reuse them
            // instead of selecting again.
            if (SentNotiProccessor.hasSentNotiUrl(data)) {
                document = ensureDocument(document, data);
                imgElements = document.select("img");
                sentNotiProcessor.processSentNotiTag(imgElements);
                CommonUtils.printMem(getLogPrefix() + " process sentnoti");
            }
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.d(TAG3, getLogPrefix() + "[DEBUG] find sentNotiUrl:" + (System.currentTimeMillis() - start1) + " all:" + (System.currentTimeMillis() - startTime));
            }
            long start2 = System.currentTimeMillis();
            // Drops crossorigin from every img element, reusing the earlier selection when one
            // exists.
            if (data.indexOf("crossorigin=\"anonymous\"") != -1) {
                document = ensureDocument(document, data);
                Elements elements = imgElements;
                if (elements == null) {
                    elements = document.select("img");
                }
                for (Element e : elements) {
                    LogUtils.d(TAG3, "removeElement:" + e.toString());
                    e.removeAttr("crossorigin");
                    modified = true;
                    CommonUtils.printMem(getLogPrefix() + " crossorigin");
                }
            }
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.d(TAG3, getLogPrefix() + "[DEBUG] remove crossOrigin:" + (System.currentTimeMillis() - start2) + " all:" + (System.currentTimeMillis() - startTime));
            }
            // 콘텐츠 Autolink 처리
            if (!AppProperties.isEnableJavaScript()) {
                document = ensureDocument(document, data);

                Elements elements = document.select("body").select("*");
                // Each element's direct text nodes are offered to webViewControl.autoLink; an
                // exception in one node is logged and the loop goes on with the rest.
                for (Element elm : elements) {
                    List<TextNode> textNodes = elm.textNodes();

                    for (TextNode textNode : textNodes) {
                        String text = textNode.text();
                        if (!TextUtils.isEmpty(text) && textNode.nodeName() != null && !textNode.nodeName()
                                .equalsIgnoreCase("a")) {
                            try {
                                if (webViewControl.autoLink(textNode, text)) {
                                    modified = true;
                                    CommonUtils.printMem(getLogPrefix() + " process autolink");

                                }
                            } catch(Exception e) {
                                LogUtils.exception(e);
                            }
                        }
                    }
                }
                if (BuildSettings.getInstance().isDebug()) {
                    LogUtils.d(TAG3,
                            getLogPrefix() + "[DEBUG] process autolink:" + (System.currentTimeMillis() - start2) + " all:" + (System.currentTimeMillis() - startTime));
                }
            }
            long start5 = System.currentTimeMillis();
            // txc-signature_yoga 의 word-break 처리 원복
            if (data.indexOf("txc-signature_yoga") != -1) {
                // Every matching signature div gets its style attribute replaced by
                // white-space:nowrap, so any earlier inline style on it is lost.
                document = ensureDocument(document, data);
                Elements elements = document.select("div#txc-signature_yoga");
                for (Element element : elements) {
                    element.attr("style", "white-space:nowrap");
                    modified = true;
                    CommonUtils.printMem(getLogPrefix() + " process workbreak");
                }
            }
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.d(TAG3, getLogPrefix() + "[DEBUG] signature word-break:" + (System.currentTimeMillis() - start5) + " all:" + (System.currentTimeMillis() - startTime));
            }
            // viewport 의 maximum-scale 을 scale 로 대체
            if (data.indexOf("maximum-scale=") != -1) {
                document = ensureDocument(document, data);
                Elements elements = document.select("meta");
                for (Element meta : elements) {
                    // Only viewport meta tags change; for example, content "width=device-width,
                    // maximum-scale=1.0" becomes "width=device-width, scale=1.0".
                    if (meta.attr("name") != null && meta.attr("name").equalsIgnoreCase("viewport")) {
                        String maxScaleAttr = meta.attr("content");
                        if (maxScaleAttr != null) {
                            meta.attr("content", maxScaleAttr.replace("maximum-scale=", "scale="));
                            modified = true;
                            CommonUtils.printMem(getLogPrefix() + " process maximum-scale");
                        }
                    }
                }
            }
            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.d(TAG3, getLogPrefix() + "[DEBUG] remove maximum-scale:" + (System.currentTimeMillis() - start5) + " all:" + (System.currentTimeMillis() - startTime));
            }
            // media query 삭제
            if (data.indexOf("@media") != -1) {
                document = ensureDocument(document, data);
                Elements elements = document.select("style");
                for (Element style : elements) {
                    String html = style.html();
                    // A style block that contains @media together with screen, min-width or
                    // max-width is emptied and removed as a whole, including any rules outside the
                    // media query.
                    if (!TextUtils.isEmpty(html) && html.contains("@media")) {
                        if (html.contains("screen") || html.contains("min-width") || html.contains("max-width")) {
                            style.html("");
                            style.remove();
                            modified = true;
                            CommonUtils.printMem(getLogPrefix() + " process remove media query");
                        }
                    }
                }
            }
            if (data.indexOf("embed") != -1 || data.indexOf("EMBED") != -1) {
                document = ensureDocument(document, data);
                Elements elements = document.select("embed,x-embed");
                for (Element embed : elements) {
                    if (!embedEnabled) {
                        if (embed.tagName().equalsIgnoreCase("embed") || embed.tagName().equalsIgnoreCase("x-embed")) {
                            embed.before(
                                    "<a href=\"mailapp://openEmbed\"><img src=\"https://img.example/mimg/16mail/alert_contents.png\"></a>");
                            embed.remove();
                            modified = true;
                        }
                    }
                }
            }

            long start4 = System.currentTimeMillis();
            // Inline images come in two forms: cid: references and src values that already point
            // into this app's cache directory.
            String cacheLocalFilePath = getContext().getCacheDir().toString();
            if (data.contains("cid:") || data.contains(cacheLocalFilePath)) {
                LogUtils.i(TAG3, getLogPrefix() + " has inline ");
                document = ensureDocument(document, data);
                Elements elements = document.select("img");
                for (Element elem : elements) {
                    String srcAttr = elem.attr("src");

                    if (srcAttr != null && srcAttr.contains("cid:")) {
                        for (DAttachment attachment : attachmentModel.getAttachList(true)) {
                            if (attachment.isAttachment() && !attachment.isInline()) {
                                continue;
                            }

                            String path = attachment.getPath(getContext());
                            Pattern p = Pattern.compile(Pattern.quote("cid:" + attachment.getContentId()));
                            Matcher m = p.matcher(srcAttr);
                            if (m.find()) {
                                if (DAttachment.isDownloaded(getContext(), attachment) || !statusDownloadingInlineImage) {
                                    srcAttr = m.replaceAll("file://" + path);
                                } else {
                                    elem.attr("width", "auto");
                                    elem.attr("height", "auto");
                                    elem.attr("max-width", "auto");
                                    elem.attr("max-height", "auto");
                                    srcAttr = m.replaceAll("file:///android_asset/read/inline_image_loading.gif");
                                }
                                LogUtils.i(TAG3, getLogPrefix() + " replaced loading");
                                modified = true;
                                elem.attr("src", srcAttr);
                                CommonUtils.printMem(getLogPrefix() + " process inline loading");
                            }
                        }
                    } else if (srcAttr != null && srcAttr.contains(cacheLocalFilePath)) {
                        LogUtils.d(TAG3,
                                getLogPrefix() + "[inline] srcAttr:" + srcAttr + " statusDownloadingInlineImage:" + statusDownloadingInlineImage);

                        for (DAttachment attachment : attachmentModel.getAttachList(true)) {

                            LogUtils.d(TAG3,
                                    getLogPrefix() + "[inline] attachment.isInline():" + attachment.isInline() + " attachment.isAttachment():" + attachment
                                            .isAttachment() + " dn:" + DAttachment.isDownloaded(getContext(), attachment));

                            if (attachment.isAttachment() && !attachment.isInline()) {
                                continue;
                            }

                            String path = attachment.getPath(getContext());

                            if (srcAttr.contains(path)) {
                                if (!DAttachment.isDownloaded(getContext(), attachment) && statusDownloadingInlineImage) {
                                    elem.attr("width", "auto");
                                    elem.attr("height", "auto");
                                    elem.attr("max-width", "auto");
                                    elem.attr("max-height", "auto");
                                    elem.attr("src", "file:///android_asset/read/inline_image_loading.gif");
                                    CommonUtils.printMem(getLogPrefix() + " process inline replace");
                                    modified = true;
                                } else {
                                    LogUtils.i(TAG3, getLogPrefix() + "[DEBUG] refresh view");
                                }
                            }

                        }
                    }
                }
                CommonUtils.printMem(getLogPrefix() + " inline image");
            }

            if (BuildSettings.getInstance().isDebug()) {
                LogUtils.d(TAG3, getLogPrefix() + "[DEBUG] apply inline attach:" + (System.currentTimeMillis() - start4) + " all:" + (System.currentTimeMillis() - startTime));
            }
            long start6 = System.currentTimeMillis();
            // When no step changed anything, the original string is kept even if it was parsed.
            if (document != null && modified) {
                data = document.html();
                LogUtils.d(TAG3,
                        getLogPrefix() + "[DEBUG] modifed toHtml:" + (System.currentTimeMillis() - start6) + " all:" + (System.currentTimeMillis() - startTime));
            } else {
                LogUtils.d(TAG3,
                        getLogPrefix() + "[DEBUG] toHtml:" + (System.currentTimeMillis() - start6) + " all:" + (System.currentTimeMillis() - startTime));
            }

            // get() waits for ParseBigAttachment, so bigAttachments is filled before the HTML is
            // emitted and the web view can report big-attachment links.
            MailThreadPool.getPool().submit(new ParseBigAttachment(data, bigAttachments, document)).get();

            subscriber.onNext(data);
        } catch(Throwable e) {
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }
    }

    /**
     * In thread view the page scrolls down to the header top plus the related-message margin once
     * loading is done; with touch exploration, the content is reloaded a single time per fragment.
     */
    private void onLoadingDone() {
        LogUtils.d(TAG3, getLogPrefix() + " loading done " + messageModel.getDisplaySubject());
        if (isThreadView()) {
            scrollView.smoothScrollTo(0, getView().findViewById(R.id.read_header_top_layer_wrap).getTop() + getResources()
                    .getDimensionPixelSize(R.dimen.read_related_message_layer_margin_top));

        }
        if (accessibilityRefreshPending && AccessibilityUtil.isTouchExploreEnable(getActivity())) {
            accessibilityRefreshPending = false;
            refreshViewOnlyContent();
        }
    }

    /**
     * Starts true and is cleared after the first accessibility reload in onLoadingDone, so later
     * loads do not reload again.
     */
    boolean accessibilityRefreshPending = true;

    private void showContentLoading() {
        LogUtils.v(TAG3, getLogPrefix() + " showContentLoading");
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideContentLoading() {
        LogUtils.v(TAG3, getLogPrefix() + " hideContentLoading");
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading view after the given delay through the application's no-duplication
     * runner.
     */
    public void hideContentLoading(int delay) {
        LogUtils.v(TAG3, getLogPrefix() + " hideContentLoading");
        MailApplication.getInstance().runWithNoDuplicationRun(new Runnable() {
            @Override
            public void run() {
                onDelayedHideLoading();
            }
        }, delay);
    }

    private void onDelayedHideLoading() {
        hideContentLoading();
    }

    /**
     * Shows the failure text and its wrapper and hides the content layer and the end divider.
     */
    protected void showReadFailMessage(int resId) {
        LogUtils.v(TAG3, getLogPrefix() + " showReadFailMessage");
        ((TextView) rootView.findViewById(R.id.read_loading_fail_message)).setText(resId);
        rootView.findViewById(R.id.read_loading_fail_wrap).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.read_content_layer).setVisibility(View.GONE);
        rootView.findViewById(R.id.end_divider).setVisibility(View.GONE);
    }

    /**
     * Shows the content layer again; the end divider is left as it is.
     */
    protected void hideReadFailMessage() {
        LogUtils.v(TAG3, getLogPrefix() + " hideReadFailMessage");
        rootView.findViewById(R.id.read_loading_fail_wrap).setVisibility(View.GONE);
        rootView.findViewById(R.id.read_content_layer).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the image bar with two buttons: one shows images in this message, the other always
     * allows images from this sender.
     */
    private void showToggleImage() {
        LogUtils.v(TAG3, getLogPrefix() + " showToggleImage");
        final View toggleLayer = rootView.findViewById(R.id.read_toggle_image);
        toggleLayer.setVisibility(View.VISIBLE);
        View dividerLayer = rootView.findViewById(R.id.hlist_padding_divider);
        dividerLayer.setVisibility(View.VISIBLE);
        final View toggleImageLayer = rootView.findViewById(R.id.read_toggle_image_layer);
        final View toggleImageAddressLayer = rootView.findViewById(R.id.read_toggle_image_address_layer);

        View button = rootView.findViewById(R.id.read_toggle_image_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowImageAllClick(toggleImageLayer, toggleImageAddressLayer, v);
            }
        });

        button = rootView.findViewById(R.id.read_toggle_image_address_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowImageAddressClick(toggleLayer, v);
            }
        });
    }

    /**
     * Turns images on, lets the web view show them, swaps the bar to the sender option, then takes
     * the inline-download path so missing inline images are fetched and the body renders again.
     */
    private void onShowImageAllClick(final View toggleImageLayer, final View toggleImageAddressLayer, View v) {
        sendClick("toggleShowImageAll");
        statusDisplayImage = true;
        webViewControl.showImageInWeb();
        toggleImageLayer.setVisibility(View.GONE);
        toggleImageAddressLayer.setVisibility(View.VISIBLE);
        showContentWithInlineDownload();
    }

    /**
     * Adds the sender address to the allow list for this account, so isImageAllowed is true the
     * next time the message opens; the current body is not reloaded, only resized.
     */
    private void onShowImageAddressClick(final View toggleImageLayer, View v) {
        sendClick("toggleShowImageAddress");
        toggleImageLayer.setVisibility(View.GONE);
        rootView.findViewById(R.id.hlist_padding_divider).setVisibility(View.GONE);

        AllowImageDAO.getInstance().add(getContext(), messageModel.getMessage().getAccountId(), SStringUtils
                .getEmailAddress(messageModel.getFrom()));

        if (container != null && container.getReadBaseFragment() != null) {
            container.getReadBaseFragment().updateToolbar();
        }
        webViewControl.requestResize();
    }

    /**
     * True when AllowImageDAO lists the sender's email address for the message's account.
     */
    private boolean isImageAllowed() {
        return AllowImageDAO.getInstance().has(getContext(), messageModel.getMessage().getAccountId(), SStringUtils
                .getEmailAddress(messageModel.getFrom()));
    }


    /**
     * Collapses a visible view by shrinking its height to 0 while fading it out over 450 ms and
     * setting it GONE at the end; a hidden view is shown at wrap-content height and faded in, and
     * the arrow button rotates to match.
     */
    public void toggleView(int resId, int btnId) {
        final View v = rootView.findViewById(resId);
        final ImageView btn = (ImageView) rootView.findViewById(btnId);

        if (v.getVisibility() == View.VISIBLE) {
            LogUtils.v(TAG3, getLogPrefix() + " address collapsed");
            ResizeHeightAnimation anim = AnimUtils
                    .getResizeHAnim(rootView.findViewById(R.id.read_header_top_layer_wrap), v, v.getHeight(), 0, 450);
            AlphaAnimation alpha = AnimUtils.getAlphaAnimation(1.0f, 0.0f, 0, 450);
            AnimUtils.startAnimset(v, 450, new AnimUtils.AnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                }
            }, anim, alpha);
            AnimUtils.rotateAnimReverse(btn, false, 450);
        } else {
            LogUtils.v(TAG3, getLogPrefix() + " address expanded");
            v.setVisibility(View.VISIBLE);
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            AnimUtils.alphaAnim(v, 0.0f, 1.0f, 0, 450);
            AnimUtils.rotateAnimReverse(btn, true, 450);
            sendClick("addressinfo");
        }
    }

    /**
     * Routes header, reminder, reload, more-download and download-all taps; a tap is ignored while
     * the scroll view is scrolling or multi-touched, so drags do not trigger buttons.
     */
    private class ReadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (scrollView.isScrolled() || scrollView.isMultitouch()) {
                return;
            }

            switch (v.getId()) {
                case R.id.read_from_text_layer:
                case R.id.read_profile:
                    toggleView(R.id.read_header_more, R.id.read_header_more_btn);
                    break;
                case R.id.reminder:
                    // The dialog starts at the existing reminder time if there is one, otherwise
                    // at the next hour; for example, 2:37 PM gives 3:00:00 PM. The dialog opens 50
                    // ms later.
                    final Calendar candidate = Calendar.getInstance();
                    if (ReminderDAO.getInstance().hasAlarm(messageModel.getMessage())) {
                        ReminderModel model = ReminderDAO.getInstance()
                                .getCurrentModel(getContext(), messageModel.getMessage());
                        if (model != null) {
                            candidate.setTime(new Date(model.getRemindDate()));
                        }
                    } else {
                        candidate.setTime(new Date());
                        candidate.set(Calendar.HOUR, candidate.get(Calendar.HOUR) + 1);
                        candidate.set(Calendar.MINUTE, 0);
                        candidate.set(Calendar.SECOND, 0);
                    }
                    LogUtils.i(TAG3, getLogPrefix() + " click reminder ");
                    MailApplication.getInstance().getApplicationHandler().postDelayed(new Runnable() {
                        public void run() {
                            showReminderDialogLater(candidate);
                        }
                    }, 50);
                    sendClick("showRemider");
                    break;

                case R.id.btn_read_reload:
                    LogUtils.i(TAG3, getLogPrefix() + " click reload ");
                    sendClick("loadFailReload");
                    // Clears the stored download and then runs refreshContent with the returned
                    // message, which downloads and renders it again.
                    if (messageModel.hasMessage()) {
                        new ClearDownloadMessage(getActivity()).setParams(messageModel.getMessage()).setCallback(new CommandCallback() {

                            @Override
                            public void success(Object result) {
                                SMessage message = (SMessage) result;
                                LogUtils.d(TAG3,
                                        getLogPrefix() + " clickReload success:" + messageModel
                                                .getDisplaySubject() + " date:" + new Date(
                                                messageModel.getReceivedDate()).toLocaleString());
                                messageModel.setMessage(message);
                                refreshContent(messageModel.getMessage());
                            }
                        }).execute(getActivity());
                    }
                    break;

                case R.id.btn_more_download:
                    LogUtils.i(TAG3, getLogPrefix() + " click imap download more ");
                    // The button hides at once so it cannot be tapped twice; on success the
                    // wrapper hides and the full body is rendered through loadSentNotiMessage.
                    moreDownloadButton.setVisibility(View.GONE);
                    showContentLoading();
                    new DownloadFullMessageCommand(getContext()).setParams(
                            messageModel.getMessage()).setCallback(new CommandCallback() {

                        @Override
                        public void success(Object result) {
                            SMessage message = (SMessage) result;
                            hideContentLoading();
                            moreDownloadWrap.setVisibility(View.GONE);
                            LogUtils.d(TAG3,
                                    getLogPrefix() + " clickMoreDownload success:" + messageModel
                                            .getDisplaySubject() + " date:" + new Date(
                                            messageModel.getReceivedDate()).toLocaleString());
                            messageModel.setMessage(message);
                            loadSentNotiMessage();
                        }
                    }).execute(getActivity());
                    sendClick("downloadfullmessage");
                    break;

                case R.id.read_attachment_download_all:
                    sendClick("download all");
                    LogUtils.i(TAG3, getLogPrefix() + " click download all ");
                    // Without a network connection a warning shows and no permission is requested;
                    // a denied permission ends with no further action.
                    if (!NetworkUtils.checkInternetConnection(getContext())) {
                        snackbarWarn(getString(R.string.error_network));
                        return;
                    }
                    permissionCheck(getActivity(), new AttachmentDownloader.PreProcessDownloadingPolicy() {

                        @Override
                        public void onSuccess() {
                            attachmentView.downloadAll();
                        }

                        @Override
                        public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {

                        }
                    });
                    break;
            }
        }

        private void showReminderDialogLater(Calendar candidate) {
            showReminderDialog(candidate);
        }
    }

    public int getPosition() {
        return position;
    }

    public Account getAccount() {
        return account;
    }

    public long getMesssageId() {
        return messageId;
    }

    /**
     * Reloads the message row by id so it reflects changes made elsewhere. A missing row stops
     * here, and a row that is not downloaded goes through displayMessage. Otherwise the related
     * messages and star are refreshed and the content reloads only if the read size changed.
     */
    public void refreshView() {
        if (messageModel.getMessage() != null) {
            messageModel.setMessage(MessageDAO.getInstance().getMessage(getContext(), messageModel.getMessage().getId()));
        }
        if (messageModel.getMessage() == null) {
            LogUtils.e(TAG3, "read] no message return; ");
            return;
        } else {
            LogUtils.i(TAG3, getLogPrefix() + " refreshView:" + messageModel.getMessageInfoStr());
            if (!messageModel.getMessage().isDownloaded()) {
                displayMessage();
                return;
            } else {
                relatedMessageView.showRelatedMessage();
            }
        }
        if (rootView != null) {
            Star star = (Star) rootView.findViewById(R.id.read_star);
            star.setStar(StarType.parse(messageModel.getFlag()));
        }
        int readSize = EnvManager.getInstance().getReadSize();


        if (this.readSize != readSize) {
            this.readSize = readSize;
            webViewControl.initWebView(statusDisplayImage, this.readSize);
            loadContent();
        }
    }

    /**
     * Syncs the star from the model, then rebuilds the web view and reloads content, but only for
     * a message that exists and is downloaded.
     */
    @Override
    public void refreshViewOnlyContent() {
        LogUtils.i(TAG3, getLogPrefix() + " refreshViewOnlyContent");
        if (rootView != null) {
            Star star = (Star) rootView.findViewById(R.id.read_star);
            star.setStar(StarType.parse(messageModel.getFlag()));
        }
        if (messageModel.getMessage() == null || !messageModel.getMessage().isDownloaded()) {
            LogUtils.w(TAG3, getLogPrefix() + " refreshViewOnlyContent fail. no message or no download");
            return;
        }
        webViewControl.initWebView(statusDisplayImage, readSize);
        loadContent();
    }

    /**
     * Scrolls by the content's full height, which covers at least the distance left to the bottom.
     */
    public void scrollToBottom () {
        if (!scrollView.isBottom()) {
            LogUtils.v(TAG3, getLogPrefix() + " scrollToBottom");
            scrollToBottom(0, scrollView.getChildAt(0).getHeight());
        }
    }

    /**
     * The scroll runs on the scroll view's queue after the delay; nothing happens before the view
     * exists.
     */
    public void scrollToBottom(int delay, final int targetScrollY) {
        if (scrollView != null) {
            LogUtils.v(TAG3, getLogPrefix() + " scrollToBottom delta:" + targetScrollY);
            scrollView.postDelayed(new Runnable() {

                @Override
                public void run() {

                    scrollByDelta(targetScrollY);
                }
            }, delay);
        }
    }

    private void scrollByDelta(int delta) {
        scrollView.smoothScrollBy(0, delta);
    }

    /**
     * False while a scroll or multi-touch gesture is in progress, the same test ReadClickListener
     * uses to ignore taps.
     */
    public boolean isValidScrollState() {
        return !scrollView.isScrolled() && !scrollView.isMultitouch();
    }

    /**
     * Replaces the message and, if there is one, recomputes the image flag, account and read size
     * before rendering it again; with no message, displayMessage shows the failure screen.
     */
    public void refreshContent(SMessage message) {
        messageModel.setMessage(message);
        LogUtils.d(TAG3, getLogPrefix() + " refreshContent success:" + messageModel.getDisplaySubject() + " date:" + new Date(
                messageModel.getReceivedDate()).toLocaleString());
        if (messageModel.hasMessage()) {
            statusDisplayImage = (EnvManager.getInstance().isDisplayImage() && !messageModel.isSpamFolder())
                    || isImageAllowed();

            account = AccountManager.getInstance().getAccount(message.getAccountId());
            readSize = EnvManager.getInstance().getReadSize();
        }
        displayMessage();
        refreshView();
    }

    /**
     * Called with a link URL from the web view; only URLs collected by ParseBigAttachment open the
     * action chooser and return true. The chooser flag is true only for video, image, audio, PDF
     * or Office Open XML mime types guessed from the file name; for example, "report.pdf" gives
     * true.
     */
    @Override
    public boolean downloadBigAttachment(final String url) {
        if (bigAttachments.containsKey(url)) {
            final BigAttachment attach = bigAttachments.get(url);
            String mimeType = FileUtils.guessContentType(attach.getName());
            dialog = new BigAttachmentActionChooser(getActivity(), mimeType != null && (mimeType.startsWith("video") || mimeType
                    .startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("application/pdf") || mimeType
                    .startsWith("application/vnd.openxmlformats")),
                    v -> onBigAttachmentAction(url, attach, mimeType, v));
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Closes the chooser and then saves the file, opens it after a network check, or copies the
     * URL to the clipboard, depending on the button tapped.
     */
    private void onBigAttachmentAction(final String url, BigAttachment attach, String mimeType, View v) {
        dialog.dismiss();
        switch (v.getId()) {
            case R.id.attach_chooser_click_save:
                if (bigAttachments.containsKey(url)) {
                    BigAttachment bigAttachment = bigAttachments.get(url);
                    if (bigAttachment != null) {
                        sendClick("download big");
                        LogUtils.d(TAG3, getLogPrefix() + " download big attachment url:" + url);
                        AttachmentDownloader.getInstance().downloadBigAttachment(getActivity(), messageModel.getMessage(),
                                bigAttachment, true, true, new AttachDownloadListener() {
                            @Override
                            public void preProcess(long size) {
                                snackbarConfirm(getString(R.string.download_start_big_download));
                            }

                            @Override
                            public void onEvent(Message message) {
                                // Events whose what is 8 carry a file name in their data bundle,
                                // which is shown as a snackbar.
                                if (message.what == 8) {
                                    Bundle data = message.getData();
                                    snackbarConfirm(data.getString("filename"));
                                }
                            }

                            @Override
                            public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {
                                // A cancel shows nothing, a duplicate request shows the
                                // already-downloading warning, and every other code shows the
                                // generic download failure.
                                if (code != AttachmentDownloader.PreDownloadErrorCode.FAIL_CANCEL
                                        && code != AttachmentDownloader.PreDownloadErrorCode.FAIL_DUPLICATION_REQUEST) {
                                    snackbarWarn(R.string.download_fail);
                                    return;
                                }
                                if (code == AttachmentDownloader.PreDownloadErrorCode.FAIL_DUPLICATION_REQUEST) {
                                    snackbarWarn(R.string.download_fail_downloading);
                                }
                            }
                        });
                    } else {
                        LogUtils.w(TAG3, getLogPrefix() + " no big attachment fail");
                    }
                }
                break;
            case R.id.attach_chooser_click_play:
                NetworkUtils.checkNetwork(getActivity(), code -> openBigAttachment(attach, url, mimeType, code));
                break;
            case R.id.attach_chooser_click_copy_clipboard:
                ClipboardManager ClipMan = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("bigattachment_url", url);
                ClipMan.setPrimaryClip(clip);
                MailToast.makeText(R.string.copy_clipboard).show();
                break;
        }
    }

    /**
     * With a network, an event with the file extension is tracked when one exists, then the URL is
     * opened in an outside app with the guessed mime type, and a snackbar appears if none can open
     * it; without a network only the error snackbar is shown.
     */
    private void openBigAttachment(BigAttachment attach, String url, String mimeType, NetworkUtils.NetworkCode code) {
        switch (code) {
            case SUCCESS:
                try {
                    if (attach != null && !TextUtils.isEmpty(DAttachment.getExtByFileName(attach.getName()))) {
                        TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.READ,
                                TrackedLogManager.EventName.READ_SHOW_ATTACHMENT, DAttachment
                                .getExtByFileName(attach.getName()), null);
                    }
                } catch(Exception e) {
                    LogUtils.exception(e);
                }
                try {
                    ActivityUtils.openApp(getActivity(), Uri.parse(url), mimeType);
                } catch(Exception e2) {
                    snackbar(getString(R.string.dialog_message_view_file), null, 0, null);
                }
                break;
            case NO_NETWORK:
                MailSnackbar.getInstance().snackbar(getActivity(), getString(R.string.error_network), null,
                        1, null).show();
                break;
        }
    }

    /**
     * Called by ReminderDAO when any reminder is deleted; the icon is recomputed for this page's
     * message, and a call before the views exist is ignored.
     */
    @Override
    public void onDeleted(ReminderModel model) {
        if (messageModel == null || reminderIcon == null) {
            return;
        }
        if (ReminderDAO.getInstance().hasAlarm(messageModel.getMessage())) {
            reminderIcon.setImageResource(R.drawable.btn_i_schedule_on);
        } else {
            reminderIcon.setImageResource(R.drawable.btn_i_schedule);
        }
    }

    public SMessage getCurrentMessage() {
        return messageModel != null ? messageModel.getMessage() : null;
    }

    public ReadBaseFragment getReadBaseFragment() {
        return container != null ? container.getReadBaseFragment() : null;
    }

    /**
     * Makes the page readable for touch exploration, shows the reminder tooltip, triggers the sent
     * notification and sends the attachment and swipe tracking events.
     */
    @Override
    public void onPageSelected() {
        LogUtils.i(TAG3, "pager:selected:" + LogUtils.getMaskedString(messageModel.getDisplaySubject()));
        if (attachmentView != null) {
            attachmentView.onPageSelected();
        }
        if (AccessibilityUtil.isTouchExploreEnable(getContext())) {
            rootView.setVisibility(View.VISIBLE);
            LogUtils.d(TAG3, "[ACCESSIBILITY] VISIBLE " + getCurrentMessage().getDisplaySubject());
        }
        if (reminderTooltip != null && reminderView.getVisibility() == View.VISIBLE) {
            reminderTooltip.show();
        }
        onMessageSelected();
        sentSelectTiaraEvent();
        sentSelectTiaraEventForSwipe();
    }

    public void onMessageSelected() {
        LogUtils.d(TAG3, "pager:message selected:");
        sentNotiProcessor.callSentNoti();
    }

    /**
     * The label depends on the attachment kinds: normal plus big gives "all", big only "big",
     * normal only "normal", and none "none". Inline parts add "|Inline", or give "Inline" alone;
     * for example, normal attachments with two inline images give "normal|Inline".
     */
    public void sentSelectTiaraEvent() {
        boolean hasInlineAttach = attachmentModel != null
                && attachmentModel.getInlineAttachmentCount() > 0 ;
        boolean hasAttach = attachmentModel != null && attachmentModel.hasAttachments();
        boolean hasBigAttach = bigAttachments != null && bigAttachments.size() > 0;

        String ev;
        if (hasAttach && hasBigAttach) {
            ev = "all" + (hasInlineAttach ? "|Inline" : "");
            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.READ, TrackedLogManager.EventName.READ_ATTACH_MAIL, ev, null);
        } else if (hasBigAttach) {
            ev = "big" + (hasInlineAttach ? "|Inline" : "");
            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.READ, TrackedLogManager.EventName.READ_ATTACH_MAIL, ev, null);
        } else if (hasAttach) {
            ev = "normal" + (hasInlineAttach ? "|Inline" : "");
            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.READ, TrackedLogManager.EventName.READ_ATTACH_MAIL, ev, null);
        } else {
            ev = hasInlineAttach ? "Inline" : "none";
            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.READ, TrackedLogManager.EventName.READ_ATTACH_MAIL, ev, null);
        }

    }

    /**
     * Sends the swipe tracking events; any exception is logged and the rest are skipped.
     */
    public void sentSelectTiaraEventForSwipe() {
        try {
            InternetAddress[] addressFrom = SStringUtils.parseAddress(messageModel.getFrom());
            String addr = null;
            if (addressFrom != null && addressFrom.length > 0 && addressFrom[0] != null) {

                addr = addressFrom[0].getAddress();
                if (!TextUtils.isEmpty(addr)) {
                    int pos = addr.indexOf("@");
                    // The folder and ad events need a sender address with '@' after at least one
                    // character; an address that starts with '@' or has none is skipped.
                    if (pos > 0) {
                        String domain = addr.substring(pos + 1);

                        //read에 들어오기 전 폴더 id 처리
                        if (account.isDaum() && messageModel.getFolder() != null && messageModel.getMessage() != null) {
                            String tranFolderId = MessageModel.getOriginalFolderId(messageModel.getFolder(), messageModel.getMessage()
                                    .getFolderId());
                            String folderString = SFolderUtils.getFolderNameForTiara(messageModel.getFolder());

                            if (!TextUtils.isEmpty(tranFolderId) && !TextUtils.isEmpty(folderString)) {

                                // When the original folder id and the folder's tracking name are
                                // equal the id is sent alone; otherwise the name, an underscore
                                // and the id, e.g. "A" and "B" give "A_B".
                                if (tranFolderId.equals(folderString)) {
                                    TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager
                                            .EventCategory.READ, TrackedLogManager.EventName.READ_FOLDER_ID_SWIPE, tranFolderId, null);
                                } else {
                                    TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager
                                            .EventCategory.READ, TrackedLogManager.EventName.READ_FOLDER_ID_SWIPE, folderString + "_" + tranFolderId, null);
                                }
                            }
                        }
                        // Subjects that start with the fixed prefix send the time elapsed since
                        // the message was received, as a day string; all others send "no-ad".
                        if (messageModel != null && !TextUtils.isEmpty(messageModel.getDisplaySubject()) && messageModel
                                .getDisplaySubject().startsWith("(\uad11\uace0)")) {
                            long responseTime = System.currentTimeMillis() - messageModel.getReceivedDate();
                            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager
                                    .EventCategory.READ, TrackedLogManager.EventName.READ_AD_MAIL_SWIPE, TrackedLogManager
                                    .getTimeToDayString(responseTime), null);
                        } else {
                            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager
                                    .EventCategory.READ, TrackedLogManager.EventName.READ_AD_MAIL_SWIPE, "no-ad", null);
                        }
                    }
                }
            }
            // Messages read from the self folder also send a separate swipe event, whether or not
            // the sender check passed.
            if (messageModel != null && messageModel.getFolder() instanceof DaumSelfFolder) {
                TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager
                        .EventCategory.READ, TrackedLogManager.EventName.READ_TO_ME_MAIL, "swipe", null);
            }
        } catch(Exception e) {
            LogUtils.exception(e);
            return;
        }
    }

    /**
     * Hides the page for touch exploration and closes the tooltip and reply layer, so none of them
     * stay open on a page the user swiped away from.
     */
    @Override
    public void onPageUnSelected() {
        LogUtils.d(TAG3, "pager:unselected:" + messageModel.getDisplaySubject());
        if (AccessibilityUtil.isTouchExploreEnable(getContext())) {
            rootView.setVisibility(View.INVISIBLE);
            LogUtils.d(TAG3, "[ACCESSIBILITY] INVISIBLE " + getCurrentMessage().getDisplaySubject());
        }
        if (reminderTooltip != null) {
            reminderTooltip.dismiss();
        }
        if (simpleReplyLayer != null) {
            simpleReplyLayer.collapse();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (reminderTooltip != null) {
            reminderTooltip.onPageScrollStateChanged(state);
        }
    }

    /**
     * True only when this fragment is the current fragment of the ReadViewPager; false when the
     * pager or its adapter is missing.
     */
    @Override
    public boolean isVisibleFragment() {
        return pager == null || pager.getAdapter() == null ? false : this == ((ReadViewPager) pager).getCurrentFragment();
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    public ReadWebViewControl getWebViewControl() {
        return webViewControl;
    }

    /**
     * "[read][n]" with the page position, or "[read][-1]" when the pager or its adapter is
     * missing.
     */
    public String getLogPrefix() {
        return pager == null
                || pager.getAdapter() == null ? "[read][-1]" : ("[read][" + String.valueOf(position) + "]");
    }

    /**
     * Takes effect at the next buildMessageHtml; content already rendered keeps its embed
     * placeholders.
     */
    public void setEnableEmbedTag(boolean enable) {
        embedEnabled = enable;
    }
}
