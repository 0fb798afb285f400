/*
 * Lists the user's accounts so one can be chosen for a settings task. The title depends on the
 * "accountChooserRequestType" extra. If there is exactly one account, the screen skips the list,
 * opens MailNotiSettingActivity for that account and finishes. Otherwise it adds one row per
 * account, and each row's clicks go through a ClickDispatcher that holds that account.
 */
package net.daum.android.mail.legacy.setting.activity

import account.AccountManager2
import accountitem.AccountItemViews
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseAppCompatActivity
import app.listener.DispatchingClickListener
import app.folder.AppUtils
import net.daum.android.mail.R
import app.settings.ThemeResolver
import app.ui3.ClickDispatcher

open class SettingAccountChooseActivity : BaseAppCompatActivity(), View.OnClickListener {

     /**
      * Read from "accountChooserRequestType", default 0. It only changes the title: 1 shows the
      * notice title, 2 the default-send title, and any other value the general settings title.
      */
     var requestType: Int = 0
     var titleView: TextView? = null
     var accountContainer: ViewGroup? = null

     override val preferredStatusBarColor: Int
         get() = ThemeResolver.instance.getColor(this, headerBackground)

     override fun onClick(view: View) {
         if (view.id == R.id.prev_icon) {
             handleOnBackPress()
         }
     }

     override fun onCreate(savedInstanceState: Bundle?) {
     super.onCreate(savedInstanceState)
     this.setContentView(R.layout.activity_account_chooser)
     this.titleView = this.findViewById<View>(R.id.title) as TextView?
     this.accountContainer = this.findViewById<View>(R.id.setting_account_layer) as ViewGroup?
     findViewById<View>(R.id.prev_icon).setOnClickListener(DispatchingClickListener(this, 15))
     this.requestType = this.getIntent().getIntExtra("accountChooserRequestType", 0)
         if (this.requestType != 1) {
             if (this.requestType != 2) {
                 this.titleView!!.setText(R.string.setting_title)
             } else {
                 this.titleView!!.setText(R.string.setting_account_default_send)
             }
         } else {
             this.titleView!!.setText(R.string.notice)
         }
     // Existing rows are removed before the account rows are added.
     this.accountContainer!!.removeAllViewsInLayout()
         val accounts = AccountManager2.instance.getAccounts()
     // A single account goes straight to notification settings for that id, whatever the request
     // type. With zero accounts, the loop below adds no rows and the list stays empty.
     if (accounts.size == 1) {
             val accountId = accounts.get(0)!!.id
     val notiSettingIntent = Intent(this.getApplicationContext(), MailNotiSettingActivity::class.java)
             notiSettingIntent.putExtra("accountId", accountId)
         AppUtils.startActivitySafely(this, notiSettingIntent)
         this.finish()
     } else {
         // Rows are added in the order getAccounts() returns them. Each row gets its own
         // ClickDispatcher(7, this, account).
         var i = 0

         while (true) {
         val size = accounts.size
         if (i >= size) {
                 break
         }
         val account = accounts.get(i)
         val containerView = this.accountContainer!!
         val clickDispatcher = ClickDispatcher(7, this, account)
         AccountItemViews.addAccountItem(this, containerView, account, clickDispatcher)
         ++i
         }
     }
     }

     override fun onDestroy() {
     super.onDestroy()
     }
 }
