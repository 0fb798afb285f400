package app.mail.sync

import net.daum.android.mail.legacy.model.SMessage
import v4.AdRenderer

/**
 * The local page read for one folder sync: the request range that was read (range) and the
 * messages it gave (messages), which the server sync's range and the final result start from.
 */
class FolderSyncHandle {
    @JvmField
    var range: AdRenderer? = null

    @JvmField
    var messages: List<SMessage>? = null
}
