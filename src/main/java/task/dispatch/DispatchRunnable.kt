/*
 * Runs a deferred action chosen by an integer kind, with the two stored values cast to whatever
 * that kind needs. A caller builds one with a kind and two arguments, or with a Runnable and a
 * name for kind 4, and hands it on to be run later. The run method then takes exactly one branch
 * of the when and does nothing else. The branches share no state with each other; each touches
 * only the objects passed in plus app-wide helpers such as Logger2 and AppExecutor. The
 * log-writing branch uses runLocked to hold a file lock while it rotates and appends.
 */
package task.dispatch

import android.app.Dialog
import android.content.Context
import android.os.Message
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import app.base.BaseAppCompatActivity
import app.cinnamon.inline.SyncHandlerParam
import app.executor.MailThreadPoolExecutor
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.EventType
import app.folder.MultiCallback
import app.folder.PollingTask
import app.list.SingleChoiceAdapter
import app.log.LogFileWriter
import app.mail.AccountEventListener
import app.mail.SyncTask
import app.mail.util2.MailUtils
import app.notify.MessageKey
import schedule.ReminderManager
import app.read.load.LoadParam
import app.setting.ui.SettingsItemAdapter
import app.setting.ui.ValueMapper
import app.state.MailContentWebViewManager
import app.sync.request.SyncEvent
import app.testlog.LogLineRunnable
import app.testlog.TextKey
import app.ui.Logger2
import app.ui.MailStringUtils
import app.update.EnvManager
import app.webview4.EarlyPhaseCheck
import app.webview4.LayoutAtFinishAction
import app.webview4.ReloadIfBlankAction
import app.webview4.StartPhaseCheck
import addressbook.selection.DialogClickListener
import dialog.CustomDialogBuilder
import dialog.showOkCancelDialogWithDefaults
import download.AttachmentCallback
import download.DownloadRequest
import app.sync.MessageCallback
import kotlin.jvm.internal.Ref
import login.LoginInterface
import mail.sync.SyncError
import mail.sync2.UISyncManager
import mail.widget.GaugeState
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity
import net.daum.android.mail.legacy.setting.activity.SignActivity
import net.daum.android.mail.logger.test.TestActivity
import net.daum.android.mail.read.reminder.calendar.CalendarView
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy
import app.mail.sync3.SortComparator
import io.reactivex.subjects.CompletableSubject
import net.daum.android.mail.legacy.model.Account
import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs one of several small deferred tasks, selected by [kind], on the two captured values.
 */
class DispatchRunnable : Runnable {
  /**
   * Kinds 1 and 3 to 22 have their own branch (0, 2 and 5 are in DispatchRunnableInternals) and
   * every other value falls to the latch wait at the end.
   * The types of first and second depend on kind, and a mismatch throws ClassCastException.
   */
  @JvmField
  val kind: Int
  /**
   * These values are stored as given and cast only inside run, so a kind paired with the wrong
   * argument types fails when the task runs, not when it is built.
   */
  @JvmField
  val first: Any?
  @JvmField
  val second: Any?

  constructor(kind: Int, first: Any?, second: Any?) {
    this.kind = kind
    this.first = first
    this.second = second
  }

  /**
   * Shortcut for kind 4: first is the Runnable, and second is the name that is logged before it
   * runs.
   */
  constructor(first: Runnable, second: String) {
    kind = 4
    this.second = second
    this.first = first
  }

