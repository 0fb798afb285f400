/*
 * Builds the action bar for one mail on the read screen and listens to the view model's event
 * stream. updateToolbar picks a base list of toolbar item ids from the folder's type. Only when
 * the fragment is the current page does it then drop or append ids according to the account, the
 * message, image permissions, dark mode and debug flags. It turns each id into an inflated,
 * decorated ToolbarItem that replaces the toolbar's contents. onEvent hands events to
 * ReadToolbarEventHandler while the fragment is added, and onConfigurationChanged closes an open
 * popup of the toolbar.
 */
package net.daum.android.mail.read.module

import android.util.Log
import android.content.res.Configuration
import android.widget.PopupWindow
import app.ui.Logger2
import app.ui.MailStringUtils
import app.dao.MailDao
import io.reactivex.disposables.CompositeDisposable
import app.update.EnvManager
import androidx.webkit.WebViewFeature
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable
import app.read2.EventType
import app.read2.ReadEvent
import app.fragment.ConfigurationListener
import util.MailUtils
import app.view.animation.maskString
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar
import net.daum.android.mail.common.ui.toolbar.view.ToolbarItem
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonBillFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonPromotionFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonShoppingFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonSocialFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumCafeFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumInvoiceFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.read.view.webview.MailContentWebView
import app.preference.PreferenceUtils
import app.mail.loader.Function1Consumer
import app.mail.loader.ReadToolbarEventHandler
import mail.read.ReadFragment
import mail.read.ReadViewModel
import app.search.ui.ServiceLocator
import app.settings.ThemeResolver
import app.util2.ViewUtils
import decorator.ToolbarItemDecorator
import android.view.View

/**
 * The toolbar reference is resolved once at construction and reused by updateToolbar and
 * onConfigurationChanged.
 */
