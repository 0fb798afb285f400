/*
 * Reacts to the end of a refresh-related animation on a SwipeRefreshLayout, choosing its work by
 * the type given at construction: 0 selects the release path, and any other value selects the
 * refresh path. On release, when the layout's d flag is set, it restarts B at full alpha, may
 * start a mail sync through the MailListView that owns the layout's ActionCallback, and then
 * records u's top in n; otherwise it calls f(). On refresh it starts a new 150 ms g_2 animation on
 * u unless s is set.
 */
package app.animation2

import android.view.animation.Animation
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.folder.ActionCallback
import app.result.TiaraAnalytics
import app.animation2.g_2
import kotlin.math.max
import net.daum.android.mail.list.view.MailListView
import app.dialog2.SelectedMessages

class RefreshAnimationListener
constructor(refreshLayout: SwipeRefreshLayout, type: Int) : Animation.AnimationListener
{
    private val refreshLayout: SwipeRefreshLayout
    // Only 0 maps to the release id, so type 2, for example, still selects the refresh path.
    private var mCallbackId: Int = if (type == 0) CALLBACK_ID_IN_RELEASE else CALLBACK_ID_IN_REFRESH

    init {
        this.refreshLayout = refreshLayout
    }

    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation)
    {
        when (mCallbackId) {
            CALLBACK_ID_IN_RELEASE -> {
                if (refreshLayout.d) {
                    refreshLayout.B.setAlpha(255)
                    refreshLayout.B.start()
                    if (net.daum.android.mail.R) {
                        // The cast allows null, so a layout without a callback skips the sync but
                        // still updates n below.
                        val actionCallback = refreshLayout.c as ActionCallback?
                        if (actionCallback != null) {
                            val listView = actionCallback.owner as MailListView
                            // Both branches call syncAllMessages with the arguments 0, 20 and
                            // false and log the same analytics event, so the selection count only
                            // decides which branch runs.
                            if (SelectedMessages.holder.value.selected.size > 0) {
                                listView.viewModel.syncAllMessages(
                                    listView.fragment,
                                    listView.fragment.folder, 0,
                                    max(0, 20), false
                                )
                                val tiaraLog = TiaraAnalytics.getInstance()
                                tiaraLog.trackEvent(listView.appContext, "당겨서_새로고침", null)
                            } else {
                                listView.viewModel.syncAllMessages(
                                    listView.fragment,
                                    listView.fragment.folder, 0, 20, false
                                )
                                val tiaraLog = TiaraAnalytics.getInstance()
                                tiaraLog.trackEvent(listView.appContext, "당겨서_새로고침", null)
                            }
                        }
                    }
                    refreshLayout.n = refreshLayout.u.top
                } else {
                    refreshLayout.f()
                }
            }
            CALLBACK_ID_IN_REFRESH -> {
                if (!refreshLayout.s) {
                    refreshLayout.N = g_2(refreshLayout, 1)
                    refreshLayout.N!!.setDuration(150L)
                    // u.b is set to null and u's current animation is cleared before N starts, so
                    // the new animation begins from a cleared state.
                    refreshLayout.u.b = null
                    refreshLayout.u.clearAnimation()
                    refreshLayout.u.startAnimation(refreshLayout.N)
                }
            }
        }
    }

    companion object {
        private const val CALLBACK_ID_IN_RELEASE = 0
        private const val CALLBACK_ID_IN_REFRESH = 1
    }
}
