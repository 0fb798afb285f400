/*
 * Collector at the end of the mailbox-creation flow. Each emitted folder array is logged as JSON,
 * and then the login result is handed to the callback on the main thread.
 */
package account.login

import app.login3.LoginCallback
import app.ui.Logger2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.mf.login.model.MailLoginAccount

class MailboxCollector(
    private val callback: LoginCallback?,
    private val accountRef: Ref.ObjectRef<MailLoginAccount?>
) : FlowCollector<Array<CinnamonFolderInfo>?> {
    override suspend fun emit(value: Array<CinnamonFolderInfo>?) {
        // A null array logs as the text null, because joinToString is reached only through the
        // safe call.
        Logger2.verbose(
            "LoginInterface",
            "[create mailbox] success ${value?.joinToString { folder -> ResponseMapper.jsonMapper(folder) as String }}"
        )
        // The result is delivered on the main thread.
        withContext(Dispatchers.Main, MailLoginResultJob(callback, accountRef))
    }
}
