/*
 * Displays an email file opened from a content or file URI as a read-only message screen, and lets
 * the user save the file itself or any of its attachments. onCreate resolves the URI into a
 * FileAttachInfo and builds an EMLRenderer. loadMessage then runs render() on the mail thread pool
 * and turns the parsed headers into an SMessage. Back on the main thread, that message fills the
 * header and attachment views and sets up the web view. loadHtmlContent then rewrites the body
 * HTML on the pool, and the result is wrapped in a page and shown. The renderer is shared state:
 * its getters, attachment list and inline lookups are read only after render() has run, and the
 * nested chains ensure this order.
 */
package net.daum.android.solmail.activity.read.eml;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Part;
import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.activity.read.MessageModel;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;
import net.daum.android.solmail.activity.read.module.ReadWebViewControl;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.anim.ResizeHeightAnimation;
import net.daum.android.solmail.dialog.ReadBubbleActionDialog;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.exception.DiskErrorException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileAttachInfo;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.send.AttachmentUriHelper;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.IMAPUtils;
import net.daum.android.solmail.util.ImageUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.util.UrlUtils;
import net.daum.android.solmail.widget.Bubble;
import net.daum.android.solmail.widget.BubbleView;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.ReadScrollView;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements WebReadInterface so ReadWebViewControl can call back into this screen; those
 * callbacks are answered with fixed values or do nothing, because there is no account or mailbox
 * behind the message.
 */
public class EMLReader extends BaseSyncFragmentActivity implements View.OnClickListener, ReadWebViewControl.WebReadInterface {

