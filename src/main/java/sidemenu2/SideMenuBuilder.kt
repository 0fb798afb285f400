/*
 * Turns a raw folder list into the pair that SideMenuMapper.groupCombiner expects: a map of the
 * unread, attachment and important folders, and the ordered list of side-menu entries. It is the
 * map step of SideMenuFactory.buildSideMenu. Known folders are sorted first. User folders are then
 * collected under one group entry framed by separator entries. When isIncomingCinnamon() is true,
 * folders that FolderTypes.isSpecialFolder accepts go under a second group. Notice and settings
 * entries end every list.
 */
package sidemenu2

import android.content.Context
import android.content.ContextWrapper
import app.view.animation.associateByKey
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import sidemenu.CustomFolder
import sidemenu.SideMenuClickHandler
import app.folder.FolderTypes

/**
 * folderList를 SideMenuClickHandler로 변환
 */
class SideMenuBuilder(context: ContextWrapper, val account: Account) :
        (Any?) -> Any? {
    val context: Context = context

    override fun invoke(p1: Any?): Any? {
        // The cast is unchecked, so a non-List input throws here, but a wrong element type only
        // fails later, where an element is used as an SFolder.
        val folderList = p1 as List<SFolder>
        // Built from the whole input list, not only the sorted known folders. Keys come from
        // folderLabel, the FolderTypes name or "UNKNOWN", and groupCombiner later looks up
        // "UNREAD", "ATTACH" and "STAR".
        val unreadMap = folderList.filter {
            when (it) {
                is UnreadFolder, is DaumUnreadFolder,
                is AttachFolder, is DaumAttachFolder,
                is ImportantFolder, is DaumImportantFolder,
                -> true
                else -> false
            }
        }.associateByKey(SideMenuMapper.folderKeySelector)

        // 순서가 정해진 폴더만 골라 정렬
        val folders = SideMenuFactory.sortedKnownFolders(folderList)

        // Entries are appended in the order of the sorted folders, so each group header lands
        // where the first folder of its kind appears.
        val sideMenuList = mutableListOf<SideMenuClickHandler>()
        // Both group holders stay null until the first matching folder arrives. A null value tells
        // the loop that the header and its separators are not yet in the list.
        var userFolders: SideMenuClickHandler? = null
        var sortFolders: SideMenuClickHandler? = null

        // The UserFolder check comes first, so a user folder always joins the user group, even if
        // it would also pass the special-folder test.
        folders.forEach {
            when {
                // 사용자 폴더
                it is UserFolder -> {
                    // For the first user folder, the list grows by [-4 separator, -2 group, -6
                    // separator]. Later user folders are only appended to the group's items.
                    if (userFolders == null) {
                        // 구분자
                        val sideMenuClickHandler = SideMenuClickHandler(folder = CustomFolder("", -4L))

                        sideMenuList.add(sideMenuClickHandler)

                        val folderName = context.getString(R.string.folder_name_user_mailbox)
                        userFolders = SideMenuClickHandler(folder = CustomFolder(folderName, -2L),
                            items = mutableListOf())

                        sideMenuList.add(userFolders!!)

                        // 구분자
                        sideMenuList.add(SideMenuClickHandler(folder = CustomFolder("", -6L)))
                    }
                    // items is non-null here, because the group was created with a mutable list.
                    userFolders!!.items?.add(it)
                }

                // 메일 정렬 폴더 정렬 메뉴 분리
                account.isIncomingCinnamon() && FolderTypes.isSpecialFolder(it) -> {
                    // Only the first special folder builds the header. Later ones are only
                    // appended to sortFolders' items.
                    if (sortFolders == null) {
                        // If a user group exists, the list goes from [-4, -2, -6] to [-4, -2, -5,
                        // -3, -6]. Without a user group it becomes [-4, -3, -6].
                        if (userFolders != null) {
                            // 사용자 메일함이 이미 있으면 -6 구분자를 지우고 -5 구분자 추가
                            sideMenuList.removeIf(FunctionPredicate(SideMenuMapper.separatorFilter))
                            sideMenuList.add(SideMenuClickHandler(folder = CustomFolder("", -5L)))
                        } else {
                            // 구분자
                            sideMenuList.add(SideMenuClickHandler(folder = CustomFolder("", -4L)))
                        }

                        val folderName = context.getString(R.string.folder_name_sort_mailbox)
                        sortFolders = SideMenuClickHandler(folder = CustomFolder(folderName, -3L),
                            items = mutableListOf())

                        sideMenuList.add(sortFolders!!)

                        // 구분자
                        sideMenuList.add(SideMenuClickHandler(folder = CustomFolder("", -6L)))
                    }
                    sortFolders!!.items?.add(it)
                }
                else -> {
                    // Any other known folder becomes its own top-level entry, keeping its sorted
                    // position.
                    sideMenuList.add(SideMenuClickHandler(folder = it))
                }
            }
        }

        // 테스트 페이지
        if (MailApplication.debugForceLog) {
            // Added only when MailApplication.debugForceLog is set, and placed before the notice
            // and settings entries.
            sideMenuList.add(SideMenuClickHandler(folder = CustomFolder("테스트페이지", -11L)))
        }

        // The notice entry is -8. Its icon array repeats one drawable in the first two slots and
        // the dark drawable in the last two.
        sideMenuList.add(
            SideMenuClickHandler(folder = CustomFolder(
                context.getString(R.string.setting_notice_title),
                -8L,
                intArrayOf(
                    R.drawable.side_i_notice,
                    R.drawable.side_i_notice,
                    R.drawable.side_i_notice_dark,
                    R.drawable.side_i_notice_dark,
                ))))

        // The settings entry, -7, is always the last entry.
        sideMenuList.add(
            SideMenuClickHandler(folder = CustomFolder(
                context.getString(R.string.setting_title),
                -7L,
                intArrayOf(
                    R.drawable.side_i_setup,
                    R.drawable.side_i_setup_on,
                    R.drawable.side_i_setup_dark,
                    R.drawable.side_i_setup_on,
                ))))

        // Order matters: groupCombiner reads first as the map and second as the entry list.
        return Pair(unreadMap, sideMenuList)
    }
}
