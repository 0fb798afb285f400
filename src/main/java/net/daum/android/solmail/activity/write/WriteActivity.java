/*
 * Runs the mail compose screen: onCreate reads the write mode and its extras, picks the sending
 * account through initSenders, then lets initMode fill recipients, subject and body for plain,
 * to-me, reply, reply-all, forward, rewrite or external-share modes. Attachments collect in
 * attachFiles, and each add is checked against a 50-file cap and a byte cap that also counts the
 * forwarded message's size in attachSize. Sending and saving a draft follow one chain: buildEntity
 * snapshots the form, runMaintenance runs the callback, checkDraft and checkAndSend show
 * confirmation dialogs, and sendEntity hands the entity to SendPrepareCommand and finishes on
 * success. The current SenderItem drives the shared `account` field, the self cc/bcc entries and
 * the attachment adapter, so initSenders has to run before anything that reads the sender. A
 * sticker panel takes the keyboard's place, sized from a keyboard height measured once by a global
 * layout listener.
 */
package net.daum.android.solmail.activity.write;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.AttachListAdapter;
import net.daum.android.solmail.adapter.TransmitMailListAdapter;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.address.LocalAddressItem;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.command.SeenMessagesCommand;
import net.daum.android.solmail.command.SendPrepareCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIAttachFileInfoCommand;
import net.daum.android.solmail.command.daum.DaumAPIMaintenanceCommand;
import net.daum.android.solmail.command.daum.DaumAPIUserCommand;
import net.daum.android.solmail.db.AddressDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.WriteEntityDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.daum.DaumAttachFileInfo;
import net.daum.android.solmail.model.daum.DaumUser;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AddressUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.SchemeActorRequest;
import net.daum.android.solmail.util.SolBrandingUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailDialog;
import net.daum.android.solmail.widget.SenderDialog;
import net.daum.android.solmail.widget.SolKindButton;
import net.daum.android.solmail.widget.SubjectEditText;
import net.daum.android.solmail.widget.SuggestBubbleView;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.utils.StickerUtils;
import net.daum.android.sticker.view.StickerLayout;
import net.daum.android.sticker.view.StickerView;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The activity handles every click in the form through onClick and sticker picks through
 * onItemClick, so both listener roles point back at this instance.
 */
@SuppressWarnings("deprecation")
public class WriteActivity extends BaseFragmentActivity implements View.OnClickListener, StickerLayout.OnItemClickListener {
    static final String TAG = WriteActivity.class.getSimpleName();

    /**
     * Result holder for queryUriInfo: the display name made file-safe, the size reported by the
     * provider, and a readable path that is either the provider's own or a copy in the cache
     * folder.
     */
    final class UriFileInfo {
        long size;
        String fileName;
        String filePath;
    }

    /**
     * Values read from the KEY_WRITE_MODE extra in onCreate; a missing extra counts as
     * WRITE_MODE_DEFAULT, and initMode and requestAttachInfo branch on them.
     */
    public static final int WRITE_MODE_DEFAULT = 1;
    public static final int WRITE_MODE_REPLY = 2;
    public static final int WRITE_MODE_TRANSMIT = 3;
    public static final int WRITE_MODE_REPLY_ALL = 4;
    public static final int WRITE_MODE_REWRITE = 5;
    public static final int WRITE_MODE_TO = 6;
    public static final int WRITE_MODE_SCHEME = 7;
    public static final int WRITE_MODE_TO_ME = 8;
    /**
     * Compose types passed to the attach-info command in requestAttachInfo, chosen for forward,
     * rewrite and reply modes respectively.
     */
    public static final String TYPE_COMPOSE_REPLY = "reply";
    public static final String TYPE_COMPOSE_FORWARD = "foward";
    public static final String TYPE_COMPOSE_DRAFT = "draft";

    /**
     * Intent extra keys read in onCreate and prepareRewrite; KEY_WRITE_MESSAGE_IDS carries a
     * long[] that is only read in reply, reply-all and forward modes.
     */
    public static final String KEY_WRITE_MODE = "mode";
    public static final String KEY_WRITE_MESSAGE_IDS = "messageIds";
    public static final String KEY_WRITE_TO_NAME = "toName";
    public static final String KEY_WRITE_TO_EMAIL = "toEmail";
    public static final String KEY_WRITE_REWRITE_MESSAGE = "rewriteMessage";
    public static final String KEY_WRITE_FAIL_MESSAGE = "writeFailMessage";
    public static final String KEY_WRITE_FAIL = "writeFail";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    public static final String KEY_SAVE_TO = "saveTo";
    public static final String KEY_SAVE_CC = "saveCc";
    public static final String KEY_SAVE_BCC = "saveBcc";
    public static final String KEY_SAVE_SUBJECT = "saveSubject";
    public static final String KEY_SAVE_CONTENT = "saveContent";
    public static final String KEY_SAVE_ATTACH = "saveAttach";

    /**
     * Upper bound on attachFiles; addFiles rejects a whole batch when old count plus new count
     * would pass it, e.g. 48 attached plus 3 new is refused with a toast.
     */
    public static final int MAX_ATTACH_FILES = 50;
    /**
     * Subfolder of the cache directory where queryUriInfo copies content it cannot reach by a file
     * path.
     */
    public static final String ATTACH_TEMP_FOLDER = "attach_tmp";
    /**
     * Matches package names that start with "com.", contain "android" and end in ".music", e.g.
     * "com.android.music"; showAttachMenu offers the first matching app.
     */
    private final static Pattern musicAppPattern = Pattern.compile("^com\\..*android.*\\.music$");

    SolKindButton meBtn;
    ImageButton bubbleAddBtn;
    SubjectEditText subjectEditText;
    EditText contentEditText;
    private TextView ccmenuSenderTextView;
    private TextView senderTextView;
    private RelativeLayout attachLayout;
    private TextView fileNumberTextView;
    private ListView attachListView;
    AttachListAdapter attachListAdapter;
    WebView receivedMailWebView;
    /**
     * Holds every selectable sender identity and the current one; buildEntity, updateSender and
     * the attachment logic all read the current item.
     */
    SenderItemManager senderItemManager;
    private Resources res;
    /**
     * Starts as the account from AccountManager and is replaced by the current sender's account
     * each time updateSender runs, so later provider checks follow the chosen sender.
     */
    Account account;
    private ArrayList<Account> accounts;
    private int mode;
    private String toName;
    private String toEmail;
    SuggestBubbleView toBubbleView;
    private SuggestBubbleView ccBubbleView;
    private SuggestBubbleView bccBubbleView;

    private ImageButton attachToggleBtn;
    private ImageButton ccMenuToggleBtn;

    private TextView headerTextView;

    private RelativeLayout ccmenuLayout;

    private RelativeLayout replyLayout;
    private CheckBox replyReceivedCheckBox;
    private RelativeLayout ccmenuAllLayout;
    private EditText contentBufferEditText;
    /**
     * True while the to-me layout is active; initMode reads it first and skips all mode handling
     * when set.
     */
    private boolean toMe;

    /**
     * toChanged is raised by subject edits and ccChanged by body edits; cancelWrite reads both to
     * decide whether to ask before discarding.
     */
    boolean toChanged;
    boolean ccChanged;
    /**
     * Raised the first time addFiles accepts a file after setup; used only by cancelWrite.
     */
    private boolean attachChanged;
    /**
     * Keeps the ACTION_SEND extras from being applied a second time if initMode runs again, for
     * example after toggling to-me off.
     */
    private boolean intentHandled;

    ScrollView scroll;

    private List<Long> messageIds;
    private SMessage rewriteMessage;
    /**
     * Set at the end of onCreate; the text watchers and addFiles only mark the form as changed
     * once it is true, so content filled in during setup never counts as a user edit.
     */
    private boolean loadFinished;
    /**
     * Files to send, shared with attachListAdapter as its backing list, so every change must be
     * followed by updateAttachView to refresh counts, height and adapter.
     */
    private ArrayList<FileItem> attachFiles;
    /**
     * Bytes of a forwarded message counted toward the size cap; initMode resets it to 0 and
     * exceedsSizeLimit starts its total from it.
     */
    private long attachSize;
    /**
     * Set only when forwarding one message with attachments through a sender whose provider is not
     * DAUM; buildEntity copies it to the entity.
     */
    private boolean includeAttach;
    private int screenOrientation;
    private RelativeLayout containerLayout;
    /**
     * Shared slot for the most recently built dialog; showSenderDialog and changeSender use it to
     * dismiss the sender picker.
     */
    Dialog dialog;
    /**
     * Target Uri prepared when the camera button is pressed; saved across recreation under
     * "saveFileUri" so the 997 result can still find the file.
     */
    private Uri fileUri;

    /**
     * Attach server details for DAUM-provider senders, filled asynchronously by requestAttachInfo
     * or changeSender and copied into the entity by buildEntity when present.
     */
    DaumAttachFileInfo attachFileInfo;

    /**
     * Positions in the extra-attach dialog; ATTACH_EMPTY marks the recorder entry as absent so no
     * list index can match it.
     */
    public static final int ATTACH_EMPTY = -1;
    public static final int ATTACH_CAMERA_VIDEO = 0;
    public static final int ATTACH_RECORD_VOICE = 1;
    /**
     * The video entry is always at index 0; the recorder index is 1 or ATTACH_EMPTY depending on
     * recorder availability, which shifts the music app entry.
     */
    private int videoAttachIndex = ATTACH_CAMERA_VIDEO;
    private int recorderAttachIndex = ATTACH_RECORD_VOICE;

    LinearLayout wrapLayout;
    /**
     * Original scroll view layout params captured in onCreate; hideSticker puts them back when the
     * sticker panel closes.
     */
    LinearLayout.LayoutParams scrollLayoutParams;
    /**
     * Soft keyboard height in pixels, 0 until the layout listener in onCreate first sees a gap
     * larger than 100 px.
     */
    int keyboardHeight = 0;
    private int stickerHeight = 0;

    StickerView stickerView;
    /**
     * Only prepareReply turns this on, so the sticker button works only in reply and reply-all
     * modes.
     */
    private boolean stickerEnabled = false;
    boolean stickerShown = false;

    /**
     * Guards sendEntity so repeated taps start only one SendPrepareCommand.
     */
    private boolean sending = false;

