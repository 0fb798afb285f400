/*
 * Acts as a two-argument function whose branch is picked by open, with typeKey and clauseId cast
 * to what that branch needs. invoke handles kind 0 (wrapping a measure scope), kind 2 (building a
 * map of provided values) and kind 8 (storing a paging hint) itself. It forwards kinds 1, 3, 4, 5,
 * 6 and 7 to invokeContent with the composer and the changed flags. Each of those kinds may return
 * early after a guard, and otherwise draws its content. If open does not match the stored objects,
 * the casts fail with ClassCastException.
 */
package app.dispatch2

import android.app.Activity
import android.content.Intent
import app.accounts.SendMailProgressReporter
import app.attachment.AttachmentAdapter
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.RxHelper
import app.base.BaseActivity
import app.command.MessageCommands
import unnamed.CommonUtils
import app.compose.TextRows
import app.download2.HttpDownloader
import app.downloads.DI_Attachment
import app.env.AppEnvironment
import app.login.LoginException
import app.login3.RefreshLoginCallback
import app.mail.loader.Function1Consumer
import app.mail.loader.ReadToolbarHandler
import app.mail.loader.ReadToolbarResultCallback
import mail.sync4.MailHelper
import app.mail.util2.ComposeUtils
import app.preference.PreferenceUtils
import app.startup.AppStartHelper
import app.result.TiaraAnalytics
import app.ui.Logger2
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import net.daum.android.mail.command.cinnamon.model.send.UploadRequestInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.mf.login.model.MailLoginAccount

/**
 * The kinds of ComposableBlock that nothing in the program creates and that only reach decompiled
 * library internals (Compose lazy-layout measuring, composition-local scopes, vector groups,
 * composable content (kinds 1-7, through invokeContent), paging hints), kept unchanged under the
 * same constructor shape. Kind 0 is
 * created only by the decompiled SavedStateContent.
 */
