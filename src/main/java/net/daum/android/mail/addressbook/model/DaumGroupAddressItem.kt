/*
 * Represents an address-book group as an address item of source DAUM_ADDRESS, so a whole group can
 * sit among single addresses. It converts both ways with the GroupAddress entity: the entity's
 * childs go through convertListToArray on the way in, and the id list goes back through
 * convertToCommaConcat on the way out. Members are not held here; groupChildList builds a Maybe
 * that queries them through GroupAddressSource. Identity, ordering and hashing rest on account id,
 * group id and name, not on count or members.
 */
package net.daum.android.mail.addressbook.model

import android.util.Log
import app.address.GroupAddressSource
import app.folder.RxHelper
import app.mail.util.MailUtils
import entity.GroupAddress
import io.reactivex.Maybe
import app.address.AddressManager
import net.daum.android.mail.R
import mail.address.AddressSource
import app.ui.Logger2
import app.ui.MailStringUtils

class DaumGroupAddressItem(
    accountId: Long,
    id: Long,
    name: String,
    jaso: String,
    regDate: Long,
    val count: Long,
    val representEmail: String,
    val groupType: String,
    val childs: List<Long>
) :
    AbstractAddressItem(
        accountId,
        id,
        name,
        jaso,
        regDate,
        AddressSource.DAUM_ADDRESS
    ) {
    val TAG: String = "DaumGroupAddressItem"
    constructor(groupAddress: GroupAddress) : this(
        groupAddress.accountId,
        groupAddress.groupId,
        groupAddress.name,
        groupAddress.jaso,
        groupAddress.regDate,
        groupAddress.count,
        groupAddress.representEmail,
        groupAddress.groupType,
        convertListToArray(groupAddress.childs)
    )

    /**
     * Example: count 3 gives representEmail followed by the bubble_etc_template text filled with
     * "2"; count 1 gives representEmail alone; count 0 or below gives the literal "EMPTY".
     */
    override fun description(): String {
        if (count > 1) {
            return representEmail + " " + MailStringUtils.getTemplateSpanned(
                MailUtils.getApplicationInstance().getApplicationContext(),
                R.string.bubble_etc_template,
                (count - 1).toString()
            )
        } else if (count == 1L) {
            return representEmail;
        } else {
            return "EMPTY"
        }
    }

    /**
     * Builds a fresh entity on every read, passing null as its first argument and joining childs
     * again with convertToCommaConcat.
     */
    val daumGroupAddress: GroupAddress
        get() = GroupAddress(
            null,
            this.accountId,
            this.id,
            this.getName(),
            this.getJaso(),
            this.getRegDate(),
            this.count,
            this.representEmail,
            this.groupType,
            convertToCommaConcat(this.childs)
        )

    /**
     * Returns the inherited innerName, not representEmail.
     */
    override fun getEmail(): String = this.innerName

    /**
     * Each read builds a new Maybe; the GroupAddressSource query runs only when that Maybe is
     * subscribed, on the scheduler supplied by RxHelper.fromMailPoolScheduler().
     */
    val groupChildList: Maybe<List<AddressItem>>
        get() {
            // makes sure the shared address manager exists before the group query
            AddressManager.instance
            val accountId = this.accountId
            val id = this.id
            Logger2.printLog(Log.INFO, "DaumAddressManager", "getTypeList " + accountId + ", groupId: " + id)
            val source = GroupAddressSource(accountId, id)
            return Maybe.create<List<AddressItem>>(source).compose(RxHelper.fromMailPoolScheduler())
        }

    /**
     * Groups always pass, whatever their member emails are.
     */
    override fun validateEmail(): Boolean {
        return true
    }

    override fun toDisplayString(): String {
        return this.getName()
    }

    override fun toFormattedString(): String {
        return this.getName()
    }

    override fun toShortString(): String {
        return MailStringUtils.ellipsize(15, this.getName())
    }

    override fun toString(): String {
        return this.id.toString() + " " + this.getName() + " " + this.representEmail + "-(" + this.count + ") idList: " + this.childs
    }

    /**
     * Derived from the child ids alone, so two groups with equal child lists get the same unique
     * id.
     */
    override fun uniqueId(): String {
        return convertToCommaConcat(this.childs)
    }

    /**
     * Orders by account id, then group id, then name; any item that is not a group compares as 0,
     * that is, equal in order.
     */
    override fun compareTo(other: AddressItem): Int {
        if (other is DaumGroupAddressItem) {
            var result = 0
            result = this.accountId.compareTo(other.accountId)
            if (result != 0) {
                return result
            }
            result = this.id.compareTo(other.id)
            if (result != 0) {
                return result
            }
            result = this.getName().compareTo(other.getName())
            if (result != 0) {
                return result
            }
            result = this.id.compareTo(other.id)
            return result
        } else {
            return 0
        }
    }

    /**
     * Count, representEmail and childs are ignored; hashCode below uses the same three fields,
     * which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        return (other is DaumGroupAddressItem)
                && this.getName() == other.getName()
                && this.accountId == other.accountId
                && this.id == other.id
    }

    override fun hashCode(): Int {
        return ("" + this.id + this.accountId + this.getName()).hashCode()
    }
}
