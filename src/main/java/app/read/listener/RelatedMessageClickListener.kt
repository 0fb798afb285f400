/*
 * Handles clicks in the related-message view. Types 0 and 1 both open the clicked message. Any
 * other type marks the view expanded, logs and reports the expansion, then loads the related
 * messages and passes the result to RelatedMessageEventHandler type 3.
 */
package app.read.listener

import android.util.Log
import android.view.View
import app.mail.loader.ActionConsumer
import app.mail.util2.MailUtils
import app.ui.Logger2
import mail.sync4.MailHelper
import net.daum.android.mail.read.view.RelatedMessageView

public class RelatedMessageClickListener(private val view: RelatedMessageView, private val type: Int) : View.OnClickListener {

  override fun onClick(v: View) {
    when (type) {
      0 -> {
        view.openRelatedMessage(v)
      }

      1 -> {
        view.openRelatedMessage(v)
      }

      else -> {
        view.run {

          Logger2.printLog(Log.INFO, "RelatedMessageView", "[read|threadview] related message view expand")
          MailHelper.getTaskManager().sendEvent(baseActivity, "모아보기_펼치기")
          isExpanded = true

          val loadRelatedMessage = viewModel.getRelatedMessage(viewModel.message)
          // Handler type 3 falls into that handler's else branch, which casts the loaded result to
          // a pair of message lists before updating the view.
          MailUtils.safeDisposable(
            loadRelatedMessage.doOnSuccess(ActionConsumer(18, RelatedMessageEventHandler(this, 3))),
            "relatedMessage")
        }
      }

    }
  }
}
