/*
 * Builds the side menu as a Single. It loads the account's folders, passes them through
 * SideMenuBuilder, and then turns the result into a SideMenuState with
 * SideMenuMapper.groupCombiner. It also holds the class table that decides which folder types
 * appear in the menu at all.
 */
package sidemenu2

import android.content.ContextWrapper
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SelfFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonBillFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonPromotionFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonShoppingFolder
import net.daum.android.mail.legacy.model.folder.daum.CinnamonSocialFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumCafeFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumInvoiceFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder
import app.mail.sync3.SortComparator
import app.mail.sync5.MailSyncHelper
import app.folder.RxHelper
import io.reactivex.Single

object SideMenuFactory {
    /**
     * The builder and the combiner run inside Single.map, once for the emitted folder list. The
     * declared type is Any?, but the value emitted is the SideMenuState made by groupCombiner.
     */
    fun buildSideMenu(context: ContextWrapper, account: Account): Single<Any?> {
        val folderList = MailSyncHelper.getFolderList(context, account)
        val sideMenu = folderList.map(SideMenuBuilder(context, account))
        // The scheduler transformer from RxHelper is applied last, so it covers the load and both
        // map steps. The method name is used as it stands.
        return sideMenu.map(SideMenuMapper.groupCombiner)
            .compose(RxHelper.applyScheudlerSingle())
    }

    /**
     * 순서가 정해진 폴더만 골라 정렬
     */
    fun sortedKnownFolders(folderList: List<SFolder>) = folderList.filter {
        // Matching uses the folder's exact runtime class as a map key. A subclass of a listed
        // class is therefore not matched and is dropped from the menu. Only the keys are read
        // here; the final order comes from SortComparator(14).
        folderSortOrder.containsKey(it::class.java)
    }.sortedWith(SortComparator(14))


    /**
     * 사이드 메뉴 폴더 순서
     */
    val folderSortOrder = mapOf<Class<out SFolder>, Int>(
        DaumAllFolder::class.java to 1,
        AllFolder::class.java to 1,

        InboxFolder::class.java to 2,

        DaumSelfFolder::class.java to 3,
        SelfFolder::class.java to 3,

        DaumSentFolder::class.java to 4,
        SentFolder::class.java to 4,

        DraftsFolder::class.java to 5,
        DaumReserveFolder::class.java to 6,

        UserFolder::class.java to 100,

        DaumInvoiceFolder::class.java to 101,
        CinnamonBillFolder::class.java to 101,
        CinnamonShoppingFolder::class.java to 102,
        DaumCafeFolder::class.java to 103,
        CinnamonSocialFolder::class.java to 103,
        CinnamonPromotionFolder::class.java to 104,
        DaumScrapFolder::class.java to 105,

        ArchiveFolder::class.java to 201,

        DaumSpamFolder::class.java to 204,
        SpamFolder::class.java to 204,
        TrashFolder::class.java to 205,
    )

    val specialFolderTypes = setOf(
        DaumAllFolder::class.java,
        AllFolder::class.java,
        InboxFolder::class.java,
        DaumSentFolder::class.java,
        SentFolder::class.java,
        DaumSelfFolder::class.java,
        SelfFolder::class.java,
    )
}
