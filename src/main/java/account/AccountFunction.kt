/*
 * Bundles seven small callbacks in one function type, selected by the type code fixed at
 * construction; the shared instances 0 to 6 cover each code. Invoke casts its argument to what the
 * selected case expects, so an argument of the wrong kind throws ClassCastException. Some cases
 * act and return Unit, and others return a Boolean or a list of domains.
 */
package account

import android.os.Message
import mail.sync.request.EventBus
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.AccountSettings
import util.MailUtils
import org.w3c.dom.NodeList
import org.xml.sax.InputSource
import widget.updateWidgets
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

class AccountFunction(private val type: Int) : (Any?) -> Any? {
    companion object {
        val INSTANCE_0 = AccountFunction(0)
        val INSTANCE_1 = AccountFunction(1)
        val INSTANCE_2 = AccountFunction(2)
        val INSTANCE_3 = AccountFunction(3)
        val INSTANCE_4 = AccountFunction(4)
        val INSTANCE_5 = AccountFunction(5)
        val INSTANCE_6 = AccountFunction(6)
    }

    /**
     * Type 2 returns true when the account is Gmail with a token. Every other type returns true
     * only when userid and incomingUserid are both null or empty. Invoke calls this for types 2
     * and 4.
     */
    fun checkAccount(account: Account): Boolean {
        var noUserId = false
        when(type) {
            2 -> return account.isGmailWithToken
            else -> {
                val userid = account.userid
                if (userid == null || "".equals(userid)) {
                    val incomingUserid = account.incomingUserid
                    if (incomingUserid == null || "".equals(incomingUserid)) {
                        noUserId = true
                    }
                }
                return noUserId
            }
        }
    }

    override fun invoke(p1: Any?): Any? {
        when(type) {
            0 -> {
                // Type 0: refreshes widgets for each id, and any id of zero or below refreshes
                // with 0; e.g. [5, -1] updates 5 and then 0. A message with what 700 is then
                // posted on the EventBus.
                for (accountId in p1 as LongArray) {
                    if (accountId > 0) {
                        updateWidgets(MailApplication.getInstance().applicationContext, accountId)
                    } else {
                        updateWidgets(MailApplication.getInstance().applicationContext, 0)
                    }
                }
                val upSyncMessage = Message.obtain()
                upSyncMessage.what = 700
                EventBus.post(upSyncMessage)
            }
            1 -> {
                Logger2.reportError("[accountManager] checkRemovedAccount", p1 as Throwable)
            }
            2 -> return checkAccount(p1 as Account)
            3 -> {
                val account = p1 as Account
                AccountSettings(account).setLastSyncTime(System.currentTimeMillis())
                // The notification id is the account id plus 3000, e.g. account 12 cancels 3012.
                MailUtils.cancelNotification(account.id.toInt() + 3000)
            }
            4 -> return checkAccount(p1 as Account)
            5 -> {
                val message = (p1 as Throwable).localizedMessage
                // Type 5: true only when the error text names the kakao_account_id column as
                // missing; a null message gives false.
                return message != null && message.contains("no such column: kakao_account_id")
            }
            else -> {
                // Default (type 6 and any other code): collects the domain attribute of every
                // provider element in the source, skipping providers that have none, and returns a
                // read-only copy.
                val domainList = ArrayList<String>()
                val path = XPathFactory.newInstance().newXPath()
                if (path != null) {
                    val providersNode = path.evaluate("//provider", p1 as InputSource, XPathConstants.NODESET) as? NodeList
                    if (providersNode != null) {
                        for (i in 0 until providersNode.length) {
                            val item = providersNode.item(i)
                            if (item != null) {
                                val attrMap = item.attributes
                                if (attrMap != null) {
                                    val node = attrMap.getNamedItem("domain")
                                    if (node != null) {
                                        domainList.add(node.nodeValue)
                                    }
                                }
                            }
                        }
                    }
                }
                return domainList.toList()
            }
        }
        // Types 0, 1 and 3 end here.
        return Unit
    }
}
