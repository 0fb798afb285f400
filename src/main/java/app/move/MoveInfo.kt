package app.move

import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.SMessage

/**
 * Represents move information.
 * from 메일옮길때 from folder 와 to folder history
 */
data class MoveInfo(val accountId: Long, val history: SHistory, val fromFolder: SFolder, val toFolder: SFolder, val movedList: List<SMessage?>)
