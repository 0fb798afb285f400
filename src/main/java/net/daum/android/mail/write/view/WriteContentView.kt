/*
 * Runs the body area of the mail write screen: the editable body, the quoted original mail shown
 * read-only in a WebView, and the sticker, image, attach and reserve buttons. It registers itself
 * with the activity lifecycle at construction, wires every listener and the photo picker in
 * onCreate, and unregisters in onDestroy. setBody, the body's focus listener and onResume share
 * the flag needsQuoteInsert: whichever of the latter two runs first while the flag is true appends
 * the signature and clears it, and setBody sets it again. stickerShown gates hideStickerView,
 * which gives the scroll view its full size back and reopens the keyboard.
 */
package net.daum.android.mail.write.view

import app.settings.ThemeResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebSettings
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.actionbar.DispatchTextWatcher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.dao.MessageDao
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import app.attachment.Attachment
import app.webview2.AppStoragePathHandler
import net.daum.android.sticker.utils.StickerUtils
import app.folder.AppUtils
import app.listener.CheckedChangeListener
import app.mail.util2.MailUtils
import io.reactivex.disposables.CompositeDisposable
import app.search.ui.ServiceLocator
import app.setting.ui.ViewEventHandler
import app.ui.MailStringUtils
import app.ui.MessageUtils
import app.write.attach.WriteActivityResultCallback
import app.write.attach.WriteContentClickListener
import app.write.callbacks.WriteComponent
import app.write.callbacks.WriteViewModel
import javax.mail.MessagingException
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.write.WriteActivity
import java.io.UnsupportedEncodingException