    /**
     * Setup order matters: mode extras are parsed before initSenders, initSenders before initMode,
     * and both before attachments and signature, because each step reads the current sender or the
     * fields set by the step before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);

        // 스티커 뷰어 키보드 처리
        wrapLayout = (LinearLayout) findViewById(R.id.write_wrap);
        scroll = (ScrollView) findViewById(R.id.write_scroll);
        // The scroll view's params are kept now so hideSticker can restore them later.
        scrollLayoutParams = (LinearLayout.LayoutParams) scroll.getLayoutParams();
        containerLayout = (RelativeLayout) findViewById(R.id.write_container);
        account = AccountManager.getInstance().getAccount();

        res = getResources();

        Bundle bundle = getIntent().getExtras();
        // Only the extras relevant to the mode are read: message ids for reply, forward and
        // reply-all, the serialized message for rewrite, the to-me flag, or a name and address for
        // WRITE_MODE_TO.
        mode = bundle.getInt(KEY_WRITE_MODE, WRITE_MODE_DEFAULT);
        switch (mode) {
            case WRITE_MODE_REPLY:
            case WRITE_MODE_TRANSMIT:
            case WRITE_MODE_REPLY_ALL:
                long[] longArray = bundle.getLongArray(KEY_WRITE_MESSAGE_IDS);
                if (longArray != null) {
                    // ArrayUtils.toObject boxes the long[] so the ids can be held as a List<Long>;
                    // a missing array leaves messageIds null, which later code checks for.
                    messageIds = Arrays.asList(ArrayUtils.toObject(longArray));
                }
                break;
            case WRITE_MODE_REWRITE:
                rewriteMessage = (SMessage) bundle.getSerializable(KEY_WRITE_REWRITE_MESSAGE);
                break;
            case WRITE_MODE_TO_ME:
                toMe = true;
                break;
            case WRITE_MODE_TO:
                toName = bundle.getString(KEY_WRITE_TO_NAME);
                toEmail = bundle.getString(KEY_WRITE_TO_EMAIL);
            default:
                break;
        }

        screenOrientation = getScreenOrientation();
        attachFiles = new ArrayList<FileItem>();

        headerTextView = (TextView) findViewById(R.id.write_title_text);

        findViewById(R.id.write_cancel_btn).setOnClickListener(this);
        findViewById(R.id.write_draft_btn).setOnClickListener(this);
        findViewById(R.id.write_send_btn).setOnClickListener(this);


        // On tablet layouts with a non-zero rotation setting the rotate button is shown and the
        // current orientation is locked, so the device sensor no longer rotates the screen.
        int rotationType = EnvManager.getInstance().getRotationType();
        if (getResources().getBoolean(R.bool.is_table_view)) {
            if (rotationType != 0 && findViewById(R.id.write_rotate_btn) != null) {
                View rotationView = findViewById(R.id.write_rotate_btn);
                rotationView.setVisibility(View.VISIBLE);
                rotationView.setOnClickListener(this);

                setRequestedOrientation(screenOrientation);

                // Disabling and dropping the base class's orientation listener keeps it from
                // overriding the locked orientation; onResume repeats this.
                if (mOrientationListener != null) {
                    mOrientationListener.disable();
                    mOrientationListener = null;
                }
            }
        }

        ccmenuAllLayout = (RelativeLayout) findViewById(R.id.write_menu_cc_all);
        ccmenuLayout = (RelativeLayout) findViewById(R.id.write_menu_cc_layout);
        ccmenuSenderTextView = (TextView) findViewById(R.id.write_cc_menu_sender_text);
        ccMenuToggleBtn = (ImageButton) findViewById(R.id.write_cc_menu_toggle_btn);
        findViewById(R.id.write_open_menu_cc).setOnClickListener(this);

        meBtn = (SolKindButton) findViewById(R.id.write_to_me_btn);
        meBtn.setOnClickListener(this);
        // Once the to-me button has a measured width the add button can be placed beside it;
        // adjustButtonLayout removes this listener after a non-zero width is seen.
        meBtn.setOnMeasuredListener(new SolKindButton.OnMeasuredListener() {

            @Override
            public void onMeasure() {
                adjustButtonLayout(toBubbleView.getNumberOfLines());
            }

        });

        bubbleAddBtn = (ImageButton) findViewById(R.id.write_to_add_btn);
        bubbleAddBtn.setOnClickListener(this);

        findViewById(R.id.write_cc_add_btn).setOnClickListener(this);
        findViewById(R.id.write_bcc_add_btn).setOnClickListener(this);
        findViewById(R.id.write_sender_change_btn).setOnClickListener(this);

        scroll = (ScrollView) findViewById(R.id.write_scroll);

        toBubbleView = (SuggestBubbleView) findViewById(R.id.write_to_edit);
        ccBubbleView = (SuggestBubbleView) findViewById(R.id.write_cc_edit);
        bccBubbleView = (SuggestBubbleView) findViewById(R.id.write_bcc_edit);
        // When the To field wraps to more lines, the add button is moved so it does not overlap
        // the wrapped bubbles.
        toBubbleView.setOnChangeNumberOfLinesListener(new SuggestBubbleView.OnChangeNumberOfLinesListener() {

            @Override
            public void onChangeNumberOfLines(int numbers) {
                adjustButtonLayout(numbers);
            }

        });
        toBubbleView.setScrollView(scroll);
        ccBubbleView.setScrollView(scroll);
        bccBubbleView.setScrollView(scroll);

        senderTextView = (TextView) findViewById(R.id.write_sender_text);

        // attach menu
        attachToggleBtn = (ImageButton) findViewById(R.id.write_attach_menu_toggle_btn);
        fileNumberTextView = (TextView) findViewById(R.id.write_attach_file_number);
        attachLayout = (RelativeLayout) findViewById(R.id.write_menu_attach_layout);
        attachListView = (ListView) findViewById(R.id.write_attach_listview);
        findViewById(R.id.write_menu_attach_layout).setOnClickListener(this);
        attachListAdapter = new AttachListAdapter(this, attachFiles);
        attachListAdapter.setAccount(account);
        attachListAdapter.setOnClickListener(this);
        attachListView.setAdapter(attachListAdapter);

        subjectEditText = (SubjectEditText) findViewById(R.id.write_subject_edit);
        contentEditText = (EditText) findViewById(R.id.write_content_edit);
        contentBufferEditText = (EditText) findViewById(R.id.write_content_buffer);

        findViewById(R.id.write_sticker_btn).setEnabled(false);
        findViewById(R.id.write_attach_btn).setOnClickListener(this);
        findViewById(R.id.write_image_btn).setOnClickListener(this);
        findViewById(R.id.write_camera_btn).setOnClickListener(this);
        findViewById(R.id.write_sticker_btn).setOnClickListener(this);
        findViewById(R.id.write_more_btn).setOnClickListener(this);

        replyLayout = (RelativeLayout) findViewById(R.id.write_reply);
        replyLayout.setVisibility(View.GONE);
        replyReceivedCheckBox = (CheckBox) findViewById(R.id.write_reply_add_received_mail);
        // Toggling the checkbox reloads the first referenced message into the quoted-mail WebView;
        // loadReceivedMail does nothing while the box is unchecked.
        replyReceivedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (messageIds != null && messageIds.size() > 0) {
                    loadReceivedMail(MessageDAO.getInstance().getMessage(WriteActivity.this, messageIds.get(0)));
                }
            }

        });
        receivedMailWebView = (WebView) findViewById(R.id.write_reply_received_mail);
        receivedMailWebView.setVisibility(View.GONE);

        // 보내는 사람을 초기화한다.
        initSenders();

        // May replace subject, recipients and body, and in forward mode adds to attachSize before
        // the attachments below are sized.
        initMode();

        switch (mode) {
            case WRITE_MODE_TRANSMIT:
                // 전달하려는 메시지가 한개이고 첨부파일이 있으면
                if (messageIds != null && messageIds.size() == 1) {
                    SMessage message = MessageDAO.getInstance().getMessage(WriteActivity.this, messageIds.get(0));
                    if (message.getAttachmentCount() != 0) {
                        SenderItem senderItem = senderItemManager.getCurrentItem();
                        if (senderItem != null) {
                            if (senderItem.getAccount().getServiceProvider() == MailServiceProvider.DAUM) {
                                // 다음첨부는 다음파일들만 전달이 가능하므로 확인한다.
                                attachMessageFiles(message);
                                // 다른서비스는 다음파일은 불가능하므로 다운로드 해서 전송한다.
                            } else {
                                // For a non-DAUM sender the files are flagged for inclusion in the
                                // forwarded mail, while DAUM-provider senders get dummy items that
                                // reference the server copies.
                                includeAttach = true;
                                attachMessageFiles(message);
                            }
                        }
                    }
                }
                break;
            case WRITE_MODE_REWRITE:
                // Rewrite carries over the draft's attachments by the same route as forwarding.
                attachMessageFiles(rewriteMessage);
                break;
            default:
                break;
        }

        // Runs after the attachment list is built; for DAUM-provider senders it starts an
        // asynchronous fetch of attach server info.
        requestAttachInfo();

        // 저장된 임시 메시지 정보가 있는지 확인한다.
        final WriteEntity failEntity = WriteEntityDAO.getInstance().getLastFail(this, account.getId());
        // 액티비티가 새로생성되었을때
        if (savedInstanceState != null) {
            // On recreation the saved form overrides whatever initMode filled in; a null key
            // leaves that field unchanged because setRecipients skips null lists.
            setRecipients(savedInstanceState.getString(KEY_SAVE_TO), savedInstanceState.getString(KEY_SAVE_CC), savedInstanceState.getString(KEY_SAVE_BCC));
            String subject = savedInstanceState.getString(KEY_SAVE_SUBJECT);
            if (subject != null) {
                subjectEditText.setText(subject);
            }
            String content = savedInstanceState.getString(KEY_SAVE_CONTENT);
            if (content != null) {
                setContent(Html.fromHtml(content));
            }
            ArrayList<FileItem> fileItems = savedInstanceState.getParcelableArrayList(KEY_SAVE_ATTACH);
            if (fileItems != null) {
                attachFiles.addAll(fileItems);
                // False here so the adapter is notified right away about the restored files.
                updateAttachView(false);
            }
            fileUri = (Uri) savedInstanceState.getParcelable("saveFileUri");
            // 이전에 보내지 못하고 저장되어있는 임시메시지가 있으면 보여줍니다.
        } else if (failEntity != null) {
            // A stored failed entity, when there is no saved state, offers retry or cancel; the
            // draft flag picks between the save-failure and send-failure texts.
            int titleResId = failEntity.isDraft() ? R.string.write_dialog_save_fail_title : R.string.write_dialog_send_fail_title;
            int messageResId = failEntity.isDraft() ? R.string.write_dialog_save_fail_message : R.string.write_dialog_send_fail_message;
            MailDialog.Builder builder = new MailDialog.Builder(this);
            builder.setTitle(titleResId).setMessage(messageResId).setSubMessage(R.string.write_dialog_send_fail_submessage).setDefaultButton()
                    .setOnButtonClickListener(new MailDialog.OnButtonClickListener() {

                        @Override
                        public void onClick(Dialog _dialog, int which) {
                            // Retry goes through runMaintenance so DAUM-provider accounts run
                            // their maintenance check first, while any other button cancels the
                            // stored entity.
                            if (which == Dialog.BUTTON_POSITIVE) {
                                // 메일 보내기 재시도
                                runMaintenance(new DaumMaintenanceCallback() {
                                    @Override
                                    public void callback() {
                                        WriteEntityDAO.getInstance().trySend(getApplicationContext(), failEntity);
                                    }
                                });

                            } else {
                                // 메일 보내기 취소
                                WriteEntityDAO.getInstance().cancel(getApplicationContext(), failEntity);
                            }
                        }
                    });
            // A failure message passed in the intent replaces the generic sub-message set above.
            if (getIntent().hasExtra(KEY_WRITE_FAIL_MESSAGE)) {
                builder.setSubMessage(getIntent().getStringExtra(KEY_WRITE_FAIL_MESSAGE));
            }
            dialog = builder.create();
            dialog.show();
        } else if (mode != WRITE_MODE_REWRITE) {
            /*
             * set signature
             */
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Builds the trailing block of the new body: five blank lines, then the sender's
            // signature when enabled, else a branded or default template signature.
            ssb.append("\n\n\n\n\n");
            SenderItem senderItem = senderItemManager.getCurrentItem();
            if (senderItem != null && senderItem.getAccount().getSettings().useSign()) {
                ssb.append(senderItem.getAccount().getSettings().getSign());
            } else {
                if (SolBrandingUtils.hasBrandingProvider(this) && SolBrandingUtils.isFotaUpdate(this)) {
                    String solBrandingModel = SolBrandingUtils.getSolBrandingModel(this);
                    String sign = "sent from " + solBrandingModel + " powered by <a href='http://mail.example'>SolMail</a>";
                    ssb.append(Html.fromHtml(sign));
                } else {
                    String template = res.getString(R.string.setting_sign_default_template);
                    CharSequence signstr = SStringUtils.getTemplateMessage(template, "http://mail2.example/LinkMailAppSignature?via=mail_sign");
                    ssb.append(signstr);
                }
            }
            // Whatever initMode already put in the body, such as a shared or mailto text, is kept
            // in front of the blank lines and signature.
            ssb.insert(0, contentEditText.getText());
            contentEditText.setText(ssb);
        }
        // From here on edits, added files and bubble changes count as user changes for
        // cancelWrite.
        loadFinished = true;

        toBubbleView.setLoadFinished();
        ccBubbleView.setLoadFinished();
        bccBubbleView.setLoadFinished();

        subjectEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any subject edit after setup marks the form as changed.
                if (loadFinished && !toChanged) {
                    toChanged = true;
                }
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any body edit after setup marks the form as changed.
                if (loadFinished && !ccChanged) {
                    ccChanged = true;
                }
            }
        });
        // Focusing or deleting in the body closes the sticker panel; the key listener returns
        // false so the delete key still edits the text.
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideSticker();
                }
            }
        });
        contentEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    hideSticker();
                }
                return false;
            }
        });

        // Clears the pending notification with id 10003 once the compose screen is open.
        NotificationHelperFactory.create().cancel(this, 10003);

        stickerView = (StickerView) findViewById(R.id.sticker);
        stickerView.setOnItemClickListener(this);

        // Measures the soft keyboard once: the root view height minus the visible frame's bottom,
        // accepted only above 100 px so small insets are ignored; e.g. root 1920 with bottom 1100
        // stores 820.
        wrapLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (keyboardHeight == 0) {
                    Rect r = new Rect();
                    wrapLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = wrapLayout.getRootView().getHeight();
                    int heightDifference = screenHeight - (r.bottom);
                    if (heightDifference > 100) {
                        keyboardHeight = heightDifference;
                        LogUtils.d(TAG, "keyboardHeight :" + heightDifference);
                    }
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resuming can bring back the base class's orientation listener, so it is disabled again
        // under the same tablet and rotation conditions used in onCreate.
        int rotationType = EnvManager.getInstance().getRotationType();
        if (getResources().getBoolean(R.bool.is_table_view)) { // 테블릿 설정
            if (rotationType != 0 // 회전 설정일때
                    && findViewById(R.id.write_rotate_btn) != null // 회전 버튼이 있을때
                    && mOrientationListener != null) { // Orientation 리스너가 있을때
                mOrientationListener.disable();
                mOrientationListener = null;
            }
        }
    }

    /**
     * Saves recipients as address strings, the subject, the body converted to HTML, the attachment
     * list and the camera Uri, the same values onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SAVE_TO, AddressUtils.getAddressString(toBubbleView));
        outState.putString(KEY_SAVE_CC, AddressUtils.getAddressString(ccBubbleView));
        outState.putString(KEY_SAVE_BCC, AddressUtils.getAddressString(bccBubbleView));
        outState.putString(KEY_SAVE_SUBJECT, subjectEditText.getText().toString());
        outState.putString(KEY_SAVE_CONTENT, SStringUtils.toHtml(contentEditText.getText()));
        outState.putParcelableArrayList(KEY_SAVE_ATTACH, attachFiles);
        outState.putParcelable("saveFileUri", fileUri);
        LogUtils.d(TAG, "SStringUtils.toHtml(contentEt.getText()) : " + SStringUtils.toHtml(contentEditText.getText()));
        super.onSaveInstanceState(outState);
    }

    /**
     * Converts the message's real attachments into FileItems and adds them through addFiles, so
     * the count and size limits still apply.
     */
    private void attachMessageFiles(final SMessage message) {
        SenderItem senderItem = senderItemManager.getCurrentItem();
        if (senderItem != null) {
            boolean isDaum = senderItem.getAccount().getServiceProvider() == MailServiceProvider.DAUM;
            List<FileItem> fileItems = new ArrayList<FileItem>();
            List<DAttachment> attachmentList = MessageDAO.getInstance().getAttachments(getApplicationContext(), message);
            // First pass counts the real attachments; every item gets that total as its tab index
            // and a 1-based position, e.g. three attachments and one inline part give positions 1,
            // 2, 3 with tab index 3.
            int tabIndex = 0;
            for (DAttachment attachment : attachmentList) {
                if (attachment.isAttachment()) {
                    tabIndex += 1;
                }
            }
            int fileCount = 0;
            for (DAttachment attachment : attachmentList) {
                if (attachment.isAttachment()) {
                    fileCount = fileCount + 1;
                    // Stored attachment sizes are converted back from base64 size with
                    // FileUtils.fromBase64FileSize before the FileItem is built.
                    FileItem fileItem = new FileItem(attachment.getFilename(),
                            FileUtils.fromBase64FileSize(attachment.getSize()), attachment.getMessageId(), attachment.getId());
                    // For DAUM-provider senders the item is marked dummy and tied to the source
                    // account; exceedsSizeLimit skips dummy items when totaling.
                    if (isDaum) {
                        fileItem.setDummy(true);
                        fileItem.setAccountId(message.getAccountId());
                    }
                    fileItem.setFileList(fileCount);
                    fileItem.setTabIndex(tabIndex);
                    fileItems.add(fileItem);
                }
            }
            addFiles(fileItems);
        }
    }

    /**
     * Resets the recipient area to the normal layout and then applies either the to-me layout or
     * the per-mode prefill; it also runs again each time to-me is toggled.
     */
    @SuppressWarnings("unchecked")
    private void initMode() {
        meBtn.setText(res.getString(R.string.write_to_me)); // 나에게 버튼 텍스트 변경
        bubbleAddBtn.setVisibility(View.VISIBLE); // 버블 뷰의 주소록 추가 버튼 보이기
        ccmenuAllLayout.setVisibility(View.VISIBLE); // cc 메뉴 보이기
        toBubbleView.setEnabledEdit(true); // 받는 사람 에디텍스트 활성화
        // The To list is cleared on every call, so toggling to-me off drops the self address and
        // any prefilled recipient.
        toBubbleView.removeAllAddressItem(); // 받는 사람 버블뷰의 데이터 지우기

        headerTextView.setText(res.getString(R.string.write_title_default)); // 헤더 텍스트 변경

        // To-me clears all three recipient fields, disables To editing, hides the Cc menu and puts
        // the current sender as the only recipient.
        if (toMe == true) {
            headerTextView.setText(res.getString(R.string.write_title_tome)); // 헤더 텍스트 변경

            toBubbleView.removeAllAddressItem(); // 받는 사람
            ccBubbleView.removeAllAddressItem(); // 참조
            bccBubbleView.removeAllAddressItem(); // 비밀참조
            toBubbleView.setText("");
            ccBubbleView.setText("");
            bccBubbleView.setText("");

            meBtn.setText(res.getString(R.string.write_to_me_cancel)); // 나에게 버튼 텍스트 변경
            bubbleAddBtn.setVisibility(View.GONE); // 버블 뷰의 주소록 추가 버튼 안보이기
            ccmenuAllLayout.setVisibility(View.GONE); // cc 메뉴 안보이기
            toBubbleView.setEnabledEdit(false); // 받는 사람 에디텍스트 비활성화
            SenderItem senderItem = getSenderItem();
            toBubbleView.addAddressItem(new BubbleAddressItem(senderItem.getName(), senderItem.getEmail()));

        } else {
            // The forwarded message size is counted again from zero on each call.
            attachSize = 0;

            switch (mode) {
                case WRITE_MODE_TO:
                    if (StringUtils.isNotBlank(toName) || StringUtils.isNotBlank(toEmail)) {
                        toBubbleView.addAddressItem(new BubbleAddressItem(toName, toEmail));
                    }
                    break;
                case WRITE_MODE_REPLY:
                    prepareReply();
                    break;
                case WRITE_MODE_REPLY_ALL:
                    prepareReply();
                    // Reply-all copies the original To and Cc addresses into Cc, skipping any
                    // whose email equals the current sender's address exactly.
                    if (messageIds != null && messageIds.size() > 0) {
                        SenderItem senderItem = getSenderItem();
                        String account_id = senderItem.getEmail();
                        SMessage message = MessageDAO.getInstance().getMessage(this, messageIds.get(0));
                        if (StringUtils.isNotBlank(message.getTo())) {
                            List<BubbleAddressItem> addressItems = MessageUtils.makeBubbleAddressItem(message.getTo());
                            for (int i = 0; i < addressItems.size(); i++) {
                                String email = addressItems.get(i).getEmail();
                                if (TextUtils.equals(account_id, email) == false) {
                                    ccBubbleView.addAddressItem(addressItems.get(i));
                                }
                            }
                        }
                        if (StringUtils.isNotBlank(message.getCc())) {
                            List<BubbleAddressItem> addressItems = MessageUtils.makeBubbleAddressItem(message.getCc());
                            for (int i = 0; i < addressItems.size(); i++) {
                                String email = addressItems.get(i).getEmail();
                                if (TextUtils.equals(account_id, email) == false) {
                                    ccBubbleView.addAddressItem(addressItems.get(i));
                                }
                            }
                        }
                    }
                    break;
                case WRITE_MODE_REWRITE:

                    prepareRewrite();
                    break;
                case WRITE_MODE_TRANSMIT:
                    // Forward mode hides the sender change button, so the sender chosen by
                    // initSenders stays fixed.
                    findViewById(R.id.write_sender_change_btn).setVisibility(View.GONE); // 전달에서는 숨기기
                    // Forwarding several messages shows them as a list with a summary subject
                    // instead of loading one quoted body.
                    if (messageIds != null && messageIds.size() > 1) {
                        headerTextView.setText(res.getString(R.string.write_title_transmit));
                        String subjectText = null;
                        // The loop only loads the first message; once subjectText is set, later
                        // ids are skipped.
                        for (Long messageId : messageIds) {
                            if (subjectText == null) {
                                SMessage message = MessageDAO.getInstance().getMessage(this, messageId);
                                subjectText = res.getString(R.string.write_subject_transmit_prefix) + message.getSubject();
                            }
                        }
                        // Example: forwarding 4 messages whose first subject is "Plan" gives
                        // prefix + "Plan", then the except text, then "3" and the count text.
                        subjectText += " " + res.getString(R.string.write_subject_transmit_except) + " " + Integer.toString(messageIds.size() - 1)
                                + res.getString(R.string.write_subject_transmit_count);

                        subjectEditText.setText(subjectText);
                        ((RelativeLayout) findViewById(R.id.write_transmit)).setVisibility(View.VISIBLE);

                        ListView transmitListView = (ListView) findViewById(R.id.write_transmit_listview);
                        transmitListView.setEnabled(false);
                        transmitListView.setAdapter(new TransmitMailListAdapter(this, messageIds));

                        // The list height is set by hand, one 54.5 dp row per message plus
                        // dividers between rows; e.g. 3 rows of 109 px with 2 px dividers gives
                        // 331 px.
                        int totalHeight = UIUtils.convertDipToPx(this, 54.5f) * messageIds.size() + transmitListView.getDividerHeight()
                                * (messageIds.size() - 1);

                        ViewGroup.LayoutParams params = transmitListView.getLayoutParams();
                        params.height = totalHeight;
                        transmitListView.setLayoutParams(params);

                    } else {
                        headerTextView.setText(res.getString(R.string.write_title_transmit));
                        // 전달은 한개의 메일만 전달
                        if (messageIds != null && messageIds.size() > 0) {
                            SMessage message = MessageDAO.getInstance().getMessage(this, messageIds.get(0));
                            // Single forward counts the whole message size; a non-DAUM sender over
                            // 26214400 bytes (25 x 1024 x 1024) gets a toast and no subject or
                            // quoted body.
                            long mSize = MessageUtils.getSize(getApplicationContext(), message, true);
                            if (account.getServiceProvider() != MailServiceProvider.DAUM
                                    && (attachSize + mSize) > 26214400L) {
                                toast(R.string.write_toast_exceed_attach_size_message);
                            } else {
                                attachSize = attachSize + mSize;
                                subjectEditText.setText(res.getString(R.string.write_subject_transmit_prefix) + message.getSubject());
                                loadReceivedMail(message);
                            }
                        }
                    }
                    break;
                // scheme : 외부에서 연결부탁
                case WRITE_MODE_SCHEME:
                    // Scheme mode handles a mailto or app write URI in the data first, then
                    // ACTION_SEND or ACTION_SEND_MULTIPLE extras, and both may apply.
                    Intent intent = getIntent();
                    if (intent.getData() != null && !SStringUtils.isEmpty(intent.getDataString())) {
                        try {
                            String emailScheme = intent.getDataString();
                            if (StringUtils.startsWith(emailScheme, "mailto")) {
                                // A mailto URI sets To and Cc and clears Bcc through the empty
                                // string, since setRecipients clears any non-null list.
                                MailTo mailto = MailTo.parse(emailScheme);
                                setRecipients(mailto.getTo(), mailto.getCc(), "");
                                if (mailto.getSubject() != null) {
                                    subjectEditText.setText(mailto.getSubject());
                                }
                                if (mailto.getBody() != null) {
                                    // The plain body goes through a hidden EditText and an HTML
                                    // round trip so it becomes a spanned text before being placed
                                    // in the body.
                                    contentBufferEditText.setText(mailto.getBody());
                                    contentEditText.setText(Html.fromHtml(Html.toHtml(contentBufferEditText.getEditableText())));
                                }

                            } else if (StringUtils.startsWith(emailScheme, "daummail://write?")) {

                                // For the app's own write URI the to, cc, subject and body come
                                // from query parameters parsed by SchemeActorRequest.
                                SchemeActorRequest sarequest = new SchemeActorRequest(emailScheme);

                                setRecipients(sarequest.getParam("to"), sarequest.getParam("cc"), "");
                                if (sarequest.getParam("subject") != null) {
                                    subjectEditText.setText(sarequest.getParam("subject"));
                                }
                                if (sarequest.getParam("body") != null) {
                                    contentBufferEditText.setText(sarequest.getParam("body"));
                                    contentEditText.setText(Html.fromHtml(Html.toHtml(contentBufferEditText.getEditableText())));
                                }
                            }
                        } catch (ParseException e) {
                            // A ParseException from MailTo.parse is logged and the form is left as
                            // already filled.
                            LogUtils.e(TAG, "scheme parse fail : " + intent.getDataString(), e);
                        }
                    }

                    // Share extras are applied once; intentHandled blocks a second pass when
                    // initMode runs again.
                    if (!intentHandled) {
                        if (intent != null
                                && ((Intent.ACTION_SEND.equals(intent.getAction()) || (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))))) {
                            String to = null, cc = null, bcc = null;

                            // Address arrays are joined with commas into the single string
                            // setRecipients expects; extras of any other type are ignored.
                            final Bundle theData = intent.getExtras();
                            if (theData.containsKey(Intent.EXTRA_EMAIL)) {
                                Object o = theData.get(Intent.EXTRA_EMAIL);
                                if (o instanceof String[]) {
                                    String[] emails = (String[]) o;
                                    to = StringUtils.join(emails, ",");
                                }
                            }
                            if (theData.containsKey(Intent.EXTRA_CC)) {
                                Object o = theData.get(Intent.EXTRA_CC);

                                if (o instanceof String[]) {
                                    String[] emails = (String[]) o;
                                    cc = StringUtils.join(emails, ",");
                                }
                            }
                            if (theData.containsKey(Intent.EXTRA_BCC)) {
                                Object o = theData.get(Intent.EXTRA_BCC);
                                if (o instanceof String[]) {
                                    String[] emails = (String[]) o;
                                    bcc = StringUtils.join(emails, ",");
                                }
                            }
                            setRecipients(to, cc, bcc);

                            CharSequence subject = theData.getCharSequence(Intent.EXTRA_SUBJECT);
                            if (!TextUtils.isEmpty(subject)) {
                                subjectEditText.setText(subject);
                            }
                            CharSequence text = theData.getCharSequence(Intent.EXTRA_TEXT);
                            if(!TextUtils.isEmpty(text)){
                                // A plain String is treated as HTML-capable text via
                                // StickerUtils.fromHtml, while an already styled CharSequence is
                                // placed as is.
                                if (text instanceof String) {
                                    contentBufferEditText.setText(text);
                                    setContent(StickerUtils.fromHtml(Html.toHtml(contentBufferEditText.getEditableText())));
                                } else {
                                    setContent(text);
                                }
                            }

                            // Extract the file(s)
                            if (intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                                // A MIME type starting with "image/" marks every shared stream as
                                // an image; a single Uri and a list of Uris are both accepted.
                                String type = intent.getType();
                                boolean isImage = !SStringUtils.isEmpty(type) && type.startsWith("image/");

                                Object obj = intent.getExtras().get(Intent.EXTRA_STREAM);
                                if (obj instanceof Uri) {
                                    addUri((Uri) obj, isImage);
                                } else if (obj instanceof List) {
                                    addUriList((List<?>) obj, isImage);
                                }
                            }
                            intentHandled = true;
                        }
                    }
                    // email command
                    final Intent emailIntent = getIntent();
                    // When the joined EXTRA_EMAIL equals one fixed address string, focus moves to
                    // the subject field.
                    if(emailIntent.getExtras().containsKey(Intent.EXTRA_EMAIL)) {
                        Object o = emailIntent.getExtras().get(Intent.EXTRA_EMAIL);
                        if(o instanceof String[]) {
                            String[] emails = (String[])o;
                            String email = StringUtils.join(emails, ",");
                            if(email.equals("\"ExampleMail\"<mailapp@mail.example>")) {
                                subjectEditText.requestFocus();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fills To from the original's Reply-To, or its sender when there is none, sets the reply
     * subject prefix and loads the quoted mail.
     */
    private void prepareReply() {
        findViewById(R.id.write_sender_change_btn).setVisibility(View.GONE); // 답장에서는 숨기기
        headerTextView.setText(res.getString(R.string.write_title_reply));
        if (messageIds != null && messageIds.size() > 0) {
            SMessage message = MessageDAO.getInstance().getMessage(this,
                    messageIds.get(0));
            if (message != null) {
                String to = "";
                String toEmail1 = "";
                if (message.getReplyTo() != null) {
                    to = SStringUtils.getEmailName(message.getReplyTo());
                    toEmail1 = SStringUtils.getEmailAddress(message
                            .getReplyTo());
                } else {
                    to = message.getDisplayFrom();
                    toEmail1 = message.getAddressFrom();
                }

                // An address that fails checkEmail stops here with a toast: no subject, body focus
                // or sticker enabling happens for this message.
                if (SStringUtils.checkEmail(toEmail1)) {
                    toBubbleView.addAddressItem(new LocalAddressItem(to,
                            toEmail1));
                } else {
                    toast(R.string.error_email_form);
                    toBubbleView.requestFocus();
                    return;
                }
                subjectEditText
                        .setText(res
                                .getString(R.string.write_subject_reply_prefix)
                                + message.getSubject());

                loadReceivedMail(message);
            }
        }

        // The cursor goes to the top of the body, ahead of the signature block added later in
        // onCreate.
        contentEditText.requestFocus();
        contentEditText.setSelection(0);

        // Reply and reply-all are the only modes that enable the sticker button.
        setStickerEnabled(true);
    }

    /**
     * Reloads a stored message for editing: recipients in rewrite form, subject, and an HTML body
     * stripped of style and script tags, plus a prompt when images will be dropped.
     */
    private void prepareRewrite() {
        Intent intent = getIntent();
        SMessage message = (SMessage) intent.getSerializableExtra(KEY_WRITE_REWRITE_MESSAGE);

        // The extra boolean asks makeBubbleAddressItem for the rewrite form of the address lists.
        setRecipients(message.getTo(), message.getCc(), message.getBcc(), true);

        subjectEditText.setText(message.getSubject());

        String content = MessageUtils.getText(this, message);
        Document doc = Jsoup.parse(content);
        // Collects the body's elements for the tag named by the image_tag string resource.
        Elements elements = doc.getElementsByTag(res.getString(R.string.image_tag));
        // Walking backwards lets entries be removed from the list by position without skipping
        // any.
        for (int i = elements.size() - 1; i >= 0; i--) {
            // Entries whose src starts with one fixed host prefix are taken out of the list only,
            // so they stay in the document.
            if (elements.get(i).attr("src").startsWith("http://i1.cdn.example")) {
                elements.remove(elements.get(i));
            }
        }
        // Any other images remain in the list; the dialog warns they will be lost and finishes the
        // activity on the negative button.
        if (!elements.isEmpty()) {
            MailDialog.Builder builder = new MailDialog.Builder(this);
            dialog = builder.setTitle(R.string.write_dialog_rewrite_img_title).setMessage(R.string.write_dialog_rewrite_img_message).setDefaultButton()
                    .setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(Dialog _dialog, int which) {
                            if (which == Dialog.BUTTON_NEGATIVE) {
                                finish();
                            }
                        }
                    }).create();
            dialog.show();
        }
        // Elements.remove() deletes the remaining listed elements from the document itself.
        elements.remove();
        doc.getElementsByTag("style").remove();
        doc.getElementsByTag("script").remove();
        content = doc.body().toString();
        setContent(StickerUtils.fromHtml(content));
        // Opening an unread draft for rewrite marks it seen through SeenMessagesCommand.
        if (!message.isSeen()) {
            ArrayList<SMessage> messages = new ArrayList<SMessage>();
            messages.add(message);
            new SeenMessagesCommand(this).setParams(message.getFolderId(), messages, true).execute(this);
        }
    }

    private void setContent(CharSequence text) {
        contentEditText.setText(text);
    }

    /**
     * Shows the referenced message read-only under the body; does nothing while the include
     * checkbox is unchecked.
     */
    private void loadReceivedMail(SMessage message) {
        if (replyReceivedCheckBox.isChecked()) {
            replyLayout.setVisibility(View.VISIBLE);
            receivedMailWebView.setVisibility(View.VISIBLE);

            WebSettings webSettings = receivedMailWebView.getSettings();
            // On API 11 and above zoom buttons are shown only when the device lacks multitouch,
            // since pinch zoom covers it otherwise.
            if (Build.VERSION.SDK_INT >= 11) {
                boolean hasMultiTouchFeature = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
                webSettings.setDisplayZoomControls(!hasMultiTouchFeature);
            }

            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setLoadsImagesAutomatically(true);

            String fileBasePath = MessageUtils.getBaseDir(this.getApplicationContext(), message.getAccountId());

            // A device-width viewport meta tag is put in front so the quoted mail fits the WebView
            // width.
            String charsetStr = "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; \"/>";
            String beforeString = MessageUtils.getText(this, message);
            beforeString = MessageUtils.replaceCidToRealPath(this, beforeString, fileBasePath, message, MessageDAO.getInstance().getAttachments(
                    this.getApplicationContext(), message), false);
            beforeString = MessageUtils.filterBadTag(beforeString);
            String replaceString = charsetStr + beforeString;

            receivedMailWebView.loadDataWithBaseURL("file://" + fileBasePath, replaceString, "text/html", "UTF-8", null);
        }
    }

    /**
     * Plain form of setRecipients used everywhere except rewrite.
     */
    void setRecipients(final String to, final String cc, final String bcc) {
        setRecipients(to, cc, bcc, false);
    }

    private void setRecipients(final String to, final String cc, final String bcc, final boolean isRewrite) {
        if (to != null) {
            toBubbleView.removeAllAddressItem();
            List<BubbleAddressItem> toAddressItem = MessageUtils.makeBubbleAddressItem(to, isRewrite);
            for (BubbleAddressItem item : toAddressItem) {
                toBubbleView.addAddressItem(item);
            }
        }
        if (cc != null) {
            ccBubbleView.removeAllAddressItem();
            List<BubbleAddressItem> ccAddressItem = MessageUtils.makeBubbleAddressItem(cc, isRewrite);
            for (BubbleAddressItem item : ccAddressItem) {
                ccBubbleView.addAddressItem(item);
            }
        }
        if (bcc != null) {
            bccBubbleView.removeAllAddressItem();
            List<BubbleAddressItem> bccAddressItem = MessageUtils.makeBubbleAddressItem(bcc, isRewrite);
            for (BubbleAddressItem item : bccAddressItem) {
                bccBubbleView.addAddressItem(item);
            }
        }
    }

    // 나에게 보내기를 토글한다.
    private void toggleToMe() { // 나에게 버튼 토글
        // Edit disabled on the To field means to-me is active, so this branch is the cancel path.
        if (toBubbleView.isEnabledEdit() == false) { // 취소 버튼일때
            toMe = false; // 나에게를 해제한다.
            // The button is re-laid out 50 ms later, after initMode's view changes have been
            // measured.
            initMode();
            // 버튼이 정상적인 위치 조정을 위하여 초기화 후 딜레이 후 확인한다.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustButtonLayout(toBubbleView.getNumberOfLines());
                }
            }, 50);
        } else {
            // 주소록에 다른수신인이 있으면
            if (AddressUtils.isAddressesEmpty(toBubbleView, ccBubbleView, bccBubbleView) == false) {
                // 나에게로 변경을 하면 다른사람에게는 다 삭제가될거같다는 내용의 다이얼로그
                MailDialog.Builder builder = new MailDialog.Builder(this);
                // Existing recipients are about to be wiped by initMode, so the switch only
                // happens after the user confirms.
                dialog = builder.setTitle(res.getString(R.string.write_dialog_tome_title)).setMessage(res.getString(R.string.write_dialog_tome_message))
                        .setDefaultButton().setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(Dialog _dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    toMe = true; // 나에게를 설정한다.
                                    initMode();
                                }
                            }
                        }).create();
                dialog.show();
            } else {
                toMe = true; // 나에게를 설정한다.
                initMode();
            }

            // Re-arranges the bubbles after the recipient lists changed; in the dialog branch this
            // runs before the user answers.
            toBubbleView.arrange();
            ccBubbleView.arrange();
            bccBubbleView.arrange();
        }
    }

    // 메뉴를 토글한다.
    private static void toggleMenu(View menu, ImageButton toggle) {
        // Flips a section between VISIBLE and GONE and swaps the arrow icon; a view in INVISIBLE
        // state is left alone.
        switch (menu.getVisibility()) {
            case View.VISIBLE: // 메뉴가 보일때
                menu.setVisibility(View.GONE); // 메뉴 숨기기
                toggle.setImageResource(R.drawable.mail_btn_arr_open); // 아이콘 변경
                break;
            case View.GONE: // 메뉴가 숨겨졌을때
                menu.setVisibility(View.VISIBLE); // 메뉴 보이기
                toggle.setImageResource(R.drawable.mail_btn_arr_close); // 아이콘 변경
            default:
                break;
        }
    }

    /**
     * Dispatches every click registered in onCreate plus the attach list delete buttons; most
     * cases also report a click label through sendClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.write_to_me_btn:
                toggleToMe(); // 나에게
                sendClick("tome");
                break;
            case R.id.write_to_add_btn:
                // The 1, 2 and 3 passed here match the addressItemType values that the address
                // result handler maps to To, Cc and Bcc.
                ActivityUtils.openAddressBook(this, 1);
                sendClick("address to");
                break;
            case R.id.write_open_menu_cc:
                toggleMenu(ccmenuLayout, ccMenuToggleBtn); // CC, 발신인 메뉴
                sendClick("togglecc");
                break;
            case R.id.write_cc_add_btn:
                ActivityUtils.openAddressBook(this, 2);
                sendClick("address cc");
                break;
            case R.id.write_bcc_add_btn:
                ActivityUtils.openAddressBook(this, 3);
                sendClick("address bcc");
                break;
            case R.id.write_sender_change_btn:
                showSenderDialog();
                break;
            case R.id.write_menu_attach_layout:
                toggleMenu(attachListView, attachToggleBtn); // 첨부파일 메뉴
                break;
            case R.id.write_image_btn:
                // Image picker with a limit argument of 10.
                ActivityUtils.requestAlbum(this, null, false, 10);
                sendClick("attach image");
                break;
            case R.id.write_camera_btn:
                // fileUri is stored before launching the camera so the result handler can read the
                // captured file from it.
                fileUri = FileUtils.makeImageUri();
                ActivityUtils.requestCamera(this, fileUri);
                sendClick("attach camera");
                break;
            case R.id.write_attach_btn:
                ActivityUtils.openFileExplorer(this, 2);
                sendClick("attach file");
                break;
            case R.id.write_sticker_btn:
                // The same button switches between sticker panel and keyboard depending on
                // stickerShown.
                if (stickerShown) {
                    showKeyboard();
                } else {
                    showSticker();
                    sendClick("attach sticker");
                }
                break;
            case R.id.write_more_btn:
                showAttachMenu();
                sendClick("attach more");
                break;
            case R.id.attach_list_item_delete_btn: {
                // The delete row itself is handled by the adapter; passing true refreshes the
                // layout without calling notifyDataSetChanged here.
                updateAttachView(true);
                break;
            }
            case R.id.write_cancel_btn:
                cancelWrite();
                sendClick("cancel");
                break;
            case R.id.write_draft_btn:// 임시저장
                saveDraft();
                sendClick("draft");
                break;
            case R.id.write_send_btn:// 보내기
                {
                    String toMe = "X"; // 나에게
                    String draft = "X"; // 임시저장
                    String hasAttach = "X"; // 첨부파일
                    // This entity is built only for the analytics flags; send() later builds its
                    // own.
                    WriteEntity entity = buildEntity();
                    if (entity.isToMe()) {
                        toMe = "Y";
                    }
                    if (entity.isDraft()) {
                        draft = "Y";
                    }
                    if (entity.hasAttach()) {
                        hasAttach = "Y";
                    }

                    // With attachments, sending waits for the external storage write permission;
                    // on denial nothing is sent.
                    if (entity.hasAttach()) {
                        PermissionHelper ph = new PermissionHelper(this);
                        ph.clean();
                        ph.addPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGrant() {
                                send();
                            }
                            @Override
                            public void onPermissionDeny(List<String> permissions) {
                                // do nothing
                            }
                        }).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).validate();
                    } else {
                        send();
                    }
                    // For non-DAUM accounts all current recipients are stored as recent addresses,
                    // and any failure there is swallowed so it cannot affect sending.
                    if(!MailServiceProvider.DAUM.equals(account.getServiceProvider())) {
                        try {
                            List<AddressItem> items = new ArrayList<AddressItem>();
                            items.addAll(toBubbleView.getAddressList());
                            items.addAll(ccBubbleView.getAddressList());
                            items.addAll(bccBubbleView.getAddressList());
                            AddressDAO.getInstance().addRecentAddress(this, items);
                        } catch (Throwable th) {
                            // do not include recent address.
                        }
                    }

                    // The label joins three Y/X flags for to-me, draft and attachment, e.g. a
                    // to-me mail with files that is not a draft gives "send YXY".
                    sendClick("send " + toMe + draft + hasAttach);
                }
                break;
            case R.id.write_rotate_btn: {
                // Any orientation other than portrait or sensor portrait switches to portrait; the
                // portrait ones switch to landscape.
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }

                setRequestedOrientation(screenOrientation);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks before leaving only when bubbles, subject, body or attachments changed after setup;
     * otherwise finishes at once.
     */
    private void cancelWrite() {
        boolean hasChanges = false;

        if (loadFinished) {
            if (toBubbleView.isChanged() || ccBubbleView.isChanged() || bccBubbleView.isChanged()) {
                hasChanges = true;
            } else if (toChanged) {
                hasChanges = true;
            } else if (ccChanged) {
                hasChanges = true;
            } else if (attachChanged) {
                hasChanges = true;
            }
        }

        if (hasChanges) {
            MailDialog.Builder builder = new MailDialog.Builder(this);
            dialog = builder.setTitle(res.getString(R.string.write_dialog_cancel_title)).setMessage(res.getString(R.string.write_dialog_cancel_message))
                    .setDefaultButton().setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(Dialog _dialog, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                toast(res.getString(R.string.write_dialog_cancel_ok));
                                finish();
                            }
                        }
                    }).create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Builds the entity inside the maintenance callback, so it reflects the form when the check
     * completes; command type 5 is set before the shared checkDraft path.
     */
    private void saveDraft() {
        runMaintenance(new DaumMaintenanceCallback() {
            @Override
            public void callback() {
                WriteEntity entity = buildEntity();
                entity.setCommandType(5);
                checkDraft(entity);
            }
        });
    }

    /**
     * Same path as saveDraft without overriding the command type.
     */
    private void send() {
        runMaintenance(new DaumMaintenanceCallback() {
            @Override
            public void callback() {
                WriteEntity entity = buildEntity();
                checkDraft(entity);
            }
        });
    }

    /**
     * Validates before sending: a non-draft with an empty To focuses the To field and stops, and
     * drafts with files or mails without a subject need confirmation before checkAndSend.
     */
    private void checkDraft(final WriteEntity entity) {
        if (entity != null) {
            if (entity.isDraft() == false && StringUtils.isBlank(entity.getTo())) {
                toBubbleView.requestFocus();
                toBubbleView.showInputLayout();
            } else {
                // A draft without attachments and a non-draft with a subject both fall through to
                // checkAndSend directly.
                if (entity.isDraft()) {
                    if (entity.hasAttach()) {
                        MailDialog.Builder builder = new MailDialog.Builder(this);
                        builder = builder.setTitle(R.string.write_dialog_draft_title).setDefaultButton().setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(Dialog _dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    checkAndSend(entity);
                                }
                            }
                        });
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
                } else if (StringUtils.isBlank(subjectEditText.getText().toString())) {
                    // Blank subject on a real send asks for confirmation; only the positive button
                    // continues.
                    dialog = new MailDialog.Builder(this).setTitle(R.string.write_dialog_empty_subject_title)
                            .setMessage(R.string.write_dialog_empty_subject_message).setDefaultButton()
                            .setOnButtonClickListener(new MailDialog.OnButtonClickListener() {

                                @Override
                                public void onClick(Dialog _dialog, int which) {
                                    if (which == Dialog.BUTTON_POSITIVE) {
                                        checkAndSend(entity);
                                    }
                                }

                            }).create();
                    dialog.show();
                    return;
                }
                checkAndSend(entity);
            }
        }
    }

    /**
     * Without attachment files the entity goes straight out; with files, mobile data must be
     * allowed and a non-Wi-Fi connection needs confirmation first.
     */
    private void checkAndSend(final WriteEntity entity) {
        if (StringUtils.isBlank(entity.getAttachFiles())) {
            sendEntity(entity);
        } else {
            // If the data network is off in the app's settings, the positive button turns it on
            // and then sends; errors there are only logged.
            if (NetworkUtils.isDataNetworkUse(getApplicationContext()) == false) {
                dialog = new MailDialog.Builder(this).setTitle(res.getString(R.string.write_dialog_datanetwork_title)).setDefaultButton()
                        .setMessage(res.getString(R.string.write_dialog_datanetwork_message)).setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(Dialog _dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    try {
                                        NetworkUtils.setDataNetworkUse(getApplicationContext());
                                        sendEntity(entity);
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "SENDMAIL_FAIL", e);
                                    }
                                }
                            }
                        }).create();
                dialog.show();
            } else {
                if (NetworkUtils.isWifiConnected(getApplicationContext()) == false) {

                    dialog = new MailDialog.Builder(this).setTitle(res.getString(R.string.write_dialog_wifi_title)).setDefaultButton()
                            .setMessage(res.getString(R.string.write_dialog_wifi_message)).setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(Dialog _dialog, int which) {
                                    if (which == Dialog.BUTTON_POSITIVE) {
                                        sendEntity(entity);
                                    }
                                }
                            }).create();
                    dialog.show();
                } else {
                    sendEntity(entity);
                }
            }
        }
    }

    /**
     * Runs SendPrepareCommand at most once per activity and closes the screen when the command
     * reports success.
     */
    private void sendEntity(WriteEntity entity) {
        if (sending == false) {
            sending = true;
            List<AddressItem> items = new ArrayList<AddressItem>();
            items.addAll(toBubbleView.getAddressList());
            items.addAll(ccBubbleView.getAddressList());
            items.addAll(bccBubbleView.getAddressList());
            new SendPrepareCommand(this.getApplicationContext()).setParams(entity).setCallback(new CommandCallback() {
                @Override
                public void success(Object result) {
                    finish();
                }
            }).execute(this);
        }
    }

    /**
     * Falls back to a sender built from the current account when the manager has no current item,
     * so callers always get a non-null sender.
     */
    private SenderItem getSenderItem() {
        SenderItem senderItem = senderItemManager.getCurrentItem();
        if (senderItem == null) {
            senderItem = new SenderItem(account, account.getName(), account.getEmail());
        }
        return senderItem;
    }

    /**
     * Chooses the starting sender and kicks off background user lookups that add alias senders and
     * attach server names for DAUM-provider accounts.
     */
    private void initSenders() {
        accounts = AccountManager.getInstance().getAccounts();
        senderItemManager = new SenderItemManager(accounts);
        // Long.MAX_VALUE marks "not chosen yet"; reply, reply-all and forward take the account of
        // the first referenced message.
        long currentId = Long.MAX_VALUE;
        if ((mode == WRITE_MODE_REPLY || mode == WRITE_MODE_REPLY_ALL || mode == WRITE_MODE_TRANSMIT) && messageIds != null && messageIds.size() > 0) {
            SMessage message = MessageDAO.getInstance().getMessage(this, messageIds.get(0));
            if (message != null) {
                currentId = message.getAccountId();
            }
        }
        if (currentId == Long.MAX_VALUE) {
            // Shared opens and combined accounts use the configured default sending account;
            // otherwise the account passed in by AccountManager is used.
            if (this.isSharedOpen(getIntent().getAction()) || (account != null && account.isCombined())) {
                currentId = EnvManager.getInstance().getDefaultSendAccountID();
            } else {
                currentId = account.getId();
            }
        }

        // The default sender must be set before updateSender reads it.
        senderItemManager.setDefaultItem(currentId);
        updateSenderMenu();
        updateSender();

        int size = accounts.size();
        for (int i = 0; i < size; i++) {
            final Account account = accounts.get(i);
            // Each DAUM-provider account gets its own user lookup; the callback uses the captured
            // account, not the field of the same name.
            if (account.getServiceProvider() == MailServiceProvider.DAUM) {
                DaumAPIUserCommand userCommand = new DaumAPIUserCommand(this, account);
                userCommand.setCallback(new CommandCallback() {
                    @Override
                    public void success(Object result) {
                        if (result != null) {
                            DaumUser user = (DaumUser) result;
                            DaumSenderItem daumSenderItem = (DaumSenderItem) senderItemManager.getSender(account.getId(), account.getEmail());
                            if (daumSenderItem != null) {
                                daumSenderItem.setHmserver(user.getHmserver());
                                // The adapter gets the new attach server only if this account is
                                // still the current sender when the reply arrives.
                                if (account.getId() == senderItemManager.getCurrentItem().getAccount().getId()) {
                                    attachListAdapter.setHmserver(user.getHmserver());
                                }
                            }
                            // A non-blank alias adds an extra sender "nick@alias" for the same
                            // account and refreshes the sender menu, which may now show the sender
                            // row.
                            if (!StringUtils.isBlank(user.getAlias())) {
                                DaumSenderItem senderItem = new DaumSenderItem(account, user.getNick(), user.getNick() + "@" + user.getAlias());
                                senderItem.setHmserver(user.getHmserver());
                                senderItemManager.addItem(senderItem.getAccount().getId(), senderItem);
                                senderItemManager.addSender(senderItem.getAccount().getId(), senderItem.getEmail());
                                updateSenderMenu();
                            }
                        }
                    }
                });
                userCommand.execute(this);
            }
        }

        // Runs the maintenance check for the current account with no follow-up action.
        runMaintenance(null);
    }

    /**
     * The sender row and its label appear only when more than one sender identity is available.
     */
    void updateSenderMenu() {
        TextView ccSenderText = (TextView) findViewById(R.id.write_cc_menu_text);
        if (senderItemManager.getCount() > 1) {
            ccSenderText.setText(res.getString(R.string.write_cc_menu_multiple_sender));
            findViewById(R.id.write_menu_sender).setVisibility(View.VISIBLE);
            ccmenuSenderTextView.setVisibility(View.VISIBLE);
        } else {
            ccSenderText.setText(res.getString(R.string.write_cc_menu));
            findViewById(R.id.write_menu_sender).setVisibility(View.GONE);
            ccmenuSenderTextView.setVisibility(View.GONE);
        }
    }

    void showSenderDialog() {
        // A sender picker already on screen is dismissed before a new one is built.
        if (dialog != null && dialog instanceof SenderDialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        SenderDialog.OnItemClickListener _listener = new SenderDialog.OnItemClickListener() {
            @Override
            public void onItemClick(final int index, final SenderItem senderItem) {
                final SenderItem currentItem = senderItemManager.getCurrentItem();
                if (currentItem.equals(senderItem)) {
                    dialog.cancel();
                } else {
                    boolean toBig = false;

                    // The big-file warning applies only when moving to a different account whose
                    // provider is not DAUM, since changeSender then drops big files.
                    if (currentItem.getAccount().getId() != senderItem.getAccount().getId()
                            && senderItem.getAccount().getServiceProvider() != MailServiceProvider.DAUM) {
                        toBig = hasBigAttach();
                    }

                    int bigInt = 0;
                    if (toBig) {
                        bigInt = R.string.write_dialog_sender_change_other_account_big_message;
                    }

                    if (bigInt != 0) {
                        dialog.cancel();
                        MailDialog.Builder builder = new MailDialog.Builder(WriteActivity.this);
                        builder.setTitle(R.string.write_dialog_sender_change_title).setMessage(bigInt).setPositiveButton().setNegativeButton()
                                .setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog _dialog, int which) {
                                        if (which == Dialog.BUTTON_POSITIVE) {
                                            changeSender(currentItem, senderItem);
                                        } else {
                                            _dialog.cancel();
                                        }
                                    }
                                }).create().show();
                    } else {
                        changeSender(currentItem, senderItem);
                    }
                }
            }
        };
        SenderDialog.Builder builder = new SenderDialog.Builder(this);
        builder.setTitle(R.string.write_dialog_sender_change_title);
        builder.setItems(senderItemManager.getItems(), _listener);
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Switches identity: removes the old self address, updates dummy flags and attach info when
     * the account changes, drops big files for non-DAUM senders, then makes the new sender
     * current.
     */
    private void changeSender(final SenderItem currentItem, final SenderItem senderItem) {
        // Runs before updateSender so the old sender's self Cc or Bcc entry is gone before the new
        // one is added.
        removeSelfAddress(currentItem.getAccount(), currentItem.getEmail());
        if (currentItem.getAccount().getId() != senderItem.getAccount().getId()) {
            if (senderItem.getAccount().getServiceProvider() == MailServiceProvider.DAUM) {
                final Account account = senderItem.getAccount();
                attachListAdapter.setAccount(account);
                DaumAPIAttachFileInfoCommand command = new DaumAPIAttachFileInfoCommand(WriteActivity.this, account);
                command.setCallback(new CommandCallback() {
                    @Override
                    public void success(Object result) {
                        DaumAttachFileInfo info = (DaumAttachFileInfo) result;
                        if (info != null && info.validate()) {
                            attachFileInfo = info;
                            attachListAdapter.setPid(info.getPid());
                        } else {
                            LogUtils.e(TAG, "Bad DaumAttachInfo : " + info);
                        }
                    }

                    @Override
                    public boolean failure(Exception e) {
                        LogUtils.e(TAG, "load DaumAttachFileInfo Fail", e);
                        return true;
                    }
                });
                command.execute(WriteActivity.this);
                // Items belonging to the new DAUM-provider account become dummies again, so they
                // no longer count toward the size cap.
                setAttachDummy(senderItem.getAccount().getId(), true);
            }
            // Leaving a DAUM-provider account turns its items back into real files that count
            // toward the cap.
            if (currentItem.getAccount().getServiceProvider() == MailServiceProvider.DAUM) {
                setAttachDummy(currentItem.getAccount().getId(), false);
            }
        }
        // Big files cannot go through a non-DAUM sender, so they are removed here; when any were
        // removed the list is refreshed without notifying the adapter.
        if (senderItem.getAccount().getServiceProvider() != MailServiceProvider.DAUM && attachFiles != null) {
            boolean removed = false;
            for (int i = 0; i < attachFiles.size(); i++) {
                FileItem fileItem = attachFiles.get(i);
                if (fileItem.isBig()) {
                    attachFiles.remove(fileItem);
                    // Stepping i back after a removal keeps the next element from being skipped.
                    i--;
                    removed = true;
                }
            }
            updateAttachView(removed);
        }
        // The new sender becomes current before updateSender reads it to reset `account` and the
        // adapter.
        senderItemManager.setCurrentItem(senderItem);
        updateSender();
        dialog.dismiss();
        runMaintenance(null);
    }

    /**
     * Only for DAUM-provider current senders: collects the mail ids of the referenced messages or
     * the rewrite draft and asks for attach server info with a compose type matching the mode.
     */
    private void requestAttachInfo() {
        if (senderItemManager.getCurrentItem().getAccount().getServiceProvider() == MailServiceProvider.DAUM) {
            DaumAPIAttachFileInfoCommand command = new DaumAPIAttachFileInfoCommand(this, account);
            command.setCallback(new CommandCallback() {
                @Override
                public void success(Object result) {
                    DaumAttachFileInfo info = (DaumAttachFileInfo) result;
                    if (info != null && info.validate()) {
                        attachFileInfo = info;
                        attachListAdapter.setPid(info.getPid());
                    } else {
                        LogUtils.e(TAG, "Bad DaumAttachInfo : " + info);
                    }
                }

                @Override
                public boolean failure(Exception e) {
                    LogUtils.e(TAG, "load DaumAttachFileInfo Fail", e);
                    return true;
                }
            });
            // Referenced messages that no longer load are skipped, so the id list can be shorter
            // than messageIds.
            List<String> fileList = new ArrayList<String>();
            if (messageIds != null && messageIds.size() > 0) {
                for (Long messageId : messageIds) {
                    SMessage message = MessageDAO.getInstance().getMessage(this, messageId);
                    if (message != null) {
                        fileList.add(message.getMailId());
                    }
                }
            }
            if (getIntent().hasExtra(KEY_WRITE_REWRITE_MESSAGE)) {
                SMessage rewriteMessage = (SMessage) getIntent().getSerializableExtra(KEY_WRITE_REWRITE_MESSAGE);
                if (rewriteMessage != null) {
                    fileList.add(rewriteMessage.getMailId());
                }
            }
            // Other modes send no compose type or ids, but the command is still executed.
            if (mode == WRITE_MODE_TRANSMIT) {
                command.setParams(TYPE_COMPOSE_FORWARD, fileList.toArray(new String[fileList.size()]));
            } else if (mode == WRITE_MODE_REWRITE) {
                command.setParams(TYPE_COMPOSE_DRAFT, fileList.toArray(new String[fileList.size()]));
            } else if (mode == WRITE_MODE_REPLY || mode == WRITE_MODE_REPLY_ALL) {
                command.setParams(TYPE_COMPOSE_REPLY, fileList.toArray(new String[fileList.size()]));
            }
            command.execute(this);
        }
    }

    /**
     * Undoes the "always include me" setting for the given account by removing the first Cc or Bcc
     * bubble whose email equals that address exactly.
     */
    private void removeSelfAddress(Account currentAccount, String currentEmail) {
        String removeSelfAddress = currentAccount.getSettings().getAlwaysIncludeMeBccWhenSending();
        if (removeSelfAddress.equals(getResources().getString(R.string.setting_always_include_bcc_cc))) {
            List<AddressItem> items = ccBubbleView.getAddressList();
            if (items != null) {
                for (AddressItem item : items) {
                    if (TextUtils.equals(currentEmail, item.getEmail())) {
                        ccBubbleView.removeAddressItem(item);
                        break;
                    }
                }
            }
        } else if (removeSelfAddress.equals(getResources().getString(R.string.setting_always_include_bcc_bcc))) {
            List<AddressItem> items = bccBubbleView.getAddressList();
            if (items != null) {
                for (AddressItem item : items) {
                    if (TextUtils.equals(currentEmail, item.getEmail())) {
                        bccBubbleView.removeAddressItem(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Makes the current sender's account the `account` field, applies its "always include me"
     * setting, refreshes both sender labels and points the attachment adapter at the account.
     */
    void updateSender() {
        SenderItem senderItem = getSenderItem();
        account = senderItem.getAccount();

        // This checks the launch mode, so to-me mode skips the self Cc/Bcc and label updates while
        // to-me toggled from the button does not.
        if (mode != WRITE_MODE_TO_ME) { // 나에게 쓰기에서는 변경하지 않음
            String alwaysIncludeMeBccWhenSending = account.getSettings().getAlwaysIncludeMeBccWhenSending();
            if (alwaysIncludeMeBccWhenSending.equals(getResources().getString(R.string.setting_always_include_bcc_cc))) {
                // The contains check keeps repeated calls from adding the sender twice.
                if (!AddressUtils.contains(ccBubbleView.getAddressList(), senderItem.getEmail())) {
                    ccBubbleView.addAddressItem(new BubbleAddressItem(senderItem.getName(), senderItem.getEmail()));
                }

            } else if (alwaysIncludeMeBccWhenSending.equals(getResources().getString(R.string.setting_always_include_bcc_bcc))) {
                if (!AddressUtils.contains(bccBubbleView.getAddressList(), senderItem.getEmail())) {
                    bccBubbleView.addAddressItem(new BubbleAddressItem(senderItem.getName(), senderItem.getEmail()));
                }
            }

            // The cc-menu label shows the name in black followed by "<email>", or only the email
            // when the name is empty.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (TextUtils.isEmpty(senderItem.getName())) {
                ssb.append(senderItem.getEmail());
            } else {
                ssb.append(senderItem.getName());
                ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, senderItem.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(" <" + senderItem.getEmail() + ">");
            }

            senderTextView.setText(senderItem.toDisplayString());

            ccmenuSenderTextView.setText(ssb);

        }

        // Only DAUM sender items carry an attach server; other senders clear it in the adapter.
        if (senderItem instanceof DaumSenderItem) {
            DaumSenderItem ds = (DaumSenderItem) senderItem;
            attachListAdapter.setHmserver(ds.getHmserver());
        } else {
            attachListAdapter.setHmserver(null);
        }
        attachListAdapter.setAccount(senderItem.getAccount());
    }

    /**
     * Builds a chooser of video, optional voice recorder and at most one music app, and routes the
     * picked index to the matching launcher.
     */
    private void showAttachMenu() {

        List<String> labels = new ArrayList<String>();
        List<String> packageNames = new ArrayList<String>();
        List<String> classNames = new ArrayList<String>();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Queries activities that can return openable content of any type, used only to find a
        // music app.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        labels.add(res.getString(R.string.write_attach_etc_camera_video));
        packageNames.add(null);
        classNames.add(null);

        // Recorder availability decides whether index 1 is the recorder or the first music app.
        if (ActivityUtils.isAvailableRecorder(getApplicationContext())) {
            labels.add(res.getString(R.string.write_attach_etc_record_voice));
            packageNames.add(null);
            classNames.add(null);
            recorderAttachIndex = ATTACH_RECORD_VOICE;
        } else {
            recorderAttachIndex = ATTACH_EMPTY;
        }

        // Only the first installed package matching musicAppPattern is listed.
        for (final ResolveInfo info : list) {

            String packageName = info.activityInfo.packageName;
            Matcher matcher = musicAppPattern.matcher(packageName);
            if (matcher.matches()) {
                labels.add(info.loadLabel(getPackageManager()).toString());
                packageNames.add(info.activityInfo.packageName);
                classNames.add(info.activityInfo.name);
                break;
            }
        }

        final String[] labelArray = labels.toArray(new String[labels.size()]);
        final String[] packageArray = packageNames.toArray(new String[packageNames.size()]);
        final String[] classArray = classNames.toArray(new String[classNames.size()]);

        DialogInterface.OnClickListener _listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int which) {
                // Example: without a recorder the labels are video and music, recorderAttachIndex
                // is -1, so choosing index 1 opens the music app from packageArray[1].
                if (which == videoAttachIndex) {
                    ActivityUtils.requestVideo(WriteActivity.this);
                } else if (which == recorderAttachIndex) {
                    ActivityUtils.requestRecorder(WriteActivity.this);
                } else {
                    ActivityUtils.openAnotherApp(WriteActivity.this, packageArray[which], classArray[which]);
                }
            }
        };

        dialog = new MailDialog.Builder(this).setTitle(R.string.write_attach_etc_title).setItems(labelArray, _listener).create();
        dialog.show();
    }

    /**
     * Adds a batch after checking the 50-file cap, warning about paths already attached, rejecting
     * empty files and applying the size cap per file.
     */
    private void addFiles(List<FileItem> files) {
        if (files != null) {
            // The cap is checked on the whole batch before any file is added, so a batch is either
            // considered in full or refused in full.
            if ((files.size() + attachFiles.size()) <= MAX_ATTACH_FILES) {
                // 이미 첨부된 파일이 있으면 한번만 알린다.
                checkSame:
                for (final FileItem oldItem : attachFiles) {
                    for (final FileItem newItem : files) {
                        // The same-path warning is shown at most once per call and does not stop
                        // the items from being added below.
                        if (oldItem.getPath() != null && oldItem.getPath().equals(newItem.getPath())) {
                            toast(R.string.write_attach_file_same);
                            break checkSame;
                        }
                    }
                }
                for (final FileItem fileItem : files) {
                    long maxSize = 0;
                    // A zero-size file is refused with a toast and the loop goes on to the next
                    // one.
                    if (fileItem.getSize() == 0) {
                        Toast.makeText(this, fileItem.getName() + " is empty file", Toast.LENGTH_SHORT).show();
                    } else {
                        // 라지파일 크기 제한 체크
                        if (account.getServiceProvider() == MailServiceProvider.DAUM) {
                            // 다음 => 제한만 체크
                            if (!fileItem.isDummy()) {
                                // For DAUM-provider accounts an oversized real file is kept but
                                // marked big, and then stops counting toward the total.
                                if (exceedsSizeLimit(fileItem.getSize())) {
                                    fileItem.setBig(true);
                                }
                            }
                        } else {
                            // 다음이 아니면 제한 넘으면 이후는 무시
                            maxSize = 26214400L;
                            // For other accounts the first oversized file shows a dialog and ends
                            // the loop; files before it stay added and files after it are dropped.
                            if (exceedsSizeLimit(fileItem.getSize())) {
                                MailDialog.Builder builder = new MailDialog.Builder(this).setTitle(R.string.notice)
                                        .setMessage(String.format(getString(R.string.write_dialog_exceed_attach_size_format), FileUtils.getFileSize(maxSize)))
                                        .setPositiveButton();
                                dialog = builder.create();
                                dialog.show();
                                break;
                            }
                        }

                        // A file added after setup counts as a user change for cancelWrite.
                        if (loadFinished && !attachChanged) {
                            attachChanged = true;
                        }

                        attachFiles.add(fileItem);
                    }
                }
                updateAttachView(false);
            } else {
                // 파일은 50개를 초과할 수 없습니다
                String message = SStringUtils.getTemplateMessage(this, R.string.write_attach_file_number_limit, Integer.toString(MAX_ATTACH_FILES))
                        .toString();
                toast(message);
            }
        }
    }

    /**
     * True when any attached file is marked big; used before switching to a sender that cannot
     * keep big files.
     */
    private boolean hasBigAttach() {
        if (attachFiles != null) {
            for (final FileItem item : attachFiles) {
                if (item.isBig()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the dummy flag on every item tied to the given account id; items from other accounts
     * are left unchanged.
     */
    private void setAttachDummy(long accountId, boolean dummy) {
        for (int i = 0; i < attachFiles.size(); i++) {
            FileItem item = attachFiles.get(i);
            if (item.getAccountId() == accountId) {
                item.setDummy(dummy);
            }
        }
    }

    /**
     * Sums attachSize, the base64 sizes of files that are neither big nor dummy, and the new
     * file's base64 size, then compares with 26214400; e.g. 20,000,000 + 5,000,000 + 1,500,000 =
     * 26,500,000 is over.
     */
    private boolean exceedsSizeLimit(long newSize) {
        long maxSize = 0;
        long totalSize = attachSize; // 전달첨부 미리 합산
        maxSize = 26214400L;
        for (final FileItem fileItem : attachFiles) {
            if (!fileItem.isBig() && !fileItem.isDummy()) {
                totalSize = totalSize + FileUtils.toBase64FileSize(fileItem.getSize());
            }
        }
        return (totalSize + FileUtils.toBase64FileSize(newSize)) > maxSize;
    }

    /**
     * Syncs the attach section with attachFiles: shown with a count when non-empty and hidden
     * otherwise, with the list height recomputed; runOnNextTick true skips notifying the adapter.
     */
    private void updateAttachView(boolean runOnNextTick) {
        if (attachFiles.size() > 0) {
            // When the section was hidden the list is opened too, so newly added files are
            // visible.
            if (attachLayout.getVisibility() == View.GONE) {
                attachListView.setVisibility(View.VISIBLE);
            }
            if (attachListView.getVisibility() == View.GONE) {
                attachToggleBtn.setImageResource(R.drawable.mail_btn_arr_open); // 아이콘 변경
            } else {
                attachToggleBtn.setImageResource(R.drawable.mail_btn_arr_close); // 아이콘 변경
            }
            attachLayout.setVisibility(View.VISIBLE);
            fileNumberTextView.setText(String.format(res.getString(R.string.write_attach_count), attachFiles.size()));
        } else {
            attachLayout.setVisibility(View.GONE);
            attachListView.setVisibility(View.GONE);
            fileNumberTextView.setText("");

        }

        // The list is sized to show every row without scrolling: 54.5 dp per file plus dividers
        // between rows, e.g. 2 files of 109 px and a 2 px divider give 220 px.
        int totalHeight = UIUtils.convertDipToPx(this, 54.5f) * attachFiles.size() + attachListView.getDividerHeight() * (attachFiles.size() - 1);

        // attachListView 높이를 첨부파일 수에 따라 조정
        ViewGroup.LayoutParams params = attachListView.getLayoutParams();
        params.height = totalHeight;
        attachListView.setLayoutParams(params);

        if (!runOnNextTick) {
            attachListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the "fileList" extra of a file picker result and adds it through the usual checks.
     */
    private void addFilesFromIntent(Intent intent) {
        if (intent != null) {
            List<FileItem> fileItems = intent.getParcelableArrayListExtra("fileList");
            addFiles(fileItems);
        }
    }

    /**
     * Like addFilesFromIntent but reads "mfilelist" and marks every item as an image first.
     */
    private void addImagesFromIntent(Intent intent) {
        if (intent != null) {
            List<FileItem> fileItems = intent.getParcelableArrayListExtra("mfilelist");
            for (FileItem item : fileItems) {
                item.setImage(true);
            }
            addFiles(fileItems);
        }
    }

    /**
     * Gets name and size from the provider, then a file path from the DATA column; when that path
     * is missing or inside the app's own data dir, the content is copied into the cache folder
     * instead.
     */
    private UriFileInfo queryUriInfo(Uri srcUri) {
        UriFileInfo fileInfo = null;
        Cursor cursor1 = null;
        try {
            // A cursor with no rows makes the method return null, and addUri then adds nothing.
            cursor1 = getContentResolver().query(srcUri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);

            if (cursor1 != null && cursor1.moveToFirst()) {
                fileInfo = new UriFileInfo();

                fileInfo.size = cursor1.getLong(cursor1.getColumnIndex(OpenableColumns.SIZE));
                fileInfo.fileName = FileUtils.makeSafeFilename(cursor1.getString(cursor1.getColumnIndex(OpenableColumns.DISPLAY_NAME)));

                Cursor cursor = null;
                try {
                    // get filepath
                    cursor = getContentResolver().query(srcUri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
                    // Throwing here sends a missing or private path into the copy branch below.
                    if (cursor != null && cursor.moveToFirst()) {
                        fileInfo.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        if (fileInfo.filePath == null || isAppPrivateFile(fileInfo.filePath)) {
                            throw new RuntimeException("error");
                        }
                        File f = new File(fileInfo.filePath);
                        if (f.exists()) {
                            LogUtils.d("has file file:" + fileInfo.fileName);
                        }
                    } else {
                        throw new RuntimeException("error");
                    }
                } catch (Exception e) {
                    // 파일 경로를 얻지 못하면 내용을 캐시 폴더로 복사한다.
                    e.printStackTrace();
                    // Copies the stream into cache/attach_tmp under the safe file name; if the
                    // copy fails it is reported and filePath stays null, so the file is not
                    // attached.
                    try {
                        InputStream is = this.getContentResolver().openInputStream(srcUri);
                        File dir = new File(getCacheDir() + "/" + ATTACH_TEMP_FOLDER);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(getCacheDir() + "/" + ATTACH_TEMP_FOLDER, fileInfo.fileName);
                        if (file.exists()) {
                            file.deleteOnExit();
                        }
                        file.createNewFile();
                        FileUtils.copy(is, new FileOutputStream(file));
                        fileInfo.filePath = file.getPath();
                    } catch (Exception ex) {
                        LogUtils.makeCrashReport("uri:" + srcUri, ex);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure of the first query is logged and null is returned.
            LogUtils.e(TAG, String.format("attachData exception:%s %s", e.getMessage(), srcUri != null ? srcUri.toString() : ""), e);
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }

        return fileInfo;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before checking whether
     * the path is the app's data dir or inside it.
     */
    private boolean isAppPrivateFile(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator keeps sibling names out; e.g. for a data dir
            // "/data/user/0/app", "/data/user/0/app/files/a" matches but "/data/user/0/app2/a"
            // does not.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If the paths cannot be resolved the file is treated as private and rejected.
            return true;
        }
    }

    /**
     * Turns a content or file Uri into a FileItem; other schemes, private paths and lookups
     * without both a path and a name add nothing.
     */
    private void addUri(final Uri uri, final boolean isImage) {
        UriFileInfo fileInfo = null;

        String scheme = uri.getScheme();

        String filePath = null;
        String fileName = null;
        long fileSize = 0;
        if ("content".equals(scheme)) {
            fileInfo = queryUriInfo(uri);
            if (fileInfo != null) {
                filePath = fileInfo.filePath;
                fileName = fileInfo.fileName;
                fileSize = fileInfo.size;
                LogUtils.d(TAG, "uri:" + uri);
                LogUtils.d(TAG, "path:" + filePath + " filename:" + fileName);
            }
        } else if ("file".equals(scheme)) {
            // File Uris are read straight from disk, but only outside the app's data directory.
            if (uri.getPath() != null && !isAppPrivateFile(uri.getPath())) {
                filePath = uri.getPath();
                File f = new File(uri.getPath());
                fileSize = f.length();

                fileName = f.getName();
            }
            LogUtils.d(TAG, "uri:" + uri);
            LogUtils.d(TAG, "path:" + filePath + " filename:" + fileName);
        }

        if (filePath != null && fileName != null) {
            FileItem fileItem = new FileItem(fileName, filePath, fileSize);
            fileItem.setImage(isImage);
            List<FileItem> fileItems = new ArrayList<FileItem>();
            fileItems.add(fileItem);
            addFiles(fileItems);
        }
    }

    /**
     * Adds each Uri in a shared list one by one; entries of other types are skipped.
     */
    private void addUriList(List<?> list, boolean isImage) {
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Object item = list.get(i);
                if (item instanceof Uri) {
                    addUri((Uri) item, isImage);
                }
            }

        }
    }

    /**
     * Snapshots the form into a new WriteEntity: sender, attach server info, the three address
     * strings, subject, HTML body with sized sticker images, files, quoted message id, mode,
     * message ids and flags.
     */
    private WriteEntity buildEntity() {
        WriteEntity entity = new WriteEntity();
        SenderItem senderItem = senderItemManager.getCurrentItem();
        entity.setAccountId(senderItem.getAccount().getId());
        entity.setFrom(senderItem.toEntityString());
        // Attach server fields are set only after the asynchronous info request has succeeded.
        if (attachFileInfo != null) {
            entity.setPid(attachFileInfo.getPid());
            entity.setBigServer(attachFileInfo.getBigServer());
            entity.setAttachMessageContent(attachFileInfo.getMsg());
        }
        entity.setTo(AddressUtils.getAddressString(toBubbleView));
        entity.setCc(AddressUtils.getAddressString(ccBubbleView));
        entity.setBcc(AddressUtils.getAddressString(bccBubbleView));
        entity.setSubject(subjectEditText.getText().toString());
        // Composing spans from the input method are removed before conversion so they do not leak
        // into the HTML.
        SStringUtils.removeComposingSpans(contentEditText.getText());

        try {
            Editable editable = contentEditText.getText();
            // Every ImageSpan's source is matched in the HTML so the matching img tag can get a
            // width attribute.
            ImageSpan[] imageSpans = (ImageSpan[]) editable.getSpans( 0, editable.length(), ImageSpan.class);

            String beforeContent = SStringUtils.toHtml(contentEditText.getText());
            for (int i = 0; i < imageSpans.length; i++) {
                String source  = imageSpans[i].getSource();
                // Quoting keeps characters such as ".", "$" or "\" in the source from acting as
                // regex syntax in the pattern or the replacement.
                String sourcePattern = Pattern.quote(source);
                String sourceReplacement = Matcher.quoteReplacement(source);
                // Example: <img src="st/small_1.png" becomes <img width='30' src='st/small_1.png',
                // and any other source gets width 60.
                if(source.contains("small")) { // 작은 이미지는 폭 30
                    beforeContent = beforeContent.replaceAll("<img\\s+src=(\\\"|\\')" + sourcePattern + "(\\\"|\\')", "<img width='30' src='" + sourceReplacement + "'");
                } else { // 그 외에는 폭 60
                    beforeContent = beforeContent.replaceAll("<img\\s+src=(\\\"|\\')" + sourcePattern + "(\\\"|\\')", "<img width='60' src='" + sourceReplacement + "'");
                }

            }

            entity.setContent(beforeContent);
        } catch (Throwable th) {
            // On any failure during the rewrite the plain HTML body is used instead.
            entity.setContent(SStringUtils.toHtml(contentEditText.getText()));
        }



        entity.setFiles(attachFiles);
        // The quoted message id is set only when the include box is checked; 0 means none.
        if (replyReceivedCheckBox.isChecked() && messageIds != null && messageIds.size() > 0) {
            entity.setAttachMessageId(messageIds.get(0));
        } else {
            entity.setAttachMessageId(0);
        }
        entity.setCommandTypeFromMode(mode);
        entity.setCommandMessageIds(messageIds);
        entity.setToMe(toMe);
        entity.setIncludeAttach(includeAttach);
        return entity;
    }

    /**
     * The activity handles configuration changes itself: an open sticker panel is resized for the
     * new screen and the form width is reloaded from resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (wrapLayout != null && stickerShown) {
            showSticker();
        }
        int width = getResources().getDimensionPixelSize(R.dimen.write_layout_width);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        containerLayout.setLayoutParams(lp);
    }

    /**
     * Every handled request first resets the application's password-check flags, then adds the
     * returned content only on RESULT_OK.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "WriteActivity onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // @formatter:off
        switch (requestCode) {
            // Image picker result: items from the "mfilelist" extra marked as images.
            case 996:
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);
                if (resultCode == Activity.RESULT_OK) {
                    addImagesFromIntent(data);
                }
                break;
            case 999:
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);
                if (resultCode == Activity.RESULT_OK) {
                    addFilesFromIntent(data);
                }
                break;
            // Cases 1010 and 1011 read the DATA column of the returned Uri and attach that file if
            // it is outside the app's data dir; otherwise an "attach fail" toast is shown.
            case 1010:
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor c = null;
                        try {
                            c = getContentResolver().query(uri, null, null, null, null);
                            // A missing cursor, no row or no DATA column leaves dataIndex at -1,
                            // which leads to the failure toast.
                            int dataIndex = (c != null && c.moveToFirst()) ? c.getColumnIndex(MediaStore.MediaColumns.DATA) : -1;
                            String path = dataIndex >= 0 ? c.getString(dataIndex) : null;
                            if (path != null && !isAppPrivateFile(path)) {
                                File f = new File(path);
                                FileItem item = new FileItem(f.getName(), f.getPath(), f.length());
                                List<FileItem> items = new ArrayList<FileItem>();
                                items.add(item);
                                addFiles(items);
                            } else {
                                Toast.makeText(this, "attach fail", Toast.LENGTH_SHORT).show();
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }
                break;
            case 1011:
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor c = null;
                        try {
                            c = getContentResolver().query(uri, null, null, null, null);
                            int dataIndex = (c != null && c.moveToFirst()) ? c.getColumnIndex(MediaStore.MediaColumns.DATA) : -1;
                            String path = dataIndex >= 0 ? c.getString(dataIndex) : null;
                            if (path != null && !isAppPrivateFile(path)) {
                                File f = new File(path);
                                FileItem item = new FileItem(f.getName(), f.getPath(), f.length());
                                List<FileItem> items = new ArrayList<FileItem>();
                                items.add(item);
                                addFiles(items);
                            } else {
                                Toast.makeText(this, "attach fail", Toast.LENGTH_SHORT).show();
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }
                break;
            // The returned Uri goes through addUri and is not marked as an image.
            case 1012:
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    addUri(data.getData(), false);
                }
                break;
            case 997: {
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the file the camera wrote to the stored fileUri and attaches it as an
                    // image.
                    if (fileUri != null && !StringUtils.isEmpty(fileUri.getPath())) {
                        String path = fileUri.getPath();
                        File f = new File(path);
                        FileItem item = new FileItem(f.getName(), f.getPath(), f.length());
                        item.setImage(true);
                        List<FileItem> items = new ArrayList<FileItem>();
                        items.add(item);
                        addFiles(items);
                    }
                }
                break;
            }
            // Address book result: addressItemType picks the target field and group entries are
            // expanded into their members before being added.
            case 995: {
                MailApplication.getInstance().setIsReleasePassword(true);
                MailApplication.getInstance().setIsCheckingPassword(false);
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ArrayList<AddressItem> textAddressItemList = (ArrayList<AddressItem>) data.getSerializableExtra("addressItemList");
                        int addressType = data.getIntExtra("addressItemType", 0);

                        SuggestBubbleView bubbleView = null;
                        // Types 1, 2 and 3 map to To, Cc and Bcc; any other value adds nothing.
                        switch (addressType) {
                            case 1:
                                bubbleView = toBubbleView;
                                bubbleView.hideInputLayout();
                                break;
                            case 2:
                                bubbleView = ccBubbleView;
                                break;
                            case 3:
                                bubbleView = bccBubbleView;
                                break;
                            default:
                                break;
                        }

                        if (bubbleView != null) {
                            // Marks the field changed so cancelWrite asks before discarding.
                            bubbleView.setChanged();

                            for (AddressItem item : textAddressItemList) {
                                if (item.isGroup()) {
                                    List<AddressItem> groups = SolAddressManager.getInstance().getGroupList(item);
                                    for (AddressItem itemDetail : groups) {
                                        bubbleView.addAddressItem(itemDetail);
                                    }
                                } else {
                                    bubbleView.addAddressItem(item);
                                }
                            }
                        }
                    }
                    break;
                }
                // 결과가 없으면 기본 처리로 넘긴다.
            }
            // Unhandled codes, and an address result that is not OK or has no data, reach the base
            // class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // @formatter:on
    }

    /**
     * With the sticker panel open, back brings up the keyboard; otherwise, if the base class's
     * checkBack returns false, it runs the same cancel flow as the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (stickerShown) {
            showKeyboard();
        } else {
            if (!checkBack()) {
                cancelWrite();
            }
        }
    }

    // 소멸
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared address manager when the compose screen is destroyed.
        SolAddressManager.getInstance().finalizeManager();
    }

    /**
     * Only save and send are handled here; the config item goes to the base class.
     */
    @Override
    protected int[] getOptionsMenu() {
        return new int[] {R.id.popup_menu_save_temp, R.id.popup_menu_send, R.id.popup_menu_config};
    }

    @Override
    public void onMenuClick(int menuId) {
        switch (menuId) {
            case R.id.popup_menu_save_temp:
                sendClick("menu save");
                saveDraft();
                break;
            case R.id.popup_menu_send:
                sendClick("menu send");
                send();
                break;
            default:
                super.onMenuClick(menuId);
                break;
        }
    }

    /**
     * Every exit, including cancel and successful send, reports RESULT_OK with an empty intent
     * through setResultMail.
     */
    @Override
    public void finish() {
        setResultMail(RESULT_OK, new Intent());
        super.finish();

    }

    /**
     * Action run after the maintenance check in runMaintenance.
     */
    interface DaumMaintenanceCallback {
        public void callback();
    }

    /**
     * For DAUM-provider accounts the maintenance command runs first and the callback runs on
     * success and on failure alike; other accounts run the callback at once; a null callback makes
     * it a plain check.
     */
    private void runMaintenance(final DaumMaintenanceCallback callback) {
        if (account != null && account.getServiceProvider() == MailServiceProvider.DAUM) {
            DaumAPIMaintenanceCommand userCommand = new DaumAPIMaintenanceCommand(this, account);
            userCommand.setCallback(new CommandCallback() {
                @Override
                public void success(Object result) {
                    if (callback != null) {
                        callback.callback();
                    }
                }

                @Override
                public boolean failure(Exception ex) {
                    if (callback != null) {
                        callback.callback();
                    }
                    return true;
                }
            });
            userCommand.execute(this);
        } else {
            if (callback != null) {
                callback.callback();
            }
        }
    }

    /**
     * Places the add button: with a multi-line To field it goes to the parent's right edge,
     * otherwise it leaves room for the to-me button.
     */
    private void adjustButtonLayout(int lineNumbers) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleAddBtn.getLayoutParams();
        if (lineNumbers > 1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = UIUtils.convertDipToPx(this, 12);
        } else {
            // Example: a 150 px to-me button and 12 dp converted to 24 px give a right margin of
            // 150 + 36 = 186 px.
            params.rightMargin = meBtn.getWidth() + (int) (UIUtils.convertDipToPx(this, 12) * 1.5);
        }
        // Once the to-me button has a real width the measure listener is no longer needed.
        if (meBtn.getWidth() > 0) {
            meBtn.setOnMeasuredListener(null);
        }

        bubbleAddBtn.setLayoutParams(params);
    }

    /**
     * Inserts the picked sticker into the body, then reports it with "_" and "." runs removed,
     * e.g. pack "pack_a.v1" becomes "packav1"; reporting errors are logged only.
     */
    @Override
    public void onItemClick(StickerItem item) {
        StickerUtils.append(contentEditText, item);
        try {
            String pack = item.getPack().replaceAll("[_\\.]+", "");
            String image = item.getImage().replaceAll("[_\\.]+", "");
            String value = pack + " " + image;
            sendClick("sticker " + value);
        } catch (Exception e) {
            LogUtils.e(TAG, "SEND_TIARA_ERROR", e);
        }
    }

    /**
     * Hides the keyboard and opens the sticker panel at a height chosen from screen shape and
     * keyboard height, never below the sticker_min_height dimension.
     */
    public void showSticker() {
        if (stickerEnabled) {
            if (!stickerView.isInitialized()) {
                stickerView.initialize();
            }
            if (contentEditText != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            }

            // Landscape uses a third of the height; portrait uses the measured keyboard height
            // when it is at least a third of the screen, else height / 2.5, e.g. 1920 px with no
            // keyboard reading gives 768.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if(displayMetrics.widthPixels > displayMetrics.heightPixels){
                stickerHeight = (int) (displayMetrics.heightPixels/3);
            } else {
                if(keyboardHeight < displayMetrics.heightPixels/3) {
                    stickerHeight = (int) (displayMetrics.heightPixels/2.5);
                } else {
                    stickerHeight = keyboardHeight;
                }
            }

            int stickerMinHeight = res.getDimensionPixelSize(R.dimen.sticker_min_height);
            if (stickerHeight < stickerMinHeight) {
                stickerHeight = stickerMinHeight;
            }

            // The panel appears 50 ms later, after the keyboard hide request, while stickerShown
            // is set immediately so the next tap on the button brings the keyboard back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = stickerView.getLayoutParams();
                    layoutParams.height = stickerHeight;
                    stickerView.setLayoutParams(layoutParams);
                    stickerView.setVisibility(View.VISIBLE);
                    stickerShown = true;
                    findViewById(R.id.write_sticker_btn).setSelected(true);
                }
            }, 50);
            stickerShown = true;
        }
    }

    /**
     * Closes the panel and restores the scroll view's original params captured in onCreate.
     */
    private void hideSticker() {
        if (stickerShown) {
            stickerShown = false;
            findViewById(R.id.write_sticker_btn).setSelected(false);
            stickerView.setVisibility(View.GONE);
            scroll.setLayoutParams(scrollLayoutParams);
        }
    }

    /**
     * Only asks the input method to show the keyboard for the body; the sticker panel is closed
     * later through the body's focus or delete listeners.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Keeps the flag and the button's enabled state in step; showSticker checks the flag before
     * doing anything.
     */
    private void setStickerEnabled(boolean enabled) {
        stickerEnabled = enabled;
        findViewById(R.id.write_sticker_btn).setEnabled(enabled);
    }

}
