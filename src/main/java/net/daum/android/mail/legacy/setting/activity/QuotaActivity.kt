/*
 * Shows a quota screen that reuses the Daum quota layout and adds an info text and a description
 * text. onCreate binds the views, hides the mail section and starts loadQuota. loadQuota wraps
 * MailDataTask in an Rx Single and subscribes through RxHelper. QuotaUiUpdater takes the result
 * and QuotaCallback is the second handler. A click on the action view posts an ActionRunnable.
 */
package net.daum.android.mail.legacy.setting.activity

import app.mail.ui2.ActionRunnable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseSyncActivity
import app.account.command.MailDataTask
import app.folder.RxHelper
import net.daum.android.mail.R
import net.daum.android.mail.legacy.widget.GaugeView
import app.setting.ui.QuotaCallback
import app.setting.ui.QuotaUiUpdater
import app.settings.ThemeResolver
import app.util2.ViewUtils
import io.reactivex.Single

open class QuotaActivity : BaseSyncActivity(), View.OnClickListener {

     @JvmField
     var titleView: TextView? = null
     @JvmField
     var actionView: TextView? = null
     @JvmField
     var totalView: TextView? = null
     @JvmField
     var infoTextView: TextView? = null
     @JvmField
     var usageView: TextView? = null
     @JvmField
     var gaugeView: GaugeView? = null
     @JvmField
     var itemLayer: LinearLayout? = null
     @JvmField
     var descTextView: TextView? = null
     @JvmField
     var mailWrapView: View? = null

     /**
      * quotaItems is emptied in onDestroy before the base class is torn down. itemList is never
      * touched in this class.
      */
     @JvmField
     val quotaItems: HashMap<Any?, Any?>? = HashMap()
     @JvmField
     val itemList = ArrayList<Any?>()

     override val preferredStatusBarColor: Int
         get() = ThemeResolver.instance.getColor(this, headerBackground)

     override fun onCreate(savedInstanceState: Bundle?) {
     super.onCreate(savedInstanceState)
     this.setContentView(R.layout.activity_setting_daum_quota)
     this.titleView = this.findViewById<View>(R.id.title) as TextView?
     this.actionView = this.findViewById<View>(R.id.action) as TextView?
     this.totalView = this.findViewById<View>(R.id.total) as TextView?
     this.infoTextView = this.findViewById<View>(R.id.info_text) as TextView?
     this.usageView = this.findViewById<View>(R.id.usage) as TextView?
     this.gaugeView = this.findViewById<View>(R.id.guage) as GaugeView?
     this.itemLayer = this.findViewById<View>(R.id.item_layer) as LinearLayout?
     this.descTextView = this.findViewById<View>(R.id.desc_text) as TextView?
     this.mailWrapView = this.findViewById(R.id.mail_wrap) as View
         // The mail section starts out invisible.
         mailWrapView!!.visibility = View.INVISIBLE
     findViewById<View>(R.id.prev_icon).setOnClickListener(this)
     findViewById<View>(R.id.action).setOnClickListener(this)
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
     this.quotaItems!!.clear()
     super.onDestroy()
     }

     /**
      * Each call builds a new MailDataTask and a new subscription. Success is handled by
      * QuotaUiUpdater(1, this, showLoading), and QuotaCallback(this, 0) is passed as the second
      * handler.
      */
     fun loadQuota(showLoading: Boolean) {
     val task = MailDataTask(this, 0)
         val quotaSingle = Single.create(task)

         RxHelper.subscribeSingle(
             ViewUtils.resolveEntry(quotaSingle, "create<Quota> { emitter …l.applyScheudlerSingle())"),
             QuotaUiUpdater(1, this, showLoading),
             QuotaCallback(this, 0))
     }

     override fun onClick(button: View) {
         if (button.id == R.id.action) {
         // The action is posted to the button's message queue rather than run directly inside the
         // click.
         button.post(ActionRunnable(this, 3))
     } else if (button.id == R.id.prev_icon) {
             handleOnBackPress()
         }
     }
 }