class ReadToolbar(
    override val fragment: ReadFragment,
    private val viewModel: ReadViewModel
) : BaseView(fragment), ConfigurationListener {

    /**
     * Null when the read listener's binding or its toolbar is absent; every later use checks for
     * null, so a missing toolbar leaves updates with nothing to draw.
     */
    private val toolbar: CustomToolbar?

    init {
        this.toolbar = fragment.findReadListener().binding?.toolbar
    }

    /**
     * Empty: the toolbar binds no view-model data and is rebuilt through updateToolbar.
     */
    override fun bindViewModel() {
    }

    override fun onEvent(disposables: CompositeDisposable) {
        val events = viewModel.eventSubject
        // An error in the stream becomes an EVENT_NONE event; events pass only while the fragment
        // is added.
        val mapped = events.onErrorReturn { ReadEvent(EventType.EVENT_NONE) }
        val handled = mapped.filter { fragment.isAdded }
        // Only onNext does work, and a new ReadToolbarEventHandler is made for each event. The
        // error callback is the missing-handler default, but onErrorReturn upstream has already
        // replaced any error with EVENT_NONE, and the stream completes after that.
        val observer = LambdaObserver<ReadEvent>(
            { ReadToolbarEventHandler(this, 1).invoke(it) },
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer<Disposable>()
        )
        handled.subscribe(observer)
        // Adding the observer to the caller's CompositeDisposable ties the subscription to it;
        // disposing that container stops event handling.
        disposables.add(observer)
    }

    override fun run() {
    }

    fun updateToolbar(): Unit {
        // Message type 2 takes viewModel.folder and any other type takes viewModel.currentFolder;
        // the same folder drives both the base list and the log lines.
        val folder: SFolder = if (viewModel.parentInfo.getMessageType() == 2) viewModel.folder else viewModel.currentFolder
        val toolbarItemArray = mutableListOf<Int>()

        // Branches are tested top to bottom and the first match wins, so a folder class that
        // extends another listed class gets the earlier list. The order inside each list is the
        // order items are laid out, before the extras appended below.
        when (folder) {
            is DaumSelfFolder -> {
                // Seven ids: no reply, spam, address move or reply-all.
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_transmit_black,
                    R.id.toolbar_trash_black,
                    R.id.toolbar_archive,
                    R.id.toolbar_move,
                    R.id.toolbar_unread,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is DaumReserveFolder -> {
                // Reserve and sent-notice folders share the same three ids: delete, reload and
                // resize.
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_delete,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is DaumSentNotiFolder -> {
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_delete,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is SentFolder -> {
                // Sent mail gets rewrite instead of unread, six ids.
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_transmit_black,
                    R.id.toolbar_trash_black,
                    R.id.toolbar_move,
                    R.id.toolbar_rewrite,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is TrashFolder -> {
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_move,
                    R.id.toolbar_delete,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is ArchiveFolder -> {
                // Ten ids, the same as the default set minus archive.
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_reply,
                    R.id.toolbar_transmit_black,
                    R.id.toolbar_trash_black,
                    R.id.toolbar_spam,
                    R.id.toolbar_move,
                    R.id.toolbar_move_address,
                    R.id.toolbar_unread,
                    R.id.toolbar_reply_all,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is SpamFolder -> {
                // Four ids, with cancel_spam as the only folder-specific action.
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_delete,
                    R.id.toolbar_cancel_spam,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is DaumScrapFolder -> {
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_unread,
                    R.id.toolbar_delete,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is DaumCafeFolder, is DaumInvoiceFolder, is CinnamonBillFolder, is CinnamonShoppingFolder, is CinnamonSocialFolder, is CinnamonPromotionFolder -> {
                // The cafe, invoice and Cinnamon category folders, DefaultFolder and the else
                // branch all yield the same eleven ids.
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_reply,
                    R.id.toolbar_transmit_black,
                    R.id.toolbar_trash_black,
                    R.id.toolbar_spam,
                    R.id.toolbar_archive,
                    R.id.toolbar_move,
                    R.id.toolbar_move_address,
                    R.id.toolbar_unread,
                    R.id.toolbar_reply_all,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            is DefaultFolder -> {
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_reply,
                    R.id.toolbar_transmit_black,
                    R.id.toolbar_trash_black,
                    R.id.toolbar_spam,
                    R.id.toolbar_archive,
                    R.id.toolbar_move,
                    R.id.toolbar_move_address,
                    R.id.toolbar_unread,
                    R.id.toolbar_reply_all,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
            else -> {
                toolbarItemArray.addAll(intArrayOf(
                    R.id.toolbar_reply,
                    R.id.toolbar_transmit_black,
                    R.id.toolbar_trash_black,
                    R.id.toolbar_spam,
                    R.id.toolbar_archive,
                    R.id.toolbar_move,
                    R.id.toolbar_move_address,
                    R.id.toolbar_unread,
                    R.id.toolbar_reply_all,
                    R.id.toolbar_reload,
                    R.id.toolbar_resize_content
                ).toMutableList())
            }
        }

        // Pages other than the current one skip the whole rebuild and only log at verbose level,
        // so only the current page changes the toolbar.
        if (fragment.isCurrentPage()) {
            // The subject is masked before logging; the count printed is the size of the base
            // list, before the account and message adjustments below.
            Logger2.printLog(Log.DEBUG, "ReadHeaderView", "[read|toolbar] ${fragment.logPrefix} message:${Logger2.maskString(viewModel.message.getDisplaySubject())} folder:${folder.getName()} toolbarItemArray:${toolbarItemArray.size}")
            toolbar?.removeAllViews()
            toolbar?.setToolbarType(32)
            // MutableList<Int>.remove here removes by value, not by index, and does nothing when
            // the id is absent. Example: ArchiveFolder's ten ids drop to nine for an account that
            // is not incoming Cinnamon, while DaumReserveFolder's three stay three.
            if (!viewModel.account.isIncomingCinnamon()) {
                try {
                    toolbarItemArray.remove(R.id.toolbar_move_address)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }

            // A cancel-sent action is appended only when the message type is 2 and MailUtils
            // yields a sent-notice message that reports canCancelSent.
            if (viewModel.parentInfo.getMessageType() == 2) {
                val sentNotiMessage: DaumSentNotiMessage? = MailUtils.getSentNotiMessage(viewModel.message)
                if (sentNotiMessage != null && sentNotiMessage.canCancelSent()) {
                    try {
                        toolbarItemArray.add(R.id.toolbar_cancel_sent)
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
            }

            // The image permission is looked up by the sender's first address and the account id;
            // when it is present, disallow_image is appended.
            if (MailDao.instance.hasAllowedImage(fragment.requireContext(), MailStringUtils.getFirstAddress(viewModel.message.from), viewModel.account.getId())) {
                try {
                    toolbarItemArray.add(R.id.toolbar_disallow_image)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }

            try {
                // Print is appended on every rebuild of the current page, after any items above.
                toolbarItemArray.add(R.id.toolbar_print)
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }

            ServiceLocator.service()
            // The light-mode item needs WebView FORCE_DARK support, the app in dark mode, and the
            // key_app_webview_dark_force preference, which counts as true when unset. It is also
            // skipped while the content view is already in its temporary light mode.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                val applicationContext = MailApplication.getInstance().applicationContext
                if (ThemeResolver.isDarkMode(applicationContext) &&
                    PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "key_app_webview_dark_force", true)) {
                    val readContent: MailContentWebView = fragment.binding.readContent
                    if (!readContent.loadParam.tempLightModeTheme) {
                        try {
                            toolbarItemArray.add(R.id.toolbar_view_in_light_mode)
                        } catch (e: Throwable) {
                            Logger2.error("extension", "tryIgnore", e)
                        }
                    }
                }
            }

            // Incoming Cinnamon accounts gain save_raw; the same flag decided earlier whether
            // toolbar_move_address stayed in the list.
            if (viewModel.account.isIncomingCinnamon()) {
                try {
                    toolbarItemArray.add(R.id.toolbar_save_raw)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }

            // Debug raw data appears when forced logging is on or the environment enables the
            // hidden original-message option.
            if (MailApplication.debugForceLog || EnvManager.getInstance().isHiddenShowOriginalMessage()) {
                try {
                    toolbarItemArray.add(R.id.toolbar_debug_raw_data)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }

            // Each id is inflated from R.layout.toolbar_item and decorated for that id. The list
            // is handed over and laid out only after all items are built, so an exception from any
            // item leaves the toolbar as cleared above. Example: SpamFolder, a non-Cinnamon
            // account, no allowed images, no dark mode and no debug gives delete, cancel_spam,
            // reload, resize_content, print.
            if (toolbar != null) {
                try {
                    val context = fragment.requireContext()
                    val itemIds = toolbarItemArray.toIntArray()
                    val items = ArrayList<ToolbarItem>()
                    for (itemId in itemIds) {
                        val item = View.inflate(context, R.layout.toolbar_item, null) as ToolbarItem
                        ToolbarItemDecorator.decorateToolbarItem(context, itemId, item)
                        items.add(item)
                    }
                    toolbar.setAllItems(items)
                    toolbar.rebuildLayout()
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
        } else {
            Logger2.printLog(Log.VERBOSE, "ReadHeaderView", "[read|toolbar] ${fragment.logPrefix} message:${Logger2.maskString(viewModel.message.getDisplaySubject())} folder:${folder.getName()} ignored.")
        }
    }

    /**
     * Any configuration change closes a popup that the toolbar is showing; if the toolbar, its
     * popup holder or the window is null, or the window is hidden, nothing happens.
     */
    override fun onConfigurationChanged(configuration: Configuration?) {
        val toolbar = toolbar
        if (toolbar != null) {
            val popupHolder = toolbar.popupHolder
            if (popupHolder != null) {
                val popupWindow: PopupWindow? = popupHolder.popupWindow
                if (popupWindow != null && popupWindow.isShowing()) {
                    val currentHolder = toolbar.popupHolder
                    if (currentHolder != null) {
                        val currentWindow: PopupWindow? = currentHolder.popupWindow
                        if (currentWindow != null && currentWindow.isShowing()) {
                            val shownWindow: PopupWindow? = currentHolder.popupWindow
                            shownWindow?.dismiss()
                        }
                    }
                }
            }
        }
    }
}
