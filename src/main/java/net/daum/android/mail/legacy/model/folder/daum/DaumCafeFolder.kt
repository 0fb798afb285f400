/*
 * A folder type labelled by the cafe string resource. It shows previews and stars, can be picked
 * for the widget, is left out of background sync, and hides the folder name.
 */
package net.daum.android.mail.legacy.model.folder.daum

import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder

class DaumCafeFolder : DefaultFolder() {

    override fun isSpecial(): Boolean = false


    /**
     * Resolved through the application instance on every call, so the text follows the current
     * resources.
     */
    override fun getDisplayName(): String {
        return MailApplication.getInstance().resources.getString(R.string.folder_name_cafe)
    }

    override fun showPreviewInList(): Boolean = true

    override fun showStar(): Boolean = true

    override fun isWidgetSelectable(): Boolean = true

    override fun isBackgroundSyncable(): Boolean = false

    override fun showFolderName(): Boolean = false

    /**
     * Replaces the inherited icon with a two-element array of cafe mail drawables.
     */
    override fun getFolderIcon(): IntArray =
        intArrayOf(R.drawable.side_i_cafemail, R.drawable.side_i_cafemail_on)
}
