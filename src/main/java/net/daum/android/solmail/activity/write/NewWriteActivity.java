/*
 * Runs the mail compose screen. onCreate reads a write mode and extras from the launching intent.
 * From these, from saved state, from a failed-send record or from a share or mailto intent, it
 * fills the recipients, subject, body and attachments. When the user sends or saves,
 * buildWriteEntity collects the screen into a WriteEntity, and validateAndSend passes it through
 * confirmation dialogs to SendAPI. Three BubbleHandler instances own the to, cc and bcc address
 * bubbles, and attachFiles is the one list that both attachment views render. The sender comes
 * from SenderItemManager, which loadSenders fills at once with accounts and later, asynchronously,
 * with per-account sender addresses; applySenderAccount then points the account field at the
 * chosen sender's account. editTextInitialize must run before anything touches the bubble
 * handlers, and loadSenders before updateRecipientsForMode, because the latter reads the current
 * sender.
 */
package net.daum.android.solmail.activity.write;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.activity.read.attachment.AttachmentView;
import net.daum.android.solmail.activity.setting.SettingUtils;
import net.daum.android.solmail.adapter.SuggestAdapter;
import net.daum.android.solmail.adapter.WriteAttachmentThumbnailHorizontalAdapter;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.anim.ResizeHeightAnimation;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.SendAPI;
import net.daum.android.solmail.api.model.CinnamonSenderItem;
import net.daum.android.solmail.command.SeenMessagesCommand;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.WriteEntityDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileAttachInfo;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.sync.cinnamon.CinnamonSyncManager;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AddressUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.SchemeActorRequest;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.util.daum.DaumMessageUtils;
import net.daum.android.solmail.widget.ListenableScrollView;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.SubjectEditText;
import net.daum.android.sticker.StickerImageLoader;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.utils.StickerUtils;
import net.daum.android.sticker.view.NewStickerTabLayout;
import net.daum.android.sticker.view.StickerView;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewWriteActivity extends BaseSyncFragmentActivity implements
        BubbleHandler.OnSuggestItemClickListener, WriteAttachmentThumbnailHorizontalAdapter.WriteThumbnailDeleteListener,
        NewStickerTabLayout.OnStickerItemClickListener {

    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String logTag5 = "NewWriteActivity";

    public static final String SIMPLE_REPLY_TO_ADDRESS = "simple_reply_to_address";

    /**
     * Intent extra keys read in onCreate; KEY_WRITE_MESSAGE_IDS carries a long[] used only by
     * reply, reply-all and transmit, and setupReplyMode reads KEY_WRITE_QUICK_MESSAGE to prefill
     * the body.
     */
    public static final String KEY_WRITE_MODE = "mode",
            KEY_WRITE_MESSAGE_IDS = "messageIds",
            KEY_WRITE_REWRITE_MESSAGE = "rewriteMessage",
            KEY_WRITE_TO_NAME = "toName",
            KEY_WRITE_TO_EMAIL = "toEmail",
            KEY_WRITE_QUICK_MESSAGE = "quickMessage";
    /**
     * Values compared only against writeMode; saveDraft uses WRITE_MODE_DRAFT as the entity
     * command type, and WRITE_MODE_TO_ME turns on toMeMode in onCreate.
     */
    public static final int
            WRITE_MODE_DEFAULT = 1,
            WRITE_MODE_REPLY = 2,
            WRITE_MODE_TRANSMIT = 3,
            WRITE_MODE_REPLY_ALL = 4,
            WRITE_MODE_DRAFT = 5,
            WRITE_MODE_REWRITE = 6,
            WRITE_MODE_TO = 7,
            WRITE_MODE_SCHEME = 8,
            WRITE_MODE_TO_ME = 9,
            WRITE_MODE_SIMPLE_REPLY = 10,
            WRITE_MODE_MEMO = 11;

    /**
     * Values of attachViewMode; the chosen one is stored under the preference key
     * "attch_view_mode_write" in finish and read back in onCreate, with list mode as the default.
     */
    public static final int
            WRITE_ATTACH_MODE_THUMBNAIL = 11,
            WRITE_ATTACH_MODE_LIST = 12;

    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes, the cap that exceedsAttachLimit applies to base size
     * plus non-big attachments for most senders.
     */
    public static final long FILE_IN_ATTACH_MAXIMUM_BYTE = 25 * 1024 * 1024;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, returned by getMaximumAttachSize for the two domain
     * suffixes it checks.
     */
    public static final long FILE_IN_ATTACH_MAXIMUM_BYTE_NAVER = 10 * 1024 * 1024;

    /**
     * addAttachFiles rejects a whole batch when it would push the count past this; with 48 files
     * present and 3 new ones, 51 > 50, so none of the three is added.
     */
    public static final int MAX_ATTACH_FILES = 50;

    /**
     * Bundle keys written by onSaveInstanceState and read in onCreate when the activity is
     * recreated; the body is stored as HTML.
     */
    public static final String
            KEY_SAVE_TO = "saveTo",
            KEY_SAVE_CC = "saveCc",
            KEY_SAVE_BCC = "saveBcc",
            KEY_SAVE_SUBJECT = "saveSubject",
            KEY_SAVE_CONTENT = "saveContent",
            KEY_SAVE_ATTACH = "saveAttach";

    /**
     * onResume uses KEY_WRITE_FAIL_MESSAGE from the intent, when present, as the sub-message of
     * the failed-mail recovery dialog.
     */
    public static final String
            KEY_WRITE_FAIL = "writeFail",
            KEY_WRITE_FAIL_MESSAGE = "writeFailMessage";

    /**
     * Broadcast action that finishReceiver listens for; any broadcast with it closes this screen
     * through finish.
     */
    public static final String FINISH_ACTION_WRITE = "net.daum.android.solmail.activity.finish.write";

    private List<CinnamonSenderItem> senderItems = new ArrayList<>();
    /**
     * Created in loadSenders; holds sender items grouped by account id plus the default and
     * current item, and is read by nearly every sender-related method.
     */
    private SenderItemManager senderItemManager;
    private ArrayList<Account> accounts;
    private Resources resources;

    /**
     * attachFiles is the list shown and sent; the thumbnail adapter is built on this same list, so
     * each change must be followed by refreshAttachViews to update both views.
     */
    private ArrayList<FileItem> attachFiles,
            attachBigFiles;
    /**
     * Bytes counted against the attachment cap before any file in attachFiles;
     * updateRecipientsForMode resets it to 0 and then adds the MIME size of a single forwarded
     * message.
     */
    private long baseAttachSize;

    private int writeMode;
    /**
     * intentHandled makes handleShareIntent act only once; initialized keeps hasUnsavedChanges
     * false until onCreate is done; signatureNeeded makes the first body focus append the
     * signature and is cleared after a state restore.
     */
    private boolean
            toMeMode,
            intentHandled,
            initialized,
            hasSubject,
            contentChanged,
            signatureNeeded = true;
    /**
     * True while the cc/bcc panel is expanded; toggleCcBccView flips it, and the to-me branch of
     * updateRecipientsForMode reads it to rotate the arrow back.
     */
    public boolean ccBccLayoutToggled = false;
    /**
     * Starts as the AccountManager's current account and is replaced by applySenderAccount with
     * the chosen sender's account, so later reads see the sender, not the opened mailbox.
     */
    private Account account;

    private WriteAttachmentThumbnailHorizontalAdapter thumbnailAdapter;

    private Unbinder unbinder;

    private BubbleHandler
            toBubbleHandler,
            ccBubbleHandler,
            bccBubbleHandler;

    /**
     * Uri of the last camera capture; it is saved as "saveFileUri" so it survives recreation while
     * the camera is open.
     */
    private Uri cameraUri;

    @BindView(R.id.write_wrap)
    LinearLayout writeWrap;

    @BindView(R.id.write_toolbar_layout)
    RelativeLayout toolbarLayout;

    /**
     * Its height is shrunk by applyStickerLayout to fit the sticker panel and reset to
     * MATCH_PARENT by hideSticker.
     */
    @BindView(R.id.write_scroll)
    ListenableScrollView mWriteScroll;

    @BindView(R.id.sticker)
    StickerView mSticker;

    /**
     * Drop-down of selectable sender addresses, rebuilt by toggleSenderChangeList each time it
     * opens.
     */
    @BindView(R.id.write_sender_change_layout)
    ScrollView senderChangeLayout;

    @BindView(R.id.write_sender_change_list)
    LinearLayout senderChangeList;

    @BindView(R.id.write_cc_menu_toggle_btn)
    ImageView ccExpandBtn;

    @BindView(R.id.write_sender_arraw)
    ImageView senderArrow;

    @BindView(R.id.write_to_me_btn)
    ImageView toMeBtn;

    @BindView(R.id.write_to_me_btn_on)
    ImageView toMeBtnOn;

    @BindView(R.id.write_title_text_layout)
    LinearLayout titleContainer;

    @BindView(R.id.write_title_text_name)
    TextView titleName;

    @BindView(R.id.write_title_text_domain)
    TextView titleDomain;

    @BindView(R.id.write_attach_select)
    TextView attachViewSelectBtn;

    @BindView(R.id.write_attach_file_number)
    TextView attachHeaderFileNumber;

    @BindView(R.id.write_attach_listview_thumbnail)
    RecyclerView attachViewThumbnail;

    @BindView(R.id.write_menu_cc_layout)
    RelativeLayout ccBccLayout;

    @BindView(R.id.write_attach_listview_list_layout)
    LinearLayout attachViewListLayout;

    @BindView(R.id.write_menu_to)
    RelativeLayout toLayout;

    @BindView(R.id.write_menu_cc)
    RelativeLayout ccLayout;

    @BindView(R.id.write_menu_bcc)
    RelativeLayout bccLayout;

    @BindView(R.id.write_menu_cc_all)
    RelativeLayout ccMenuLl;

    @BindView(R.id.write_menu_attach)
    LinearLayout attachLayout;

    @BindView(R.id.write_to_add_btn)
    ImageButton toAddBtn;

    @BindView(R.id.write_attach_listview_list)
    LinearLayout attachViewList;

    @BindView(R.id.write_attach_bottom_divider)
    View attachBottomDivider;

    @BindView(R.id.write_menu_subject_divider)
    View subjectTopDivider;

    @BindView(R.id.write_subject_edit)
    SubjectEditText subjectEt;

    /**
     * Visible whenever the subject is empty; subjectTextWatcher and the prefill code keep it in
     * step with subjectEt.
     */
    @BindView(R.id.write_subject_hint)
    TextView subjectHint;

    @BindView(R.id.write_to_edit2)
    AutoCompleteTextView toEt2;

    @BindView(R.id.write_cc_edit2)
    AutoCompleteTextView ccEt2;

    @BindView(R.id.write_bcc_edit2)
    AutoCompleteTextView bccEt2;

    @BindView(R.id.write_to_edit_layout)
    RelativeLayout toEtLayout;

    @BindView(R.id.write_cc_edit_layout)
    RelativeLayout ccEtLayout;

    @BindView(R.id.write_bcc_edit_layout)
    RelativeLayout bccEtLayout;

    @BindView(R.id.write_content_edit)
    EditText contentEt;

    /**
     * Scratch field: plain text is set here and passed through Html.toHtml(getEditableText()) so
     * that line breaks become HTML before going into contentEt.
     */
    @BindView(R.id.write_content_buffer)
    EditText bufferEt;

    @BindView(R.id.write_reply)
    RelativeLayout addReceivedMailLl;

    @BindView(R.id.write_reply_received_mail)
    WebView receivedMailWv;

    /**
     * When checked, the referenced message is shown in receivedMailWv, its id goes into the
     * entity, and its inline attachments join the file list.
     */
    @BindView(R.id.write_reply_add_received_mail)
    CheckBox addReceivedMailCb;

    @BindView(R.id.write_container)
    LinearLayout writeContainer;

    @BindView(R.id.scroll_shadow_layout)
    LinearLayout scrollShadow;

    /**
     * Either WRITE_ATTACH_MODE_THUMBNAIL or WRITE_ATTACH_MODE_LIST; decides which attachment view
     * updateSystemUi and refreshAttachViews build.
     */
    private int attachViewMode;
    /**
     * Read by updateStickerLayout to choose the portrait sticker height.
     */
    private int keyboardHeight = 0;
    private int stickerHeight = 0;
    /**
     * True from showSticker until hideSticker; back, Enter and focus handlers check it to close
     * the panel.
     */
    private boolean stickerShown = false;
    /**
     * Set by sendEntity and cleared in onSendResult, so a second send tap before the result
     * arrives is ignored.
     */
    private boolean sending = false;

    /**
     * In list mode only the first three attachments are shown until this is true.
     */
    private boolean attachListExpanded = false;

    int originalInputType = -1;

    /**
     * 발신 메일 주소 목록 불러오기
     */
    AtomicInteger pendingSenderLoads = new AtomicInteger(0);
    /**
     * pendingSenderLoads counts sender-address requests still running; loadDaumSenderAddress
     * increments it and onLoadFinished decrements it, and waitForSenderLoad polls it.
     * senderSubscriptions maps an account email to its request; finished entries are removed, and
     * onDestroy unsubscribes the rest.
     */
    HashMap<String, Subscription> senderSubscriptions = new HashMap<String, Subscription>();
    /**
     * Filled by MessageUtils.replaceCidToRealPath in showReceivedMail; buildFileList turns these
     * into FileItems while the received-mail checkbox is checked.
     */
    List<DAttachment> receivedAttachments = new ArrayList<>();

    private List<Long> messageIds;
    /**
     * referenceMessage is the first referenced message found by loadSenders; the sender-address
     * load compares sender addresses against its To header.
     */
    private SMessage rewriteMessage, referenceMessage;
    private String toName, toEmail;

    /**
     * Shared helper for the attach and image buttons; each click adds a fresh listener before
     * validate.
     */
    PermissionHelper permissionHelper;
    /**
     * Kept so that a failed sender-address load does not open a second authentication dialog while
     * one is showing.
     */
    Dialog authDialog;

    /**
     * Order matters: views are bound before editTextInitialize uses them, loadSenders runs before
     * updateRecipientsForMode and addMessageAttachments read the current sender, and saved state
     * is restored before the text watchers are attached, so restored text does not count as user
     * edits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_new);
        unbinder = ButterKnife.bind(this);

        editTextInitialize();
        mWriteScroll.setOnScrollListener(this::updateScrollShadow);

        account = AccountManager.getInstance().getAccount();
        resources = getResources();

        Bundle extra = getIntent().getExtras();
        // getExtras is dereferenced directly, so the launching intent must carry extras; a missing
        // mode falls back to WRITE_MODE_DEFAULT.
        writeMode = extra.getInt(KEY_WRITE_MODE, WRITE_MODE_DEFAULT);

        switch (writeMode) {
            case WRITE_MODE_TO: {
                toName = extra.getString(KEY_WRITE_TO_NAME);
                toEmail = extra.getString(KEY_WRITE_TO_EMAIL);
                break;
            }
            case WRITE_MODE_REWRITE: {
                rewriteMessage = (SMessage) extra.getSerializable(KEY_WRITE_REWRITE_MESSAGE);
                break;
            }
            case WRITE_MODE_REPLY:         // 답장
            case WRITE_MODE_TRANSMIT:      // 전달
            case WRITE_MODE_REPLY_ALL: {    // 전체답장
                long[] longIds = extra.getLongArray(KEY_WRITE_MESSAGE_IDS);
                if (longIds != null) {
                    // ArrayUtils.toObject boxes the long[] so Arrays.asList can wrap it as a
                    // fixed-size List<Long>; with no id array, messageIds stays null and the
                    // mode-specific prefill skips its work.
                    messageIds = Arrays.asList(ArrayUtils.toObject(longIds));
                }
                break;
            }
            case WRITE_MODE_TO_ME: {
                toMeMode = true;
            }
        }

        attachFiles = new ArrayList<>();
        attachBigFiles = new ArrayList<>();

        // The last chosen attachment view comes from preferences, default list; updateSystemUi
        // then builds that view.
        attachViewMode = PreferenceUtils.getIntegerSharedPreference(this, "attch_view_mode_write", WRITE_ATTACH_MODE_LIST);
        updateSystemUi();
        setTransparentStatusBar();

        addReceivedMailLl.setVisibility(View.GONE);
        addReceivedMailCb.setOnCheckedChangeListener(this::setReceivedMailVisible);
        receivedMailWv.setVisibility(View.GONE);

        // 앱이 소멸된 뒤 새롭게 시작되는 경우, 임시 저장된 값을 불러 와서 셋팅 하기
        if (savedInstanceState != null) {
            // Recreated after being killed: addresses, subject, HTML body, attachments and camera
            // Uri come back from the bundle.
            addRecipients(savedInstanceState.getString(KEY_SAVE_TO), savedInstanceState.getString(KEY_SAVE_CC), savedInstanceState.getString(KEY_SAVE_BCC));
            String subject = savedInstanceState.getString(KEY_SAVE_SUBJECT);
            // The hint is shown first and hidden only when a subject string was saved.
            subjectHint.setVisibility(View.VISIBLE);
            if (subject != null) {
                subjectHint.setVisibility(View.GONE);
                subjectEt.setText(subject);
            }

            String content = savedInstanceState.getString(KEY_SAVE_CONTENT);
            if (content != null) {
                setContentText(Html.fromHtml(content));
            }
            ArrayList<FileItem> attach = savedInstanceState.getParcelableArrayList(KEY_SAVE_ATTACH);
            if (attach != null) {
                attachFiles.addAll(attach);
                refreshAttachViews();
            }
            cameraUri = savedInstanceState.getParcelable("saveFileUri");
            // The restored body already holds whatever was typed, so the signature is not appended
            // again on the next body focus.
            signatureNeeded = false;
        }

        // From here on hasUnsavedChanges reports real changes instead of always false.
        initialized = true;

        // Removing before adding keeps each watcher registered once on its field, even if this
        // code runs again.
        subjectEt.removeTextChangedListener(subjectTextWatcher);
        subjectEt.addTextChangedListener(subjectTextWatcher);
        contentEt.removeTextChangedListener(contentTextWatcher);
        contentEt.addTextChangedListener(contentTextWatcher);
        contentEt.setOnFocusChangeListener(this::onContentFocusChange);
        contentEt.setOnKeyListener(this::onContentKey);

        toEt2.requestFocus();

        // Tapping anywhere on the subject row focuses the subject with the cursor at its end and
        // opens the keyboard after a delay.
        findViewById(R.id.write_menu_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectEt.requestFocus();
                subjectEt.setSelection(subjectEt.getText().length());
                showKeyboardDelayed(subjectEt);
            }
        });

        writeContainer.setOnClickListener(view -> NewWriteActivity.this.focusContent(view));

        NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(this);
        // Must precede updateRecipientsForMode, which calls getCurrentSender and
        // updateTitleFromSender and needs senderItemManager set.
        loadSenders();
        updateRecipientsForMode();

        switch (writeMode) {
            // For forwarding, the attachment view follows the reader's AttachmentViewType: ordinal
            // 0 means thumbnails, anything else the list.
            case NewWriteActivity.WRITE_MODE_TRANSMIT:
                AttachmentView.AttachmentViewType attachmentViewType = AttachmentView.AttachmentViewType.getType(this);
                if (attachmentViewType.ordinal() == 0) {
                    attachViewMode = WRITE_ATTACH_MODE_THUMBNAIL;
                } else {
                    attachViewMode = WRITE_ATTACH_MODE_LIST;
                }
                updateSystemUi();
                // A single forwarded message with attachments has them copied in here; several
                // forwarded messages are handled in updateRecipientsForMode as .eml items. Nothing
                // is added without a current sender.
                if (messageIds != null && messageIds.size() == 1) {
                    SenderItem currentSender;
                    MailServiceProvider currentSenderProvider;
                    SMessage message = MessageDAO.getInstance().getMessage(this, messageIds.get(0));
                    if (message.getAttachmentCount() != 0) {
                        currentSender = senderItemManager.getCurrentItem();
                        if (currentSender != null) {
                            currentSenderProvider = currentSender.getAccount().getServiceProvider();
                            if (currentSenderProvider == MailServiceProvider.DAUM) {
                                addMessageAttachments(message);
                            } else {
                                addMessageAttachments(message);
                            }
                        }
                    }
                }
                break;
            case WRITE_MODE_REWRITE:
                // Re-sent messages carry their attachments over from the rewritten message.
                addMessageAttachments(rewriteMessage);
                break;
            default:
                break;
        }

        mSticker.setOnItemClickListener(this);

        // Any layout change of the root is checked for an opened soft keyboard, which closes the
        // sticker panel.
        registerKeyboardLayoutChangeListener(writeWrap, this::onKeyboardLayoutChanged);
        originalInputType = contentEt.getInputType();
        windowModeChangeWhenKeyboardOpen(writeWrap, -1, null);

        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(FINISH_ACTION_WRITE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver, finishFilter);

        permissionHelper = new PermissionHelper(this);

        // 주소록 초기화 (보낸사람 프로파일 load)
        SolAddressManager.getInstance().initializeManager();

        // Reports which attachment view is in use when the screen opens.
        String attachMode = (attachViewMode == WRITE_ATTACH_MODE_THUMBNAIL) ? "thumbnail" : "list";
        TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.WRITE, TrackedLogManager.EventName.ATTACH_MODE, attachMode, null);
    }

    /**
     * The shadow under the header shows whenever the content is scrolled at all; it hides only at
     * ratio exactly 0.
     */
    private void updateScrollShadow(int l, float scrollRatio) {
        if (scrollRatio == 0f) {
            scrollShadow.setVisibility(View.GONE);
        } else {
            scrollShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    /**
     * Each address field gets its own BubbleHandler (the To one with an extra true flag), a text
     * watcher, a suggestion adapter and a parent row that forwards focus to it; it needs views
     * already bound.
     */
    protected void editTextInitialize() {
        toBubbleHandler = new BubbleHandler(NewWriteActivity.this, this, toEtLayout, toEt2, true);
        toBubbleHandler.setOnSuggestItemClickListener(this);
        toEt2.addTextChangedListener(toTextWatcher);
        setupAddressField(toEt2, toBubbleHandler);
        bindFocusLayout(toLayout, toEt2);

        ccBubbleHandler = new BubbleHandler(NewWriteActivity.this, this, ccEtLayout, ccEt2);
        ccBubbleHandler.setOnSuggestItemClickListener(this);
        ccEt2.addTextChangedListener(ccTextWatcher);
        setupAddressField(ccEt2, ccBubbleHandler);
        bindFocusLayout(ccLayout, ccEt2);

        bccBubbleHandler = new BubbleHandler(NewWriteActivity.this, this, bccEtLayout, bccEt2);
        bccBubbleHandler.setOnSuggestItemClickListener(this);
        bccEt2.addTextChangedListener(bccTextWatcher);
        setupAddressField(bccEt2, bccBubbleHandler);
        bindFocusLayout(bccLayout, bccEt2);
    }

    /**
     * The suggestion dropdown spans the screen width and sits 16dp below the field; 0xFFFFFF as a
     * ColorDrawable has a zero alpha byte, so its background is transparent.
     */
    private void setupAddressField(AutoCompleteTextView editText, BubbleHandler buHandler) {
        int screenWidth = UIUtils.ScreenSizeToPx(NewWriteActivity.this).x;

        editText.setOnEditorActionListener(editorActionListener);
        editText.requestFocus();
        editText.setDropDownWidth(screenWidth);

        int offsetDpi = 16;
        editText.setDropDownVerticalOffset(UIUtils.convertDipToPx(NewWriteActivity.this, offsetDpi));
        editText.setDropDownBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions start after
        // the first character.
        editText.setThreshold(0);
        // Devices on API 15 or lower get the SuggestAdapter built with its extra true flag.
        if (DeviceUtils.getSDKVersion() <= 15) {
            editText.setAdapter(new SuggestAdapter(this, true));
        } else {
            editText.setAdapter(new SuggestAdapter(this));
        }
        // Suggestion clicks and key events go to the field's BubbleHandler, which turns choices
        // into bubbles.
        editText.setOnItemClickListener(buHandler.suggestItemClickListener);
        editText.setOnFocusChangeListener(focusChangeListener);
        editText.setText("");
        editText.setOnKeyListener(buHandler.suggestOnKeyListener);
    }

    /**
     * When the row around an address field gains focus, focusFieldIfNeeded passes focus on to the
     * field itself; losing focus does nothing.
     */
    private static void bindFocusLayout(RelativeLayout relativeLayout, AutoCompleteTextView targetView) {
        relativeLayout.setOnFocusChangeListener((v, hasFocus) -> focusFieldIfNeeded(targetView, v, hasFocus));
    }

    private static void focusFieldIfNeeded(AutoCompleteTextView editText, View v, boolean hasFocus) {
        if (hasFocus) {
            editText.requestFocus();
        }
    }

    /**
     * Called after a suggestion became a bubble; clears the leftover typed text.
     */
    @Override
    public void onSuggestItemClick(AutoCompleteTextView editText) {
        editText.setText("");
    }

    /**
     * Each resume checks for a failed send or save stored for the current account; the dialog text
     * depends on whether it was a draft, and onRecoverMailDialog decides whether to restore it.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateToMeButtons();

        WriteEntity failEntity = WriteEntityDAO.getInstance().getLastFail(this, account.getId());
        if (failEntity != null) {

            final int TITLE_RES_ID, MESSAGE_RES_ID;
            if (failEntity.isDraft()) {
                TITLE_RES_ID = R.string.write_dialog_save_fail_title;
                MESSAGE_RES_ID = R.string.write_dialog_save_fail_message;
            } else {
                TITLE_RES_ID = R.string.write_dialog_send_fail_title;
                MESSAGE_RES_ID = R.string.write_dialog_send_fail_message;
            }

            NewMailDialog.Builder builder = new NewMailDialog.Builder(NewWriteActivity.this)
                    .setTitle(TITLE_RES_ID)
                    .setMessage(MESSAGE_RES_ID)
                    .setSubMessage(R.string.write_dialog_send_fail_submessage)
                    .setDefaultButton()
                    .setOnButtonClickListener((DialogInterface dialog, int which) -> onRecoverMailDialog(failEntity, dialog, which));

            // A failure message passed in the intent replaces the generic sub-message.
            if (getIntent().hasExtra(KEY_WRITE_FAIL_MESSAGE)) {
                builder.setSubMessage(getIntent().getStringExtra(KEY_WRITE_FAIL_MESSAGE));
            }

            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Saves addresses as strings (bubbles plus any typed text via AddressUtils), the body as HTML
     * and the attachment list; onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SAVE_TO, AddressUtils.getAddressString(toEt2, toBubbleHandler));
        outState.putString(KEY_SAVE_CC, AddressUtils.getAddressString(ccEt2, ccBubbleHandler));
        outState.putString(KEY_SAVE_BCC, AddressUtils.getAddressString(bccEt2, bccBubbleHandler));
        outState.putString(KEY_SAVE_SUBJECT, subjectEt.getText().toString());
        outState.putString(KEY_SAVE_CONTENT, SStringUtils.toHtml(contentEt.getText()));
        outState.putParcelableArrayList(KEY_SAVE_ATTACH, attachFiles);
        outState.putParcelable("saveFileUri", cameraUri);

        LogUtils.d(logTag5, "SStringUtils.toHtml(contentEt.getText()) : " + SStringUtils.toHtml(contentEt.getText()));
        super.onSaveInstanceState(outState);
    }

    /**
     * The toggle label names the mode the user would switch to; thumbnail mode goes through
     * setTransparentStatusBar, which builds the thumbnail views, and list mode through
     * setupListView.
     */
    private void updateSystemUi() {
        if (attachViewMode == WRITE_ATTACH_MODE_THUMBNAIL) {
            attachViewSelectBtn.setText(getResources().getString(R.string.attach_mode_toggle_list));
            attachViewSelectBtn.setContentDescription(getResources().getString(R.string.accessibility_write_attach_mode_toggle_list));
            setTransparentStatusBar();
        } else {
            attachViewSelectBtn.setText(getResources().getString(R.string.attach_mode_toggle_grid));
            attachViewSelectBtn.setContentDescription(getResources().getString(R.string.accessibility_write_attach_mode_toggle_grid));
            setupListView();
        }
    }

    /**
     * Shows the horizontal thumbnail RecyclerView, hides the list layout and attaches a new
     * adapter over attachFiles, then refreshes the header and layout manager.
     */
    private void setTransparentStatusBar() {
        attachViewThumbnail.setVisibility(View.VISIBLE);
        attachViewListLayout.setVisibility(View.GONE);
        attachBottomDivider.setVisibility(View.VISIBLE);

        thumbnailAdapter = new WriteAttachmentThumbnailHorizontalAdapter(NewWriteActivity.this, attachFiles);
        thumbnailAdapter.setHorizontalListener(this);
        attachViewThumbnail.setAdapter(thumbnailAdapter);

        refreshAttachViews();
    }

    /**
     * Rebuilds the list view: the first three files always get rows, files four and on only when
     * attachListExpanded, and a more/collapse row is appended whenever there are more than three.
     * Example: 7 files collapsed gives 3 rows plus the more row, since count reaches 4 at the
     * break; expanded gives 7 rows plus the collapse row.
     */
    private void setupListView() {
        int count = 0;

        attachViewThumbnail.setVisibility(View.GONE);
        attachViewListLayout.setVisibility(View.VISIBLE);

        // Old rows are always cleared, so an empty list leaves the view empty after the early
        // return.
        attachViewList.removeAllViewsInLayout();
        attachBottomDivider.setVisibility(View.GONE);

        if (attachFiles.size() == 0)
            return;

        LogUtils.d(logTag5, "[setAttachListLayout] attachFiles : " + attachFiles.size() + ", isAttachListExpanded : " + attachListExpanded);

        for (FileItem item : attachFiles) {
            ++count;
            if (count <= 3) {
                View view = createAttachItemView(item, attachViewList);
                attachViewList.addView(view);
                // Only for lists of one to three files, since count is at most 3 here; the last
                // row then loses its divider. With 2 files the second row's divider is hidden.
                if (attachFiles.size() <= 5 && count == attachFiles.size()) {
                    View divider = view.findViewById(R.id.attach_list_divider);
                    divider.setVisibility(View.GONE);
                }
            } else {
                if (!attachListExpanded) {
                    break;
                }
                View view = createAttachItemView(item, attachViewList);
                attachViewList.addView(view);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                view.startAnimation(fadeInAnimation);
            }
        }

        if (count > 3) {
            View view = createAttachMoreView(attachViewList);
            attachViewList.addView(view);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            view.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Builds one row: a generic big-file icon for big items, else an icon chosen from the file
     * name; a negative size shows the unknown label, and the delete button removes this item.
     */
    private View createAttachItemView(FileItem fileItem, ViewGroup parent) {
        View view = MailLayoutInflater.inflate(NewWriteActivity.this, R.layout.write_attach_list_item, parent, false);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.attach_list_icon);
        int fileTypeResId = DAttachment.getAttachIconResource(fileItem.getName());

        int resId = (fileItem.isBig() ? R.drawable.icon_extension_big : fileTypeResId);
        iconImageView.setBackgroundResource(resId);

        TextView fileNameText = (TextView) view.findViewById(R.id.attach_list_file_name);
        fileNameText.setText(fileItem.getName());

        TextView fileSizeText = (TextView) view.findViewById(R.id.attach_list_file_size);
        if (fileItem.getSize() >= 0) {
            fileSizeText.setText(FileUtils.getFileSize(fileItem.getSize()));
        } else {
            fileSizeText.setText(R.string.error_unknown);
        }

        ImageView deleteButton = (ImageView) view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener((View v) -> onAttachDeleteClick(fileItem, v));

        view.setClickable(true);

        return view;
    }

    private void onAttachDeleteClick(FileItem fileItem, View v) {
        removeAttachItem(fileItem);
    }

    /**
     * The more row toggles expansion on click; its text and the 450 ms arrow rotation follow
     * attachListExpanded.
     */
    private View createAttachMoreView(ViewGroup parent) {
        View view = MailLayoutInflater.inflate(NewWriteActivity.this, R.layout.write_attach_list_more, parent, false);
        TextView text = (TextView) view.findViewById(R.id.more_text);
        ImageView expandButton = (ImageView) view.findViewById(R.id.expand_button);
        view.setOnClickListener((View v) -> onAttachExpandClick(v));

        if (attachListExpanded) {
            text.setText(R.string.attach_list_collapse_btn_text);
        } else {
            text.setText(R.string.attach_list_expand_btn_text);
        }

        AnimUtils.rotateAnimReverse(expandButton, attachListExpanded, 450);

        return view;
    }

    /**
     * Flipping the flag and refreshing rebuilds the list with or without the extra rows.
     */
    private void onAttachExpandClick(View v) {
        attachListExpanded = !attachListExpanded;
        refreshAttachViews();
    }

    private void setReceivedMailVisible(CompoundButton compoundButton, boolean isChecked) {
        if (!isChecked) {
            receivedMailWv.setVisibility(View.GONE);
        } else {
            receivedMailWv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a current sender because loadMessageAttachments uses that sender's account; without
     * one, nothing is added.
     */
    private void addMessageAttachments(SMessage message) {
        SenderItem currentSender = senderItemManager.getCurrentItem();
        if (currentSender == null) {
            return;
        }
        loadMessageAttachments(message, currentSender.getAccount());
    }

    /**
     * Turns a message's stored attachments into FileItems for the current sender. For
     * MailServiceProvider.DAUM senders, a zero message size or any section id that is empty or at
     * most four characters triggers a CinnamonSyncManager.updateMessage and a reload of the list;
     * on failure the loop goes on, so the next bad attachment tries again.
     */
    private void loadMessageAttachments(SMessage message, Account senderAccount) {
        List<FileItem> messageAttachments = new ArrayList<>();
        List<DAttachment> attachments = MessageDAO.getInstance().getAttachments(getApplicationContext(), message);
        boolean isDaum = senderAccount.isDaum();
        if (isDaum) {
            for (DAttachment attachment : attachments) {
                if (message.getSize() == 0 || TextUtils.isEmpty(attachment.getSectionId()) || attachment.getSectionId().length() <= 4) {
                    LogUtils.v(logTag5, "[sectionID updated] sectionID:" + attachment.getSectionId());
                    if (CinnamonSyncManager.updateMessage(this, senderAccount, message)) {
                        attachments = MessageDAO.getInstance().getAttachments(getApplicationContext(), message);
                        LogUtils.v(logTag5, "[sectionID updated] updated");
                        break;
                    } else {
                        continue;
                    }
                }
            }
        }

        int fileIndex = 0;
        int tabIndex = 0;

        // tabIndex ends as the number of real attachments, and every item gets that same total;
        // fileIndex is each item's 1-based position. With two real attachments among three
        // entries, items get fileIndex 1 and 2, both with tabIndex 2.
        for (DAttachment a : attachments) {
            if (a.isAttachment()) {
                tabIndex++;
            }
        }

        FileItem sameItem;
        for (DAttachment a : attachments) {
            if (a.isAttachment()) {
                fileIndex++;

                sameItem = new FileItem(a.getFilename(), a.getSize(), a.getMessageId(), a.getId());
                // MailServiceProvider.DAUM senders forward by server reference: the item gets the
                // message's account id, type "forward" and a forward URL as its path.
                if (isDaum) {
                    sameItem.setAccountId(message.getAccountId());
                    sameItem.setFileType("forward");
                    sameItem.setPath(DAttachment.getFowradAttachmentUrl(NewWriteActivity.this, senderAccount, message, a));
                }
                if (a.isDownloaded() && a.isImage()) {
                    sameItem.setImagePath(a.getPath(NewWriteActivity.this));
                }
                // Sizes not read from a local copy are used as stored, but for isGmail or isNaver
                // accounts they pass through FileUtils.fromBase64FileSize; a downloaded file uses
                // its cached length, capped at the stored size.
                if (senderAccount.isDaum() || a.isDownloaded() == false) {
                    if (senderAccount.isGmail() || senderAccount.isNaver()) {
                        sameItem.setSize(FileUtils.fromBase64FileSize(a.getSize()));
                    } else {
                        sameItem.setSize(a.getSize());
                    }
                } else {
                    long attachSizeInCache = new File(a.getPath(NewWriteActivity.this)).length();
                    if (attachSizeInCache > a.getSize()) {
                        attachSizeInCache = a.getSize();
                    }
                    sameItem.setSize(attachSizeInCache);
                }
                sameItem.setDownloaded(a.isDownloaded());
                sameItem.setFileList(fileIndex);
                sameItem.setTabIndex(tabIndex);

                // A file already attached is skipped with a warning snackbar; the rest go to
                // addAttachFiles, which applies the count and size limits.
                if (checkAttachDuplicate(sameItem)) {
                    messageAttachments.add(sameItem);
                }
            }
        }
        addAttachFiles(messageAttachments);
    }

    /**
     * Depends on FileItem.equals; false when attachFiles is null or empty.
     */
    private boolean isDuplicateAttach(FileItem target) {
        return attachFiles != null && !attachFiles.isEmpty() && attachFiles.contains(target);
    }

    /**
     * Shows the same-file warning and returns false for a duplicate, true otherwise.
     */
    private boolean checkAttachDuplicate(FileItem item) {
        if (isDuplicateAttach(item)) {
            LogUtils.d(logTag5, "[checkDuplicationOkay] has duplicate item : " + item.getPath());
            snackbarWarn(getString(R.string.write_attach_file_same), null, null);
            return false;
        }
        return true;
    }

    /**
     * Resets the header to the normal layout, then either switches to to-me mode or applies the
     * write mode's prefill. To-me mode clears all three address fields and typed text, hides the
     * To row and the cc panel, adds the sender as the only To bubble and returns before any
     * prefill.
     */
    private void updateRecipientsForMode() {
        updateToMeButtons();

        toMeBtnOn.setVisibility(View.GONE);
        subjectTopDivider.setVisibility(View.VISIBLE);
        toLayout.setVisibility(View.VISIBLE);
        toAddBtn.setVisibility(View.VISIBLE);
        ccMenuLl.setVisibility(View.VISIBLE);
        updateTitleFromSender();

        if (toMeMode) {
            toBubbleHandler.removeAllAddressItem();
            ccBubbleHandler.removeAllAddressItem();
            bccBubbleHandler.removeAllAddressItem();
            toEt2.setText("");
            ccEt2.setText("");
            bccEt2.setText("");

            toMeBtnOn.setVisibility(View.VISIBLE);
            subjectTopDivider.setVisibility(View.GONE);
            toLayout.setVisibility(View.GONE);
            ccBccLayout.setVisibility(View.GONE);
            toAddBtn.setVisibility(View.GONE);
            ccMenuLl.setVisibility(View.GONE);

            SenderItem currentSender = getCurrentSender();
            toBubbleHandler.addAddressItem(new BubbleAddressItem(currentSender.getName(), currentSender.getEmail()));

            // The cc arrow is rotated back since the cc panel is hidden here.
            if (ccBccLayoutToggled)
                AnimUtils.rotateAnimReverse(ccExpandBtn, false, 10);

            updateSubjectLayout();

            return;
        }

        updateSubjectLayout();
        // Reset before the transmit branch adds a forwarded message's MIME size.
        baseAttachSize = 0L;

        switch (writeMode) {
            case NewWriteActivity.WRITE_MODE_REPLY:
                setupReplyMode();
                break;
            case NewWriteActivity.WRITE_MODE_TRANSMIT:
                // Forwarding several messages: each becomes a "<subject>.eml" FileItem of type
                // "forwardEmail" with the message size. They show as attachments and count toward
                // limits, but filterForwardEmails drops them from the sent file list, and
                // addAttachFiles skips any of size 0.
                if (messageIds != null && messageIds.size() > 1) {
                    String messageTitle = null;
                    String mailTitle;
                    String tailString;
                    int msgSize = messageIds.size();
                    SMessage message;
                    List<FileItem> eachAttachFiles = new ArrayList<>();
                    FileItem sameItem;
                    for (Long messageId : messageIds) {
                        message = MessageDAO.getInstance().getMessage(NewWriteActivity.this, messageId);
                        if (messageTitle == null)
                            messageTitle = resources.getString(R.string.write_subject_transmit_prefix) + (StringUtils.isEmpty(message.getSubject()) ?

                                    getResources().getString(R.string.no_title) : message.getSubject());

                        sameItem = new FileItem(message.getSubject() + ".eml", message.getSize());
                        sameItem.setFileType("forwardEmail");
                        eachAttachFiles.add(sameItem);
                    }
                    // The subject is the prefixed first subject plus a count of the others; with 3
                    // messages the number is 3 - 1 = 2.
                    tailString = " " + resources.getString(R.string.write_subject_transmit_except) + " "
                            + Integer.toString(msgSize - 1) + resources.getString(R.string.write_subject_transmit_count);
                    mailTitle = messageTitle + tailString;
                    subjectEt.setText(mailTitle);
                    subjectHint.setVisibility(View.GONE);

                    addAttachFiles(eachAttachFiles);
                } else if (messageIds != null && messageIds.size() > 0) {
                    // Forwarding one message: for senders not of MailServiceProvider.DAUM, an
                    // attachment size over the cap shows a warning and returns before the subject
                    // or body preview is set.
                    SMessage message = MessageDAO.getInstance().getMessage(NewWriteActivity.this, messageIds.get(0));
                    long attachSize = MessageUtils.getSize(getApplicationContext(), message, true);
                    long mimeSize = MessageUtils.getSize(getApplicationContext(), message, false);

                    long curSenderTotalAttachSize = 0;
                    if (account.getServiceProvider() != MailServiceProvider.DAUM) {
                        curSenderTotalAttachSize += attachSize;
                        if (curSenderTotalAttachSize > getMaximumAttachSize()) {
                            snackbarWarn(
                                    getString(R.string.write_toast_exceed_attach_size_message),
                                    null, null);
                            return;
                        }
                    }
                    // The forwarded message's MIME size is added to the base, so files added later
                    // are checked against the cap together with it.
                    baseAttachSize += mimeSize;

                    subjectHint.setVisibility(View.GONE);
                    String prefixStr = resources.getString(R.string.write_subject_transmit_prefix);
                    String subject = prefixStr + (StringUtils.isEmpty(message.getSubject()) ?

                            getResources().getString(R.string.no_title) : message.getSubject());
                    subjectEt.setText(subject);

                    showReceivedMail(getApplicationContext(), message);
                }
                break;
            // Reply-all starts as a reply, then copies the original To and Cc entries into Cc,
            // leaving out any entry whose address exactly equals the current sender's.
            case NewWriteActivity.WRITE_MODE_REPLY_ALL:
                setupReplyMode();

                if (messageIds != null && messageIds.size() > 0) {
                    int i;
                    String currentSenderEmail = getCurrentSender().getEmail();
                    List<BubbleAddressItem> list;
                    SMessage message = MessageDAO.getInstance().getMessage(NewWriteActivity.this, messageIds.get(0));
                    if (message != null) {
                        if (StringUtils.isNotBlank(message.getTo())) {
                            list = MessageUtils.makeBubbleAddressItem(message.getTo());
                            for (i = 0; i < list.size(); i++) {
                                if (!TextUtils.equals(currentSenderEmail, list.get(i).getEmail())) {
                                    ccBubbleHandler.addAddressItem(list.get(i));
                                }
                            }
                        }
                        if (StringUtils.isNotBlank(message.getCc())) {
                            list = MessageUtils.makeBubbleAddressItem(message.getCc());
                            for (i = 0; i < list.size(); i++) {
                                if (!TextUtils.equals(currentSenderEmail, list.get(i).getEmail())) {
                                    ccBubbleHandler.addAddressItem(list.get(i));
                                }
                            }
                        }
                    }
                }
                break;

            case NewWriteActivity.WRITE_MODE_REWRITE:
                setupRewriteMode();
                break;

            case NewWriteActivity.WRITE_MODE_TO:
                // A bubble is added when either the name or the address is present.
                if (StringUtils.isNotBlank(toName) || StringUtils.isNotBlank(toEmail)) {
                    toBubbleHandler.addAddressItem(new BubbleAddressItem(toName, toEmail));
                }
                break;
            case NewWriteActivity.WRITE_MODE_SCHEME:
                // A mailto Uri is parsed by android.net.MailTo; the app's own write scheme is
                // parsed by SchemeActorRequest. Both give To and Cc, an optional subject and an
                // optional body turned into HTML through bufferEt.
                Intent intent = getIntent();
                if (intent.getData() != null && !SStringUtils.isEmpty(intent.getDataString())) {
                    try {
                        String data = intent.getDataString();
                        subjectHint.setVisibility(View.VISIBLE);

                        if (StringUtils.startsWith(data, "mailto")) {
                            MailTo mailTo = MailTo.parse(data);

                            addRecipients(mailTo.getTo(), mailTo.getCc(), "");
                            if (mailTo.getSubject() != null) {
                                subjectEt.setText(mailTo.getSubject());
                                subjectHint.setVisibility(View.GONE);
                            }
                            if (mailTo.getBody() != null) {
                                bufferEt.setText(mailTo.getBody());
                                contentEt.setText(Html.fromHtml(Html.toHtml(bufferEt.getEditableText())));
                            }

                        } else if (StringUtils.startsWith(data, "daummail://write?")) {
                            SchemeActorRequest actorRequest = new SchemeActorRequest(data);
                            addRecipients(actorRequest.getParam("to"), actorRequest.getParam("cc"), "");
                            if (actorRequest.getParam("subject") != null) {
                                subjectEt.setText(actorRequest.getParam("subject"));
                                subjectHint.setVisibility(View.GONE);
                            }
                            if (actorRequest.getParam("body") != null) {
                                bufferEt.setText(actorRequest.getParam("body"));
                                contentEt.setText(Html.fromHtml(Html.toHtml(bufferEt.getEditableText())));
                            }
                        }
                    } catch (ParseException e) {
                        // A malformed mailto leaves the fields as they are and is sent to the
                        // crash report.
                        LogUtils.makeCrashReport(logTag5, "scheme parse fail : " + intent.getDataString(), e);
                    }
                }
                // Shared content is read only once storage permission is held; a denial leaves the
                // share unhandled. handleShareIntent ignores intents that are not send actions.
                if (!PermissionHelper.hasPermission(NewWriteActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper permissionHelper = new PermissionHelper(NewWriteActivity.this);
                    permissionHelper.clean();
                    permissionHelper
                            .addPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGrant() {
                                    handleShareIntent(intent);
                                }

                                @Override
                                public void onPermissionDeny(List<String> deniedPermissions) {

                                }
                            })
                            .addPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .validate();
                } else {
                    handleShareIntent(intent);
                }

                Intent intent1 = getIntent();
                // getExtras is dereferenced here as well; when the EXTRA_EMAIL array joins to one
                // fixed string, focus moves to the subject instead.
                if (intent1.getExtras().containsKey(Intent.EXTRA_EMAIL)) {
                    Object emailObj = intent1.getExtras().get(Intent.EXTRA_EMAIL);
                    if (emailObj instanceof String[]) {
                        String[] emailArr = (String[]) emailObj;
                        if (StringUtils.join(emailArr, ",").equals("\"MailApp\"<mailapp@mail.example>")) {
                            subjectEt.requestFocus();
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Picks the Korean or the other to-me button images by locale; setBackground is used above API
     * 16, and the older setBackgroundDrawable below.
     */
    private void updateToMeButtons() {
        Drawable drawableToMe;
        Drawable drawableToMeOn;
        if (DeviceUtils.isKoreaLocale()) {
            drawableToMe = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_write_btn_tome, null);
            drawableToMeOn = ResourcesCompat.getDrawable(getResources(), R.drawable.write_btn_tome_select, null);
        } else {
            drawableToMe = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_write_btn_tome_eng, null);
            drawableToMeOn = ResourcesCompat.getDrawable(getResources(), R.drawable.write_btn_tome_eng_select, null);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            toMeBtn.setBackground(drawableToMe);
            toMeBtnOn.setBackground(drawableToMeOn);
        } else {
            toMeBtn.setBackgroundDrawable(drawableToMe);
            toMeBtnOn.setBackgroundDrawable(drawableToMeOn);
        }
    }

    /**
     * 선택된 발신 주소로 제목 갱신.
     */
    private void updateTitleFromSender() {
        String senderEmail = getCurrentSender().getEmail();

        int i = senderEmail.indexOf("@");

        String name = senderEmail.substring(0, i);
        String domain = senderEmail.substring(i, senderEmail.length());

        if (titleName != null)
            titleName.setText(name);
        if (titleDomain != null)
            titleDomain.setText(domain + " ");

        if (titleContainer != null) {
            String text = senderEmail + getResources().getString(R.string.accessibility_button);

            titleContainer.setContentDescription(text);
        }
    }

    /**
     * The subject keeps margins of 16, 12, 18.5 and 12 dp; to-me mode widens the right margin to
     * 100dp.
     */
    private void updateSubjectLayout() {
        int left = UIUtils.convertDipToPx(NewWriteActivity.this, 16);
        int top = UIUtils.convertDipToPx(NewWriteActivity.this, 12);
        int right = UIUtils.convertDipToPx(NewWriteActivity.this, 18.5f);
        int bottom = UIUtils.convertDipToPx(NewWriteActivity.this, 12);

        if (toMeMode) {
            right = UIUtils.convertDipToPx(NewWriteActivity.this, 100);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        subjectEt.setLayoutParams(lp);
        subjectEt.setPadding(0, UIUtils.convertDipToPx(NewWriteActivity.this, 2), 0, UIUtils.convertDipToPx(NewWriteActivity.this, 0));
    }


    /**
     * 답장 쓰기 모드
     */
    private void setupReplyMode() {
        // reply, replyAll, quickReply
        if (messageIds != null && messageIds.size() > 0) {
            // Only the first referenced message is used. The Reply-To header is preferred over
            // From; when the resulting address fails SStringUtils.checkEmail, a warning shows, To
            // gets focus, and the method returns before the subject, quick text and cursor are
            // set.
            SMessage message = MessageDAO.getInstance().getMessage(NewWriteActivity.this, messageIds.get(0));
            if (message != null) {
                String to = "";
                String toSub = "";
                if (message.getReplyTo() != null) {
                    to = SStringUtils.getEmailName(message.getReplyTo());
                    toSub = SStringUtils.getEmailAddress(message.getReplyTo());
                } else {
                    to = message.getDisplayFrom();
                    toSub = message.getAddressFrom();
                }

                if (!SStringUtils.checkEmail(toSub)) {
                    snackbarWarn(getString(R.string.error_email_form), null, null);
                    toEt2.requestFocus();
                    return;
                }
                toBubbleHandler.addAddressItem(new BubbleAddressItem(to, toSub));

                // subject
                subjectHint.setVisibility(View.GONE);
                // The subject is the reply prefix plus the original subject, or the no-title text
                // when that is empty.
                subjectEt.setText(resources.getString(R.string.write_subject_reply_prefix) + (StringUtils.isEmpty(message.getSubject()) ?
                        getResources().getString(R.string.no_title) : message.getSubject()));

                showReceivedMail(getApplicationContext(), message);
            }
        }

        // for quick reply
        Bundle extras = getIntent().getExtras();
        // Quick replies arrive with their body text in the intent and replace the body.
        String quickStr = extras.getString(KEY_WRITE_QUICK_MESSAGE);
        if (extras != null && quickStr != null) {
            contentEt.setText(quickStr);
        }

        // 편의성을 위해 커서를 본문 제일 첫 라인으로 이동
        contentEt.requestFocus();
        contentEt.setSelection(0);
    }

    /**
     * 재 쓰기
     */
    private void setupRewriteMode() {
        // Re-sends a message taken from the intent, keeping duplicate addresses. Inline images are
        // stripped from the body, except those whose src starts with the fixed prefix checked
        // below, and the user is warned when any are stripped. style and script elements are
        // removed too.
        SMessage message = (SMessage) getIntent().getSerializableExtra(KEY_WRITE_REWRITE_MESSAGE);
        addRecipientList(message.getTo(), message.getCc(), message.getBcc(), true);

        subjectHint.setVisibility(View.GONE);
        subjectEt.setText(StringUtils.isEmpty(message.getSubject()) ?

                getResources().getString(R.string.no_title) : message.getSubject());

        String contentString = MessageUtils.getText(NewWriteActivity.this, message);
        Document doc = Jsoup.parse(contentString);

        Elements els = doc.getElementsByTag(resources.getString(R.string.image_tag));
        // 지정된 CDN 이미지는 제거 대상에서 제외
        for (int i = els.size() - 1; i >= 0; i--) {
            String src = els.get(i).attr("src");
            if (src.startsWith("http://i1.cdn.example")) {
                els.remove(els.get(i));
            }
        }

        if (!els.isEmpty()) {
            // Dismissing the warning with the negative button closes the screen; otherwise editing
            // goes on without those images.
            dialog = new NewMailDialog.Builder(NewWriteActivity.this)
                    .setTitle(R.string.write_dialog_rewrite_img_title)
                    .setMessage(R.string.write_dialog_rewrite_img_message)
                    .setDefaultButton()
                    .setOnButtonClickListener((DialogInterface dialog, int which) -> onRewriteImageDialog(dialog, which))
                    .create();
            dialog.show();
        }

        // Removes the remaining images from the document before the body is turned into editable
        // text.
        els.remove();
        doc.getElementsByTag("style").remove();
        doc.getElementsByTag("script").remove();
        setContentText(StickerUtils.fromHtml(NewWriteActivity.this, doc.body().toString()));

        // An unseen original is marked as seen when it is re-sent.
        if (!message.isSeen()) {
            ArrayList<SMessage> messages = new ArrayList<>();
            messages.add(message);
            new SeenMessagesCommand(NewWriteActivity.this).setParams(message.getFolderId(), messages, true).execute(NewWriteActivity.this);
        }
    }

    private void onRewriteImageDialog(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_NEGATIVE) {
            finish();
        }
    }

    private void setContentText(CharSequence charSequence) {
        contentEt.setText(charSequence);
    }

    /**
     * 수신된 메일을 보여줌.
     */
    public void showReceivedMail(Context context, SMessage message) {
        // Does nothing unless the received-mail checkbox is checked; otherwise shows the
        // referenced message below the editor with pinch zoom, no cache and wide viewport at
        // initial scale 1.
        if (!addReceivedMailCb.isChecked()) {
            return;
        }

        addReceivedMailLl.setVisibility(View.VISIBLE);
        receivedMailWv.setVisibility(View.VISIBLE);

        WebSettings settings = receivedMailWv.getSettings();
        // Zoom buttons show only on devices without multitouch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH));
        }
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true); // Enable pinch to zoom without the zoom buttons
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        receivedMailWv.setInitialScale(1);
        String text = MessageUtils.getText(context, message);
        List<DAttachment> attachments = MessageDAO.getInstance().getAttachments(context, message);
        try {
            // Rewrites cid references to local paths and fills receivedAttachments; a null result
            // keeps the original text, and a MessagingException is only printed.
            String temp = MessageUtils.replaceCidToRealPath(context, account, message, text, attachments, false, receivedAttachments);
            if (temp != null) {
                text = temp;
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        String headerString = "";
        try {
            headerString += "<p style=\"font-size:14sp\">"
                    + DaumMessageUtils.makeNestedMessageHeader(context, message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A viewport meta tag comes first, then the header and body after
        // MessageUtils.filterBadTag.
        String webViewText = "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; \"/>"
                + MessageUtils.filterBadTag(headerString + text);

        String baseUrl = "file://" + "";
        receivedMailWv.loadDataWithBaseURL(baseUrl, webViewText, "text/html", "UTF-8", null);
    }

    /**
     * The positive button restores to, cc, bcc, subject and body from the failed record; either
     * button deletes the record. The notification canceled has id account id + 20200, so account 3
     * cancels 20203.
     */
    private void onRecoverMailDialog(WriteEntity failedEntity, DialogInterface dialogInterface, int i) {
        if (i == Dialog.BUTTON_POSITIVE) {
            addRecipients(failedEntity.getTo(), failedEntity.getCc(), failedEntity.getBcc());
            subjectEt.setText(failedEntity.getSubject());
            try {
                // If StickerUtils.fromHtml throws a NullPointerException, the raw stored HTML
                // string is set as the body instead.
                setContentText(StickerUtils.fromHtml(NewWriteActivity.this, failedEntity.getContent()));
            } catch (NullPointerException e) {
                LogUtils.e(logTag5, "[recoverSavedMail] StickerUtils.fromHtml  FAILED : " + (failedEntity.getContent() != null ?

                        failedEntity.getContent() : ""));
                setContentText(failedEntity.getContent());
            }
            WriteEntityDAO.getInstance().deleteFail(NewWriteActivity.this, account.getId());
        } else {
            WriteEntityDAO.getInstance().deleteFail(NewWriteActivity.this, account.getId());
        }
        NotificationHelperFactory.create().cancel(getApplicationContext(), (int) account.getId() + 20200);
    }

    /**
     * Fires on both gaining and losing focus, but only while signatureNeeded and not in rewrite
     * mode. The signature is appended after the current text; setText triggers contentTextWatcher,
     * so contentChanged is reset afterwards and a signature alone does not count as an edit.
     */
    private void onContentFocusChange(View view, boolean b) {
        if (signatureNeeded && this.writeMode != NewWriteActivity.WRITE_MODE_REWRITE) {
            SenderItem sender = senderItemManager.getCurrentItem();
            SpannableStringBuilder cb = MessageUtils.generateSign(NewWriteActivity.this, sender == null ? null : sender.getAccount());
            cb.insert(0, contentEt.getText());
            contentEt.setText(cb);
            signatureNeeded = false;
            contentChanged = false;
        }
    }

    /**
     * Enter or D-pad center pressed while the sticker panel is open closes the panel; returning
     * false lets the key reach the editor too.
     */
    private boolean onContentKey(View view, int i, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_DPAD_CENTER)
                && stickerShown) {
            hideSticker();
        }
        return false;
    }

    /**
     * Tapping the empty writing area focuses the body at its start, unless it already has focus.
     */
    private void focusContent(View view) {
        if (!contentEt.hasFocus()) {
            contentEt.requestFocus();
            contentEt.setSelection(0);
        }
    }

    /**
     * 수신, 참조, 숨은참조 주소 파싱 후 추가
     */
    private void addRecipients(String to, String cc, String bcc) {
        // Duplicate addresses are removed while parsing; only re-sends keep them.
        addRecipientList(to, cc, bcc, false);
    }

    /**
     * Each non-null string is parsed into bubbles for its own handler; null leaves that field
     * unchanged.
     */
    private void addRecipientList(String to, String cc, String bcc, boolean allowDuplication) {
        if (to != null) {
            List<BubbleAddressItem> items = MessageUtils.makeBubbleAddressItem(to, allowDuplication);
            addBubbles(toBubbleHandler, items);
        }
        if (cc != null) {
            List<BubbleAddressItem> items = MessageUtils.makeBubbleAddressItem(cc, allowDuplication);
            addBubbles(ccBubbleHandler, items);
        }
        if (bcc != null) {
            List<BubbleAddressItem> items = MessageUtils.makeBubbleAddressItem(bcc, allowDuplication);
            addBubbles(bccBubbleHandler, items);
        }
    }

    /**
     * Adds each item to whichever handler is passed in, despite the parameter name.
     */
    private static void addBubbles(BubbleHandler toBubbleHandler, List<BubbleAddressItem> items) {
        for (BubbleAddressItem item : items) {
            toBubbleHandler.addAddressItem(item);
        }
    }

    /**
     * A visible toMeBtnOn means to-me mode is on: turning it off clears every field and restores
     * the normal layout. Turning it on is immediate when all three fields are empty; otherwise a
     * dialog asks first, and updateRecipientsForMode clears the fields after confirmation.
     */
    private void onToMeClick() {
        if (toMeBtnOn.getVisibility() == View.VISIBLE) {
            toMeMode = false;
            toEt2.setText("");
            ccEt2.setText("");
            bccEt2.setText("");
            toBubbleHandler.removeAllAddressItem();
            ccBubbleHandler.removeAllAddressItem();
            bccBubbleHandler.removeAllAddressItem();
            updateRecipientsForMode();
        } else {
            if (AddressUtils.isAddressesEmpty(toEt2, toBubbleHandler) && AddressUtils.isAddressesEmpty(ccEt2, ccBubbleHandler)
                    && AddressUtils.isAddressesEmpty(bccEt2, bccBubbleHandler)) {
                toMeMode = true;
                updateRecipientsForMode();
            } else {
                dialog = new NewMailDialog.Builder(this)
                        .setTitle(resources.getString(R.string.write_dialog_tome_title))
                        .setMessage(resources.getString(R.string.write_dialog_tome_message))
                        .setDefaultButton()
                        .setOnButtonClickListener((DialogInterface dialog, int which) -> onToMeDialog(dialog, which))
                        .create();
                dialog.show();
            }
        }
        // Bubble layout is recalculated after any mode change.
        toBubbleHandler.arrange();
        ccBubbleHandler.arrange();
        bccBubbleHandler.arrange();
    }

    private void onToMeDialog(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            toMeMode = true;
            updateRecipientsForMode();
        }
    }

    /**
     * Cc, Bcc 입력 UI의 활성/비활성 전환
     */
    public void toggleCcBccView() {
        // Collapsing shrinks the panel's height to 0 and fades it over 450 ms, setting GONE only
        // when the animation ends. Expanding sets WRAP_CONTENT, relayouts and fades in. The arrow
        // and its accessibility text follow each way.
        if (ccBccLayout.getVisibility() == View.VISIBLE) {
            ResizeHeightAnimation resizeHAnim = AnimUtils.getResizeHAnim(writeWrap.findViewById(R.id.write_container),
                    ccBccLayout, ccBccLayout.getHeight(), 0, 450);
            AlphaAnimation alphaAnim = AnimUtils.getAlphaAnimation(1.0f, 0.0f, 0, 450);
            AnimUtils.startAnimset(ccBccLayout, 450, new AnimUtils.AnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation aniation) {
                    ccBccLayout.setVisibility(View.GONE);
                }
            }, resizeHAnim, alphaAnim);
            AnimUtils.rotateAnimReverse(ccExpandBtn, false, 450);
            ccBccLayoutToggled = false;
            ccExpandBtn.setContentDescription(getString(R.string.accessibility_write_cc_expand_button));

        } else {
            ccBccLayout.setVisibility(View.VISIBLE);
            ccBccLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ccBccLayout.requestLayout();
            writeWrap.requestLayout();
            AnimUtils.alphaAnim(ccBccLayout, 0f, 1f, 0, 450);
            AnimUtils.rotateAnimReverse(ccExpandBtn, true, 450);
            ccBccLayoutToggled = true;
            ccExpandBtn.setContentDescription(getString(R.string.accessibility_write_cc_collapse_button));
        }
    }

    /**
     * 첨부 영영 타입 변경
     */
    private void toggleAttachViewMode() {
        // Flips the mode, reports the new one, and rebuilds the attachment view; the choice is
        // persisted in finish.
        if (attachViewMode == WRITE_ATTACH_MODE_THUMBNAIL) {
            attachViewMode = WRITE_ATTACH_MODE_LIST;
            sendClick("attach view list");
        } else {
            attachViewMode = WRITE_ATTACH_MODE_THUMBNAIL;
            sendClick("attach view thumbnail");
        }
        updateSystemUi();
    }

    /**
     * 변경 내용이 있는지 검사해서
     * 이전/~~ 클릭시 dialog 표시
     */
    private boolean hasUnsavedChanges() {
        // The To field is ignored in to-me mode because it holds only the sender bubble that
        // updateRecipientsForMode added.
        if (!initialized) {
            return false;
        }
        return (!toMeMode && toBubbleHandler.hasItem()) || ccBubbleHandler.hasItem()
                || bccBubbleHandler.hasItem() || hasSubject || contentChanged
                || (attachFiles.size() > 0 || attachBigFiles.size() > 0);
    }

    /**
     * One ButterKnife handler for every toolbar and header button, dispatched by view id.
     */
    @OnClick({R.id.write_cancel_btn, R.id.write_send_btn,
            R.id.write_to_add_btn, R.id.write_cc_add_btn, R.id.write_bcc_add_btn,
            R.id.write_to_me_btn, R.id.write_to_me_btn_on,
            R.id.write_sticker_btn, R.id.write_attach_btn, R.id.write_image_btn,
            R.id.write_cc_menu_toggle_btn, R.id.write_to_touch_layout,
            R.id.write_title_text_layout, R.id.write_attach_select,
            R.id.write_menu_to, R.id.write_menu_cc, R.id.write_menu_bcc})
    public void ButtonClick(View v) {
        switch (v.getId()) {
            case R.id.write_menu_to:
                toEt2.requestFocus();
                break;
            case R.id.write_menu_cc:
                ccEt2.requestFocus();
                break;
            case R.id.write_menu_bcc:
                bccEt2.requestFocus();
                break;
            case R.id.write_to_me_btn:
                onToMeClick();
                sendClick("tome");
                break;
            case R.id.write_to_me_btn_on:
                onToMeClick();
                break;
            case R.id.write_sticker_btn:
                if (!stickerShown) {
                    showSticker();
                    sendClick("attach sticker");
                } else {
                    showKeyboardDelayed(contentEt);
                }
                break;
            case R.id.write_to_add_btn:
                ActivityUtils.openAddressBook(NewWriteActivity.this, 1);
                sendClick("address to");
                break;
            case R.id.write_cc_add_btn:
                ActivityUtils.openAddressBook(NewWriteActivity.this, 2);
                sendClick("address cc");
                break;
            case R.id.write_bcc_add_btn:
                ActivityUtils.openAddressBook(NewWriteActivity.this, 3);
                sendClick("address bcc");
                break;
            case R.id.write_to_touch_layout:
            case R.id.write_cc_menu_toggle_btn:
                toggleCcBccView();
                sendClick("togglecc");
                break;
            case R.id.write_cancel_btn:
                if (!hasUnsavedChanges()) {
                    finish();
                } else {
                    showDiscardDialog();
                }
                sendClick("cancel");
                break;
            // The entity is built here only to derive the tracking flags and decide about
            // permission; sendMail builds its own. Storage permission is requested only when
            // attachments exist, and the click is reported at once even while permission is
            // pending. Example: to-me with no attachments, not a draft, reports "send YXX".
            case R.id.write_send_btn: {
                String toMeFlag = "X";
                String draftFlag = "X";
                String attachFlag = "X";
                WriteEntity entity = buildWriteEntity();
                if (entity.isToMe()) {
                    toMeFlag = "Y";
                }
                if (entity.isDraft()) {
                    draftFlag = "Y";
                }
                if (entity.hasAttach() || entity.hasBigAttach()) {
                    attachFlag = "Y";
                }
                if (!entity.hasAttach() && !entity.hasBigAttach()) {
                    sendMail();
                } else {
                    PermissionHelper sendPermissionHelper = new PermissionHelper(NewWriteActivity.this);
                    sendPermissionHelper.clean();
                    sendPermissionHelper.addPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGrant() {
                            sendMail();
                        }

                        @Override
                        public void onPermissionDeny(List<String> deniedPermissions) {

                        }
                    })
                            .addPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .validate();
                }
                sendClick("send " + toMeFlag + draftFlag + attachFlag);
                break;
            }
            case R.id.write_attach_btn:
                sendClick("attach file");
                // After permission, opens a content picker for any MIME type with multiple
                // selection on API 16 and up; request 999 is handled in onActivityResult.
                permissionHelper.addPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGrant() {
                        Intent intent = ActivityUtils.getContentAction();
                        intent.setType("*/*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, 999);
                    }

                    @Override
                    public void onPermissionDeny(List<String> deniedPermissions) {

                    }
                })
                        .addPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .validate();
                break;
            case R.id.write_image_btn:
                sendClick("attach image");
                permissionHelper.addPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGrant() {
                        ActivityUtils.requestAlbum(NewWriteActivity.this, null, false, 10);
                    }

                    @Override
                    public void onPermissionDeny(List<String> deniedPermissions) {

                    }
                })
                        .addPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .validate();
                break;
            case R.id.write_attach_select:
                toggleAttachViewMode();
                break;
            case R.id.write_title_text_layout:
                // Sender addresses may still be loading, so the wait runs on a pool thread and the
                // list opens afterwards.
                MailThreadPool.getPool().execute(() -> waitForSenderLoad());
                sendClick("change sender");
                break;
        }
    }

    /**
     * Polls every 500 ms up to 6 times while pendingSenderLoads is non-zero, then posts
     * toggleSenderChangeList to the application handler so the views are touched on the main
     * thread.
     */
    private void waitForSenderLoad() {
        int attempts = 6;
        while (pendingSenderLoads.get() != 0 && attempts > 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 최대 3초 기다린다.
            --attempts;
        }
        MailApplication.getInstance().getApplicationHandler().post(() -> toggleSenderChangeList());
    }

    /**
     * Offers to save as draft or leave without saving.
     */
    private void showDiscardDialog() {
        dialog = new NewMailDialog.Builder(NewWriteActivity.this)
                .setTitle(resources.getString(R.string.write_dialog_draft_title_with_no_message))
                .setPositiveButton(R.string.popup_btn_save)
                .setNegativeButton(R.string.popup_btn_cancel_save)
                .setOnButtonClickListener((DialogInterface dialog, int which) -> onDiscardDialog(dialog, which))
                .createTitleOnlyPopup();
        dialog.show();
    }

    /**
     * Save goes through the draft path; cancel queues a snackbar and closes the screen.
     */
    private void onDiscardDialog(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            saveDraft();
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            MailSnackbar.getInstance().lazySnackbar(getString(R.string.write_dialog_cancel_ok), null, 0, null);
            finish();
        }
    }

    /**
     * The entity is built normally and only its command type is switched to draft before
     * validation.
     */
    private void saveDraft() {
        WriteEntity approved = buildWriteEntity();
        approved.setCommandType(NewWriteActivity.WRITE_MODE_DRAFT);

        validateAndSend(approved);
        sendClick("draft");
    }

    private void sendMail() {
        WriteEntity approvedEntity = buildWriteEntity();
        validateAndSend(approvedEntity);
    }

    /**
     * Checks in order: a non-draft without To shows a dialog and stops; a draft with attachments
     * asks for confirmation, worded by provider; a non-draft with a blank subject asks to send
     * anyway; otherwise sendEntity runs at once.
     */
    private void validateAndSend(WriteEntity writeEntity) {
        if (writeEntity == null)
            return;

        if (!writeEntity.isDraft() && StringUtils.isBlank(writeEntity.getTo())) {
            new NewMailDialog.Builder(this)
                    .setTitle(R.string.write_no_address_alert_title)
                    .setPositiveButton(R.string.dialog_button_ok)
                    .setOnButtonClickListener((DialogInterface dialog, int which) -> onNoAddressDialog(dialog, which))
                    .createTitleOnlyPopup()
                    .show();
            return;
        }

        if (writeEntity.isDraft()) {
            if (writeEntity.hasAttach() || writeEntity.hasBigAttach()) {
                NewMailDialog.Builder builder = new NewMailDialog.Builder(NewWriteActivity.this)
                        .setTitle(R.string.write_dialog_draft_title)
                        .setDefaultButton()
                        .setOnButtonClickListener((DialogInterface dialog, int which) -> onDraftDialog(writeEntity, dialog, which));
                if (account.getServiceProvider() == MailServiceProvider.DAUM) {
                    builder.setMessage(R.string.write_dialog_draft_message_daum);
                    builder.setSubMessage(R.string.write_dialog_draft_submessage_daum);
                } else {
                    builder.setMessage(R.string.write_dialog_draft_message);
                }
                dialog = builder.create();
                dialog.show();
                return;
            }
        } else if (StringUtils.isBlank(subjectEt.getText().toString())) {
            dialog = new NewMailDialog.Builder(NewWriteActivity.this)
                    .setTitle(R.string.no_title)
                    .setMessage(R.string.write_dialog_empty_subject_message)
                    .setDefaultButton()
                    .setOnButtonClickListener((DialogInterface dialog, int which) -> onEmptySubjectDialog(writeEntity, dialog, which))
                    .create();
            dialog.show();
            return;
        }

        sendEntity(writeEntity);
    }

    private void onNoAddressDialog(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            toEt2.requestFocus();
        }
    }

    /**
     * On confirmation, senders not of MailServiceProvider.DAUM lose their normal attachments,
     * every sender loses big ones, and the draft is sent.
     */
    private void onDraftDialog(WriteEntity writeEntity, DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            if (account.getServiceProvider() != MailServiceProvider.DAUM)
                writeEntity.setAttachFiles(null);
            writeEntity.setAttachBigFiles(null);
            sendEntity(writeEntity);
        }
    }

    private void onEmptySubjectDialog(WriteEntity writeEntity, DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            sendEntity(writeEntity);
        }
    }

    /**
     * Ignores calls while a send is running; onSendResult closes the screen on success and always
     * clears the flag.
     */
    private void sendEntity(WriteEntity entity) {
        if (sending)
            return;

        sending = true;
        SendAPI.getInstance().checkNetworkStatusAndSendMail(NewWriteActivity.this, entity, (activity, result) -> onSendResult(activity, result));
    }

    private void onSendResult(Activity activity, boolean result) {
        if (result)
            finish();
        sending = false;
    }

    /**
     * Falls back to a SenderItem for the current account when the manager has no current item, so
     * callers get a non-null value.
     */
    private SenderItem getCurrentSender() {
        SenderItem item = senderItemManager.getCurrentItem();
        return item == null ? new SenderItem(account, account.getName(), account.getEmail()) : item;
    }

    /**
     * 메일 보내는 계정 정보 설정
     */
    private void loadSenders() {
        // Long.MAX_VALUE marks "no default yet". Reply, reply-all and forwarding default to the
        // first referenced message's account; a shared intent or a combined mailbox uses the
        // configured default send account; anything else uses the current account.
        accounts = AccountManager.getInstance().getAccounts();
        senderItemManager = new SenderItemManager(accounts);

        long defaultAccountId;
        defaultAccountId = Long.MAX_VALUE;
        if ((writeMode == WRITE_MODE_REPLY || writeMode == WRITE_MODE_REPLY_ALL || writeMode == WRITE_MODE_TRANSMIT)
                && messageIds != null && messageIds.size() > 0) {
            Long messageId = messageIds.get(0);
            SMessage message = MessageDAO.getInstance().getMessage(NewWriteActivity.this, messageId);
            if (message != null) {
                defaultAccountId = message.getAccountId();
                referenceMessage = message;
            }
        }

        if (defaultAccountId == Long.MAX_VALUE) {
            if (getIntent() != null && isSharedOpen(getIntent().getAction())
                    || (account != null && account.isCombined())) {
                defaultAccountId = EnvManager.getInstance().getDefaultSendAccountID();
            } else {
                defaultAccountId = account.getId();
            }
        }

        senderItemManager.setDefaultItem(defaultAccountId);
        applySenderAccount();

        // Each MailServiceProvider.DAUM account starts an asynchronous sender-address load; an
        // exception from one is logged and the others still run.
        for (int i = 0, size = accounts.size(); i < size; i++) {
            Account curAccount = accounts.get(i);
            if (curAccount.getServiceProvider() == MailServiceProvider.DAUM) {
                try {
                    loadDaumSenderAddress(curAccount);
                } catch (Exception e) {
                    LogUtils.d(logTag5, "loadDaumSenderAddress ERROR : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Any dismissal of this dialog closes the write screen, whichever button was used.
     */
    private void showAuthErrorDialog(final Account account) {
        String errorSub = getString(R.string.error_auth_account_sub_format, 2);
        authDialog = new NewMailDialog.Builder(NewWriteActivity.this)
                .setTitle(account.getDisplayName())
                .setLoginButton()
                .setMessage(R.string.error_auth_account_format)
                .setSubMessage(errorSub)
                .setOnButtonClickListener((DialogInterface dialog, int which) -> handleAuthErrorChoice(account, dialog, which))
                .create();
        authDialog.setOnDismissListener((DialogInterface dialog) -> onAuthDismiss(dialog));
        authDialog.show();
    }

    /**
     * The login button opens the sign-in or settings screen matching the provider and protocol, or
     * general settings with no account. The error-notification time of this.account is zeroed on
     * login and set to now on cancel.
     */
    private void handleAuthErrorChoice(Account account, DialogInterface dialog, int which) {
        if (Dialog.BUTTON_POSITIVE == which) {
            if (account != null) {
                if (MailServiceProvider.DAUM == account.getServiceProvider()) {
                    SettingUtils.goDaumLoginInfo(NewWriteActivity.this, account.getIncomingUserid());
                } else if (MailServiceProvider.GMAIL == account.getServiceProvider()) {
                    ActivityUtils.goGoogleWebAuthCheck(NewWriteActivity.this, account);
                } else if (account.isIncomingImap()) {
                    ActivityUtils.goAccountManualIMAPSetting(NewWriteActivity.this, account, true);
                } else {
                    ActivityUtils.goAccountManualPOP3Setting(NewWriteActivity.this, account, true);
                }
            } else {
                ActivityUtils.openSetting(NewWriteActivity.this);
            }
            PreferenceUtils.putSharedPreference(getApplicationContext(), "errorNotiTime" + (int) this.account.getId(), 0L);
        } else if (Dialog.BUTTON_NEGATIVE == which) {
            PreferenceUtils.putSharedPreference(getApplicationContext(), "errorNotiTime" + (int) this.account.getId(), System.currentTimeMillis());
        }
    }

    private void onAuthDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Fetches the account's sender addresses on MailThreadPool with a 5 second timeout and handles
     * results on the main thread. pendingSenderLoads is incremented first; every outcome schedules
     * finishAction 1 s later, which decrements it, refreshes the title and forgets the
     * subscription. Removing before posting keeps only one pending finishAction.
     */
    private void loadDaumSenderAddress(Account daumAccount) {
        LogUtils.d(logTag5, "[loadDaumSenderAddress]   daumAccount : " + daumAccount.getEmail() + "");

        if (daumAccount.getServiceProvider() != MailServiceProvider.DAUM) {
            return;
        }

        pendingSenderLoads.incrementAndGet();

        Subscription sub = Observable.create((Subscriber<? super List<CinnamonSenderItem>> subscriber) -> {
            try {
                List<CinnamonSenderItem> senderList = CinnamonAPIManager.getInstance().getBasicSetting(daumAccount).getAccounts();
                subscriber.onNext(senderList);
            } catch (MessagingException e) {
                subscriber.onError(e);
            } finally {
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    Runnable finishAction = () -> onLoadFinished(daumAccount);

                    private void onLoadFinished(Account daumAccount) {
                        pendingSenderLoads.decrementAndGet();
                        updateTitleFromSender();

                        senderSubscriptions.remove(daumAccount.getEmail());
                    }

                    @Override
                    public void onCompleted() {
                        LogUtils.d(logTag5, "[loadDaumSenderAddress] complete");
                        MailApplication.getInstance().getApplicationHandler().removeCallbacks(finishAction);
                        MailApplication.getInstance().getApplicationHandler().postDelayed(finishAction, 1000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An authentication failure shows a dialog only for the account being
                        // written from and only when none is showing; a timeout or other error is
                        // just logged.
                        if (e instanceof AuthenticationFailedException) {
                            LogUtils.d(logTag5, "[loadDaumSenderAddress] daumAccount : " + daumAccount.getEmail() + ", account : " + account.getEmail());
                            if (daumAccount.getEmail().equals(account.getEmail()) && (authDialog == null || !authDialog.isShowing())) {
                                showAuthErrorDialog(daumAccount);
                            }
                        } else {
                            LogUtils.exception(logTag5, "loadDaumSenderAddress Fail", e);
                        }
                        MailApplication.getInstance().getApplicationHandler().removeCallbacks(finishAction);
                        MailApplication.getInstance().getApplicationHandler().postDelayed(finishAction, 1000);
                    }

                    @Override
                    public void onNext(Object response) {
                        // The account's group is rebuilt from the response. In reply modes for the
                        // current account with more than one sender, the sender whose address
                        // matches the original's To address, of one of the two accepted type
                        // strings and not starting with "+", becomes the only default.
                        if (response != null) {
                            List<CinnamonSenderItem> senderList = (List<CinnamonSenderItem>) response;
                            senderItemManager.clearGroup(daumAccount.getId());

                            int mode = writeMode;
                            if ((mode == WRITE_MODE_REPLY || mode == WRITE_MODE_REPLY_ALL)
                                    && account != null && account.getEmail() != null && account.getEmail().equals(daumAccount.getEmail())) {
                                if (senderList.size() > 1) {
                                    for (CinnamonSenderItem senderItem : senderList) {
                                        if ((senderItem.getType().equals("DAUM") || senderItem.getType().equals("KAIROS"))
                                                && referenceMessage != null
                                                && senderItem.getEmail().equalsIgnoreCase(SStringUtils.getEmailAddress(referenceMessage.getTo()))
                                                && !senderItem.getEmail().startsWith("+")) {
                                            for (CinnamonSenderItem s : senderList) {
                                                s.setDefaultFrom(false);
                                            }
                                            senderItem.setDefaultFrom(true);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Addresses starting with "+" are never offered as senders.
                            for (CinnamonSenderItem item : senderList) {
                                if (item != null) {
                                    if (item.getEmail() != null && item.getEmail().startsWith("+")) {
                                        continue;
                                    }
                                    LogUtils.v(logTag5, "senderItem:" + item.getName() + " <" + item.getEmail() + ">");
                                    String senderName = SendAPI.getSenderName(item, daumAccount);
                                    DaumSenderItem daumSenderItem = new DaumSenderItem(daumAccount, senderName, item.getEmail(), item.isDefaultFrom());
                                    senderItemManager.add(daumAccount.getId(), daumSenderItem, item.isDefaultFrom());
                                }
                            }
                        }

                        // The auto-added cc or bcc of this account is removed before
                        // applySenderAccount adds one for the sender now current, so the address
                        // is not left twice.
                        removeAutoBccAddress(daumAccount, daumAccount.getEmail());

                        applySenderAccount();
                    }
                });
        senderSubscriptions.put(daumAccount.getEmail(), sub);
    }

    /**
     * Main rows use one layout, sub-addresses another; the profile badge is highlighted for the
     * current sender. The click handler keeps the sender that was current when the row was built.
     */
    private View createSenderItemView(SenderItem senderItem, ViewGroup parent, boolean
            isMainItem, boolean isMainAddressDivider) {
        SenderItem currentSender = senderItemManager.getCurrentItem();
        int layoutToInflate = (isMainItem ? R.layout.write_sender_list_item : R.layout.write_sender_list_item_sub);
        View view = MailLayoutInflater.inflate(NewWriteActivity.this, layoutToInflate, parent, false);
        TextView profileText;
        if (view.findViewById(R.id.write_sender_profile) != null) {
            profileText = (TextView) view.findViewById(R.id.write_sender_profile);
            if (currentSender.equals(senderItem)) {
                ProfileManager.setProfile(senderItem.getAccount(), (TextView) profileText, true, resources);
            } else {
                ProfileManager.setProfile(senderItem.getAccount(), (TextView) profileText, false, resources);
            }
        }
        TextView senderNameText = (TextView) view.findViewById(R.id.write_sender_name);
        senderNameText.setText(senderItem.getEmail());
        view.setOnClickListener((View v) -> onSenderClick(currentSender, senderItem, v));
        View divider = view.findViewById(R.id.write_sender_divider);
        if (isMainAddressDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Choosing the current sender only closes the list. Switching to another account while any
     * attachment is present asks first, and confirming clears all attachments; other changes apply
     * at once.
     */
    private void onSenderClick(SenderItem currentSenderItem, SenderItem newSenderItem, View view) {
        if (currentSenderItem.equals(newSenderItem)) {
            hideSenderChangeList();
            return;
        }

        boolean bigAttachFound = false;
        int textRes = 0;

        long oldAccountId = currentSenderItem.getAccount().getId();
        long newAccountId = newSenderItem.getAccount().getId();
        if (oldAccountId != newAccountId) {
            if (attachFiles != null) {
                for (FileItem item : attachFiles) {
                    if (item.isBig()) {
                        bigAttachFound = true;
                        break;
                    }
                }
            }
            if (!bigAttachFound && attachFiles != null && attachFiles.size() > 0) {
                bigAttachFound = true;
            }
        }
        if (bigAttachFound) {
            textRes = R.string.write_dialog_sender_change_other_account_big_message;
        }
        if (textRes != 0) {
            new NewMailDialog.Builder(NewWriteActivity.this)
                    .setTitle(R.string.write_dialog_sender_change_title)
                    .setMessage(R.string.write_dialog_sender_change_other_account_big_message)
                    .setPositiveButton()
                    .setNegativeButton()
                    .setOnButtonClickListener((DialogInterface dialog, int which) -> onSenderChangeDialog(currentSenderItem, newSenderItem, dialog, which))
                    .create()
                    .show();
        } else {
            changeSender(currentSenderItem, newSenderItem);
        }
    }

    /**
     * A confirmed switch also empties attachFiles; cancel only closes the list.
     */
    private void onSenderChangeDialog(SenderItem currentSenderItem, SenderItem newSenderItem, DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            changeSender(currentSenderItem, newSenderItem);
            attachFiles.clear();
            refreshAttachViews();
        } else {
            hideSenderChangeList();
        }
    }

    /**
     * The title is refreshed even when the list was already hidden.
     */
    private void hideSenderChangeList() {
        if (senderChangeLayout.getVisibility() == View.VISIBLE) {
            AnimUtils.alphaAnim(senderChangeLayout, 1.0f, 0.0f, 100, 200);
            senderChangeLayout.setVisibility(View.GONE);
            AnimUtils.rotateAnimReverse(senderArrow, false, 450);
        }
        updateTitleFromSender();
    }

    /**
     * Removes the old sender's auto cc/bcc, drops big files for senders not of
     * MailServiceProvider.DAUM, makes the new sender current and reapplies it. The final load uses
     * account, which applySenderAccount has just set to the new sender's account, and returns at
     * once unless it is MailServiceProvider.DAUM.
     */
    private void changeSender(SenderItem currentSenderItem, SenderItem newSenderItem) {
        removeAutoBccAddress(currentSenderItem.getAccount(), currentSenderItem.getEmail());

        if (newSenderItem.getAccount().getServiceProvider() != MailServiceProvider.DAUM
                && attachFiles != null) {
            for (int i = 0; i < attachFiles.size(); i++) {
                FileItem file = attachFiles.get(i);
                if (file.isBig()) {
                    attachFiles.remove(file);
                    // Stepping the index back after a removal keeps the next item from being
                    // skipped.
                    i--;
                }
            }
            refreshAttachViews();
        }

        senderItemManager.setCurrentItem(newSenderItem);
        applySenderAccount();
        hideSenderChangeList();
        loadDaumSenderAddress(account);
    }

    /**
     * 참조/숨은참조 목록에서 Auto BCC로 추가된 발신 주소 제거
     */
    private void removeAutoBccAddress(Account senderAccount, String senderEmail) {
        // Removes only the first cc or bcc bubble equal to the sender's address, in the list that
        // the account's setting names; any other setting value removes nothing.
        String currentAlwaysIncludeMeBccWhenSending = senderAccount.getSettings()
                .getAlwaysIncludeMeBccWhenSending();
        if (currentAlwaysIncludeMeBccWhenSending
                .equals(getResources()
                        .getString(R.string.setting_always_include_bcc_cc))) {
            if (ccBubbleHandler.getAddressList() != null) {
                for (AddressItem item : ccBubbleHandler.getAddressList()) {
                    if (TextUtils.equals(senderEmail, item.getEmail())) {
                        ccBubbleHandler.removeAddressItem(item);
                        break;
                    }
                }
            }
        } else if (currentAlwaysIncludeMeBccWhenSending
                .equals(getResources()
                        .getString(R.string.setting_always_include_bcc_bcc))) {
            if (bccBubbleHandler.getAddressList() != null) {
                for (AddressItem item : bccBubbleHandler.getAddressList()) {
                    if (TextUtils.equals(senderEmail, item.getEmail())) {
                        bccBubbleHandler.removeAddressItem(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 선택된 발신 계정 적용.
     */
    private void applySenderAccount() {
        // Sets account to the sender's account. Outside WRITE_MODE_TO_ME, the sender is added to
        // cc or bcc per the account setting unless already present. If an earlier write auth
        // failure is recorded for the account, the auth dialog opens.
        SenderItem senderItem = getCurrentSender();
        account = senderItem.getAccount();

        if (writeMode != WRITE_MODE_TO_ME) {
            String alwaysIncludeMeBccWhenSending = account.getSettings().getAlwaysIncludeMeBccWhenSending();

            if (alwaysIncludeMeBccWhenSending.equals(getResources().getString(R.string.setting_always_include_bcc_cc))) {
                if (!AddressUtils.contains(ccBubbleHandler.getAddressList(), senderItem.getEmail())) {
                    ccBubbleHandler.addAddressItem(new BubbleAddressItem(senderItem.getName(), senderItem.getEmail()));
                }
            } else if (alwaysIncludeMeBccWhenSending.equals(getResources().getString(R.string.setting_always_include_bcc_bcc))) {
                if (!AddressUtils.contains(bccBubbleHandler.getAddressList(), senderItem.getEmail())) {
                    bccBubbleHandler.addAddressItem(new BubbleAddressItem(senderItem.getName(), senderItem.getEmail()));
                }
            }

            // spannable string 생성
            SpannableStringBuilder name = new SpannableStringBuilder();
            if (TextUtils.isEmpty(senderItem.getName())) {
                name.append(senderItem.getEmail());
            } else {
                name.append(senderItem.getName());
                name.setSpan(new ForegroundColorSpan(Color.BLACK), 0, senderItem.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.append(" <" + senderItem.getEmail() + ">");
            }
        }

        LogUtils.d(logTag5, "[WRITE_AUTH] GET    account.getId() : " + account.getId());
        if (PreferenceUtils.getBooleanSharedPreference(this, "auth_fail_write@" + account.getId(), false)) {
            showAuthErrorDialog(account);
            return;
        }
    }

    /**
     * Attach process
     */
    private void addAttachFiles(List<FileItem> newFiles) {
        // Null input does nothing, and a batch that would exceed MAX_ATTACH_FILES is refused
        // whole. Zero-size and duplicate files are skipped after one warning. Over the cap,
        // MailServiceProvider.DAUM senders still add the file flagged big; others see a dialog and
        // stop. Example at 25 MB with files of 10, 10 and 10 MB: the first two are added, and the
        // third makes 30 MB.
        if (newFiles == null) {
            return;
        }

        if (attachFiles.size() + newFiles.size() > MAX_ATTACH_FILES) {
            snackbarWarn(
                    SStringUtils.getTemplateMessage(
                            NewWriteActivity.this,
                            R.string.write_attach_file_number_limit,
                            Integer.toString(MAX_ATTACH_FILES)).toString(), null, null);
            return;
        }

        boolean duplicated = false;
        for (FileItem f : newFiles) {
            if (isDuplicateAttach(f)) {
                duplicated = true;
                break;
            }
        }
        if (duplicated) {
            snackbarWarn(getString(R.string.write_attach_file_same), null, null);
        }

        for (FileItem f : newFiles) {
            if (f.getSize() == 0 || isDuplicateAttach(f)) {
                continue;
            }

            if (account.getServiceProvider() == MailServiceProvider.DAUM) {

                if (exceedsAttachLimit(f.getSize())) {
                    f.setBig(true);
                }
            } else {
                if (exceedsAttachLimit(f.getSize())) {
                    String limitSize = String.format(
                            getString(R.string.write_dialog_exceed_attach_size_format),
                            getStringMaximumAttachSize(getCurrentSender().getEmail()));
                    new NewMailDialog.Builder(NewWriteActivity.this)
                            .setTitle(limitSize)
                            .setPositiveButton(R.string.dialog_button_ok)
                            .createTitleOnlyPopup()
                            .show();
                    break;
                }
            }
            attachFiles.add(f);
        }

        refreshAttachViews();
    }

    /**
     * Sums baseAttachSize and all non-big attachments, then adds the new size; only a strictly
     * larger total fails. With a 10 MB cap, 6 MB present and 4 MB new, the total is exactly 10 MB
     * and fits.
     */
    private boolean exceedsAttachLimit(long newFileSize) {
        long total = baseAttachSize;
        for (FileItem item : attachFiles) {
            if (!item.isBig()) {
                total += item.getSize();
            }
        }
        return (total + newFileSize) > getMaximumAttachSize();
    }

    /**
     * Updates the adapter, shows or hides the attachment block with its header, and rebuilds the
     * current view; it needs to run after every change to attachFiles.
     */
    private void refreshAttachViews() {
        notifyAttachAdapter();

        if (attachFiles.size() > 0) {
            attachLayout.setVisibility(View.VISIBLE);
            String fileNumber = String.format(resources.getString(R.string.write_attach_count),
                    attachFiles.size()) + "(" + getTotalAttachSizeText() + ")";
            String contentDescription = getResources().getString(R.string.accessibility_write_attach_file_count) + fileNumber;
            attachHeaderFileNumber.setText(fileNumber);
            attachHeaderFileNumber.setContentDescription(contentDescription);
        } else {
            attachLayout.setVisibility(View.GONE);
        }

        // Thumbnail mode gets a new horizontal LinearLayoutManager each time; list mode rebuilds
        // its rows.
        if (attachViewMode == WRITE_ATTACH_MODE_THUMBNAIL) {
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
            attachViewThumbnail.setLayoutManager(llm);
        } else {
            setupListView();
        }
    }

    /**
     * Unlike exceedsAttachLimit, this sum includes big files and not baseAttachSize.
     */
    private String getTotalAttachSizeText() {
        long total = 0;
        for (FileItem item : attachFiles) {
            total += item.getSize();
        }
        return FileUtils.getFileSize(total);
    }

    private void notifyAttachAdapter() {
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Files returned in the "mfilelist" extra are all marked as images before going through
     * addAttachFiles.
     */
    private void handleByScheme(Intent intent) {
        if (intent != null) {
            ArrayList<FileItem> newFiles = intent.getParcelableArrayListExtra("mfilelist");
            for (FileItem f : newFiles) {
                f.setImage(true);
            }
            addAttachFiles(newFiles);
        }
    }

    /**
     * Multiple picks arrive as ClipData on API 16 and up, a single pick as the data Uri; each is
     * attached as a non-image.
     */
    private void addSelectedUris(Intent data) {
        if (data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item != null) {
                        Uri uri = item.getUri();
                        addAttachUri(uri, false);
                    }
                }
            } else {
                if (data.getData() != null) {
                    addAttachUri(data.getData(), false);
                }
            }
        }
    }

    /**
     * Handles send and send-multiple intents only once. Recipient arrays are joined with commas; a
     * plain String text is converted to HTML, while styled text is set as is. Streams are attached
     * as images when the intent MIME type starts with "image/".
     */
    private void handleShareIntent(Intent extraIntent) {
        if (!intentHandled && extraIntent != null
                && (Intent.ACTION_SEND.equals(extraIntent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(extraIntent.getAction()))) {
            Bundle extras;
            Object value;
            String to = null;
            String cc = null;
            String bcc = null;

            extras = extraIntent.getExtras();
            if (extras.containsKey(Intent.EXTRA_EMAIL)) {
                value = extras.get(Intent.EXTRA_EMAIL);
                if (value instanceof String[]) {
                    String[] emails = (String[]) value;
                    to = StringUtils.join(emails, ",");
                }
            }
            if (extras.containsKey(Intent.EXTRA_CC)) {
                value = extras.get(Intent.EXTRA_CC);
                if (value instanceof String[]) {
                    String[] emails = (String[]) value;
                    cc = StringUtils.join(emails, ",");
                }
            }
            if (extras.containsKey(Intent.EXTRA_BCC)) {
                value = extras.get(Intent.EXTRA_BCC);
                if (value instanceof String[]) {
                    String[] emails = (String[]) value;
                    bcc = StringUtils.join(emails, ",");
                }
            }

            addRecipients(to, cc, bcc);

            subjectHint.setVisibility(View.VISIBLE);
            CharSequence mSubj = extras.getCharSequence(Intent.EXTRA_SUBJECT);
            CharSequence mText = extras.getCharSequence(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(mSubj)) {
                subjectEt.setText(mSubj);
                subjectHint.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mText)) {
                if (mText instanceof String) {
                    bufferEt.setText(mText);
                    setContentText(StickerUtils.fromHtml(this, Html.toHtml(bufferEt.getEditableText())));
                } else {
                    setContentText(mText);
                }
            }

            if (extraIntent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                boolean isImage = false;
                String type = extraIntent.getType();
                if (!SStringUtils.isEmpty(type) && type.startsWith("image/")) {
                    isImage = true;
                }
                value = extraIntent.getExtras().get(Intent.EXTRA_STREAM);

                if (value instanceof Uri) {
                    addAttachUri((Uri) value, isImage);
                } else if (value instanceof List) {
                    addUriList((List<?>) value, isImage);
                }
            }

            intentHandled = true;
        }
    }

    private void addAttachUri(Uri uri, boolean isImage) {

        // attachData resolves the Uri and hands each resulting FileItem to addFileItem; a false
        // return shows the open-failure snackbar.
        if (!FileAttachInfo.attachData(this, uri, isImage, (FileItem item) -> addFileItem(item))) {
            snackbar(getString(R.string.read_attachment_open_document_fail), null, null);
        }
    }

    /**
     * The explicit check shows the same-file warning before addAttachFiles applies its own limits.
     */
    private void addFileItem(FileItem item) {
        if (checkAttachDuplicate(item)) {
            addAttachFiles(Collections.singletonList(item));
        }
    }

    /**
     * Entries that are not Uri instances are skipped.
     */
    private void addUriList(List<?> list, boolean isImage) {
        if (list != null) {
            int length = list.size();
            for (int idx = 0; idx < length; idx++) {
                if (list.get(idx) instanceof Uri) {
                    addAttachUri((Uri) list.get(idx), isImage);
                }
            }
        }
    }

    /**
     * Collects the current screen into a new entity; it does not change any screen state.
     */
    private WriteEntity buildWriteEntity() {
        WriteEntity dmail = new WriteEntity();

        SenderItem senderItem = senderItemManager.getCurrentItem();
        dmail.setAccountId(senderItem.getAccount().getId());
        dmail.setFrom(senderItem.toEntityString());
        dmail.setTo(AddressUtils.getAddressString(toEt2, toBubbleHandler));
        dmail.setCc(AddressUtils.getAddressString(ccEt2, ccBubbleHandler));
        dmail.setBcc(AddressUtils.getAddressString(bccEt2, bccBubbleHandler));
        dmail.setSubject(subjectEt.getText().toString());
        // Composing spans left by the input method are removed before HTML conversion.
        SStringUtils.removeComposingSpans(contentEt.getText());
        try {
            Editable editable = contentEt.getText();
            ImageSpan[] imageSpans = editable.getSpans(0, editable.length(), ImageSpan.class);
            String src = SStringUtils.toHtml(contentEt.getText());
            // Each image span's img tag is rewritten with a width: 30 for small stickers, 60
            // otherwise. Example: src "s.png" of a small sticker becomes <img width='30'
            // src='s.png'. Any failure falls back to plain HTML without resizing or font changes.
            for (ImageSpan s : imageSpans) {
                String path = s.getSource();
                if (StickerUtils.isSmallSticker(path)) {
                    src = src.replaceAll("<img\\s+src=(\\\"|\\')" + path + "(\\\"|\\')",
                            "<img width='30' src='" + path + "'");
                } else {
                    src = src.replaceAll("<img\\s+src=(\\\"|\\')" + path + "(\\\"|\\')",
                            "<img width='60' src='" + path + "'");
                }
            }
            dmail.setContent(SStringUtils.fontResizing(src));
        } catch (Throwable e) {
            dmail.setContent(SStringUtils.toHtml(contentEt.getText()));
        }

        notifyAttachAdapter();

        dmail.setFiles(buildFileList());
        // The referenced message is attached by id only while the checkbox is checked; 0 means
        // none.
        if (addReceivedMailCb.isChecked() && messageIds != null && messageIds.size() > 0) {
            dmail.setAttachMessageId(messageIds.get(0));
        } else {
            dmail.setAttachMessageId(0L);
        }

        // To-me mode overrides the write mode as the command type.
        if (toMeMode) {
            dmail.setCommandTypeFromMode(WRITE_MODE_TO_ME);
        } else {
            dmail.setCommandTypeFromMode(writeMode);
        }
        dmail.setCommandMessageIds(messageIds);
        dmail.setToMe(toMeMode);
        return dmail;
    }

    /**
     * Starts from attachFiles, appends received inline attachments not already in the list (their
     * sizes converted with fromBase64FileSize), then drops forwarded-mail entries.
     */
    private List<FileItem> buildFileList() {
        List<FileItem> list = new ArrayList<>();
        list.addAll(attachFiles);
        if (addReceivedMailCb.isChecked() && receivedAttachments != null && receivedAttachments.size() > 0) {
            for (DAttachment a : receivedAttachments) {
                FileItem fileItem = new FileItem(a.getFilename(), FileUtils.fromBase64FileSize(a.getSize()), a.getMessageId(), a.getId());
                fileItem.setPath(a.getPath(this));
                fileItem.setDownloaded(a.isDownloaded());
                fileItem.setCinnamonFilePath(a.getCinnamonFilePath());
                fileItem.setCidFilePath(a.getContentId());
                fileItem.setFileType(a.getFileType());
                if (!list.contains(fileItem)) {
                    list.add(fileItem);
                }
            }
        }
        return filterForwardEmails(list);
    }

    // forwardEmail 타입 항목은 첨부 목록에서 제외한다.
    private static List<FileItem> filterForwardEmails(List<FileItem> list) {
        // Builds a new list; the input list is left unchanged.
        List<FileItem> filteredList = new ArrayList<>();
        for (FileItem item : list) {
            if (!item.getFileType().equals("forwardEmail"))
                filteredList.add(item);
        }
        return filteredList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (writeWrap != null) {
            if (stickerShown) {
                if (mSticker != null) {
                    updateStickerLayout();
                    mSticker.rotate();
                }
            }
        }

        hideKeyboard();

        if (originalHeight != -99) {
            View focusView = getCurrentFocus();
            if (focusView != null && focusView instanceof EditText) {
                focusView.postDelayed(() -> focusEditText(focusView), 1000);
            }
        }

        toBubbleHandler.arrange();
        ccBubbleHandler.arrange();
        bccBubbleHandler.arrange();

        toBubbleHandler.configurationChanged(newConfig);
    }

    private void focusEditText(View target) {
        EditText edit = (EditText) target;
        showKeyboardDelayed(edit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(logTag5, "WriteActivity onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        switch (requestCode) {
            case 999:
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);

                if (resultCode == Activity.RESULT_OK) {
                    addSelectedUris(data);
                }
                break;
            case 996: {
                // The album/camera result needs data; a camera result attaches CAMERA_URI as an
                // image, and other results attach the "mfilelist" files.
                if (data == null) {
                    return;
                }

                Bundle extras = data.getExtras();
                Uri uri = data.getParcelableExtra("CAMERA_URI");
                boolean isCamera = extras != null ? extras.getBoolean("FROM_CAMERA") : false;

                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);

                if (isCamera) {
                    if (resultCode == Activity.RESULT_OK) {
                        cameraUri = uri;
                        if (cameraUri != null) {
                            addAttachUri(cameraUri, true);
                        }
                    }
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        handleByScheme(data);
                    }
                }
                break;
            }
            case 1012:
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null)
                        addAttachUri(data.getData(), false);
                }
                break;
            case 995: {
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);

                // ButtonClick opens the address book with 1, 2 or 3 for to, cc and bcc, and
                // addressItemType picks the handler by the same numbers. Group entries are
                // expanded through SolAddressManager. Unknown types add nothing.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList items = (ArrayList<AddressItem>) data.getSerializableExtra("addressItemList");
                        int prevRecipient = data.getIntExtra("addressItemType", 0);
                        BubbleHandler handler = null;
                        switch (prevRecipient) {
                            case 1:
                                handler = toBubbleHandler;
                                break;
                            case 2:
                                handler = ccBubbleHandler;
                                break;
                            case 3:
                                handler = bccBubbleHandler;
                                break;
                        }
                        if (handler != null) {
                            handler.setChanged();
                            for (AddressItem item : (ArrayList<AddressItem>) items) {
                                if (item.isGroup()) {
                                    handler.addAddressItem(SolAddressManager.getInstance().getGroupList(item));
                                } else {
                                    BubbleAddressItem bubble = new BubbleAddressItem(item.getName(), item.getEmail());
                                    handler.addAddressItem(bubble);
                                }
                            }
                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (senderChangeLayout.getVisibility() == View.VISIBLE) {
            senderChangeLayout.setVisibility(View.GONE);
            return;
        }

        if (stickerShown) {
            if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
                showKeyboardDelayed((EditText) getCurrentFocus());
            } else {
                showKeyboardDelayed(contentEt);
            }
            return;
        }

        if (!checkBack()) {
            // 변경된 내용이 없는경우에는 그냥 나간다.
            if (hasUnsavedChanges() == false) {
                finish();
            } else {
                showDiscardDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SolAddressManager.getInstance().finalizeManager();
        StickerImageLoader.getInstance().stop();
        StickerImageLoader.getInstance().clearMemoryCache();
        unregisterReceiver(finishReceiver);
        subjectEt.removeTextChangedListener(subjectTextWatcher);
        contentEt.removeTextChangedListener(contentTextWatcher);
        toEt2.removeTextChangedListener(toTextWatcher);
        ccEt2.removeTextChangedListener(ccTextWatcher);
        bccEt2.removeTextChangedListener(bccTextWatcher);
        for (Subscription subscription : senderSubscriptions.values()) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        senderSubscriptions.clear();

        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public int[] getOptionsMenu() {
        return new int[]{
                R.id.popup_menu_save_temp,
                R.id.popup_menu_send,
                R.id.popup_menu_config
        };
    }

    @Override
    public void onMenuClick(int menuId) {
        switch (menuId) {
            case R.id.popup_menu_send:
                sendClick("menu send");
                sendMail();
                return;

            case R.id.popup_menu_save_temp:
                sendClick("menu save");
                saveDraft();
                return;
        }
        super.onMenuClick(menuId);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        setResultMail(RESULT_OK, intent);

        PreferenceUtils.putSharedPreference(
                this, "attch_view_mode_write",
                attachViewMode);
        super.finish();
    }

    /**
     * Each edit refreshes suggestions for the typed text and marks the handler changed. While the
     * suggestion dropdown is showing, the body and toolbar are hidden, and they return once it
     * closes.
     */
    private TextWatcher toTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkBack();
        }

        @Override
        public void afterTextChanged(Editable s) {
            SuggestAdapter suggestAdapter = (SuggestAdapter) toEt2.getAdapter();
            suggestAdapter.refreshForce(s.toString());

            if (s.toString().length() > 0) {
                toBubbleHandler.setChanged();
            }

            if (toEt2.isPopupShowing()) {
                contentEt.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.GONE);
            } else {
                contentEt.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Same as the To watcher, for the cc field and its handler.
     */
    private TextWatcher ccTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkBack();
        }

        @Override
        public void afterTextChanged(Editable s) {
            SuggestAdapter suggestAdapter = (SuggestAdapter) ccEt2.getAdapter();
            suggestAdapter.refreshForce(s.toString());

            if (s.toString().length() > 0) {
                ccBubbleHandler.setChanged();
            }

            if (ccEt2.isPopupShowing()) {
                contentEt.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.GONE);
            } else {
                contentEt.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Same as the To watcher, for the bcc field and its handler.
     */
    private TextWatcher bccTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkBack();
        }

        @Override
        public void afterTextChanged(Editable s) {
            SuggestAdapter suggestAdapter = (SuggestAdapter) bccEt2.getAdapter();
            suggestAdapter.refreshForce(s.toString());

            if (s.toString().length() > 0) {
                bccBubbleHandler.setChanged();
            }

            if (bccEt2.isPopupShowing()) {
                contentEt.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.GONE);
            } else {
                contentEt.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Inserted characters hide the hint at once; afterTextChanged sets the hint and hasSubject
     * from the final length, so clearing the subject shows the hint again.
     */
    private TextWatcher subjectTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                subjectHint.setVisibility(View.GONE);
            }
            checkBack();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                subjectHint.setVisibility(View.VISIBLE);
                hasSubject = false;
            } else {
                subjectHint.setVisibility(View.GONE);
                hasSubject = true;
            }
        }

    };

    /**
     * Any body edit marks contentChanged, including programmatic setText; onContentFocusChange
     * resets it after adding the signature.
     */
    private TextWatcher contentTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkBack();
        }

        @Override
        public void afterTextChanged(Editable s) {
            contentChanged = true;
        }
    };

    /**
     * Shared by the three address fields. Each change first shows only the To add button. Gaining
     * focus asks for contacts permission on API 23+, with the app's password check suspended until
     * answered, closes the sticker panel and opens the keyboard. Losing focus turns leftover typed
     * text into a bubble.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ImageButton toAddButton = (ImageButton) findViewById(R.id.write_to_add_btn);
            ImageButton ccAddButton = (ImageButton) findViewById(R.id.write_cc_add_btn);
            ImageButton bccAddButton = (ImageButton) findViewById(R.id.write_bcc_add_btn);
            toAddButton.setVisibility(View.VISIBLE);
            ccAddButton.setVisibility(View.GONE);
            bccAddButton.setVisibility(View.GONE);

            if (hasFocus) {
                // 연락처 권한 요청
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionHelper.hasPermission(NewWriteActivity.this, android.Manifest.permission.READ_CONTACTS)) {
                        MailApplication.getInstance().setIgnorePasswordTemporary(true);
                        new PermissionHelper(NewWriteActivity.this)
                                .addPermissionListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGrant() {
                                        MailApplication.getInstance().setIgnorePasswordTemporary(false);
                                    }

                                    @Override
                                    public void onPermissionDeny(List<String> deniedPermissions) {
                                        MailApplication.getInstance().setIgnorePasswordTemporary(false);
                                    }
                                })
                                .addPermission(android.Manifest.permission.READ_CONTACTS)
                                .validate();
                    }
                }
            }

            if (v == toEt2) {
                if (hasFocus) {
                    if (stickerShown) {
                        hideSticker();
                    }
                    showKeyboardDelayed(toEt2);
                } else {
                    AutoCompleteTextView at = (AutoCompleteTextView) v;
                    Editable editable = at.getText();

                    if (editable == null ||
                            StringUtils.isEmpty(editable.toString())) {
                        return;
                    }

                    toBubbleHandler.makeBubble(editable);
                    at.setText("");
                }
            } else if (v == ccEt2) {
                if (hasFocus) {
                    ccAddButton.setVisibility(View.VISIBLE);
                    toAddButton.setVisibility(View.GONE);
                    if (stickerShown) {
                        hideSticker();
                    }
                    showKeyboardDelayed(ccEt2);
                } else {
                    AutoCompleteTextView at = (AutoCompleteTextView) v;
                    Editable editable = at.getText();
                    if (editable == null ||
                            StringUtils.isEmpty(editable.toString())) {
                        return;
                    }

                    ccBubbleHandler.makeBubble(editable);
                    at.setText("");
                }
            } else if (v == bccEt2) {
                if (hasFocus) {
                    bccAddButton.setVisibility(View.VISIBLE);
                    toAddButton.setVisibility(View.GONE);
                    if (stickerShown) {
                        hideSticker();
                    }
                    showKeyboardDelayed(bccEt2);
                } else {
                    AutoCompleteTextView at = (AutoCompleteTextView) v;
                    Editable editable = at.getText();
                    if (editable == null ||
                            StringUtils.isEmpty(editable.toString())) {
                        return;
                    }

                    bccBubbleHandler.makeBubble(editable);
                    at.setText("");
                }
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Editable editable;

            // Done and action id 0 (EditorInfo.IME_NULL, sent for a hardware Enter) both turn the
            // typed text into a bubble; other actions and other views are left to default
            // handling.
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != 0) {
                return false;
            }

            if (v == toEt2) {
                editable = v.getEditableText();
                toBubbleHandler.makeBubble(v.getText());
                v.setText("");
            } else if (v == ccEt2) {
                ccBubbleHandler.makeBubble(v.getText());
                v.setText("");
            } else if (v == bccEt2) {
                bccBubbleHandler.makeBubble(v.getText());
                v.setText("");
            } else {
                return false;
            }

            return true;
        }
    };

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Returns the label for the same two domain suffixes that getMaximumAttachSize checks, so both
     * must change together.
     */
    public static String getStringMaximumAttachSize(String email) {
        if (email.endsWith("@naver.com") || email.endsWith("@nate.com")) {
            return "10MB";
        } else {
            return "25MB";
        }
    }

    @Override
    public void onStickerItemClick(StickerItem s) {

        if (contentEt.hasFocus()) {
            StickerUtils.append(this, contentEt, s);
        } else {
            int pos = 0;
            StickerUtils.append(this, contentEt, s, pos);
            contentEt.requestFocus();
        }

        try {
            sendClick("sticker " + (s.getPack().replaceAll("[_\\.]+", "") + " " + s.getImage().replaceAll("[_\\.]+", "")));
        } catch (Exception e) {
            LogUtils.makeCrashReport(logTag5, "SEND_TIARA_ERROR", e);
        }
    }

    private void onKeyboardLayoutChanged(View view, boolean visible, int diff, int height) {
        Rect r = new Rect();

        // The keypad height is the root view height minus the visible frame's bottom; more than
        // 200 px counts as an open keyboard. Example: a root of 1920 with bottom 1100 gives 820,
        // so the sticker panel closes.
        writeWrap.getWindowVisibleDisplayFrame(r);
        int screenHeight = writeWrap.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // keypad is opened
        if (keypadHeight > 200) {
            hideSticker();
        }
    }

    /**
     * Target of the pending showSoftInput2; a second call within 200 ms changes it for both
     * pending runnables.
     */
    EditText focusedEditText = null;

    /**
     * The 200 ms delay lets focus settle before the input method is asked to show.
     */
    private void showKeyboardDelayed(EditText editText) {
        focusedEditText = editText;
        focusedEditText.postDelayed(() -> showSoftInput2(), 200);
    }

    private void showSoftInput2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusedEditText, 0);
    }

    /**
     * Hides the keyboard for the focused EditText, or for contentEt's window token when focus is
     * elsewhere.
     */
    private void hideKeyboard() {
        if (contentEt != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null && focus instanceof EditText) {
                imm.hideSoftInputFromWindow(((EditText) focus).getWindowToken(), 0);
            } else {
                imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            }
        }
    }

    /**
     * The sticker view is initialized on first use; stickerShown becomes true at once, although
     * the panel appears 50 ms later.
     */
    public void showSticker() {
        if (!mSticker.isInitialized())
            mSticker.initialize();
        hideKeyboard();
        updateStickerLayout();
        stickerShown = true;
    }

    /**
     * stickerHeight becomes a third of the height in landscape metrics, or heightPixels / 2.5 in
     * portrait when keyboardHeight is under a third (1920 gives 768); it never goes below
     * sticker_height. The height applied is minimumHeight: sticker_height, or sticker_height_land
     * when the activity's orientation is landscape or reverse landscape.
     */
    private void updateStickerLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // landscape
        if (dm.widthPixels > dm.heightPixels) {
            stickerHeight = dm.heightPixels / 3;

        } else {  // portrait
            if (keyboardHeight < dm.heightPixels / 3) {
                stickerHeight = (int) (dm.heightPixels / 2.5);

            } else {
                stickerHeight = keyboardHeight;
            }
        }

        int minimumHeight = resources
                .getDimensionPixelSize(R.dimen.sticker_height);
        int minimumHeightLand;

        int screenTitleHeight = resources
                .getDimensionPixelSize(R.dimen.common_title_height);
        if (stickerHeight < minimumHeight) {
            stickerHeight = minimumHeight;
        }

        int screenOrientation = getScreenOrientation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

            minimumHeightLand = resources
                    .getDimensionPixelSize(R.dimen.sticker_height_land);
            minimumHeight = minimumHeightLand;
        }

        final DisplayMetrics dmm = dm;
        final int scHeight = screenTitleHeight;
        final int altHeight = minimumHeight;

        Handler h = new Handler();
        h.postDelayed(() -> applyStickerLayout(altHeight, dmm, scHeight), 50);
    }

    /**
     * The scroll view gets the screen height minus sticker and title heights; with 1920, 600 and
     * 144 px that is 1176.
     */
    private void applyStickerLayout(final int altHeight, DisplayMetrics dm, final int scHeight) {

        ViewGroup.LayoutParams slp = mSticker.getLayoutParams();
        slp.height = altHeight;
        mSticker.setLayoutParams(slp);
        mSticker.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams lp = mWriteScroll.getLayoutParams();
        lp.height = dm.heightPixels
                - altHeight - scHeight;
        mWriteScroll.setLayoutParams(lp);
        stickerShown = true;
    }

    /**
     * Restores full-size scroll params only when the panel was open, so repeated calls do nothing.
     */
    private void hideSticker() {
        if (stickerShown) {
            stickerShown = false;
            mSticker.setVisibility(View.GONE);
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            mWriteScroll.setLayoutParams(lp);
        }
    }

    @Override
    public void deleteButtonClicked(int pos) {
        removeAttachItem(attachFiles.get(pos));
    }

    /**
     * Removes the first equal item and rebuilds both views.
     */
    private void removeAttachItem(FileItem fileItem) {
        attachFiles.remove(fileItem);
        refreshAttachViews();
    }

    public long getMaximumAttachSize() {
        return getMaximumAttachSize(getCurrentSender().getEmail());
    }

    /**
     * Caps by sender address; any address ending in one of the two checked suffixes gets the 10 MB
     * cap, everything else 25 MB.
     */
    public static long getMaximumAttachSize(String senderEmail) {
        if (senderEmail.endsWith("@naver.com") || senderEmail.endsWith("@nate.com")) {
            return FILE_IN_ATTACH_MAXIMUM_BYTE_NAVER;
        } else {
            return FILE_IN_ATTACH_MAXIMUM_BYTE;
        }
    }

    /**
     * Opening rebuilds the list: each group's default item as a main row (only the first without a
     * divider), then the group's other addresses as sub rows, then a 12.5dp spacer that cannot be
     * clicked or focused.
     */
    private void toggleSenderChangeList() {
        if (senderChangeLayout.getVisibility() == View.VISIBLE) {
            AnimUtils.alphaAnim(senderChangeLayout, 1.0f, 0.0f, 100, 200);
            senderChangeLayout.setVisibility(View.GONE);
            AnimUtils.rotateAnimReverse(senderArrow, false, 450);
        } else {
            AnimUtils.alphaAnim(senderChangeLayout, 0.0f, 1.0f, 100, 200);
            senderChangeLayout.setVisibility(View.VISIBLE);
            senderChangeList.removeAllViewsInLayout();
            AnimUtils.rotateAnimReverse(senderArrow, true, 450);

            List<SenderItemGroup> itemGroups = senderItemManager.getItemGroups();
            senderChangeList.removeAllViewsInLayout();
            senderChangeList.removeAllViews();

            View v;
            boolean first = true;
            // create view
            for (SenderItemGroup group : itemGroups) {
                SenderItem item = group.getDefaultItem();
                if (first) {
                    first = false;
                    v = createSenderItemView(item, senderChangeList, true, false);
                } else {
                    v = createSenderItemView(item, senderChangeList, true, true);
                }
                senderChangeList.addView(v);

                // add subs
                if (group.getItems().size() > 1) {
                    for (SenderItem subItem : group.getItems()) {
                        if (!subItem.equals(group.getDefaultItem())) {
                            v = createSenderItemView(subItem, senderChangeList, false, true);
                            senderChangeList.addView(v);
                        }
                    }
                }
            }

            LinearLayout dummy = new LinearLayout(getApplicationContext());
            dummy.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UIUtils.convertDipToPx(NewWriteActivity.this, 12.5f)
            ));
            dummy.setClickable(false);
            dummy.setFocusable(false);
            senderChangeList.addView(dummy);
        }
    }
}
