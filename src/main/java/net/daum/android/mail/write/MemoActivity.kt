/*
 * Handles an intent to write a memo. On every resume it clears the window background and passes
 * the intent to NavigatorParser with a MemoAttachmentHandler, and it finishes when the parser
 * reports the intent was not processed. saveMemo runs ParseMessageTask as an Rx Single for a given
 * activity and intent and subscribes two FunctionConsumer callbacks, each wrapping a
 * MailListActionHandler on that activity.
 */
package net.daum.android.mail.write

import android.util.Log
import android.content.Intent
import android.os.Bundle
import app.base.BaseAppCompatActivity
import app.dispatch3.NavigatorParser
import app.mail.sync2.MailListActionHandler
import util.MailUtils
import net.daum.android.mail.R
import app.mail.task.ParseMessageTask
import app.ui.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import app.write.callbacks.FunctionConsumer
import app.write.callbacks.MemoAttachmentHandler
import io.reactivex.Single

class MemoActivity : BaseAppCompatActivity() {

    private val TAG = MemoActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_writememo)
    }

    /**
     * Parsing runs on each resume, not only at creation, so coming back to the activity handles
     * the same intent again.
     */
    override fun onResume() {
        super.onResume()

        window.decorView.setBackgroundResource(android.R.color.transparent)

        val processed = NavigatorParser.parse(
            this,
            intent,
            MemoAttachmentHandler(this)
        )

        Logger2.info(TAG, "write memo processed=$processed")
        // Nothing else finishes the screen here, so an intent the parser rejects would leave an
        // empty, see-through window open.
        if (!processed) {
            finish()
        }
    }

    companion object {

        fun saveMemo(activity: MemoActivity, intent: Intent) {

            Logger2.printLog(Log.INFO, activity.TAG, "write memo go")

            // Write the memo and deliver the result on the main thread
            val memoWrite = Single.create(ParseMessageTask(1, intent, activity))
            // observeOn moves only the callbacks; the thread that runs the task itself is left to
            // the subscription.
            val observed = memoWrite.observeOn(AndroidSchedulers.mainThread())
            MailUtils.subscribeBy(
                observed,
                FunctionConsumer(10, MailListActionHandler(activity, 3)),
                FunctionConsumer(11, MailListActionHandler(activity, 4))
            )
        }
    }
}
