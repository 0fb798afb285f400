package app.search.ui

import android.app.Activity
import app.command.MessageCommands
import app.executor.MailThreadPool
import app.move.ActionCallback
import app.move.ActionKind
import app.move.FilterHandler
import app.move.MoveOption
import app.move.MoveResult
import app.settings.ThemeResolver
import app.ui.Logger2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.daum.android.mail.legacy.model.SMessage

/**
 * Hands out the shared [ThemeResolver]; every accessor returns the same lazily built instance.
 */
object ServiceLocator {
    @JvmStatic
    fun getInstance(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun get(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun getThemeResolver(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun themeResolver(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun service(): ThemeResolver = ThemeResolver.instance

    @JvmStatic
    fun resolve(): ThemeResolver = ThemeResolver.instance

    /**
     * After a move that may be undone, the handler shows its snackbar with an undo button. Undo
     * moves each part of the result back to the folder it came from (on the mail pool) and then
     * hands the restored messages to the handler; when the snackbar goes away, the accounts'
     * history is synced (app.move.ActionCallback kind 0).
     */
    @JvmStatic
    fun showMoveResult(activity: Activity, result: MoveResult, handler: FilterHandler) {
        handler.handle({ _, _ ->
            Single.fromCallable {
                val restored = ArrayList<SMessage>()
                for (info in result.moveInfoList.filterNotNull()) {
                    val back = MessageCommands.moveMessagesInternal(activity.applicationContext, info.fromFolder,
                        info.movedList.filterNotNull(), MoveOption(false, false, false, ActionKind.MOVE))
                    restored.addAll(back.movedList.filterNotNull())
                }
                restored
            }
                .subscribeOn(Schedulers.from(MailThreadPool.pool))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handler.process(it) }, { Logger2.error("MoveResult", "undo move", it) })
        }, ActionCallback(result, 0))
    }
}
