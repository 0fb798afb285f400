/*
 * Drives the side menu's account list by binding an adapter and an add-account footer to the
 * fragment's ListView, reacting to view-model events and handling taps. The object must be built
 * after the fragment's view exists, because listView is fetched with requireView during
 * construction. Tapping an account switches to the folder list and, for a different account, makes
 * it the displayed account and goes home. The footer opens the add-account flow, or shows a limit
 * dialog once there are ten accounts.
 */
package net.daum.android.mail.sidemenu.view

import app.list.AccountListAdapter
import account.AccountManager2
import android.content.Intent
import app.folder.AppUtils
import app.update.EnvManager
import dialog.CustomDialogBuilder
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity
import app.result.TiaraAnalytics
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.Account
import io.reactivex.android.schedulers.AndroidSchedulers
import app.mail.ListMode
import app.mail.SideMenuFragment
import app.mail.SideMenuViewModel
import app.sidemenu.AccountMenuStateListener
import app.ui.DisplayUtils
import android.view.LayoutInflater

class AccountMenuListView(
    override val fragment: SideMenuFragment,
    val viewModel: SideMenuViewModel
) : BaseView(fragment), AdapterView.OnItemClickListener, View.OnClickListener {

    val listView = fragment.requireView().findViewById<ListView>(R.id.account_listview)
    val adapter = AccountListAdapter(fragment.requireContext()) { true }

    override fun bindViewModel() {
        // The footer is inflated with the list as parent only for layout params and is added
        // before the adapter is set, which older ListView versions require.
        val footer = LayoutInflater.from(baseActivity).inflate(R.layout.side_menu_account_list_footer, listView, false)
        // Joins the two strings with a space for accessibility services.
        footer.contentDescription = getStringById(R.string.add_account) + " " + getStringById(R.string.accessibility_button)
        footer.setOnClickListener(this)
        DisplayUtils.applyRippleForeground(baseActivity, footer)
        listView.addFooterView(footer)
        listView.adapter = adapter
        adapter.refresh()
        listView.onItemClickListener = this
    }

    override fun onEvent(disposables: CompositeDisposable) {
        val accountEvents = viewModel.eventSubject
        val condition = AccountMenuStateListener(this, 0)
        // The instance built with 0 decides which events pass, and its result is cast to Boolean;
        // delivery then moves to the main thread before the instance built with 1 handles each
        // event.
        val observable = accountEvents.filter { condition(it) as Boolean }.observeOn(AndroidSchedulers.mainThread())
        val onNext = AccountMenuStateListener(this, 1)
        // Errors go to ERROR_CONSUMER, and the subscription joins the caller's disposables so the
        // caller controls its disposal.
        val subscriber = observable.subscribe({ onNext(it) }, Functions.ERROR_CONSUMER)
        disposables.add(subscriber)
    }

    override fun onClick(view: View?) {
        view?.also {
            when (it.id) {
                R.id.add_account_footer_layer -> {
                    MailHelper.getTaskManager().trackEvent(baseActivity, "메뉴_계정추가", null)
                    // For example, 9 accounts open the presets list, while 10 or more show the
                    // notice dialog.
                    val accountCount = AccountManager2.instance.getAccounts().size
                    // Below 10 accounts the add flow (account presets) opens. At 10 or more, the
                    // account limit notice shows instead.
                    if (accountCount < 10) {
                        AppUtils.startActivitySafely(baseActivity, Intent(baseActivity, AccountPresetsListActivity::class.java))
                    } else {
                        baseActivity.showDialog(CustomDialogBuilder(baseActivity).apply {
                            setTitle(R.string.notice)
                            // The 10 passed to the format matches the limit checked above.
                            message = baseActivity.getString(R.string.account_limit_max_format, 10)
                            setRightButtonText(R.string.dialog_button_ok)
                        }.createDefaultDialog())
                    }
                }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val account: Account = adapter.accounts[position]
        // The folder list is shown even for the current account; only a different account triggers
        // it becomes the displayed account and the app goes home.
        viewModel.setState(ListMode.FOLDER_LIST, true)
        if (!viewModel.isCurrentAccount(account)) {
            // Stores the tapped account as the default display account before going home.
            EnvManager.getInstance().setDefaultDisplayAccountId(account.id)
            AppUtils.goHome(baseActivity, null, false, false)
        }
    }

    override fun run() {
    }
}
