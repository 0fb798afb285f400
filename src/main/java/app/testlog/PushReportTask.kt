/*
 * Writes a push and sync report into TestActivity's log. It first prints the PushStats counters.
 * It then walks the timestamp keys in SortComparator(9) order, turning each key's distinct
 * timestamps into gaps and an average. For sync and keep-alive keys it highlights the id of a
 * matching enqueued WorkManager work. It ends with the push delays and the reversed first and last
 * log entries. Styled lines are posted to the main thread through AppExecutor, while plain lines
 * go straight to appendLog.
 */
package app.testlog

import android.util.Log
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import app.folder.AppExecutor
import app.mail.sync3.SortComparator
import app.mail.util.MailUtils
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import app.ui.Logger2
import app.util2.ViewUtils

import net.daum.android.mail.logger.test.TestActivity

import java.util.Collections
import java.util.concurrent.ExecutionException

class PushReportTask(
    val activity: TestActivity,
    val stats: PushStats,
    val timestampsByKey: HashMap<String, MutableList<Long>>,
    val delays: ArrayList<String>,
    val firstLogs: ArrayList<String>,
    val lastLogs: ArrayList<String>
) : Runnable {
    override fun run() {
        TestActivity.DEFAULT_INDEX
        val a = this.activity
        a.appendLog(1, a.primaryTextColor, "push-detail: receivedPush:" + stats.gcmCount + " ignoredByKeyword:" + stats.ignoreKeywordCount + " ignoredByFolder:" + stats.ignoreFolderCount + " delayedPush(10s):" + stats.pushedCount)
        a.appendLog(1, a.primaryTextColor, "push-detail: notified(n):" + stats.newMailCount + " notified(c):" + stats.confirmPushCount + " bad-user:" + stats.badUserCount + " dup:" + stats.duplicationCount + " newToken:" + stats.newTokenCount)
        a.appendLog(1, -3355444, "")
        // Sorting a copy of the key set leaves timestampsByKey itself untouched.
        val sorted = ArrayList(this.timestampsByKey.keys)
        Collections.sort(sorted, SortComparator(9))
        // Every enqueued work is queried once, before the loop, so all keys are matched against
        // the same snapshot.
        val query = WorkQuery.Builder.fromStates(Collections.singletonList(WorkInfo.State.ENQUEUED)).build()
        var workInfos: List<*> = ArrayList<Any?>()
        // get() blocks this thread until WorkManager answers. On failure or interruption the list
        // stays empty and no key is highlighted.
        try {
            workInfos = WorkManager.getInstance(a).getWorkInfos(query).get() as List<*>
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        for (sortedItem in sorted) {
            val duration = StringBuilder()
            // The !! holds because every key comes from this map. Keys other than AppStartTime:
            // also read get(0), which needs at least one timestamp in the list.
            val sortedTimestamps = this.timestampsByKey.get(sortedItem)!!
            // distinct timestamps, in their first-seen order
            val lastedTimestamps = ArrayList<Long>()
            val mutableTimestamps = sortedTimestamps.toMutableSet()
            for (timestamp in sortedTimestamps) {
                if (mutableTimestamps.remove(timestamp)) {
                    lastedTimestamps.add(timestamp)
                }
            }
            // gaps between neighbouring timestamps
            val durations = ArrayList<Long>()
            // Example: timestamps 1000, 4000, 4000, 9000 reduce to 1000, 4000, 9000 and give gaps
            // 3000 and 5000, a total of 8000 and an avg of 4000. The abs keeps gaps positive
            // whatever the order.
            var index = 0
            for (unused in lastedTimestamps) {
                val nextIndex = index + 1
                if (nextIndex < lastedTimestamps.size) {
                    durations.add(Math.abs(lastedTimestamps.get(nextIndex) - lastedTimestamps.get(index)))
                }
                index = nextIndex
            }
            val total = if (durations.isEmpty()) {
                0L
            } else {
                durations.reduce { acc, d -> acc + d }
            }
            // AppStartTime: shows raw millisecond gaps and is logged only when the key has at
            // least two distinct timestamps.
            if (sortedItem == "AppStartTime:") {
                for (d in durations) {
                    duration.append(" [").append(d).append("ms],")
                }
                if (durations.size > 0) {
                    duration.insert(0, " avg=" + total / durations.size)
                    a.appendLog(1, a.primaryTextColor, sortedItem.trim())
                    a.appendLog(1, -3355444, duration.toString())
                    a.appendLog(1, -3355444, "")
                }
            } else {
                for (d in durations) {
                    duration.append(" [").append(TestActivity.formatDuration(d)).append("],")
                }
                if (durations.size > 0) {
                    // latest is the time from the key's first recorded timestamp to now.
                    duration.insert(
                        0,
                        "latest:" + TestActivity.formatDuration(System.currentTimeMillis() - sortedTimestamps.get(0)) + " avg=" + TestActivity.formatDuration(
                            total / durations.size
                        )
                    )
                } else {
                    // With a single distinct timestamp there is no gap to average, so the average
                    // reads "not metered".
                    duration.insert(
                        0,
                        "latest:" + TestActivity.formatDuration(System.currentTimeMillis() - sortedTimestamps.get(0)) + " avg=not metered"
                    )
                }
                // id of an enqueued work whose id appears in this key
                var matchedValue: String? = null
                // Only the first enqueued work whose UUID text occurs in the key is used.
                for (info in workInfos) {
                    val workId = (info as WorkInfo).id.toString()
                    if (sortedItem.contains(workId)) {
                        matchedValue = workId
                        break
                    }
                }
                // Sync(Interval)_ keys get the account's configured interval appended, and
                // AutoAlive keys are shown trimmed. Any other key is shown plainly in the primary
                // colour.
                if (sortedItem.startsWith("Sync(Interval)_")) {
                    // The account e-mail is the text after the first "_" up to the next space,
                    // less the account type after it; "Sync(Interval)_X_imap Y" gives "X".
                    val account = ((sortedItem.split("_", limit = 2)).get(1).split(" "))[0].replace(Regex("_(kakao_cinnamon|daum_cinnamon|imap|pop3)$"), "")
                    val acct = MailUtils.getAccountManager().getAccountByEmail(account)
                    // syncInterval is divided by 60 and shown with "m", so 900 shows as 15m; -1
                    // means no account has the parsed e-mail.
                    var interval: Int
                    if (acct != null) {
                        interval = acct.settings.syncInterval / 60
                    } else {
                        interval = -1
                    }
                    val spannable = SpannableString(sortedItem + " setting interval: " + interval + "m")
                    // The matched id was found in the key, and the key begins the spannable text,
                    // so indexOf never returns -1 here. The text from "setting interval: " to the
                    // end gets a second colour span.
                    if (matchedValue != null) {
                        spannable.setSpan(
                            ForegroundColorSpan(a.accentColor),
                            spannable.toString().indexOf(matchedValue),
                            spannable.toString().indexOf(matchedValue) + matchedValue.length,
                            33
                        )
                        spannable.setSpan(
                            ForegroundColorSpan(-65536),
                            spannable.toString().lastIndexOf("setting interval: "),
                            spannable.length,
                            33
                        )
                        AppExecutor.runOnMainThread(
                            LogSpannableRunnable(
                                a,
                                spannable,
                                3,
                                a.primaryTextColor
                            )
                        )
                        a.appendLog(2, a.primaryTextColor, duration.toString())
                    } else {
                        // Without a matching enqueued work, the whole entry uses the secondary
                        // text colour.
                        AppExecutor.runOnMainThread(
                            LogSpannableRunnable(
                                a,
                                spannable,
                                3,
                                a.secondaryTextColor
                            )
                        )
                        a.appendLog(2, a.secondaryTextColor, duration.toString())
                    }
                } else if (sortedItem.startsWith("AutoAlive ")) {
                    if (matchedValue != null) {
                        // Trimming only removes surrounding whitespace and keeps the work id, so
                        // the indexOf below still finds it.
                        val spannable = SpannableString(sortedItem.trim())
                        spannable.setSpan(
                            ForegroundColorSpan(a.accentColor),
                            spannable.toString().indexOf(matchedValue),
                            spannable.toString().indexOf(matchedValue) + matchedValue.length,
                            33
                        )
                        AppExecutor.runOnMainThread(
                            LogSpannableRunnable(
                                a,
                                spannable,
                                1,
                                a.primaryTextColor
                            )
                        )
                        a.appendLog(2, a.primaryTextColor, duration.toString())
                    } else {
                        a.appendLog(1, a.secondaryTextColor, sortedItem.trim())
                        a.appendLog(2, a.secondaryTextColor, duration.toString())
                    }
                } else {
                    a.appendLog(1, a.primaryTextColor, sortedItem.trim())
                    a.appendLog(2, a.primaryTextColor, duration.toString())
                }
                a.appendLog(1, -3355444, "")
            }
        }
        a.appendLog(1, a.primaryTextColor, "-----")
        // Each delay string is logged unchanged after the "push delay=" prefix.
        for (delay in this.delays) {
            a.appendLog(3, a.accentColor, ViewUtils.concat2("push delay=", delay))
        }
        a.appendLog(1, -3355444, "-----")
        // reverse works in place, so the caller's firstLogs, and lastLogs below, stay reversed
        // after this runs; a second run flips them back.
        Collections.reverse(this.firstLogs)
        for (firstLog in this.firstLogs) {
            // Entries are cut to 1000 characters before tabs and newlines are removed, so the
            // shown text can be shorter than 1000.
            val text = firstLog.substring(0, Math.min(firstLog.length, 1000)).replace("\t", "").replace("\n", "")
            Logger2.printLog(Log.VERBOSE, "TestActivity", "log=$text")
            // Each entry is written to the verbose log and also posted to the main thread for
            // display.
            AppExecutor.runOnMainThread(
                LogLineRunnable(
                    a, text, 10, 7, a.primaryTextColor
                )
            )
            a.appendLog(1, -3355444, "-----")
        }
        a.appendLog(1, -3355444, "")
        Collections.reverse(this.lastLogs)
        for (lastLog in this.lastLogs) {
            val text = lastLog.substring(0, Math.min(lastLog.length, 1000)).replace("\t", "").replace("\n", "")
            Logger2.printLog(Log.VERBOSE, "TestActivity", "log=$text")
            AppExecutor.runOnMainThread(
                LogLineRunnable(a, text, 10, 12, -2287335)
            )
            a.appendLog(1, -3355444, "-----")
        }
        a.appendLog(1, -3355444, "")
    }
}
