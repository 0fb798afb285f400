/*
 * Implements a startup task whose behaviour depends on step, and every branch ends by invoking op
 * or scheduling it. Step 0 first resets layer flags in the shared AppInfo. Steps 2 to 4 hand op to
 * AppExecutor.runMainDelayed with 200L, and the remaining steps call it directly. Every step
 * except 1 dereferences op with !!, so a null op throws NullPointerException there.
 */
package cinnamon.api

import androidx.biometric.ContextRunnable
import app.AppContextHolder
import app.folder.AppExecutor
import app.executor.ThreadPools
import app.ui.Logger2
import network.NetworkUtils
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeLayerInfo
import startup.StartupTask

/**
 * Startup callback; [step] selects what is done before or around calling [op].
 */
class StartupStep(private val step: Int, private val op: (() -> Unit)?) : StartupTask {
    override fun run() {
        when (step) {
            0 -> {
                // Sets updateLayerStatus to 0 on every update layer and clears doNotShow on every
                // notice layer before anything else runs.
                val iterator = AppInfo.appInfo.updateLayerInfoList.iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        break
                    } else {
                        iterator.next().updateLayerStatus = 0
                    }
                }
                val iterator2: Iterator<NoticeLayerInfo> = AppInfo.appInfo.noticeLayerInfo.iterator()
                while (true) {
                    if (!iterator2.hasNext()) {
                        break
                    } else {
                        iterator2.next().doNotShow = false
                    }
                }
                val context = AppContextHolder.getApplication().applicationContext
                // ContextRunnable is queued on the common pool only when a network is available.
                // op then runs at once, without waiting for it.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    ThreadPools.commonPool
                        .execute(ContextRunnable(context))

                }
                op!!()
            }

            1 -> {
                op?.invoke()
            }

            2 -> {
                AppExecutor.runMainDelayed(200L, op!!)
            }

            3 -> {
                AppExecutor.runMainDelayed(200L, op!!)
            }

            4 -> {
                AppExecutor.runMainDelayed(200L, op!!)
            }

            5 -> {
                op!!()
            }

            else -> {
                Logger2.printLog(3, "AppStartModule", "[starting] check-appInfo -> next ")
                op!!()
            }
        }
    }

}
