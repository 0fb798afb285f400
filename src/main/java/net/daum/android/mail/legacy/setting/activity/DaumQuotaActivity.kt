/*
 * Shows the quota of a mail account and lets the user select the spam and trash mailboxes for an
 * action. onCreate binds the views, reads the account from the intent and starts loadQuota.
 * loadQuota runs a SettingsCommand of type TYPE_QUOTA as an Rx Single, and QuotaUiUpdater handles
 * the result. The disposable keeps at most one load in flight and is released in onDestroy. On a
 * click of the action view, the checked folders are collected and passed to a posted
 * DispatchRunnable.
 */
package net.daum.android.mail.legacy.setting.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.mail.ArgumentAccessor
import app.base.BaseSyncActivity
import app.account.command.SettingsCommand
import app.dao.MailDao
import app.folder.ActionCallback
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder
import net.daum.android.mail.legacy.widget.GaugeView
import app.setting.ui.QuotaUiUpdater
import app.setting.ui.ViewClickBinder
import task.dispatch.DispatchRunnable
import app.settings.ThemeResolver
import app.ui.DisplayUtils
import app.util2.ViewUtils
import io.reactivex.disposables.Disposable
import android.view.LayoutInflater
import io.reactivex.Single

open class DaumQuotaActivity : BaseSyncActivity(), View.OnClickListener {

     /**
      * Read from the intent in onCreate. loadQuota and onClick dereference it with !!, so it must
      * be present.
      */
     var account: Account? = null
     /**
      * Holds the subscription of the latest quota load. loadQuota and onDestroy dispose it while
      * it is still active.
      */
     var disposable: Disposable? = null

     @JvmField
     var titleView: TextView? = null
     @JvmField
     var actionView: TextView? = null
     @JvmField
     var totalView: TextView? = null
     @JvmField
     var usageView: TextView? = null
     @JvmField
     var gaugeView: GaugeView? = null
     @JvmField
     var itemLayer: LinearLayout? = null
     @JvmField
     var mailWrapView: View? = null

     /**
      * Both checkboxes are read with !! in onClick, so they must be set before the action view can
      * be clicked.
      */
     @JvmField
     var trashCheckBox: AppCompatCheckBox? = null
     @JvmField
     var spamCheckBox: AppCompatCheckBox? = null

     override val preferredStatusBarColor: Int
         get() = ThemeResolver.instance.getColor(this, headerBackground)

     /**
      * Inflates one quota row into parent without attaching it, applies the ripple foreground and
      * sets the title. It then hands the row to clickDispatcher before adding it to parent, and
      * returns the row's checkbox so the caller can keep it.
      */
     fun addQuotaItem(activity: DaumQuotaActivity, parent: LinearLayout, titleResId: Int, clickDispatcher: ViewClickBinder): AppCompatCheckBox {
     val view = LayoutInflater.from(activity).inflate(R.layout.quota_item_layout, parent, false) as ViewGroup
         DisplayUtils.applyRippleForeground(this, view)
     (view.findViewById<View>(R.id.quota_item_title) as TextView).setText(titleResId)
         clickDispatcher.invoke(view)
     parent.addView(view)
         return view.findViewById<View>(R.id.quota_item_check) as AppCompatCheckBox
     }

     override fun onCreate(savedInstanceState: Bundle?) {
     super.onCreate(savedInstanceState)
     this.setContentView(R.layout.activity_setting_daum_quota)
     this.titleView = this.findViewById<View>(R.id.title) as TextView?
     this.actionView = this.findViewById<View>(R.id.action) as TextView?
     this.totalView = this.findViewById<View>(R.id.total) as TextView?
     this.usageView = this.findViewById<View>(R.id.usage) as TextView?
     this.gaugeView = this.findViewById<View>(R.id.guage) as GaugeView?
     this.itemLayer = this.findViewById<View>(R.id.item_layer) as LinearLayout?
     this.mailWrapView = this.findViewById(R.id.mail_wrap) as View
         // The mail section starts out invisible.
         mailWrapView!!.visibility = View.INVISIBLE
     findViewById<View>(R.id.prev_icon).setOnClickListener(this)
     findViewById<View>(R.id.action).setOnClickListener(this)
     val intent: Intent = this.intent
         // From API 33 (TIRAMISU) the account is read through ArgumentAccessor. Older versions
         // read the serializable "account" extra directly.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         account = ArgumentAccessor.getAccountExtra(intent) as Account?
         } else {
         account = intent.getSerializableExtra("account") as Account?
         }
     this.loadQuota(true)
     }

     override fun onStart() {
     super.onStart()
     }

     override fun onStop() {
     super.onStop()
     }

     override fun onRestart() {
     super.onRestart()
     }

     override fun onDestroy() {
     super.onDestroy()
         // The pending quota load is cancelled so that its callbacks do not reach a destroyed
         // activity.
         if (disposable != null && !disposable!!.isDisposed) {
             disposable!!.dispose()
         }
     }

     /**
      * The spam folder is added before the trash folder, so the list order follows that check
      * order. If neither box is checked, only a snackbar is shown. Otherwise the list is posted to
      * the button as DispatchRunnable(7, this, list).
      */
     override fun onClick(button: View) {
         if (button.id == R.id.action) {
         val list = ArrayList<Any?>()
             if (spamCheckBox!!.isChecked) {
                 list.add(MailDao.instance.getFolderByType(this, account!!.id, DaumSpamFolder::class.java))
             }
             if (trashCheckBox!!.isChecked) {
                 list.add(MailDao.instance.getFolderByType(this, account!!.id, TrashFolder::class.java))
         }
         if (list.size >= 1) {
                 button.post(DispatchRunnable(7, this, list))
         } else {
             this.showConfirmSnackbar(this.getString(R.string.setting_select_mailbox_none))
         }
         } else if (button.id == R.id.prev_icon) {
             handleOnBackPress()
         }
     }

     /**
      * Any active earlier load is disposed first, so a repeated call replaces the old subscription
      * rather than running alongside it. Success goes to QuotaUiUpdater(0, this, showLoading), and
      * any error finishes the activity.
      */
     fun loadQuota(showLoading: Boolean) {
         if (this.disposable != null && !this.disposable!!.isDisposed) {
             this.disposable!!.dispose()
         }
     val observable = SettingsCommand(this.account!!, SettingsCommand.TYPE_QUOTA)
         this.disposable = ViewUtils.resolveEntry(Single.create(observable), "create {\n            val…heudlerSingle()\n        )")
             .subscribe(QuotaUiUpdater(0, this, showLoading), { finish() })
     }
 }
