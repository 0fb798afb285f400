/*
 * Turns an incoming intent into a single launcher.launch call with a LaunchType, or returns false
 * when the intent cannot be routed. The three share actions take URIs from EXTRA_STREAM or the
 * intent data. Before launching, each one points the displayed account at the default send
 * account. VIEW intents first delete any push messages named by their extras. They are then routed
 * by URI scheme and, for the second recognized scheme, by URI host. For every routed intent the
 * returned Boolean is whatever the launcher returns.
 */
package app.dispatch3

import android.util.Log
import android.content.Intent
import android.net.Uri
import app.base.BaseAppCompatActivity
import app.dao.MailDao
import app.folder.SchemeRequest
import app.ui.Logger2
import app.update.EnvManager
import app.view.animation.mapJoinOrEmpty
import androidx.core.content.IntentCompat

object NavigatorParser {

    private const val TAG = "NavigatorParser"

    /**
     * Every early exit logs its reason and returns false. A null intent ends here, before any
     * extra is read.
     */
    fun parse(context: BaseAppCompatActivity, intent: Intent?, launcher: IntentLauncher): Boolean {
        if (intent == null) {
            Logger2.printLog(Log.INFO, TAG, "[navigation parse] null intent")
            return false
        }

        when (intent.action) {
            Intent.ACTION_SEND -> {
                // A single stream URI wins over intent.data. The URI list is read only when both
                // are null, so a send that carries one URI passes a null list.
                val uri: Uri? = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                val targetUri = uri ?: intent.data
                val uris = if (targetUri == null) IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java) else null
                Logger2.printLog(Log.INFO, TAG, "[navigation parse] share uri=$targetUri")
                // The display account is switched before launching so the share screen opens on
                // the default send account. The same step repeats in all three share branches.
                EnvManager.getInstance().setDefaultDisplayAccountId(EnvManager.getInstance().defaultSendAccountId)
                return launcher.launch(context, intent, LaunchType.SHARE_TO, null, targetUri, uris)
            }
            Intent.ACTION_SENDTO -> {
                // Handled exactly like ACTION_SEND, including the SHARE_TO launch type.
                val uri: Uri? = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                val targetUri = uri ?: intent.data
                val uris = if (targetUri == null) IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java) else null
                Logger2.printLog(Log.INFO, TAG, "[navigation parse] share uri=$targetUri")
                EnvManager.getInstance().setDefaultDisplayAccountId(EnvManager.getInstance().defaultSendAccountId)
                return launcher.launch(context, intent, LaunchType.SHARE_TO, null, targetUri, uris)
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                val uris = IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                // Precedence is reversed here: the list wins, and the single EXTRA_STREAM URI is
                // read only when the list is null or empty. For example, a list of two URIs gives
                // uri = null.
                val uri: Uri? = uris.isNullOrEmpty().let { if (it) IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java) else null }
                // Each URI is followed by a newline. A null list is concatenated into the message
                // as the text null.
                Logger2.printLog(Log.INFO, TAG, "[navigation parse] share uris=" + uris?.mapJoinOrEmpty(UriLineFormatter.INSTANCE))
                EnvManager.getInstance().setDefaultDisplayAccountId(EnvManager.getInstance().defaultSendAccountId)
                return launcher.launch(context, intent, LaunchType.SHARE_TO, null, uri, uris)
            }
            Intent.ACTION_VIEW -> {
                val uri: Uri? = intent.data

                if (uri != null) {
                    val scheme: String? = uri.scheme
                    val splits = SchemeRequest(uri)
                    // A missing type extra becomes empty, which skips the deletion below. maxId
                    // defaults to 0 when absent.
                    var type = intent.getStringExtra("type")
                    if (type == null) {
                        type = ""
                    }
                    val maxId = intent.getLongExtra("maxId", 0)
                    if (type.isNotEmpty()) {
                        // This runs before the scheme is checked, so push messages are deleted
                        // even when the URI is rejected afterwards.
                        MailDao.instance.deletePushMessages(context, type, maxId)
                    }
                    return if ("mailto" == scheme) {
                        // A mailto URI launches MAIL_TO with neither the parsed request nor the
                        // URI.
                        launcher.launch(context, intent, LaunchType.MAIL_TO, null, null, null)
                    } else if ("daummail" == scheme) {
                        // Each known host maps to exactly one LaunchType and passes the parsed
                        // request plus the raw URI. Hosts are compared with exact, case-sensitive
                        // string equality.
                        when (splits.host) {
                            "folder" ->
                                launcher.launch(context, intent, LaunchType.FOLDER, splits, uri, null)
                            "folderFromWidget" ->
                                launcher.launch(context, intent, LaunchType.FOLDER_WIDGET, splits, uri, null)
                            "folderFromShortcut" ->
                                launcher.launch(context, intent, LaunchType.FOLDER_SHORTCUT, splits, uri, null)
                            "message" ->
                                launcher.launch(context, intent, LaunchType.MESSAGE, splits, uri, null)
                            "exMessage" ->
                                launcher.launch(context, intent, LaunchType.MESSAGE_EX, splits, uri, null)
                            "exFolder" ->
                                launcher.launch(context, intent, LaunchType.FOLDER_EX, splits, uri, null)
                            "writeFromWidget" ->
                                launcher.launch(context, intent, LaunchType.WRITE_WIDGET, splits, uri, null)
                            "writeFromShortcut" ->
                                launcher.launch(context, intent, LaunchType.WRITE_SHORTCUT, splits, uri, null)
                            "reply" ->
                                launcher.launch(context, intent, LaunchType.WRITE_REPLY, splits, uri, null)
                            "write" ->
                                launcher.launch(context, intent, LaunchType.WRITE, splits, uri, null)
                            "messageFromReminder" ->
                                launcher.launch(context, intent, LaunchType.MESSAGE_REMINDER, splits, uri, null)
                            "messageFromWidget" ->
                                launcher.launch(context, intent, LaunchType.MESSAGE_WIDGET, splits, uri, null)
                            "writeFromFail" ->
                                launcher.launch(context, intent, LaunchType.WRITE_FAIL, splits, uri, null)
                            "writeToMe" -> {
                                // getQueryParameter returns null when accountId is absent, and
                                // that null is still put into the extra before launching.
                                val accountId = uri.getQueryParameter("accountId")
                                intent.putExtra("accountId", accountId)
                                launcher.launch(context, intent, LaunchType.WRITE_TO_ME, splits, uri, null)
                            }
                            else -> {
                                // This explicit return leaves parse directly, while the other
                                // hosts yield the launcher's value as the result of the when
                                // expression.
                                Logger2.printLog(Log.INFO, TAG, "[navigation parse] invalid app_action " + splits.host)
                                return false
                            }
                        }
                    } else {
                        Logger2.printLog(Log.INFO, TAG, "[navigation parse] invalid scheme " + scheme)
                        false
                    }
                } else {
                    Logger2.printLog(Log.INFO, TAG, "[navigation parse] null uri (data)")
                    return false
                }
            }
            else -> {
                Logger2.printLog(Log.INFO, TAG, "[navigation parse] invalid intent_action " + intent.action)
                return false
            }
        }
    }
}
