/*
 * Concrete single-email address entry that maps to and from the DaumAddress entity and supplies
 * its display strings, identity key, validation and ordering. Its equality and hashCode both use
 * email, name, accountId and id, so equal items hash alike.
 */
package net.daum.android.mail.addressbook.model

import entity.DaumAddress
import mail.address.AddressSource
import android.text.TextUtils
import app.write.address.EmailUtils
import app.ui.MailStringUtils
import net.daum.android.mail.legacy.model.Account
import java.util.Date

open class DaumAddressItem(
    accountId: Long,
    id: Long,
    name: String,
    email: String,
    jaso: String,
    regDate: Long,
    addressType: AddressSource,
) :
    AbstractAddressItem(accountId, id, name, jaso, regDate, addressType) {
    private val email: String = email

    /**
     * Builds a new entry for an account with id -1, a jaso derived from the name and the current
     * time as its registration date.
     */
    constructor(account: Account, name: String, email: String) : this(
        account.id,
        -1,
        name,
        email,
        MailStringUtils.normalizeHangul(name),
        Date().time,
        AddressSource.DAUM_ADDRESS,
    )

    constructor(daumAddress: DaumAddress) : this(
        daumAddress.accountId,
        daumAddress.addressId,
        daumAddress.name,
        daumAddress.email,
        daumAddress.jaso,
        daumAddress.regDate,
        typeOf(daumAddress.typeName),
    )

    override fun description(): String {
        return getEmail()
    }

    override fun uniqueId(): String {
        var email = getEmail().lowercase()

        if (email.endsWith("@daum.net")) email = email.replace("@daum.net", "")
        return email
    }

    override fun validateEmail(): Boolean {
        return EmailUtils.isValidEmail(getEmail())
    }

    override fun compareTo(other: AddressItem): Int {
        // Any other AddressItem implementation compares as equal to this one.
        if (other !is DaumAddressItem) return 0

        // Order is accountId, then id, then name, then email.
        var cmp: Int = java.lang.Long.compare(this.accountId, other.accountId)
        if (cmp != 0) return cmp

        cmp = java.lang.Long.compare(id, other.id)
        if (cmp != 0) return cmp

        cmp = getName().compareTo(other.getName())
        if (cmp != 0) return cmp

        cmp = getEmail().compareTo(other.getEmail())
        if (cmp != 0) return cmp

        return java.lang.Long.compare(id, other.id)
    }

    override fun toString(): String {
        if (TextUtils.isEmpty(getName())) return id.toString() + " " + getEmail() + " " + getJaso()
        return id.toString() + " " + getName() + " " + getEmail() + " " + getJaso()
    }

    override fun equals(other: Any?): Boolean {
        var isEquals = false
        if (other is DaumAddressItem) {
            isEquals = (this.getEmail() == other.getEmail() && this.getName() == other.getName()
                    && this.accountId == other.accountId && this.id == other.id)
        }
        return isEquals
    }

    override fun hashCode(): Int {
        return (id.toString() + "" + this.accountId + this.getEmail() + this.getName()).hashCode()
    }

    override fun getEmail(): String {
        return email
    }

    /**
     * Builds a new entity on each access from the current values, storing the source as
     * addressType.label.
     */
    val daumAddress: DaumAddress
        get() = DaumAddress(
            null, this.accountId, this.id, this.getName(), this.getJaso(), this.getEmail(),
            getRegDate(), addressType.label,
        )

    override fun toDisplayString(): String {
        if (TextUtils.isEmpty(getName())) return getEmail()

        val sb: StringBuilder = StringBuilder()
        sb.append(getName())
            .append(" <")
            .append(getEmail())
            .append(">")
        return sb.toString()
    }

    override fun toShortString(): String {
        // Uses the name, or the email when the name is empty, shortened by ellipsize with a limit
        // of 15.
        return MailStringUtils.ellipsize(
            15,
            if (TextUtils.isEmpty(getName())) getEmail() else getName(),
        )
    }

    override fun toFormattedString(): String {
        if (TextUtils.isEmpty(getName())) return getEmail()
        return String.format("\"%s\" <%s>", getName(), getEmail())
    }

    companion object {
        private fun typeOf(value: String): AddressSource {
            // The match is exact and case-sensitive, so "daum_address" or any unknown label maps
            // to ETC.
            when (value) {
                "DAUM_ADDRESS" -> return AddressSource.DAUM_ADDRESS
                "RECENT_ADDRESS" -> return AddressSource.RECENT_ADDRESS
                "LOCAL" -> return AddressSource.LOCAL
                else -> return AddressSource.ETC
            }
        }
    }
}
