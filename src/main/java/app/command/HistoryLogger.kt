/*
 * Picks one mapping or logging action by an integer type and exposes it as a one-argument
 * function, with one shared instance per type. Type 0 maps an Account to its id string. The other
 * types log a success count for sent-notification, archive, spam, unspam, move or trash results,
 * but only when MailApplication.debugForceLog is set, and they return Unit. invoke casts the
 * argument to the type its helper expects, so a mismatched value throws ClassCastException.
 */
package app.command

import android.util.Log
import app.move.MoveResult
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import unnamed.CommonUtils

/**
 * 메시지 명령의 결과를 로깅하는 함수 객체. type으로 동작을 고른다.
 */
class HistoryLogger(val type: Int): (Any?) -> Any {

    /**
     * Type numbers must stay distinct, because every dispatch compares against these instances'
     * type values.
     */
    companion object {
        val ACCOUNT_ID = HistoryLogger(type = 0)
        val ARCHIVE = HistoryLogger(type = 1)
        val CANCEL_SENT_NOTI = HistoryLogger(type = 2)
        val DELETE_SENT_NOTI = HistoryLogger(type = 3)
        val MOVE_SUCCESS = HistoryLogger(type = 4)
        val SPAM = HistoryLogger(type = 5)
        val TRASH = HistoryLogger(type = 6)
        val UNSPAM = HistoryLogger(type = 7)
    }

    /**
     * Any type other than 3 logs the cancel message, so type 2 is handled by the else branch.
     */
    fun logSentNotiResult(cnt:Int?) {
        when(type) {
            DELETE_SENT_NOTI.type -> {
                if (MailApplication.debugForceLog) {
                    Logger2.printLog(
                        Log.INFO,
                        "MessageCommand",
                        "[history] deleteSentNoti success cnt=$cnt"
                    )
                }
            }
            else -> { // CANCEL_SENT_NOTI
                if (MailApplication.debugForceLog) {
                    Logger2.printLog(
                        Log.INFO,
                        "MessageCommand",
                        "[history] cancelSentNoti success cnt=$cnt"
                    )
                }
            }
        }
    }

    /**
     * Types 1 and 5 get their own messages; every other type, including 7, logs as unspam. The
     * count is the list size.
     */
    fun logArchiveResult(result:List<SMessage>) {
        when(type) {
            ARCHIVE.type -> {
                if (MailApplication.debugForceLog) {
                    CommonUtils.logWithIds(
                        "[history] archive success cnt=",
                        result.size,
                        Log.INFO,
                        "MessageCommand"
                    )
                }
            }
            SPAM.type -> {
                if (MailApplication.debugForceLog) {
                    CommonUtils.logWithIds(
                        "[history] spam success cnt=",
                        result.size,
                        Log.INFO,
                        "MessageCommand"
                    )
                }
            }
            else -> { // UNSPAM
                if (MailApplication.debugForceLog) {
                    CommonUtils.logWithIds(
                        "[history] unspam success cnt=",
                        result.size,
                        Log.INFO,
                        "MessageCommand"
                    )
                }
            }
        }
    }

    /**
     * Type 4 logs as move; any other type, including 6, logs as trash. The count is the size of
     * movedList.
     */
    fun logMessageResult(result:MoveResult) {
        when(type) {
            HistoryLogger.MOVE_SUCCESS.type -> {
                if (MailApplication.debugForceLog) {
                    CommonUtils.logWithIds(
                        "[history] move success cnt=",
                        result.movedList.size,
                        Log.INFO,
                        "MessageCommand"
                    )
                }
            }
            else -> { // TRASH
                if (MailApplication.debugForceLog) {
                    CommonUtils.logWithIds(
                        "[history] trash success cnt=",
                        result.movedList.size,
                        Log.INFO,
                        "MessageCommand"
                    )
                }
            }
        }
    }

    /**
     * Only ACCOUNT_ID yields a useful value; the logging branches return Unit as Any.
     */
    override fun invoke(arg: Any?): Any {
        when(type) {
            // Throws when arg is null or not an Account.
            ACCOUNT_ID.type -> return (arg as Account).id.toString()
            DELETE_SENT_NOTI.type -> return logSentNotiResult(arg as Int?)
            CANCEL_SENT_NOTI.type -> return logSentNotiResult(arg as Int?)
            ARCHIVE.type -> return logArchiveResult(arg as List<SMessage>)
            SPAM.type -> return logArchiveResult(arg as List<SMessage>)
            UNSPAM.type -> return logArchiveResult(arg as List<SMessage>)
            MOVE_SUCCESS.type -> return logMessageResult(arg as MoveResult)
            TRASH.type -> return logMessageResult(arg as MoveResult)
            else -> {
                // No companion instance has a type outside 0 to 7, so only an instance built with
                // some other type reaches this branch, which treats the argument as a message list
                // and logs as unspam.
                return logArchiveResult(arg as List<SMessage>)
            }
        }
    }

}
