/*
 * Reacts to read-screen events for the content area: web view preparation, loading the body, image
 * toggles, image long-click menus, network blocking and the read-more bar. It is a function object
 * whose constructor type picks the behaviour. Type 0 reports whether the fragment is added, and
 * type 1 handles a ReadEvent by its type's ordinal. Types 2, 3 and others serve as the
 * full-download stage callbacks that ReadContentActionListener attaches.
 */
package app.read.listener

import android.util.Log
import android.view.View
import app.dialog.ReadActionDialog
import app.folder.AppExecutor
import app.folder.EventType
import app.mail.loader.UrlHandler
import app.paging.ActionLambda
import app.read2.BodyEvent
import app.read2.ReadEvent
import app.read2.WebviewImageLongClickEvent
import app.ui.Logger2
import app.ui.MessageUtils
import app.update.EnvManager
import imageaction.ImageMenuClickListener
import app.base.BaseAppThemeScreenActivity
import net.daum.android.mail.read.view.ReadContentView
import task.dispatch.DispatchRunnable
import java.util.Locale

/**
 * Type 0 returns a Boolean. Every other type returns Unit after its side effects.
 */
class ReadContentEventHandler(private val contentView: ReadContentView, private val type: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (type) {
            0 -> contentView.fragment.isAdded

            1 -> {
                // For type 1, p1 must be a ReadEvent, or the cast throws.
                val event = p1 as ReadEvent
                Logger2.printLog(Log.VERBOSE, "BaseView", "[read|content] ${contentView.fragment.logPrefix} event ${event.type}")
                // branches follow the event type ordinals
                val ordinal = event.type.ordinal
                val endDivider = contentView.endDivider
                val readMoreDownloadWrap = contentView.readMoreDownloadWrap
                // Ordinal 1 only hides the end divider and read-more bar. Ordinal 5 is the
                // image-state check in the else-if below, and ordinals 7 to 14 take the when.
                if (ordinal != 1) {
                    // Ordinal 8 and the ordinal 5 path pass this same key, through jobKey, to
                    // debounceByKeyDelay, each with a 200 ms delay.
                    val jobKey = EventType.REDUCE_TOO_MANY_CALL_SHOW
                    val viewModel = contentView.viewModel
                    val webView = contentView.webView
                    val helper = contentView.helper
                    if (ordinal != 5) {
                        when (ordinal) {
                            7 -> {
                                // The web view is rebuilt only when its loaded image state or read
                                // size differs from the current ones. Otherwise the current load
                                // is stopped and the layout is reset.
                                if (webView.loadParam.webViewAllowImageState != viewModel.threadHelper.decide() ||
                                        webView.loadParam.readSize != EnvManager.getInstance().readSize) {
                                    helper.prepareWebView(viewModel.threadHelper.decide(),
                                            EnvManager.getInstance().readSize)
                                } else {
                                    val helperWebView = helper.webView
                                    helperWebView.stopLoading()
                                    helperWebView.resetLayout()
                                }
                            }
                            8 -> {
                                (event as? BodyEvent)?.body?.let { body ->
                                    AppExecutor.debounceByKeyDelay(helper.viewModel.jobKey(jobKey), 200L,
                                            DispatchRunnable(19, helper, body))
                                }
                            }
                            9 -> {
                                (event as? BodyEvent)?.body?.let { body ->
                                    if (viewModel.threadHelper.decide().ordinal == 0 && MessageUtils.containsImage(body)) {
                                        contentView.showToggleImageLayers()
                                    }
                                    helper.loadContent(body, ActionLambda(contentView, 24))
                                }
                            }
                            10 -> {
                                val url = (event as? WebviewImageLongClickEvent)?.url
                                if (url != null) {
                                    val fragment = contentView.fragment
                                    val activity = fragment.requireActivity() as BaseAppThemeScreenActivity
                                    val needsClipboard = (url.lowercase(Locale.getDefault()).startsWith("http:") ||
                                            url.lowercase(Locale.getDefault()).startsWith("https:")) &&
                                            !url.lowercase(Locale.getDefault()).contains("http://mailapp.example/internal_cache")
                                    val urlHandler = UrlHandler(activity, viewModel)

                                    // The same flag goes to both the dialog and its menu listener,
                                    // so the two agree on which items apply.
                                    val actionDialog = ReadActionDialog(fragment.activity, needsClipboard)
                                    actionDialog.listener = ImageMenuClickListener(url, urlHandler, needsClipboard)
                                    fragment.dialog = actionDialog
                                    fragment.showDialog()
                                }
                            }
                            11 -> helper.webView.reload()
                            // Ordinal 12 lifts the network block before reloading, while 13 sets
                            // the block, reloads and shows the image toggle layers.
                            12 -> {
                                webView.setNetworkBlocked(false)
                                helper.webView.reload()
                            }
                            13 -> {
                                webView.setNetworkBlocked(true)
                                helper.webView.reload()
                                contentView.showToggleImageLayers()
                            }
                            14 -> {
                                // The read-more bar stays visible only while the message is not
                                // fully downloaded.
                                if (!viewModel.message.isFullDownloaded) {
                                    readMoreDownloadWrap.visibility = View.VISIBLE
                                } else {
                                    readMoreDownloadWrap.visibility = View.GONE
                                }
                            }
                            else -> {}
                        }
                    } else if (webView.loadParam.webViewAllowImageState != viewModel.threadHelper.decide()) {
                        // Toggles change only when the loaded image state differs from the decided
                        // one. For state 0 with images, the layers show. For state 1 with images,
                        // the layer and address button show but the image button is hidden. Any
                        // other state hides all four.
                        val stateOrdinal = viewModel.threadHelper.decide().ordinal
                        if (stateOrdinal != 0) {
                            if (stateOrdinal != 1) {
                                contentView.toggleImageLayer.visibility = View.GONE
                                contentView.toggleImageButton.visibility = View.GONE
                                contentView.toggleImageAddressButton.visibility = View.GONE
                                contentView.attachmentDivider.visibility = View.GONE
                            } else if (MessageUtils.containsImage(webView.originalData!!)) {
                                contentView.toggleImageLayer.visibility = View.VISIBLE
                                contentView.attachmentDivider.visibility = View.VISIBLE
                                contentView.toggleImageButton.visibility = View.GONE
                                contentView.toggleImageAddressButton.visibility = View.VISIBLE
                            }
                        } else if (MessageUtils.containsImage(webView.originalData!!)) {
                            contentView.showToggleImageLayers()
                        }
                        endDivider.visibility = View.GONE
                        readMoreDownloadWrap.visibility = View.GONE

                        // State and size are read now, so the delayed runnable prepares the web
                        // view with the values from the time of this event.
                        val imageState = viewModel.threadHelper.decide()
                        val readSize = EnvManager.getInstance().readSize
                        AppExecutor.debounceByKeyDelay(helper.viewModel.jobKey(jobKey), 200L,
                                Runnable { helper.prepareWebView(imageState, readSize) })
                    }
                } else {
                    endDivider.visibility = View.GONE
                    readMoreDownloadWrap.visibility = View.GONE
                }
                Unit
            }

            2 -> {
                contentView.fragment.loadMail(false)
                Unit
            }

            3 -> {
                contentView.fragment.showContentLoading()
                Unit
            }

            else -> {
                // Any type other than 0 to 3 ends here, including the 4 that the full download's
                // doOnError uses.
                contentView.onExceptionOnFullDownload()
                Unit
            }
        }
    }
}
