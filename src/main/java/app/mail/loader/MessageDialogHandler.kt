/*
 * Handles one callback value for the read toolbar, with the case fixed by the caseId given at
 * construction. Most cases cast p1 to the type they expect (Dialog, CustomDialogBuilder, String or
 * Activity), so a value of the wrong type throws ClassCastException. The cases store or show
 * dialogs through owner.dialogManager and add sub-messages to builders when isIncomingCinnamon is
 * true. Others show the loading dialog, build a move-confirmation dialog, or switch the read web
 * view to a temporary light theme. Every case returns Unit except case 5, which returns the result
 * of showOkCancelDialogWithDefaults.
 */
package app.mail.loader

import app.notify2.MailNotifier
import android.app.Activity
import android.app.Dialog
import android.os.Build
import app.folder.AppUtils
import androidx.webkit.WebViewFeature
import app.read2.EventType
import app.read2.ReadEvent
import app.result.TiaraAnalytics
import app.search.ui.ServiceLocator
import app.settings.ThemeResolver
import app.util3.MailUtils
import dialog.CustomDialogBuilder
import dialog.showOkCancelDialogWithDefaults
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import mail.widget.LoadingDialog
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import androidx.webkit.WebSettingsCompat
import app.ui.MailStringUtils

internal class MessageDialogHandler(private val owner: ReadToolbarHandler, private val caseId: Int) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (caseId) {
            0 -> {
                // p1 is ignored here. The confirm snackbar with the cancel-sent text is only set
                // as pending, not shown, and then the owner's dialog state is updated.
                ActionDispatchHolder.dispatcher.setPendingSnackbar(
                    owner.getStringOrEmpty(
                        R.string.dialog_message_cancel_sent_message
                    ),
                    null, MailNotifier.TYPE_CONFIRM,
                    null, null
                )
                ReadToolbarHandler.updateDialogState(owner)
                return Unit
            }

            // These ids only store the dialog on the manager without showing it; case 9 does
            // exactly the same.
            1, 6, 8 -> {
                val dialog = p1 as Dialog
                owner.dialogManager.dialog = dialog
                return Unit
            }

            2 -> {
                val builder: CustomDialogBuilder = p1 as CustomDialogBuilder
                // The sub-message is added only when isIncomingCinnamon is true; otherwise the
                // builder is returned untouched.
                if (owner.viewModel.account.isIncomingCinnamon) {
                    builder.setSubMessage(R.string.dialog_sub_message_cancel_spam)
                }
                return Unit
            }

            3 -> {
                // p1 is ignored; the loading dialog goes on the owner's host, and
                // MessageActionHandler case 4 triggers this on subscribe.
                LoadingDialog.show(owner.getHost())
                return Unit
            }

            4 -> {
                val message: String = p1 as String
                // p1 is the raw message text; the dialog built around it has only a cancel button
                // and uses small message text.
                val builder = CustomDialogBuilder(owner.getHost())
                builder.message = message
                builder.setTitle(R.string.toolbar_show_raw_mail)
                builder.setLeftButtonText(R.string.cancel)
                builder.smallMessageText = true
                val dialog = builder.createDefaultDialog()
                val dialogManager = owner.dialogManager
                // showDialog takes no dialog argument, so the new dialog must be stored on the
                // manager before it is called.
                dialogManager.dialog = dialog
                dialogManager.showDialog()
                return Unit
            }

            5 -> {
                val activity: Activity = p1 as Activity
                // The folder and sender come from the parent's selected message; p1 only supplies
                // the activity used for strings and the dialog.
                val selectedMessage: SMessage = owner.viewModel.parentInfo.getSelectedMessage()
                val folder: SFolder? = MailUtils.getMessageFolder(selectedMessage)
                // Both locales use one format string but swap its arguments. With folder name F
                // and first sender address A, a Korean locale passes (F, A) and any other locale
                // passes (A, F); a null folder shows as no_folder.
                val s: String = if (AppUtils.isKoreanLocale()) {
                    activity.getString(
                        R.string.search_message_action_check_move_address,
                        *arrayOf(
                            folder?.getDisplayName() ?: "no_folder",
                            MailStringUtils.getFirstAddress(selectedMessage.from)
                        )
                    )
                } else {
                    activity.getString(
                        R.string.search_message_action_check_move_address,
                        *arrayOf(
                            MailStringUtils.getFirstAddress(selectedMessage.from),
                            folder?.getDisplayName() ?: "no_folder"
                        )
                    )
                }
                // Button clicks on this dialog go to ToolbarDialogClickListener case 4.
                return showOkCancelDialogWithDefaults(
                    activity,
                    owner.getStringOrEmpty(R.string.dialog_title_guide),
                    s,
                    callback = ToolbarDialogClickListener(owner, 4)
                )
            }

            7 -> {
                val builder: CustomDialogBuilder = p1 as CustomDialogBuilder
                if (owner.viewModel.account.isIncomingCinnamon) {
                    builder.setSubMessage(R.string.dialog_sub_message_spam)
                }
                return Unit
            }

            9 -> {
                val dialog = p1 as Dialog
                owner.dialogManager.dialog = dialog
                return Unit
            }

            else -> {
                val readActivity = p1 as Activity
                MailHelper.getTaskManager().sendEvent(readActivity, "툴바_읽기_밝은테마보기")
                // contentView is asserted non-null, so this throws if the fragment has no content
                // view.
                val readContentView = owner.fragment.contentView!!
                val webView = readContentView.helper.webView
                // The temporary light flag is set before any dark-mode change or event below, so
                // both see it.
                webView.loadParam.tempLightModeTheme = true
                ServiceLocator.resolve()
                val applicationContext = MailApplication.getInstance().applicationContext
                // turns off the web view's own darkening while the theme mode is 2
                if (ThemeResolver.getThemeMode(applicationContext) == 2) {
                    // On API 33 and up, algorithmic darkening is checked (the framework's WebSettings
                    // has it; the served androidx.webkit 1.4.0 knows no ALGORITHMIC_DARKENING feature).
                    // Otherwise the older force-dark setting is read. Either path only turns
                    // darkening off when it is currently on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val settings = webView.settings
                        if (settings.isAlgorithmicDarkeningAllowed) {
                            ThemeResolver.setWebViewDarkMode(webView, false)
                        }
                    } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        val settings = webView.settings
                        @Suppress("DEPRECATION")
                        val i = WebSettingsCompat.getForceDark(settings)
                        // getForceDark returns FORCE_DARK_OFF, which is 0, when forcing is off;
                        // any other value (auto or on) leads to the reset.
                        if (i != 0) {
                            ThemeResolver.setWebViewDarkMode(webView, false)
                        }
                    }
                }
                // The configuration-changed event is sent last, after the flag and web view
                // settings are updated, so listeners observe the new state.
                owner.viewModel.eventSubject
                    .onNext(ReadEvent(EventType.EVENT_CONFIGURATION_CHANGED))
                return Unit
            }
        }
    }
}
