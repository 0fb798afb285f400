/*
 * Runs one of three BaseView lifecycle steps, picked by id when the action is invoked. Id 0 binds
 * the view model and, for views timed to activity creation, logs and calls onBindViewModel. Id 1
 * does the same for views timed to onStart and then uses the created flag to tell a first start
 * from a later one. Any other id registers the view for fragment lifecycle callbacks and adds it
 * once to its fragment's or activity's view list, then passes it to lifecycle.a.
 */
package app.lifecycle

import android.util.Log
import app.ui.Logger2
import mail.read.ReadFragment
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import unnamed.CommonUtils
import java.util.concurrent.CopyOnWriteArrayList

class BindViewAction(private val baseView: BaseView, private val id: Int): () -> Unit
{
    override fun invoke() {
        when (id) {
            0 -> {
                baseView.bindViewModel()
                if (baseView.bindTiming === RunTiming.WHEN_ON_ACTIVITY_CREATED) {
                    val c = baseView.fragment
                    val readFragment = if (c is ReadFragment) c else null
                    // Outside a ReadFragment the header falls back to "[baseview]", so that tag
                    // then appears twice in the message.
                    val logHeader = readFragment?.logPrefix ?: "[baseview]"
                    Logger2.printLog(
                        Log.VERBOSE,
                        "BaseView",
                        CommonUtils.concatFive(
                            "[baseview]",
                            logHeader,
                            " ",
                            baseView::class.simpleName,
                            " bindViewModel#onCreate "
                        )
                    )
                    baseView.onBindViewModel(baseView.viewModel)
                }
            }
            1 -> {
                if (baseView.bindTiming === RunTiming.WHEN_ON_START) {
                    val c = baseView.fragment
                    val readFragment = if (c is ReadFragment) c else null
                    val logHeader = readFragment?.logPrefix ?: "[baseview]"
                    Logger2.printLog(
                        Log.VERBOSE,
                        "BaseView",
                        CommonUtils.concatFive(
                            "[baseview]",
                            logHeader,
                            " ",
                            baseView::class.simpleName,
                            " bindViewModel at onStart"
                        )
                    )
                    baseView.onBindViewModel(baseView.viewModel)
                }
                // The created flag marks the first start after creation: that start only clears
                // the flag, and every later id-1 call counts as a restart.
                if (baseView.created) {
                    baseView.created = false
                } else {
                    baseView.onRestart()
                }
            }
            else -> {
                val fragment = baseView.fragment
                val context = baseView.activity
                if (fragment != null) {
                    // The false argument registers the callbacks for this fragment manager only,
                    // not for fragments nested below it.
                    context.getSupportFragmentManager().registerFragmentLifecycleCallbacks(baseView, false)
                    val views = fragment.baseViews
                    // The contains check stops the view from being added twice if this step runs
                    // again.
                    if (!views.contains(baseView)) {
                        views.add(baseView)
                    }
                } else {
                    val viewList = context.views
                    if (!viewList.contains(baseView)) {
                        viewList.add(baseView)
                    }
                }
                baseView.lifecycle.a(baseView)
            }
        }
    }
}
