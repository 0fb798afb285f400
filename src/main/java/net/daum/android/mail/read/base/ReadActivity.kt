/*
 * Hosts the mail-reading screen. It places one fragment, tagged "base_read_fragment", into
 * read_container. handleIntent runs from both onCreate and onNewIntent: it reads the folder and
 * thread flag from the extras, updates per-account push or notification state, and then reuses or
 * creates the fragment. If no fragment can be built, it shows a read-failure warning and closes.
 * Back presses either dismiss a showing dialog or finish with readDeleted=false, and onDestroy
 * removes the fragment again. Open and close animations are skipped for landscape rotation codes
 * when threading is off.
 */
package net.daum.android.mail.read.base

import android.content.pm.ActivityInfo
import app.notify2.MailNotifier
import android.util.Log
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import accountutil.FolderAccounts
import app.mail.ArgumentAccessor
import app.base.BaseSyncActivity
import app.dao.MessageDao
import mail.sync4.MailHelper
import app.mail.util.MailUtils
import app.mail.util2.MailUtils as MailUtils2
import app.search.ui.ServiceLocator
import app.ui.ExpireConfig
import app.ui.PrefKey
import app.ui.logError
import app.ui.logInfo
import app.ui.logPriority
import app.ui.maskEmail
import app.ui.maskText
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder

class ReadActivity : BaseSyncActivity() {
    override val preferredStatusBarColor: Int
        get() = ServiceLocator.getThemeResolver().getColor(this, R.color.mail_header_top_bg)

    /**
     * Set from the "enabledThread" extra in handleIntent; finish reads it to decide whether to
     * skip the exit animation.
     */
    @JvmField
    var threadEnabled = false

    @JvmField
    var folder: SFolder? = null

    /**
     * Returns RESULT_OK with a boolean "readDeleted" extra and then closes the activity.
     */
    fun finishWithResult(readDeleted: Boolean) {
        logInfo("BaseSyncFragmentActivity", "finishWithResult deleted=$readDeleted")
        val intent = Intent()
        intent.putExtra("readDeleted", readDeleted)
        finishWithResultIntent(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * A null intent leaves folder, threadEnabled and the fragment unchanged.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val bundle = intent.extras
        folder = bundle?.let {
            // From Android 13 (TIRAMISU) on, the folder comes from ArgumentAccessor; older
            // versions read the Serializable "folder" extra, and a value of another type becomes
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ArgumentAccessor.getFolderArg(it) as SFolder?
            } else {
                it.getSerializable("folder") as? SFolder
            }
        }
        // Threading defaults to true when the extras or the key are missing.
        threadEnabled = intent.extras?.getBoolean("enabledThread", true)?: true
        val account = folder?.let {
            FolderAccounts.getFolderAccount(it)
        }
        if (account != null) {
            // For Cinnamon incoming accounts, a PushDeleteTask for type "MAIL" and the account's
            // userid runs on the mail thread pool. Other accounts instead get their notification
            // point moved to the received date of their latest non-trash message, and nothing is
            // set when no such message exists.
            if (account.isIncomingCinnamon) {
                app.executor.MailThreadPool.pool.execute(app.account.command.PushDeleteTask(MailUtils.getApplicationInstance(), "MAIL", account.userid))
            } else {
                val latestMessage =
                    MessageDao.getInstance().getLatestNonTrashMessage(applicationContext, account.id)
                if (latestMessage != null) {
                    val tag = "BaseSyncFragmentActivity"
                    logPriority(Log.INFO, tag, "[noti imap/pop] set old message point:${maskEmail(account.email)} msg:${maskText(latestMessage.getDisplaySubject())} date${latestMessage.getReceivedDate()}")
                    account.getSettings().setCurrentNotiPoint(latestMessage.getReceivedDate())
                }
            }
        }

        val tag = "base_read_fragment"
        var readFragment = supportFragmentManager.findFragmentByTag(tag)
        val activeFragmentContainer = supportFragmentManager.beginTransaction()
        // An existing fragment is re-attached with replace under the same tag; otherwise a new one
        // is built from the intent extras and added only if it is non-null.
        if (readFragment != null) {
            logPriority(Log.INFO, "BaseSyncFragmentActivity", "[read] replace basefragment")
            activeFragmentContainer.replace(R.id.read_container, readFragment, tag)
        } else {
            readFragment =
                MailHelper.createFragment(intent.extras)
            if (readFragment != null) {
                activeFragmentContainer.add(R.id.read_container, readFragment, tag)
            }
            logPriority(Log.INFO, "BaseSyncFragmentActivity", "[read] add basefragment")
        }
        // commitAllowingStateLoss avoids an exception when this runs after state saving, and
        // executePendingTransactions applies the change right away instead of later.
        activeFragmentContainer.commitAllowingStateLoss()

        supportFragmentManager.executePendingTransactions()

        // With no fragment there is nothing to show, so the user sees the read_fail warning and
        // the activity closes.
        if (readFragment == null) {
            ActionDispatchHolder.dispatcher.showMessage(getString(R.string.read_fail), null, MailNotifier.TYPE_WARN, null, null)
            finish()
        } else {
            getCurrentAccount()?.let {
                // The account refresh runs only when the KEY_CHECK_HERA_SETTING_INTERVAL period
                // has expired and a current account exists.
                if (ExpireConfig.config.isExpired(PrefKey.KEY_CHECK_HERA_SETTING_INTERVAL)) {
                    logPriority(Log.INFO, "AbsWorker", "expired KEY_CHECK_HERA_SETTING_INTERVAL")
                    app.util.MailUtils.refreshAccount(it)
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        // super.finish runs first; the transition override that follows applies to the closing
        // animation.
        val orientation = rotationCode
        // Exit animation is suppressed when threading is off and rotationCode is a landscape one.
        if (!threadEnabled && (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
            overridePendingTransition(R.anim.none, R.anim.none)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent has not run yet at this point, so on a fresh instance threadEnabled is
        // still false and only rotationCode decides whether the opening animation is skipped.
        val orientation = rotationCode
        if (!threadEnabled && (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
            overridePendingTransition(R.anim.none, R.anim.none)
        }
        // The layout must be set before handleIntent, because the fragment is placed into
        // read_container.
        setContentView(R.layout.activity_read)

        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()

        logPriority(Log.INFO, "BaseSyncFragmentActivity", "[read] clearFragment")
        // The fragment is removed synchronously; any failure during removal is logged and ignored
        // so that destruction goes on.
        val fragment = supportFragmentManager.findFragmentByTag("base_read_fragment")
        if (fragment != null) {
            try {
                val activeFragmentContainer = supportFragmentManager.beginTransaction()
                activeFragmentContainer.remove(fragment)
                activeFragmentContainer.commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            } catch (e: Throwable) {
                logError("extension", "tryIgnore", e)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * An open dialog takes the back press first; only when none is showing does the screen close
     * as not deleted.
     */
    override fun handleOnBackPress() {
        if (currentDialog?.isShowing == true) {
            currentDialog?.let {
                MailUtils.dismissIfShowing(it)
            }
        } else {
            finishWithResult(false)
        }
    }
}
