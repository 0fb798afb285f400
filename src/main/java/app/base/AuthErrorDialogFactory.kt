/*
 * Builds the auth error dialog for an account, using kind to pick the content. Kind 0 shows either
 * an in-house migrate/delete dialog or a Daum-only account dialog with the address in its message,
 * and any other kind shows the already-integrated relogin notice. Each dialog hands
 * restartLambdaCopy to both its CancelCallbackListener, under a distinct kind number (4, 5 or 3),
 * and its button listener, so either path can run it.
 */
package app.base

import account.login.lazyOtherHolder
import android.app.Dialog
import app.dialog2.AccountDeleteClickListener
import app.dialog3.CancelCallbackListener
import app.mail.sync2.AccountErrorDialogListener
import dialog.CustomDialogBuilder
import java.util.Date
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/**
 * Implementing Function2 lets an instance be passed wherever an (Account, () -> Unit) -> Dialog is
 * expected.
 */
class AuthErrorDialogFactory(val activity: BaseSyncActivity, val kind: Int): Function2<Account, Function0<Unit>, Dialog> {
    override fun invoke(account: Account, restartLambdaCopy: Function0<Unit>): Dialog {
        when (kind) {
            0 -> {
               if(account.isInhouseUser){
                   val (titleStringId, buttonStringId) = when {
                       // The != true test is true when lazyOtherHolder.value is null or the
                       // current time is not after it, so until a date is set and has passed, even
                       // Kakao in-house users get the delete variant.
                       lazyOtherHolder.value?.let { Date().after(it) } != true -> Pair(
                           R.string.inhouse_daum_migrate_desc2,
                           R.string.inhouse_daum_delete_btn
                       )
                       // Reached only after that date has passed, and it is the only case that
                       // yields the migrate button.
                       account.isKakaoInhouseUser -> Pair(
                           R.string.inhouse_daum_migrate_desc,
                           R.string.inhouse_daum_migrate_btn
                       )
                       else -> Pair(
                           R.string.inhouse_daum_migrate_desc2,
                           R.string.inhouse_daum_delete_btn
                       )
                   }
                   // True only for the migrate pair; the delete action then moves to the center
                   // button, while in the delete variant the right button already deletes, so no
                   // center button is added.
                   val showDeleteButton =  buttonStringId == R.string.inhouse_daum_migrate_btn

                   return CustomDialogBuilder(activity).run {
                       setTitle(R.string.inhouse_daum_migrate_title)
                       setMessage(titleStringId)
                       if (showDeleteButton) {
                           centerButtonText = activity.getString(R.string.inhouse_daum_delete_btn)
                       }
                       setRightButtonText(buttonStringId)
                       dialogTypeCustomCancelListener =
                           CancelCallbackListener(4, restartLambdaCopy)
                       cancelClickListener =
                           AccountDeleteClickListener(restartLambdaCopy, showDeleteButton,
                               account,
                               activity
                           )
                       createDefaultDialog()
                   }

               } else {
                  return CustomDialogBuilder(activity).run {
                       setTitle(R.string.error_auth_daum_only_account_title)
                       // The message is formatted with the account email, unlike the resource ids
                       // used in the other branches.
                       message =  activity.getString(R.string.error_auth_daum_only_account, account.email)
                       setRightButtonText(R.string.setting_notice_title)
                       setLeftButtonText(R.string.close)
                       contentButtonText = activity.getString(R.string.daum_account_merge_btn)
                       dialogTypeCustomCancelListener =
                           CancelCallbackListener(5, restartLambdaCopy)
                       cancelClickListener =
                           AccountErrorDialogListener(restartLambdaCopy, activity, account)
                       createDefaultDialog()
                   }
               }

            }
            else -> {
                // Any kind other than 0 gives the already-integrated notice, with relogin on the
                // right button.
                return CustomDialogBuilder(activity).run {
                    setTitle(R.string.notice)
                    setMessage(R.string.error_auth_already_integrated_account)
                    setRightButtonText(R.string.dialog_button_relogin)
                    setLeftButtonText(R.string.close)
                    dialogTypeCustomCancelListener =
                        CancelCallbackListener(3, restartLambdaCopy)
                    cancelClickListener =
                        AccountErrorDialogListener(restartLambdaCopy, account, activity)
                    createDefaultDialog()
                }
            }

        }

    }
}
