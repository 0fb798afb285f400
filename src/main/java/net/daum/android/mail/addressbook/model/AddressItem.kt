/*
 * Defines the common contract for address entries, whether individual or group: display formats,
 * identity, search keys, bubble creation, type and selection state. Items are Serializable and
 * Comparable so they can be passed between components and sorted.
 */
package net.daum.android.mail.addressbook.model

import mail.address.AddressSource
import android.content.Context
import java.io.Serializable
import net.daum.android.mail.common.ui.bubble.view.Bubble
import net.daum.android.mail.common.ui.bubble.view.WriteBubble

interface AddressItem : Serializable, Comparable<AddressItem> {
    fun toDisplayString(): String

    fun toFormattedString(): String

    fun toShortString(): String

    fun description(): String

    fun uniqueId(): String

    fun getName(): String

    fun getEmail(): String

    fun getJaso(): String

    fun getRegDate(): Long

    fun getSuggestKey(): String {
        return getName() + "-" + getEmail()
    }

    fun createBubble(
        context: Context,
        validCheck: Boolean,
        fromReadFragment: Boolean,
    ): Bubble

    fun createBubble(context: Context, validCheck: Boolean): WriteBubble

    fun isGroup(): Boolean

    fun getType(): AddressSource

    var isSelected: Boolean

    fun validateEmail(): Boolean
}
