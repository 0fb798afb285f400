/*
 * Drop-down for choosing the folder a search is limited to. Its list always starts with an
 * all-folder entry built for the default account, and setupUI rebuilds the rest from the DAO each
 * time it runs. The chosen folder is kept separately from the list and passed to the listener.
 * Both the constructor and setupUI use !! on the default account.
 */
package net.daum.android.mail.search.view

import account.AccountManager2
import android.content.Context
import android.util.AttributeSet
import app.dao.MailDao
import util.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.common.view.AbstractSelectableBox
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import app.search.ui.SearchOptionFolderObserver
import app.list.SelectItem

/**
 * Spinner 위접
 */
class SearchFolderSelectBox : AbstractSelectableBox<SFolder?> {

    private val context: Context
    /**
     * Rebuilding the list in setupUI does not replace this object, so it can point to an entry
     * from an earlier list.
     */
    private var selectedFolder: SFolder? = null
    private val folders = ArrayList<SFolder>()

    override val selectedItem: SFolder?
        get() = selectedFolder

    override fun onSelection(value: Any?) {
        // Any value other than an SFolder throws ClassCastException, and a listener that is set
        // must be a SearchOptionFolderObserver.
        value as SFolder
        selectedFolder = value
        setupUI()
        if (listener != null) {
            (listener as SearchOptionFolderObserver).accept(value)
        }
    }

    override fun getItems(): List<SelectItem> {
        return folders.map {
            SelectItem(it.displayName, it)
        }
    }

    override val titleText: String
        get() = context.getString(R.string.search_folder_title)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context

        // 기본 폴더 설정
        val account = AccountManager2.instance.getDefaultAccount()!!
        folders.add(MailUtils.createFolderWithCounts(context, account, DaumAllFolder::class.java).also {
            selectedFolder = it
        })
    }


    fun setFolderId(folderId: String) {
        // Matches by folderId among the folders loaded so far. With no match, the selection
        // becomes null and the title shows an empty string.
        selectedFolder = folders.firstOrNull { it.folderId == folderId }
        if (isAttachedToWindow) setupUI()
    }

    override fun setupUI() {
        title.text = selectedFolder?.displayName.orEmpty()
        title.contentDescription = selectedFolder?.displayName.orEmpty() + context.getString(R.string.accessibility_search_folder_dropdown)

        // 폴더 업데이트
        val account = AccountManager2.instance.getDefaultAccount()!!
        folders.apply {
            clear()

            add(MailUtils.createFolderWithCounts(context, account, DaumAllFolder::class.java))

            addAll(MailDao.getInstance().getFolders(getContext(), account).filterNotNull())
        }
    }
}
