package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.legacy.model.SMessage

internal object MoveWithAddressFolderIdParam : (SMessage) -> String {
    /**
     * The folder id sent comes from folderIfEmptyUpdate of the message.
     */
    override fun invoke(message: SMessage): String
          = message.getFolderIfEmptyUpdate()!!.folderId
}