class ComposableBlockInternals(val open: Int, val typeKey: Any?, val clauseId: Any?) :
    Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    fun invokeContent(composer: k0.n_2, changed: Int) {
        val typeKey = this.typeKey
        val clauseId = this.clauseId
        when (open) {
            1 -> {
                // Every content kind starts with this guard: when changed masked with 0xb equals 2
                // and C() is true, V() is called and nothing else runs. Changed values of 2 and 6
                // pass the mask test, and 3 does not.
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as k0.i0_2
                    if (composerImpl.C()) {
                        composerImpl.V()
                        return
                    }
                }
                // Past the guard, kind 1 never returns normally: typeKey is checked with
                // requireNotNull, then a NullPointerException is always thrown.
                CommonUtils.requireNotNull(typeKey)
                throw NullPointerException()
            }
            3 -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as k0.i0_2
                    if (composerImpl.C()) {
                        composerImpl.V()
                        return
                    }
                }
                // The four-argument function in typeKey gets two fields of clauseId's g, the
                // composer and 0; its result is dropped.
                val function = typeKey as Function4<Any?, Any?, Any?, Any?, Any?>
                val vector = clauseId as e1.q0_2
                function.invoke(vector.g.g, vector.g.h, composer, 0)
            }
            4 -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as k0.i0_2
                    if (composerImpl.C()) {
                        composerImpl.V()
                        return
                    }
                }
                // typeKey and clauseId are passed straight to vectorGroup together with the fixed
                // values 64 and 0.
                ComposeUtils.vectorGroup((typeKey as e1.o0_2?) as e1.m0_2?, clauseId as Map<*, *>?, composer, 64, 0)
            }
            5 -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as k0.i0_2
                    if (composerImpl.C()) {
                        composerImpl.V()
                        return
                    }
                }
                // The Boolean read from typeKey's e is passed to c0 and h before either path, and
                // x() follows both paths. When it is true, content must be non-null or the !!
                // throws.
                val active = (typeKey as n1.u_2).e.getValue() as Boolean
                val content = clauseId as Function2<Any?, Any?, Any?>?
                val composerImpl = composer as k0.i0_2
                composerImpl.c0(active)
                val activeChanged = composerImpl.h(active)
                if (active) {
                    content!!.invoke(composer, 0)
                } else {
                    composerImpl.q(activeChanged)
                }
                composerImpl.x()
            }
            6 -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as k0.i0_2
                    if (composerImpl.C()) {
                        composerImpl.V()
                        return
                    }
                }
                // Both keys are read as nullable strings and passed to labelRow.
                TextRows.labelRow(typeKey as String?, clauseId as String?, composer)
            }
            else -> {
                if ((changed and 0xb) == 2) {
                    val composerImpl = composer as k0.i0_2
                    if (composerImpl.C()) {
                        composerImpl.V()
                        return
                    }
                }
                // typeKey and clauseId are wrapped in an AdStateObserver of kind 13, which is
                // passed to t0_2.a with fixed default arguments.
                i0.t0_2.a(
                    h2.c_2.a,
                    AdStateObserver(13, typeKey as k0.x1?, clauseId as Array<Any?>?),
                    null, null, null, null, 0L, 0L, null, composer, 6, 508
                )
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (open) {
            0 -> {
                // An ItemMeasureScope is built from the factory in typeKey and this measure scope.
                // clauseId is then called with that scope and a new l2.a_2 holding the same
                // constraint value.
                val measureScope = p1 as n1.y0_2
                val constraints = (p2 as l2.a_2).a
                val itemScope = ItemMeasureScope(typeKey as ItemContentFactory, measureScope)
                (clauseId as Function2<Any?, Any?, Any?>).invoke(itemScope, l2.a_2(constraints)) as n1.d0_2?
            }
            2 -> {
                val composer = p1 as k0.n_2
                (p2 as Number).toInt()
                val composerImpl = composer as k0.i0_2
                composerImpl.a0(-948105361)
                val values = typeKey as Array<k0.k2_2>
                val parentScope: Map<Any?, Any?> = clauseId as k0.h2_2
                composerImpl.a0(-300354947)
                val builder = r0.s_2.e.e()
                // Every a0 in this branch is matched by a u(false): one inside the loop for each
                // value, and two after the loop for the two opened before it.
                for (value in values) {
                    composerImpl.a0(680845765)
                    val canOverride = value.c
                    val local = value.a
                    // When c is false, a value is skipped if the parent scope already holds its
                    // local. When c is true, the value is always put. For example, with the parent
                    // holding A, a value for A is skipped when c is false and put when c is true.
                    if (!canOverride) {
                        // A local already provided by the parent scope is not overridden.
                        if (!parentScope.containsKey(local)) {
                            builder.put(local, local.a(value.b, composerImpl))
                        }
                    } else {
                        builder.put(local, local.a(value.b, composerImpl))
                    }
                    composerImpl.u(false)
                }
                // The built map is returned as the result of kind 2.
                val scope = builder.build()
                composerImpl.u(false)
                composerImpl.u(false)
                scope
            }
            1, 3, 4, 5, 6, 7 -> {
                invokeContent(p1 as k0.n_2, (p2 as Number).toInt())
                Unit
            }
            // kind 8
            else -> {
                // Any unlisted kind lands here. A PREPEND load type stores clauseId as the hint on
                // p1; any other load type, null included, stores it on p2. b.f receives the hint
                // only when it is non-null, but a null still overwrites a.
                val prependHint = p1 as q4.i0_2
                val appendHint = p2 as q4.i0_2
                val loadType = typeKey as androidx.paging.LoadType?
                if (loadType == androidx.paging.LoadType.PREPEND) {
                    val hint = clauseId as q4.w4_2?
                    prependHint.a = hint
                    if (hint != null) {
                        prependHint.b.f(hint)
                    }
                } else {
                    val hint = clauseId as q4.w4_2?
                    appendHint.a = hint
                    if (hint != null) {
                        appendHint.b.f(hint)
                    }
                }
                Unit
            }
        }
    }
}
