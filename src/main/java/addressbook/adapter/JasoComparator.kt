/*
 * Orders address items by comparing their getJaso strings with a Collator for the app's current
 * locale.
 */
package addressbook.adapter

import app.folder.AppUtils
import java.text.Collator
import net.daum.android.mail.addressbook.model.AddressItem

object JasoComparator : Function2<AddressItem, AddressItem, Int> {
    override fun invoke(one: AddressItem, two: AddressItem): Int {
        val jasoOne = one.getJaso()
        val jasoTwo = two.getJaso()
        // A new Collator is obtained on every comparison.
        return Collator.getInstance(AppUtils.getCurrentLocale()).compare(jasoOne, jasoTwo)
    }
}
