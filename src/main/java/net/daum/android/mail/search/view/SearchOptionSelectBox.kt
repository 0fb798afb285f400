package net.daum.android.mail.search.view

import account.AccountManager2
import android.content.Context
import android.util.AttributeSet
import net.daum.android.mail.R
import net.daum.android.mail.common.view.AbstractSelectableBox
import net.daum.android.mail.legacy.model.Account
import app.download4.ActionLambda
import app.folder.AppUtils
import app.list.SelectItem
import util.MailUtils

class SearchOptionSelectBox(val context2: Context, attrs: AttributeSet) : AbstractSelectableBox<Int>(context2, attrs) {
    val account: Account? = AccountManager2.instance.getDefaultAccount()
    // The accessors are renamed on the JVM, where getItems() is the box's item list function.
    @get:JvmName("getItemList")
    @set:JvmName("setItemList")
    var items = createItems(false)
    /**
     * 4096 is the combined option: the default and the fallback in setOption. 1, 2, 4, 8 and 16
     * are the single-field options.
     */
    private var selectedOption = 4096

    override fun getItems(): List<SelectItem> = items

    override val titleText: String
        get() = context2.getString(R.string.search_option_title)

    override val selectedItem: Int
        get() = selectedOption

    /**
     * Stores the value and updates the title before the listener is notified.
     */
    override fun onSelection(value: Any?) {
        selectedOption = value as Int

        setSelectedOption()

        listener?.accept(selectedOption)
    }

    fun createItems(isImap: Boolean): List<SelectItem> {
        val arrayLabel = if(isImap) {
            R.string.search_label_combined_lunar

        } else {
            R.string.search_label_combined_grep
        }

        return listOf(
            SelectItem(context2.getString(arrayLabel), 4096),
            SelectItem(context2.getString(R.string.search_label_sender), 1),
            SelectItem(context2.getString(R.string.write_to), 2),
            SelectItem(context2.getString(R.string.search_label_subject), 4),
            SelectItem(context2.getString(R.string.search_label_content), 8),
            SelectItem(context2.getString(R.string.search_label_attach), 16)
        )
    }

    fun setSelectedOption() {
        // The title is set to null when the selected value matches no item.
        title.text = items.find { it.value == selectedItem }?.desc

        title.contentDescription = "통합 옵션"
    }

    fun setOption(option: Int) {
        var selectedOption: Int = option

        // Any value outside the listed options is reset to 4096. For other values the listener is
        // told of the reset first; for 4096 itself it is not.
        when (option) {
            1, 2, 4, 8, 16 -> {}
            else -> {
                if (option != 4096) {
                    listener?.accept(4096)
                }
                selectedOption = 4096
            }
        }

        this.selectedOption = selectedOption

        setupUI()
    }

    // 메일박스 설정에 따른 UI 동작
    override fun setupUI() {
        // The title is not set directly here; ActionLambda kind 10 handles the account check result.
        val subscriptionLunar = AppUtils.checkAccountValid(account).doOnSuccess(ActionLambda(this, 10))

        MailUtils.subscribeSingleWithLog(subscriptionLunar, "check lunar")

    }

    companion object {
        /**
         * Index 0 is the 4096 entry, the first item in createItems.
         */
        val defaultIndex = 0
    }
}