class WriteContentView(
    val activity: WriteActivity,
    val viewModel: WriteViewModel
) : WriteComponent, DefaultLifecycleObserver {

    val context: Context = activity.applicationContext

    val contentEdit = activity.binding.writeContentEdit
    val contentBuffer = activity.binding.writeContentBuffer
    val replyCheckBox = activity.binding.writeReplyAddReceivedMail

    /**
     * Dark mode is applied to the WebView once, at construction, before showReplyContent loads
     * anything into it.
     */
    val replyWebView = activity.binding.writeReplyWebView.also {
        ThemeResolver.applyWebViewDarkMode(it)
    }

    val stickerButton = activity.binding.writeStickerBtn
    val imageButton = activity.binding.writeImageBtn
    val attachButton = activity.binding.writeAttachBtn
    val reserveButton = activity.binding.reserveButton

    val stickerView = activity.binding.sticker
    val scrollView = activity.binding.writeScroll
    val replyLayout = activity.binding.writeReply
    val wrapLayout = activity.binding.writeWrap

    /**
     * Stays true until the signature has been appended to the body; setBody recomputes it from the
     * body it is given.
     */
    var needsQuoteInsert = true
    /**
     * hideStickerView does nothing while this is false.
     */
    var stickerShown = false

    /**
     * Assigned in onCreate; launching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<PickVisualMediaRequest>

    init {
        // Observing from init lets the lifecycle deliver onCreate, onResume and the other
        // callbacks below without the activity calling them.
        activity.lifecycle.addObserver(this)
    }

    override fun bind(disposables: CompositeDisposable) {}
    override fun unbind() {}

    override fun onCreate(owner: LifecycleOwner) {
        contentEdit.addTextChangedListener(DispatchTextWatcher(this, 8))
        // The signature goes after the typed text the first time the body's focus changes.
        contentEdit.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            if (needsQuoteInsert) {
                val signature = MessageUtils.buildSignature(context, viewModel.getCurrentSender().account)
                signature.insert(0, contentEdit.text)
                contentEdit.setText(signature)
                // Clearing the flag turns later focus changes into no-ops, so the signature is not
                // appended a second time.
                needsQuoteInsert = false
            }
        }
        // Enter or D-pad center closes the sticker panel; the key is still handled as usual.
        contentEdit.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                hideStickerView()
            }
            false
        }

        activity.addLayoutListener(wrapLayout, ViewEventHandler(this, 1))

        replyCheckBox.setOnCheckedChangeListener(CheckedChangeListener(this, 4))

        stickerButton.setOnClickListener(WriteContentClickListener(0, this))

        val pickedPhotos = WriteActivityResultCallback(0, this)
        // registerForActivityResult has to be called before the activity reaches STARTED, which
        // registering during the onCreate callback satisfies.
        activityResultLauncher = activity.registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia()
        ) { pickedPhotos.onActivityResult(it) }

        imageButton.setOnClickListener(WriteContentClickListener(1, this))
        attachButton.setOnClickListener(WriteContentClickListener(2, this))
        reserveButton.setOnClickListener(WriteContentClickListener(3, this))

        // Without focus the sticker goes to the start of the body, which then takes focus.
        stickerView.setOnItemClickListener { item ->
            if (contentEdit.hasFocus()) {
                StickerUtils.append(activity, contentEdit, item)
            } else {
                StickerUtils.append(activity, contentEdit, item, 0)
                contentEdit.requestFocus()
            }
        }

        // The reserve button is made visible only when forced debug logging is on; otherwise it
        // keeps the visibility set by the layout.
        if (MailApplication.debugForceLog) {
            reserveButton.visibility = View.VISIBLE
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Covers a body that already has focus on resume: no focus change happens then, so the
        // focus listener would never append the signature.
        if (contentEdit.hasFocus() && needsQuoteInsert) {
            val sender = viewModel.getCurrentSender()
            val signature = MessageUtils.buildSignature(context, sender.account)
            signature.insert(0, contentEdit.text)
            contentEdit.setText(signature)
            needsQuoteInsert = false
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // The soft keyboard is hidden each time the screen pauses.
        MailUtils.hideKeyboard(stickerView)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity.lifecycle.removeObserver(this)
    }

    //──────────────────────────────────────────────────────────────
    // 상태 및 로직
    //──────────────────────────────────────────────────────────────

    fun setBody(body: String) {
        // The body is routed through the hidden buffer EditText: its editable text goes to HTML
        // with Html.toHtml and back through AppUtils.fromHtml, and the result is what the visible
        // editor shows.
        contentBuffer.setText(body)
        val html = android.text.Html.toHtml(contentBuffer.editableText)
        val fromHtml = AppUtils.fromHtml(html)
        contentEdit.setText(fromHtml)

        val sender = viewModel.getCurrentSender()
        val signature = MessageUtils.buildSignature(context, sender.account)
        val merged = signature.insert(0, contentEdit.text)
        // The flag stays true only when the converted body plus signature differs from the body as
        // passed. A body that already ends in this signature and comes back from the round trip
        // unchanged gives false, so no second signature is added.
        needsQuoteInsert = merged.toString() != body
    }

    fun showReplyContent(context: Context, message: SMessage, account: Account, inlineAttachments: ArrayList<Attachment>) {
        // With the received-mail checkbox unchecked the method returns before touching any view,
        // so the reply area keeps its current visibility and content.
        if (!replyCheckBox.isChecked) return

        replyLayout.visibility = View.VISIBLE
        replyWebView.apply {
            visibility = View.VISIBLE
            settings.apply {
                // Zoom buttons are shown only on devices without multitouch, where pinch zoom is
                // not available.
                setDisplayZoomControls(!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportZoom(true)
                builtInZoomControls = true
                useWideViewPort = true
                blockNetworkImage = false
                loadsImagesAutomatically = true
                javaScriptEnabled = false
            }
        }

        // A null body becomes an empty string, so only the reply header is shown.
        var body = MessageUtils.loadMessageBody(message) ?: ""
        val infoText: String

        val attachments = MessageDao.instance.getAttachments(context, message)

        try {
            // When the image rewrite returns null or throws MessagingException, the body keeps its
            // unrewritten text.
            body = MessageUtils.replaceInlineImageSources(context, body, attachments, inlineAttachments) ?: body
        } catch (e: MessagingException) {
            e.printStackTrace()
        }

        // If building the header throws UnsupportedEncodingException, infoText is empty and the
        // body is shown with no header.
        infoText = try {
            "<p style=\"font-size:14sp\">" + MailUtils.buildReplyHeader(context, message)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }

        val html = MessageUtils.removeBadTagBody(infoText + body)
        // The viewport meta tag is placed in front of the cleaned HTML so the page width follows
        // the device width.
        val content = "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; \"/>$html"

        // The initial scale is given in percent, so 1 asks for the smallest zoom the WebView
        // allows.
        replyWebView.setInitialScale(1)

        // Serves the inline images at the internal_cache paths the rewrite above put in the body,
        // built from the same attachments list.
        val imageLoader = WebViewAssetLoader.Builder()
            .setDomain("mailapp.example")
            .setHttpAllowed(true)
            .addPathHandler("/internal_cache/", AppStoragePathHandler(context, AppUtils.getCacheDirectory(), attachments))
            .build()
        // Every request from the page goes through imageLoader first; a URL outside its domain and
        // path gets null, and the WebView then loads it the normal way.
        replyWebView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                imageLoader.shouldInterceptRequest(request.url)
        }

        replyWebView.loadDataWithBaseURL(
            "file://",
            content,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Does nothing unless the sticker panel is marked shown. Otherwise it hides the panel,
     * stretches the scroll view to fill its parent both ways, and reopens the keyboard on
     * whichever view has focus, if any.
     */
    fun hideStickerView() {
        if (stickerShown) {
            stickerShown = false
            stickerView.visibility = View.GONE
            // A fresh LayoutParams replaces the scroll view's old one completely, so any margin or
            // gravity it had is dropped.
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            scrollView.layoutParams = params
            activity.currentFocus?.let { view ->
                MailUtils.showKeyboard(view)
            }
        }
    }
}
