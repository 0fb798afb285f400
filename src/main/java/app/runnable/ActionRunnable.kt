package app.runnable

import android.app.Activity
import app.mail2.SwipeActionCallback
import app.reminder.ReminderTimeDialog
import app.setting.AccountSettingAdapter
import app.setting.SettingActionCallback
import app.setting.SyncIntervalClickListener
import app.setting.ui.SettingLambda
import app.ui.Logger2
import dialog.showResourceConfirmDialog
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.SignActivity

/**
 * One Runnable shared by several callers: kind picks the branch and target is cast to that
 * branch's type, so a mismatched target throws ClassCastException when run. Any kind outside 2–4
 * goes to the ReminderTimeDialog branch (kind 5 is in ActionRunnableBranches).
 */
class ActionRunnable(private val target: Any, private val arg: Int, private val kind: Int): Runnable {
    override fun run() {
        when (kind) {
            // Scrolls vertically by twice arg, e.g. arg 40 scrolls 80 pixels.
            2 -> (target as SignActivity).scrollView.smoothScrollBy(0, arg * 2)
            3 -> showResourceConfirmDialog((target as AccountSettingAdapter).context as Activity
                    , R.string.setting_dialog_sync_title, R.string.setting_dialog_sync_message
                    , SettingActionCallback(target, 0), SettingLambda(1), SyncIntervalClickListener(target, arg)
            )
            4 -> {
                val callback = target as SwipeActionCallback
                Logger2.debug("[swipe] onChildDraw item changed")
                // The item at position arg is refreshed before the swipe-active flag is cleared.
                callback.listAdapter.notifyItemChanged(arg)
                callback.swipeHistoryRunning = false
            }
            else -> (target as ReminderTimeDialog).onPageSelected(arg)
        }
    }
}