    public static final String PATH = "EML_FILE_PATH";
    private static final String LOG_TAG = "EMLReader";
    /**
     * Built only in the first chain's onNext, so it is null until the message has loaded;
     * onDestroy checks for that.
     */
    ReadWebViewControl webViewControl;
    /**
     * Created in onCreate once the source file is known to exist; render() is then called on a
     * pool thread in loadMessage before any other use.
     */
    EMLRenderer renderer;
    @BindView(R.id.read_scroll)
    ReadScrollView readScrollView;
    @BindView(R.id.reminder)
    View reminder;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.action_icon)
    ImageView action;
    @BindView(R.id.read_subject)
    TextView readTitleView;
    @BindView(R.id.read_header_more)
    LinearLayout headerMore;

    @BindView(R.id.read_profile)
    TextView profileView;

    @BindView(R.id.read_attachment_header_text)
    TextView attachmentHeaderTitle;

    @BindView(R.id.read_attachment_list_layer)
    ViewGroup attachListLayer;

    @BindView(R.id.profile_from)
    TextView profileFrom;

    /**
     * Wraps the SMessage that loadMessage produces; the header, subject, save file name and page
     * title are all read from it.
     */
    MessageModel messageModel;

    /**
     * contentWidth is the width that makeAttachmentTitle uses to fit an attachment name and its
     * size on one row.
     */
    int screenWidth, contentWidth;

    /**
     * Read from EnvManager when the message arrives and passed to initWebView.
     */
    int readSize;

    protected List<Part> attachments = new ArrayList<>();

    Unbinder unbinder = null;

    /**
     * Source of the email data: read by the renderer and copied as-is when the user saves the
     * whole message.
     */
    FileAttachInfo attachInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eml_reader);
        unbinder = ButterKnife.bind(this);

        // The URI scheme decides how a path is obtained; any scheme other than content or file
        // leaves attachInfo null, and the screen closes.
        Uri uri = getIntent().getData();

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            attachInfo = FileAttachInfo.parseUriForAttachment(this, uri);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // For file URIs the raw path is tried first, then FileUtils.fileUriToPath; attachInfo
            // is set only if one of them names an existing file.
            File file = new File(uri.getPath());
            if(file.exists()) {
                attachInfo = new FileAttachInfo();
                attachInfo.setPath(file.getAbsolutePath());
            } else {
                file = new File(FileUtils.fileUriToPath(uri));
                if (file.exists()) {
                    attachInfo = new FileAttachInfo();
                    attachInfo.setPath(file.getAbsolutePath());
                }
            }

        }

        // Without a resolvable source nothing can be rendered, so the activity closes before any
        // view or background work is set up.
        if(attachInfo == null) {
            finish();
            return;
        }
        LogUtils.d(LOG_TAG, "uri:" + uri + "path:" + attachInfo.getPath());
        // Content URIs may resolve to a FileAttachInfo whose data is gone; this shows a failure
        // snackbar and closes the screen.
        if(!attachInfo.exist()) {
            MailSnackbar.getInstance().lazySnackbar(getString(R.string.fail), null, 1, null);
            finish();
            return;
        }
        renderer = new EMLRenderer(this, attachInfo);

        screenWidth = ImageUtils.getScreenWidth(this);

        // Reserves 108dp for the row's icon and margins; on a 1080 px wide screen at density 3
        // that is 324 px, leaving contentWidth = 756.
        contentWidth = screenWidth - UIUtils.convertDipToPx(this, 108);
        title.setText(R.string.activity_title_eml_viewer);
        action.setVisibility(View.VISIBLE);
        reminder.setVisibility(View.GONE);

        // The download-all button stays hidden on this screen, though onClick still handles its
        // id.
        findViewById(R.id.read_attachment_download_all).setVisibility(View.GONE);

        // Stays visible across both background chains and is hidden when the inner chain completes
        // or either chain fails.
        LoadingDialog.showLoading(this);

        // The first stage parses the file off the main thread. Its onNext builds the UI from the
        // headers and then starts the body stage, so body loading never begins before render() is
        // done.
        Observable.create(subscriber -> loadMessage(subscriber))
                .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading dialog is hidden here and not in onCompleted, because on
                        // success the inner chain owns hiding it.
                        e.printStackTrace();
                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onNext(Object message) {

                        // The SMessage emitted by loadMessage becomes the model behind the header
                        // views and the web view control.
                        messageModel = new MessageModel(null, (SMessage)message);

                        webViewControl = new ReadWebViewControl(EMLReader.this, readScrollView, messageModel, null, null);
                        readSize = EnvManager.getInstance().getReadSize();

                        profileFromInline();
                        attachmentsInline();

                        // The web view is set up after the header and attachment views are filled,
                        // and before the body HTML exists; show() is called later from the inner
                        // chain.
                        webViewControl.initWebView(true, readSize);

                        // Body rewriting is done on the pool too, because it may parse and
                        // serialize the whole HTML with Jsoup.
                        Observable.create(subscriber -> loadHtmlContent(subscriber))
                                .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {
                                        LoadingDialog.hideLoading();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.hideLoading();
                                        LogUtils.exception(e);
                                    }

                                    @Override
                                    public void onNext(Object body) {
                                        String html = (String)body;
                                        try {
                                            // Wraps the body fragment in a full page that loads
                                            // the reader's own CSS and script from the app's
                                            // assets. The subject is HTML-escaped before it goes
                                            // into the title, so characters such as < or & in it
                                            // cannot break the markup.
                                            html = "<!doctype html>\n"
                                                    + "<html>\n"
                                                    + "<head>\n"
                                                    + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0 \"/>\n"
                                                    + "    <meta name=\"format-detection\" content=\"telephone=no\" />\n"
                                                    + "    <link rel=\"stylesheet\" href=\"file:///android_asset/read/read_content.css\">\n"
                                                    + "    <script src=\"file:///android_asset/read/read_content.js\"></script>\n"
                                                    + "    <title>" + StringEscapeUtils.escapeHtml(messageModel.getDisplaySubject()) + "</title>\n"
                                                    + "</head>\n"
                                                    + "<body>\n"
                                                    + html
                                                    +"</body>\n"
                                                    +"</html>";


                                            // Errors thrown while building or showing the page are
                                            // reported as a crash report and not passed to
                                            // onError, so the loading dialog is still hidden by
                                            // onCompleted.
                                            webViewControl.show(html, () -> reverseTransition());
                                        } catch (Throwable th) {
                                            LogUtils.makeCrashReport(LOG_TAG, "_showMessage", th);
                                        }
                                    }
                                });
                    }
                });

    }


    /**
     * Fills the sender profile badge and name, the expandable from/to/cc/bcc rows, the subject and
     * the received time, all from messageModel. It must run on the main thread after messageModel
     * is set.
     */
    private void profileFromInline() {
        if (profileFrom != null) {

            IProfileModel profileModel = new EmailProfileModel(messageModel.getFrom(), messageModel.getDisplaySubject(), false);

            if (!TextUtils.isEmpty(profileModel.getEmail())) {
                // Only the first address of the From header is used for the badge and the display
                // name.
                InternetAddress internetAddress = SStringUtils.parseAddress(messageModel.getFrom())[0];
                ProfileManager.setProfile(ProfileManager.getProfileName(internetAddress.getPersonal(), internetAddress.getAddress()), profileModel, profileView, getResources());
                if(TextUtils.isEmpty(internetAddress.getPersonal())){
                    // getMaxWidth is only available from API 16, so older devices show the full
                    // address without trimming it to the view width.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        profileFrom.setText(UIUtils.textCutAsTextViewSize(profileFrom,
                                internetAddress.getAddress(), profileFrom.getMaxWidth(),
                                UIUtils.convertDipToPx(EMLReader.this, 5)));
                    } else {
                        profileFrom.setText(internetAddress.getAddress());
                    }
                }else{
                    profileFrom.setText(internetAddress.getPersonal());
                }
            } else {
                // When the profile model yields no email, a fixed "U" badge and the text "none"
                // are shown instead.
                ProfileManager.setProfile("U", profileModel, profileView, getResources());
                profileFrom.setText("none");
            }
        }

        // Cleared first so the header rows are rebuilt fresh each time this runs.
        headerMore.removeAllViewsInLayout();

        String from = messageModel.getFrom();
        if (StringUtils.isNotEmpty(from)) {
            addHeaderItem(headerMore, R.string.read_from, from);
        }

        String to = messageModel.getTo();
        if (StringUtils.isNotEmpty(to)) {
            addHeaderItem(headerMore, R.string.read_to, to);
        }

        String cc = messageModel.getCc();
        if (StringUtils.isNotEmpty(cc)) {
            addHeaderItem(headerMore, R.string.read_cc, cc);
        }

        String bcc = messageModel.getBcc();
        if (StringUtils.isNotEmpty(bcc)) {
            addHeaderItem(headerMore, R.string.read_bcc, bcc);
        }

        readTitleView.getPaint().setFakeBoldText(true);
        readTitleView.setText(messageModel.getDisplaySubject());

        TextView timeView = (TextView) findViewById(R.id.read_receive_time);
        // Received date comes from the message headers parsed by the renderer; the star control is
        // hidden because this message has no mailbox to flag it in.
        timeView.setText(DateUtils.convertDateString(messageModel.getReceivedDateForUI()));

        findViewById(R.id.read_star).setVisibility(View.GONE);
    }


    /**
     * Shows the attachment section only when the renderer found at least one attachment. The
     * header count is the size of the whole list, for example "3" with the summed size, while
     * showAttachments adds rows only for entries whose DAttachment reports isAttachment().
     */
    private void attachmentsInline() {

        boolean hasAttaches = false;
        List<EMLRenderer.EMLAttachmentInfo> tempAttaches = renderer.getAttachments();

        if(tempAttaches.size() > 0) {
            hasAttaches = true;
        }
        if (hasAttaches) {
            findViewById(R.id.read_attachment_wrap).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_toggle_btn_divider).setVisibility(View.GONE);
            findViewById(R.id.attach_toggle_btn).setVisibility(View.GONE);

			String filesize = FileUtils.fromBase64FileFormattedSize(null, renderer.getAttachmentSize(tempAttaches));

			attachmentHeaderTitle.setText(SStringUtils.getTemplateMessage(this, R.string.read_attachment_normal_template,
					String.valueOf(tempAttaches.size()), filesize));

            // The collapse toggle and its divider are hidden above, so the list is always shown
            // expanded.
            showAttachments(tempAttaches);
        }

    }

    /**
     * Both guards are needed: onCreate can finish before the message loads, leaving webViewControl
     * null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(unbinder != null) unbinder.unbind();
        if(webViewControl != null)
            webViewControl.clear();
    }

    /**
     * One handler bound by ButterKnife to four ids. Saving the whole file and downloading all
     * attachments both pass through ReadFragment.permissionCheck, and their work runs only in its
     * onSuccess callback.
     */
    @Override
    @OnClick({R.id.read_header_top_layer_wrap, R.id.action_icon, R.id.read_attachment_download_all, R.id.prev_icon})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_icon) {

            // Saves the original email file into the download folder, named after the display
            // subject made safe for file names with ".eml" appended. This runs on the calling
            // thread, not on the pool.
            ReadFragment.permissionCheck(this, new AttachmentDownloader.PreProcessDownloadingPolicy() {
                @Override
                public void onSuccess() {
                    String filename = null;
                    try {
                        String destFolder = EnvManager.getInstance().getDownloadPath();
                        // A non-empty download path that cannot be written fails early with
                        // DiskErrorException; an empty path is not rejected here.
                        if(!SStringUtils.isEmpty(destFolder) && !(new File(destFolder).canWrite())) {
                            throw new DiskErrorException();
                        }
                        // FileUtils.findDownloadFilename chooses the final name within destFolder,
                        // and that name is the one reported in both the success and the failure
                        // snackbar.
                        filename = FileUtils.findDownloadFilename(destFolder,
                                FileUtils.makeSafeFilename(messageModel.getDisplaySubject()) + ".eml");

                        String destPath = destFolder + File.separator + filename;

                        LogUtils.d(LOG_TAG, "attachment copy destPath:" + destPath);
                        // Sources opened through a content URI are read as a stream via
                        // AttachmentUriHelper; plain paths are copied file to file.
                        if(AttachmentUriHelper.hasAttachmentStream(attachInfo.getPath())) {
                            FileUtils.copy(AttachmentUriHelper.getInputStream(EMLReader.this, attachInfo.getPath()), destPath);
                        } else {
                            FileUtils.copy(attachInfo.getPath(), destPath);
                        }
                        // Notifies the system of the new file at destPath once the copy has
                        // finished.
                        FileUtils.refreshSDCard(destPath);

                        snackbar(SStringUtils.getTemplateMessage(EMLReader.this, R.string.download_success_template, filename + " ").toString(), null, null);
                        // Returning here is what separates success from failure; any exception
                        // falls through to the warning snackbar below.
                        return;

                    } catch(DiskErrorException de) {
                        LogUtils.makeCrashReport(LOG_TAG, "Fail to copy with DiskErrorException", de);
                    } catch (Throwable th) {
                        LogUtils.makeCrashReport(LOG_TAG, "Fail to copy", th);
                    }

                    snackbarWarn(SStringUtils.getTemplateMessage(EMLReader.this, R.string.download_fail_default_template, filename + " ").toString(), null, null);
                }

                @Override
                public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {

                }
            });
        }
        else if (id == R.id.prev_icon) {
            onBackPressed();
        }
        else
        if (id == R.id.read_attachment_download_all) {

            // A missing connection stops the download-all action before the permission check.
            if (!NetworkUtils.checkInternetConnection(this)) {
                snackbar(getString(R.string.error_network), null, null);
                return;
            }

            ReadFragment.permissionCheck(this, new AttachmentDownloader.PreProcessDownloadingPolicy() {
                @Override
                public void onSuccess() {
                    renderer.downloadAll();
                }

                @Override
                public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {

                }
            });
        }else if (id == R.id.read_header_top_layer_wrap) {
            toggleView(R.id.read_header_more, R.id.read_header_more_btn);
        }

    }

    /**
     * Adds one labelled header row whose value is a BubbleView holding one bubble for each address
     * that MessageUtils.makeBubbleAddressItem parses from the content. Empty content adds no row.
     */
    final void addHeaderItem(LinearLayout parent, int headerStringId, String content){
        if (StringUtils.isEmpty(content)) return;
        View item = MailLayoutInflater.inflate(this, R.layout.read_header_item, parent, false);
        TextView header = (TextView) item.findViewById(R.id.read_header_title);
        header.setText(headerStringId);
        FontUtils.applyBold(header, false);
        BubbleView bubbleView = (BubbleView) item.findViewById(R.id.read_header_value);
        List<BubbleAddressItem> bubbleItems = MessageUtils.makeBubbleAddressItem(content);
        for (int i=0; i<bubbleItems.size(); i++) {
            BubbleAddressItem bubbleItem = bubbleItems.get(i);
            bubbleView.addAddressItem(bubbleItem, false, false, true);
            // The listener is set on the whole BubbleView rather than on each bubble, so setting
            // it again on every pass leaves one listener in place.
            bubbleView.setOnClickListener(clicked -> showBubbleAction(clicked));
        }
        parent.addView(item);
    }

    /**
     * Casts the clicked view to Bubble and opens an action dialog for its item. The dialog is
     * built with a newly constructed Account and stored in the inherited dialog field.
     */
    private void showBubbleAction(View clicked) {

        Bubble b= (Bubble) clicked;
        dialog = new ReadBubbleActionDialog(this, new Account(), b.getItem());
        dialog.show();
    }

    //--------------------------------------------------------------------
    // attachments
    //--------------------------------------------------------------------
    private void showAttachments(List<EMLRenderer.EMLAttachmentInfo> tempAttaches) {
        // Rebuilds the attachment rows from the renderer's list. Each row and its download button
        // carry the EMLAttachmentInfo as their tag, which onAttachmentClick reads back.
        attachListLayer.setVisibility(View.VISIBLE);
        attachListLayer.removeAllViewsInLayout();
        for (EMLRenderer.EMLAttachmentInfo tempAttach : tempAttaches) {
            // Entries that are not attachments, for example inline parts, get no row but still
            // count in the header total.
            if(tempAttach.getAttachment().isAttachment()) {
                View item = MailLayoutInflater.inflate(this, R.layout.read_attachment_list_item, attachListLayer, false);
                TextView iconView = (TextView) item.findViewById(R.id.read_attachment_thumbnail);
                tempAttach.getAttachment().applyAttachIcon(iconView);

                TextView titleView = (TextView) item.findViewById(R.id.read_attachment_title_text);

                DAttachment adapterAttachment = tempAttach.getAttachment();

                // Normalized to NFC so that names stored in decomposed Unicode form are measured
                // and shown as composed characters.
                String filename = SStringUtils.normalizeToNFC(adapterAttachment.getFilename());
                String size = SStringUtils.getTemplateMessage(this, R.string.read_attachment_size_no_brace_template,
                        FileUtils.fromBase64FileFormattedSize(null, adapterAttachment.getSize())).toString();

                // The same two-space prefix and size text that is appended after truncation, so
                // the width check measures the final line.
                String text = "  " + size;

	            // Example: "report.pdf" with size "12KB" becomes "report.pdf  12KB", 16
	            // characters; the color span below then covers 12 to 16, exactly the size text.
	            String finalTitle = makeAttachmentTitle(titleView, filename, text, contentWidth, 0);

                finalTitle += "  " + size;
                SpannableStringBuilder ssb = new SpannableStringBuilder(finalTitle);

                ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.read_attach_size_text_color, null)),
                        finalTitle.length() - size.length(), finalTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Ellipsizing is turned off because makeAttachmentTitle has already shortened the
                // name, and TextView ellipsizing would cut off the colored size instead.
                titleView.setEllipsize(null);
                titleView.setText(ssb);
                FontUtils.applyBold(titleView, false);

                View layer = item.findViewById(R.id.read_attachment_item_layer);

                UIUtils.setRippleEfect(this, layer, false);

                // Both click targets share onAttachmentClick; it tells them apart by view id, so a
                // tap on the row opens the file and a tap on the phone button only saves it.
                layer.setTag(tempAttach);
                item.findViewById(R.id.read_attachment_download_phone_layer).setTag(tempAttach);

                layer.setOnClickListener(v->onAttachmentClick(v));
                item.findViewById(R.id.read_attachment_download_phone_layer).setOnClickListener(v->onAttachmentClick(v));


                item.findViewById(R.id.read_attachment_download_phone_layer).setVisibility(View.VISIBLE);
                item.findViewById(R.id.read_attachment_download_progress_layer).setVisibility(View.GONE);

                attachListLayer.addView(item);
            }
        }
    }
    /**
     * Always returns false, whatever the spec.
     */
    @Override
    public boolean downloadBigAttachment(String spec) {
        return false;
    }
    /**
     * Collapses or expands the view with the given id and rotates its arrow button, each animation
     * over 450 ms.
     */
    public void toggleView(int contentId, int btnId) {
        final View view = findViewById(contentId);
        ImageView btn = (ImageView) findViewById(btnId);
        if (view.getVisibility() == View.VISIBLE) {
            final int viewH = view.getHeight();
            // Collapse shrinks the height from its current value to 0 while fading out. Visibility
            // is set to GONE only in the end listener, so the animation stays visible while it
            // runs.
            ResizeHeightAnimation resizeAnim = AnimUtils.getResizeHAnim(findViewById(R.id.read_header_top_layer_wrap), view, viewH, 0, 450);
            AlphaAnimation alphaAnim = AnimUtils.getAlphaAnimation(1, 0, 0, 450);
            AnimUtils.startAnimset(view, 450, new AnimUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    view.setVisibility(View.GONE);
                }
            }, resizeAnim, alphaAnim);
            AnimUtils.rotateAnimReverse(btn, false, 450L);
        } else {
            view.setVisibility(View.VISIBLE);
            // Height is set back to WRAP_CONTENT so the view sizes to its content again before it
            // fades in.
            view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            AnimUtils.alphaAnim(view, 0f, 1f, 0, 450);
            AnimUtils.rotateAnimReverse(btn, true, 450L);

            // sendClick with "addressinfo" is called only when the header is expanded, never on
            // collapse.
            sendClick("addressinfo");
        }
    }
    /**
     * No-op: there is no separate content to refresh outside the single web view load.
     */
    @Override
    public void refreshViewOnlyContent() {
    }
    @Override
    public boolean isVisibleFragment() {
        return true;
    }

    /**
     * Empty callback handed to webViewControl.show as the action to run once the page is shown.
     */
    private static void reverseTransition() {
    }

    /**
     * Shortens title until title + marker + sizeStr measures no wider than 85% of (width -
     * totalPadding). It removes one character per pass and trims trailing spaces. Example: width
     * 756 and padding 0 give a budget of 642 px; a name that measures 700 px together with its
     * size loses characters until the text with "..." fits. A name that fits already comes back
     * unchanged and without the marker.
     */
    public static String makeAttachmentTitle(TextView titleView, String title, String sizeStr, int width, int totalPadding) {

        String endMarker = "";
        int finalLength = (int) ((width - totalPadding)* 0.85f);
        int length = MessageUtils.getTextWidth(title + sizeStr, titleView.getTextSize());
        // Each pass measures again with the marker included, so the "..." added at the end is part
        // of the checked width.
        while (length > finalLength) {
            title = title.substring(0, title.length() - 1).trim();
            endMarker = "...";
            length = MessageUtils.getTextWidth(title + endMarker + sizeStr, titleView.getTextSize());
        }
        title += endMarker;
        return title;
    }

    /**
     * Saves the tagged attachment on the pool, then either reports the saved file or opens it,
     * depending on which view was tapped. Views without an EMLAttachmentInfo tag are ignored.
     */
    private void onAttachmentClick(View v) {
        if(v.getTag() == null) {
            return;
        }
        if(!(v.getTag() instanceof EMLRenderer.EMLAttachmentInfo)) {
            return;
        }
        EMLRenderer.EMLAttachmentInfo attachmentInfo = (EMLRenderer.EMLAttachmentInfo)v.getTag();

        // The loading dialog is shown before the permission check, so onFail must hide it as well,
        // which it does.
        LoadingDialog.showLoading(this);
        ReadFragment.permissionCheck(this, new AttachmentDownloader.PreProcessDownloadingPolicy() {
            @Override
            public void onSuccess() {
                // saveFile runs off the main thread; the path it returns goes to onNext on the
                // main thread.
                Observable.just(attachmentInfo)
                .map(info -> saveAttachment(info))
                .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hideLoading();
                        // Shows the default download failure message with an empty name.
                        MailSnackbar.getInstance().snackbar(null,SStringUtils.getTemplateMessage(EMLReader.this, R.string.download_fail_default_template, "").toString() ,null, 0, null);
                    }

                    @Override
                    public void onNext(Object fullPath) {
                        String path = (String) fullPath;
                        if (!TextUtils.isEmpty(path)) {
                            // Takes the text after the last separator; for example
                            // "/storage/Download/a.pdf" gives "a.pdf". An empty or null path shows
                            // nothing, but onCompleted still hides the loading dialog.
                            String fileFullName = path.substring(path.lastIndexOf(File.separator) + 1);
                            if (v.getId() == R.id.read_attachment_download_phone_layer) {
                                MailSnackbar.getInstance().snackbar(null,SStringUtils.getTemplateMessage(EMLReader.this, R.string.download_success_template, "\"" + fileFullName +"\"").toString() ,null, 0, null);
                            } else {
                                Uri fileUri = UrlUtils.getFileUri(EMLReader.this, new File(path));
                                try {
                                    // A nested email file is handed to ActivityUtils.openEML; any
                                    // other file is opened with the MIME type that
                                    // FileUtils.guessContentType derives from the path, and a
                                    // failure to open it shows a warning.
                                    if ("eml".equals(FileUtils.getFileExtension(path))) {
                                        ActivityUtils.openEML(EMLReader.this, fileUri);
                                    } else {
                                        MailSnackbar.getInstance().snackbar(null,SStringUtils.getTemplateMessage(EMLReader.this, R.string.download_success_template, "\"" + fileFullName +"\"").toString() ,null, 0, null);
                                        String mimetype = FileUtils.guessContentType(path);
                                        ActivityUtils.openApp(EMLReader.this, fileUri, mimetype);
                                    }
                                } catch (Exception e) {
                                    snackbarWarn(getString(R.string.dialog_message_view_file), null, null);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {
                LoadingDialog.hideLoading();
            }
        });
    }

    /**
     * Static wrapper so the map step can call EMLAttachmentInfo.saveFile; it returns the saved
     * file's full path.
     */
    private static String saveAttachment(EMLRenderer.EMLAttachmentInfo attachmentInfo) {
        return attachmentInfo.saveFile();
    }


    /**
     * Parses lazily: the first call creates the Jsoup document and later calls return the same
     * one. This way the three rewrite passes in loadHtmlContent edit one shared tree.
     */
    private static Document parseDocument(Document doc, String html) {
        if(doc == null) {
            doc = Jsoup.parse(html);
        }
        return doc;
    }

    /**
     * Produces the body HTML for the page. It starts from the renderer's message passed through
     * MessageUtils.filterBadTag, then applies up to three rewrites, each triggered by a check on
     * the raw text. The HTML is reserialized only if a pass changed an element, so untouched HTML
     * is emitted exactly as filtered.
     */
    private void loadHtmlContent(Subscriber subscriber) {

        try {

            String html = MessageUtils.filterBadTag(renderer.getMessage());

            boolean documentParsed = false;
            Document doc = null;
            // img 태그의 crossorigin 속성 제거
            if(html.indexOf("crossorigin=\"anonymous\"") != -1) {
                doc =  parseDocument(doc, html);
                Elements elements = doc.select("img");
                for (Element element : elements) {
                    LogUtils.d(LOG_TAG, "removeElement:" + element.toString());
                    element.removeAttr("crossorigin");
                    documentParsed = true;
                }
            }


            // When the text contains txc-signature_yoga, each div with that id gets style set to
            // white-space:nowrap, replacing any style it had before.
            if (html.indexOf("txc-signature_yoga") != -1) {
                doc =  parseDocument(doc, html);

                Elements elements = doc.select("div#txc-signature_yoga");
                for (Element element : elements) {
                    element.attr("style", "white-space:nowrap");

                    documentParsed = true;
                }


            }
            // image path 변경을 위한 document parse
            if(renderer.hasInline()) {
                doc =  parseDocument(doc, html);
                Elements elements = doc.select("img");
                for (Element element : elements) {
                    String src = element.attr("src");
                    if(src != null && src.contains("cid:")) {
                        // Assumes src starts with "cid:"; for example "cid:image001.png@x" gives
                        // the content id "image001.png@x". Ids the renderer does not know leave
                        // the src unchanged.
                        String contentId = src.substring("cid:".length());
                        LogUtils.v(LOG_TAG, "html contentId:" + contentId);
                        EMLRenderer.EMLInlineAttachmentInfo inlineInfo = renderer.getInlineAttachmentInfo(contentId);
                        if(inlineInfo != null) {
                            element.attr("src", inlineInfo.getImgageSrcAttr());
                            documentParsed = true;
                        }
                    }
                }
            }

            // doc.html() is used only when some element was actually changed; a parse with no
            // edits keeps the original string.
            if(doc != null && documentParsed) {
                html = doc.html();
            }

            // Exactly one onNext is emitted on success; the finally block then completes the
            // stream, which makes the inner subscriber hide the loading dialog.
            subscriber.onNext(html);

        } catch (Throwable e) {
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }

    }
    /**
     * Parses the email on a pool thread and emits an SMessage built from its headers. Any later
     * renderer getter relies on this render() call having finished first.
     */
    private void loadMessage(Subscriber subscriber) {

        try {
            renderer.render();
            SMessage smessage = new SMessage();
            smessage.setSubject(renderer.getSubject());
            smessage.setReceivedDate(renderer.getReceivedDate());
            smessage.setFrom(renderer.getFrom());
            smessage.setTo(renderer.getTo());
            smessage.setBcc(renderer.getBCC());
            smessage.setCc(renderer.getCC());
            // The message is marked unseen, and its star state comes from the IMAP flags stored in
            // the file.
            smessage.setSeen(false);
            smessage.setFlag(IMAPUtils.convertFlagsToStarType(renderer.getFlags()));
            smessage.setMsgId(renderer.getMessageId());
            LogUtils.v("EMLReader", "s:" + smessage.getDisplaySubject() + " t:" + smessage.getTo() + " from:" + smessage.getFrom() + " msgid:" + smessage.getMsgId());
            subscriber.onNext(smessage);
        }catch (Exception e) {
            subscriber.onError(e);
        }
         finally {
            // Completion is signalled even after onError; subscribe() in RxJava 1 wraps the
            // subscriber in a SafeSubscriber, which ignores any event after the first terminal
            // one.
            subscriber.onCompleted();
        }
    }

}
