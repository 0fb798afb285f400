/*
 * Watches a search keyword field: after each edit it shows or hides the field's clear button, then
 * compares the whole text with hidden codes that toggle debug logging, toggle an original-message
 * setting or schedule a delayed task, and passes any other text to the keyword listener. The
 * before and on-change callbacks do nothing, and kind 7 is the only kind handled.
 */
package app.actionbar

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import net.daum.android.mail.MailApplication
import net.daum.android.mail.search.view.SearchKeywordView
import runnables.TaggedRunnable
import app.folder.AppExecutor
import app.preference.PreferenceUtils
import app.update.EnvManager
import mail.sync4.MailHelper

/**
 * The kind of [DispatchTextWatcher] that nothing in the program creates (7: the older search
 * keyword field's watcher; SearchKeywordView has its own now), whose members no file holds; moved
 * here unchanged.
 */
class DispatchTextWatcherBranches(@JvmField val target: Any?, @JvmField val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
    when (kind) {
        7 -> {
                val onLayout = target as SearchKeywordView
                // A null Editable reads as the text "null" here, so the clear button shows; empty
                // text hides it with GONE, freeing its space.
                onLayout.clearButton.visibility = if (s.toString().length != 0) View.VISIBLE else View.GONE
                // Typed codes switch hidden settings; any other text is passed on as a search keyword.
                when {
                    "##123456##" == s.toString() -> {
                        MailHelper.makeToast("debug mode on").show()
                        MailApplication.debugForceLog = true
                        val application = EnvManager.getInstance().application
                        if (application != null) {
                            // The in-memory flag changes even without an application; only the
                            // stored copy under debug_force_log is skipped.
                            PreferenceUtils.putBoolean(application, "default", "debug_force_log", true)
                        }
                    }
                    "##654321##" == s.toString() -> {
                        MailHelper.makeToast("debug mode off").show()
                        MailApplication.debugForceLog = false
                        val application = EnvManager.getInstance().application
                        if (application != null) {
                            PreferenceUtils.putBoolean(application, "default", "debug_force_log", false)
                        }
                    }
                    "##원문보기##" == s.toString() -> {
                        val environment = EnvManager.getInstance()
                        // Each match flips the stored value, so typing the code twice restores it;
                        // the toast reads the value back through isHiddenShowOriginalMessage after
                        // the write.
                        val show = !EnvManager.getInstance().isHiddenShowOriginalMessage()
                        PreferenceUtils.putBoolean(environment.application!!, "default", "hidden_show_original_message", show)
                        MailHelper.makeToast("원문보기=" + EnvManager.getInstance().isHiddenShowOriginalMessage()).show()
                    }
                    // debugForceLog is checked first, so with debug logging off this code falls
                    // through and is sent as a keyword.
                    MailApplication.debugForceLog && "##allsync##" == s.toString() -> {
                        MailHelper.makeToast("전체 동기화 5초후 시작").show()
                        // The tagged runnable, kind 29 on this view, runs on the main thread after
                        // 5000 ms.
                        AppExecutor.runMainDelayed(5000L, TaggedRunnable(onLayout, 29))
                    }
                    else -> onLayout.keywordListener.onKeywordChanged(onLayout.searchMode, s.toString())
                }
            }
    }
    }
}
