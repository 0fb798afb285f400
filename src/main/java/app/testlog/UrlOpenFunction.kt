/*
 * Function object with two modes chosen by its constructor. In mode 0 it takes a list index, opens
 * that URL from the list in a web view for the activity's account, and passes a callback that
 * builds a mode-1 instance for the same index. In mode 1 it adds a user_agent extra to the given
 * intent and returns that intent.
 */
package app.testlog

import android.content.Intent

import app.folder.AppUtils

import net.daum.android.mail.logger.test.TestActivity

class UrlOpenFunction : Function1<Any?, Any?> {
    val kind: Int
    val list: ArrayList<String>
    val target: Any?
    constructor(list: ArrayList<String>, target: Int?) {
        this.kind = 1
        this.list = list
        this.target = target
    }
    constructor(target: TestActivity, list: ArrayList<String>) {
        this.kind = 0
        this.target = target
        this.list = list
    }

    override fun invoke(arg: Any?): Any? {
        when (this.kind) {
            0 -> {
                val activity = this.target as TestActivity
                val index = arg as Int
                AppUtils.openWebViewWithOptions(
                    activity,
                    this.list.get(index),
                    true,
                    activity.account,
                    null,
                    null,
                    { intent: Intent -> UrlOpenFunction(this.list, index).invoke(intent) as Intent? }
                )
                return Unit
            }
            else -> {
                val i = this.target as Int
                val intent = arg as Intent
                TestActivity.DEFAULT_INDEX
                // URLs containing messenger.example get a fixed user-agent string; all others get
                // AppUtils.getUserAgent().
                intent.putExtra(
                    "user_agent",
                    if (this.list.get(i).contains("messenger.example")) "iphone MESSENGER 8.8.2" else AppUtils.getUserAgent()
                )
                return intent
            }
        }
    }
}
