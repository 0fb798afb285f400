/*
 * A folder type that takes its display name from the bill string resource. It shows previews and
 * stars in the list, can be picked for the widget, and is left out of background sync.
 */
package net.daum.android.mail.legacy.model.folder.daum

import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder

class CinnamonBillFolder : DefaultFolder() {

    override fun isSpecial(): Boolean = false

    override fun getDisplayName(): String {
        return MailApplication.getInstance().resources.getString(R.string.folder_name_bill)
    }

    override fun isWidgetSelectable(): Boolean = true

    override fun isBackgroundSyncable(): Boolean = false

    override fun showPreviewInList(): Boolean = true

    override fun showStar(): Boolean = true

    override fun showFolderName(): Boolean = false

    /**
     * Delegates unchanged, so the icon pair comes from DefaultFolder.
     */
    override fun getFolderIcon(): IntArray = super.getFolderIcon()
}
