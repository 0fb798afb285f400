/*
 * Handles taps on the read screen's warning layers, choosing the action by the type given at
 * construction. Type 0 opens the SPF failure help page in a web view. Type 1 hides the spam link
 * warning and reloads the mail with links temporarily allowed. Any other type runs the cancel-spam
 * toolbar action.
 */
package app.read.listener

import android.view.View
import app.base.BaseActivity
import android.content.Intent
import app.folder.AppUtils
import dialog.CallbackLambda
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.read.view.ReadInformWarningView

class InformWarningClickListener(private val view: ReadInformWarningView, private val type: Int)
  : View.OnClickListener {

  override fun onClick(v: View) {

    when (type) {
      0 -> {
        val activity = view.fragment.requireActivity() as BaseActivity
        AppUtils.openWebView(activity, AppInfo.appInfo.spfFailCsUrl, true) { CallbackLambda.NAVIGATION_BAR_EXTRA.invoke(it) as Intent }
      }

      1 -> {
        MailHelper.getTaskManager().sendEvent(view.fragment.requireActivity(), "스팸_링크_활성화")

        val binding = view.spamUrlBinding
        // If the spam link layer was never inflated, the binding is null and nothing is hidden,
        // but the reload below still runs.
        binding?.root?.visibility = View.GONE

        val fragment = view.fragment
        fragment.viewModel?.tempAllowed = true
        fragment.loadMail(true)
      }

      else -> {
        val readAction = view.fragment.headerController

        readAction.onToolbarItemClick(R.id.toolbar_cancel_spam)
      }
    }

  }

}
