/*
 * Serves three different lists through one item-click listener, chosen by type. Type 0 handles
 * AccountPresetsListActivity rows by starting the matching login or setup screen. Type 1 handles
 * CalendarView day cells and passes the picked date to a ReminderTimeDialog. Any other value adds
 * the clicked address suggestion to a WriteToCcBccView. target is cast to the class its type
 * expects, so pairing a type with the wrong target throws ClassCastException on the first click.
 */
package account.login

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import app.folder.AppUtils
import app.folder.RxHelper
import app.login3.LoginCallback
import app.login3.LoginProvider
import app.login3.RestartLoginCallbackProxy
import app.reminder.ReminderTimeDialog
import app.reminder.SelectDateListener
import app.ui.Logger2
import app.util.MailUtils
import login.LoginInterface
import mail.sync4.MailHelper
import net.daum.android.mail.addressbook.model.AbstractAddressItem
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity
import net.daum.android.mail.login.account.setting.GoogleLoginActivity
import net.daum.android.mail.read.reminder.calendar.CalendarView
import net.daum.android.mail.write.view.WriteToCcBccView
import java.util.Calendar
import java.util.Date

class PresetClickListener(target: Any?, type: Int) : AdapterView.OnItemClickListener {
    val target: Any?
    val type: Int
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (type) {
            0 -> {
                val activity = target as AccountPresetsListActivity
                // getOrNull makes a position outside the preset list a no-op.
                val preset = activity.presets.getOrNull(position)
                if (preset != null) {
                    // An analytics event carrying the preset's domain is sent before any branch
                    // runs.
                    MailHelper.getTaskManager().sendEvent(activity, "계정추가_preset", MailHelper.buildLinkedMap(Pair("도메인", preset.getDomain())))
                    if (preset.getId() == "daum") {
                        // The Daum, Daum-token and Kakao presets set MailUtils.pendingFlag and
                        // start login through LoginInterface. Each passes a
                        // RestartLoginCallbackProxy that wraps no callback.
                        MailUtils.pendingFlag = true
                        LoginInterface.startLogin(activity, LoginProvider.DAUM, preset,
                                "start-login-daum", RestartLoginCallbackProxy(activity, null as LoginCallback?))
                    } else if (preset.getId() == "daum_as_token") {
                        MailUtils.pendingFlag = true
                        LoginInterface.startLogin(activity, LoginProvider.DAUM_TOKEN, preset,
                                "start-login-daum", RestartLoginCallbackProxy(activity, null as LoginCallback?))
                    } else if (preset.getId() == "kakao") {
                        MailUtils.pendingFlag = true
                        LoginInterface.startLogin(activity, LoginProvider.KAKAO, preset,
                                "start-login-kakao", RestartLoginCallbackProxy(activity, null as LoginCallback?))
                    } else if (preset.getId() == "google" && !AppInfo.isGoogleIMAPLogin()) {
                        val intent = Intent(activity.getApplicationContext(), GoogleLoginActivity::class.java)
                        intent.putExtra("preset", preset)
                        activity.overridePendingTransition(0, 0)
                        AppUtils.startActivitySafely(activity, intent)
                    } else {
                        val intent = Intent(activity.getApplicationContext(), AccountAutoSettingActivity::class.java)
                        // SINGLE_TOP with CLEAR_TOP reuses an AccountAutoSettingActivity already
                        // in the task and removes the screens above it, instead of stacking a new
                        // one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("preset", preset)
                        AppUtils.startActivitySafely(activity, intent)
                    }
                }
            }
            1 -> {
                val calendarView = target as CalendarView
                // Each adapter item is a Date. The day comes from the clicked cell, and the hour
                // and minute come from currentDate. For example, day 12 of the shown month with
                // currentDate at 09:30 gives day 12 at 09:30.
                val selectedDate = calendarView.adapter.items[position] as Date
                val calendar = Calendar.getInstance()
                calendar.setTime(selectedDate)
                calendar[Calendar.HOUR_OF_DAY] = calendarView.currentDate[Calendar.HOUR_OF_DAY]
                calendar[Calendar.MINUTE] = calendarView.currentDate[Calendar.MINUTE]
                // only dates from today on inside the shown month can be picked
                if (!calendar.before(calendarView.today) && calendar[Calendar.MONTH] == calendarView.currentDate[Calendar.MONTH] && calendar[Calendar.YEAR] == calendarView.currentDate[Calendar.YEAR]) {
                    ((calendarView.selectDateListener as SelectDateListener).callback as ReminderTimeDialog).selectedDate = calendar
                    ((calendarView.selectDateListener as SelectDateListener).callback as ReminderTimeDialog).updateTimeText()
                }
                // Redraws the grid on every click, whether or not the date was accepted.
                calendarView.adapter.notifyDataSetChanged()
            }
            else -> {
                val writeToCcBccView = target as WriteToCcBccView
                // Nothing happens when view is null. Otherwise its tag must hold an AddressItem.
                if (view != null) {
                    val item = view.getTag() as AddressItem
                    if (item.isGroup()) {
                        val groupItem = item as DaumGroupAddressItem
                        // Group members load asynchronously: results go to addChildList, errors go
                        // to logError, and completing without a value does nothing.
                        RxHelper.subscribeMaybe(groupItem.groupChildList, { addChildList(writeToCcBccView, it) }, { logError(it) }, {})
                    } else {
                        writeToCcBccView.controllerFor(writeToCcBccView.currentEdit).addItem(item)
                    }
                    // The input is cleared at once in both cases. For groups, addChildList clears
                    // it again once the members arrive.
                    writeToCcBccView.currentEdit.setText("")
                }
            }
        }
    }

    /**
     * Runs when a group's member list arrives. It gives members with empty names a placeholder
     * name, then passes the whole list to the controller of the current input field.
     */
    private fun addChildList(writeToCcBccView: WriteToCcBccView, childList: List<AddressItem?>) {
        for (child in childList) {
            // A null entry throws NullPointerException here. A member with an empty name must be
            // an AbstractAddressItem for the placeholder to be set.
            val childName = child!!.getName()
            if (TextUtils.isEmpty(childName)) {
                (child as AbstractAddressItem).innerName = "(이름없음)"
            }
        }
        val controller = writeToCcBccView.controllerFor(writeToCcBccView.currentEdit)
        controller.addItemEachIfNotExist(childList, false)
        writeToCcBccView.currentEdit.setText("")
    }

    private fun logError(throwable: Throwable) {
        Logger2.error("WriteToCcBccView", "AddressBookCache addressItem > childaddress error", throwable)
    }

    init {
        this.target = target
        this.type = type
    }
}
