/*
 * Shared base for the send-related notifications: it holds the optional WriteEntity and derives
 * the subject text and the draft state from it, and subclasses use these for their descriptions,
 * titles and intents.
 */
package app.send.progress

import android.content.Context

import content.AccountNotification
import content.Selectable

import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity

import notification2.BaseNotification

abstract class SendNotification(context: Context, account: Account?, writeEntity: WriteEntity?) :
    BaseNotification(
        context,
        account
    ), AccountNotification, Selectable {
    val entity: WriteEntity?

    init {
        this.entity = writeEntity
    }

    fun getSubjectOrDefault(): String {
        val writeEntity = this.entity
        val subject: CharSequence? = writeEntity?.subject
        // A null or empty subject falls back to the no_title string, so callers always get text
        // they can display.
        if (subject == null || subject.length == 0) {
            return context.getString(R.string.no_title)
        }
        return writeEntity?.subject ?: ""
    }

    fun isDraft(): Boolean {
        val writeEntity = this.entity
        return writeEntity != null && writeEntity.isDraft
    }

    override fun getSubtitle(): CharSequence {
        return getSubjectOrDefault()
    }

    override fun isEnabled(): Boolean {
        // Only SendingNotification instances report enabled; every other subclass returns false.
        return this is SendingNotification
    }

    override fun getLabel(): String {
        return "net.daum.android.mail.send"
    }
}
