package account.login

import app.login3.LoginCallback
import android.app.Dialog
import app.base.BaseActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.onStart
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.mf.login.model.MailLoginAccount

class LoginCoroutine(
    private val accountRef: Ref.ObjectRef<MailLoginAccount?>,
    private val activity: BaseActivity,
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val account: MailLoginAccount,
    private val callback: LoginCallback?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Every operator before flowOn runs on IO, so UI work in them must switch threads. A failed
     * folder check is retried as CreateMailboxRetryLambda decides, before catch sees it. Catch
     * covers only upstream errors, not failures inside the collector. Because onCompletion is
     * placed after catch, it sees a handled error as a normal completion.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        flow<Array<CinnamonFolderInfo>?> { FolderCheckLambda(accountRef)(this) }
            .onStart { CreateMailboxCoroutine(activity, dialogRef)(this) }
            .retryWhen { cause, attempt -> CreateMailboxRetryLambda(accountRef)(this, cause, attempt) }
            .catch(MailboxCreateErrorHandler(dialogRef, account, callback, accountRef))
            .onCompletion(MailboxCompleteHandler(dialogRef))
            .flowOn(Dispatchers.IO)
            .collect(MailboxCollector(callback, accountRef))
    }
}
