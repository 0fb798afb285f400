package app.dispatch2

import app.attachment.AttachmentAdapter
import app.folder.AppExecutor
import app.downloads.DI_Attachment
import kotlin.jvm.internal.Lambda

/**
 * The kind of [ComposableBlock] that nothing in the program creates (9: a finished attachment
 * download handed to the older attachment adapter), whose classes no file holds; moved here
 * unchanged.
 */
class ComposableBlockBranches(val open: Int, val typeKey: Any?, val clauseId: Any?) :
    Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (open) {
            9 -> {
                val attachment = typeKey as DI_Attachment
                attachment.finished = true
                AppExecutor.runOnMain(AdStateObserver(23, clauseId as AttachmentAdapter?, attachment))
                Unit
            }
            else -> Unit
        }
    }
}
