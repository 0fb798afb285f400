package app.eml

import attachment.AttachmentUriHelper
import java.io.File
import java.io.FileInputStream
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.FileAttachInfo

/**
 * Mode 0 opens an input stream for a path; any other mode returns the path of a [FileAttachInfo].
 */
class PathStreamOpener(val mode: Int) : (Any?) -> Any? {

	companion object {
		@JvmField
		val streamOpener = PathStreamOpener(0)

		@JvmField
		val pathGetter = PathStreamOpener(1)
	}

	override fun invoke(o: Any?): Any? {
		return when (mode) {
			0 -> {
				val path = o as String
				if (AttachmentUriHelper.containsUri(path)) {
					val applicationContext = MailApplication.getInstance().applicationContext
					AttachmentUriHelper.getInputStream(applicationContext, path, false)
				} else {
					FileInputStream(File(path))
				}
			}
			else -> {
				val info = o as FileAttachInfo
				info.path
			}
		}
	}
}
