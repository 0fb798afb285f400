/*
 * Confirms a send from a dialog: the positive button sends the entity through a Wi-Fi check when
 * mode is 0 and enqueues it for every other mode.
 */
package app.send

import android.content.DialogInterface
import app.base.BaseAppCompatActivity
import app.mail.util.SendMailHelper
import callback.CompletionListener
import net.daum.android.mail.legacy.model.WriteEntity

class SendConfirmListener(val activity: BaseAppCompatActivity, val entity: WriteEntity, val callback: CompletionListener?, val mode: Int): DialogInterface.OnClickListener {
	
	override fun onClick(dialog: DialogInterface?, which: Int) {
		when (mode) {
			0 -> if (which == DialogInterface.BUTTON_POSITIVE) {
				SendMailHelper.sendMailWithWifiCheck(activity, entity, callback)
			} else {
				// Every non-positive button reports false to the callback, when one exists.
				callback?.onComplete(false)
			}
			else -> if (which == DialogInterface.BUTTON_POSITIVE) {
				SendMailHelper.enqueueSendMail(activity, entity, callback)
			} else {
				callback?.onComplete(false)
			}
		}
	}
}