  override fun run() {
    when (kind) {
      1 -> {
        val animationSubject = first as CompletableSubject
        val runnable = second as Runnable
        // The subject is completed before the follow-up runnable runs, so anything waiting on it
        // sees completion first.
        animationSubject.onComplete()
        runnable.run()
      }

      3 -> {
        val executor = first as MailThreadPoolExecutor
        val runnable = second as Runnable?
        val start = System.currentTimeMillis()
        if (runnable != null)
          runnable.run()
        val end = System.currentTimeMillis()
        val executionTime = end - start
        // Pool statistics are read after the task ends, so they describe the executor at that
        // moment, not at submission.
        val name = executor.name
        val numActiveThreadCount = executor.activeCount
        val numThreadCountInPool = executor.poolSize
        val queueSize = executor.queue.size
        Logger2.printLog(
          Log.INFO,
          "MailThreadPoolExecutor",
          "execute end $name command=$runnable time=$executionTime activeThreadCount=$numActiveThreadCount threadCountInPool=$numThreadCountInPool queueSize=$queueSize"
        )
      }

      4 -> {
        val r = first as Runnable
        val name = second as String
        Logger2.verbose("[asyncLast] $name execute")
        r.run()
      }

      6 -> {
        val activity = first as BaseAppCompatActivity
        val editText = second as EditText
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
      }

      7 -> {
        val appCompatActivity = first as DaumQuotaActivity
        val list = second as ArrayList<SFolder>
        val currentDialog: Dialog? = appCompatActivity.currentDialog
        // The prompt is shown only when no dialog of this activity is visible, so repeated
        // triggers don't stack dialogs.
        if (currentDialog == null || !currentDialog.isShowing) {
          val names = StringBuilder()
          for (item in list) {
            names.append(item.displayName)
            names.append(", ")
          }
          // Drops the trailing separator: for folders A and B the builder holds "A, B, " and
          // becomes "A, B".
          names.delete(names.length - 2, names.length)
          val label = MailStringUtils.formatHtml(
            appCompatActivity.resources.getString(R.string.folder_message_clear_title),
            names.toString()
          ).toString()
          val message = MailStringUtils.formatHtml(
            appCompatActivity.resources.getString(R.string.folder_message_clear_message),
            names.toString()
          ).toString()
          val listener = DialogClickListener(9, appCompatActivity, list)
          showOkCancelDialogWithDefaults(appCompatActivity, label, message, null, callback = listener)
        }
      }

      8 -> {
        val activity = first as SignActivity
        val imm = second as InputMethodManager
        imm.showSoftInput(activity.customSignInput, 0)
      }

      9 -> {
        val s = first as SettingsItemAdapter
        val dataPathSet = second as Set<String>
        // Labels come from mapping each path through ValueMapper(1), while dataPathSelectionArray
        // keeps the raw paths in the same set iteration order, so list position i maps back to raw
        // path i.
        val dataPathArray = dataPathSet.stream()
          .map(ValueMapper(1) as java.util.function.Function<String, String>)
          .toArray { size -> arrayOfNulls<String>(size) }
        val dataPathSelectionArray = dataPathSet.toTypedArray()
        val context = s.context
        val adapter = SingleChoiceAdapter(context, dataPathArray.toList())
        var dataPathSelectionIndex = AppUtils.indexOfSubstring(dataPathSelectionArray, EnvManager.getInstance().volumeName!!)
        // A negative index, meaning no path matched, is clamped to 0, so the first entry is
        // preselected.
        adapter.selectedPosition = Math.max(dataPathSelectionIndex, 0)
        val builder = CustomDialogBuilder(context)
        builder.title = s.resources.getString(R.string.setting_data_download_path)
        val listener = DialogClickListener(13, s, dataPathSelectionArray)
        builder.setList(adapter, listener)
        // The created dialog is stored in s.dialog before it is shown.
        builder.createListDialog().also { s.dialog = it }.show()
      }

      10 -> {
        val callback = first as MessageCallback?
        val msg = second as Message
        // With a null callback the message is dropped.
        if (callback != null) {
          callback.onMessage(msg)
        }
      }

      11 -> {
        val info = first as SyncHandlerParam
        val message = second as Message
        // The message is forwarded only when the param has a listener, as kind 0 of
        // app.sync.DispatchRunnable passed to AppUtils.runIgnoringException.
        if (info.listener != null) {
          AppUtils.runIgnoringException(app.sync.DispatchRunnable(info, message, 0))
        }
      }

      12 -> {
        val manager = first as UISyncManager
        val syncError = second as SyncError
        manager.onSyncError(syncError)
      }

      13 -> {
        val state = first as GaugeState
        val valueLimit = second as Long
        // valueLimit is used only in this log line.
        Logger2.printLog(Log.VERBOSE, "GaugeView", " ANIM draw unsubscribe:" + valueLimit)
        // The ticker is disposed first to stop further animated updates. The value then jumps to
        // maxTime, and the gauge is redrawn at that final value.
        state.ticker.dispose()
        val valueLimitTime = state.maxTime
        state.values.value = valueLimitTime
        state.gauge.invalidate()
      }

      14 -> {
        val fileLogUtil = first as LogFileWriter
        val callback = second as () -> Unit
        // Example: a log at 1,048,577 bytes is shifted, but one at exactly 1,048,576 is not, since
        // the test is strictly greater.
        val path = LogFileWriter.getLogPath(0, false)
        val file = File(path)
        // Checks against a 1 MiB limit (1024 * 1024 = 1,048,576 bytes): the current log is
        // archived and the archives shifted.
        if (file.length() > 1024 * 1024) {
          runLocked(file) { fileLogUtil.shiftFiles(it) }
        }
        // The path is fetched and checked again after a possible shift. The file is created if it
        // is absent, so the locked append has a file to open.
        val path1 = LogFileWriter.getLogPath(0, false)
        val file1 = File(path1)
        if (!file1.exists()) {
          Log.v("FileLogUtil", "File Log create 0")
          file1.createNewFile()
        }
        try {
          val path2 = LogFileWriter.getLogPath(0, false)
          runLocked(File(path2)) { logFile ->
            // Each pending line is appended as one Base64 (NO_WRAP) line; the pending lines are
            // cleared even when the write fails.
            try {
              FileOutputStream(logFile, true).use { out ->
                for (item in fileLogUtil.pending) {
                  out.write((String(Base64.encode(item.toByteArray(), Base64.NO_WRAP)) + "\n").toByteArray())
                }
              }
            } finally {
              fileLogUtil.pending.clear()
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          // The callback runs whether the append succeeded or threw; the exception is printed, not
          // rethrown.
          callback.invoke()
        }
      }

      15 -> {
        val context = first as TestActivity
        val account = second as Account
        LoginInterface.refreshIfNeed(account, "update_force", MultiCallback(context, 0))
      }

      16 -> {
        val activity = first as TestActivity
        val logs = second as HashMap<*, *>

        // Each entry becomes "(value) key", and its key must be a TextKey or the cast throws.
        val list = logs.entries.sortedWith(SortComparator(13))
        for (entry in list) {
          val k = entry.key as TextKey
          var msg = "(" + entry.value + ") " + k.key
          // Truncation to 1200 characters happens before tabs and newlines are removed, so a line
          // can end up shorter than 1200.
          msg = msg.substring(0, Math.min(msg.length, 1200))
          msg = msg.replace("\t", "")
          msg = msg.replace("\n", "")
          val textColor = activity.primaryTextColor
          // The line is posted to the main thread, while the "-----" separator is appended
          // directly from the current thread.
          AppExecutor.runOnMainThread(LogLineRunnable(activity, msg, 10, 7, textColor))
          activity.appendLog(1, -3355444, "-----")
        }
      }

      17 -> {
        val downloadRequest = first as DownloadRequest
        val attachmentCallback = second as AttachmentCallback
        // Clearing canceled before start lets a request that was cancelled earlier run again.
        downloadRequest.canceled = false
        downloadRequest.start(attachmentCallback, null)
      }

      18 -> {
        val pager = first as ViewPager
        val calendarView = second as CalendarView
        // Index 0 puts the calendar view first among the pager's children, and it is marked
        // attached only after it has been added.
        pager.addView(calendarView, 0)
        calendarView.setAttached(true)
      }

      19 -> {
        val manager = first as MailContentWebViewManager
        val content = second as String
        val subscription = manager.subscription
        // Any earlier show subscription is closed first, so manager.subscription holds at most one
        // live show result.
        if (subscription != null) {
          MailUtils.closeIfOpen(subscription)
        }
        val single = manager.show(content, true)
        manager.subscription = MailUtils.subscribeCompletableDisposable(single, "asyncLastShow")
      }

      20 -> {
        val proxy = first as WebViewSizeProxy
        val param = second as LoadParam
        // A single IntRef starting at 4 is shared by both checks and both actions, so a change
        // made by one is seen by the others while polling.
        val force = Ref.IntRef()
        force.element = 4
        val early = EarlyPhaseCheck(force)
        val start = StartPhaseCheck(force)
        val measureAction = ReloadIfBlankAction(proxy, force, early, start)
        val finalSizeAction = LayoutAtFinishAction(early, proxy, param, force)
        val pollingTask = PollingTask(finalSizeAction, measureAction, 300)
        AppExecutor.post(pollingTask)
      }

      21 -> {
        val context = first as Context
        val messageKey = second as MessageKey
        ReminderManager.instance.setReminder(context, messageKey, null)
      }

      22 -> {
        val event = first as SyncEvent
        val listener = second as AccountEventListener
        // An accountId of 0 or below applies to every listener; otherwise only the matching
        // account reacts. Example: event 3 with listener account 3 reloads, while event 3 with
        // account 5 only logs.
        if (event.accountId <= 0 || event.accountId == listener.account.id) {
          Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] onChanged")
          val viewModel = listener.viewModel
          // Debouncing under the view model's key collapses bursts of change events into one
          // folder-list reload.
          AppExecutor.debounceById(
            viewModel.jobKey(EventType.REDUCE_TOO_MANY_GET_LOCAL_FOLDER_LIST_CALL),
            300,
            SyncTask(viewModel, SyncTask.Kind.SYNC_LOCAL)
          )
        } else {
          Logger2.printLog(
            Log.VERBOSE,
            "SideMenuFragment",
            "[sidemenu] onMessageUpdated ignore " + event.accountId + "/" + listener.account.id
          )
        }
      }

      else -> {
        val countDownLatch = first as CountDownLatch
        val toUpdateAppInfo = second as () -> Unit
        // The result of await is ignored, so the update runs when the latch reaches zero or after
        // 10 seconds, whichever comes first.
        countDownLatch.await(10L, TimeUnit.SECONDS)
        AppExecutor.executeThread(Runnable { toUpdateAppInfo() })
      }
    }
  }
}

/**
 * Runs [block] with [file] while holding an exclusive lock on the whole file, so log writers in
 * other processes wait for it.
 */
private fun runLocked(file: File, block: (File) -> Unit) {
  RandomAccessFile(file, "rw").use { access ->
    val lock = access.channel.lock(0L, Long.MAX_VALUE, false)
    try {
      // The block receives the File rather than the channel, so it opens its own stream while this
      // lock is held.
      block(file)
    } finally {
      // The lock is released in finally, even when the block throws, before use closes the
      // RandomAccessFile.
      lock.release()
    }
  }
}
