package app.mail.ui

import app.holder.MailListAdapter
import android.app.Notification
import android.util.Log
import app.ui.Logger2
import mail.read.ReadFragment
import util.MailUtils

/**
 * 유형 값에 따라 알림 표시, 뷰 갱신, 스크롤 중 하나를 수행하는 람다.
 *
 * @param arg 전달할 인자 (사용처에 따라 의미가 다름)
 * @param data 전달할 데이터 (사용처에 따라 의미가 다름)
 * @param value 작업 유형 식별 값 (0=알림 표시, 1=뷰 갱신, 그 외=스크롤)
 */
class DeferredAction(
    val arg: Any,
    val data: Int,
    val value: Int
) : () -> Unit {

    override fun invoke() {
        // Any value other than 0 or 1 scrolls. arg must have the type its branch casts to, or the
        // cast throws ClassCastException.
        when (value) {
            // 알림 표시
            0 -> {
                val notification = arg as Notification
                MailUtils.getNotificationManager().notify(
                    data,
                    notification
                )
            }
            // 뷰 갱신
            1 -> {
                val adapter = arg as MailListAdapter
                // data is removed from toggledPositions first, so the index notified next is no
                // longer toggled when it is redrawn.
                adapter.toggledPositions.remove(data)
                Logger2.printLog(
                    Log.VERBOSE,
                    "MailListAdapter",
                    "[list] update view with change ID recover $data"
                )
                adapter.notifyItemRangeChanged(data, 1, null)
            }
            // 스크롤
            else -> {
                val scrollView = (arg as ReadFragment).scrollView!!
                scrollView.scrollBy(0, data)
            }
        }
    }
}
