package net.daum.android.mail.sidemenu.view

import app.list.AccountListAdapter
import accounts.AccountHelper
import actions.AccountAction
import app.result.TiaraAnalytics
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import dialogs.FragmentAction
import io.reactivex.disposables.CompositeDisposable
import events.AccountEventHandler
import events.AccountEventMapper
import io.reactivex.internal.functions.Functions
import mail.sync4.MailHelper
import items.ConsumerWrapper
import lambda.FunctionWrapper
import navigation.FragmentRunner
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.Account
import observers.ObservableSubscriber
import operators.MapObservable
import operators.MappedObservable
import io.reactivex.android.schedulers.AndroidSchedulers
import sidemenu.AddAccountLauncher
import app.mail.ListMode
import app.mail.SideMenuFragment
import app.mail.SideMenuViewModel
import app.ui.DisplayUtils
import android.view.LayoutInflater

/**
 * Side menu list of accounts, with an add-account footer and switching between accounts.
 */
class AccountMenuListView(
    override val fragment: SideMenuFragment,
    val viewModel: SideMenuViewModel
) : BaseView(fragment), AdapterView.OnItemClickListener, View.OnClickListener {

    val listView = fragment.requireView().findViewById<ListView>(R.id.account_listview)
    val adapter = AccountListAdapter(fragment)

    override fun bindViewModel() {
        val footer = LayoutInflater.from(baseActivity).inflate(R.layout.side_menu_account_list_footer, listView, false)
        footer.contentDescription = getStringById(R.string.add_account) + " " + getStringById(R.string.accessibility_button)
        footer.setOnClickListener(this)
        DisplayUtils.applyRippleForeground(baseActivity, footer)
        // The footer is added before the adapter is set, which older ListView versions require.
        listView.addFooterView(footer)
        listView.adapter = adapter
        adapter.refresh()
        listView.onItemClickListener = this
    }

    override fun onEvent(disposables: CompositeDisposable) {
        val accountEvents = viewModel.accountEvents
        val mapper = FunctionWrapper(28, AccountEventMapper.INSTANCE)
        val mapped = MapObservable(accountEvents, mapper, 1)
        val condition = FunctionWrapper(29, AccountEventHandler(this, 0))
        // Handlers run on the main thread because they touch views.
        val observable = MappedObservable(mapped, condition, 0).observeOn(AndroidSchedulers.mainThread())
        val onNext = ConsumerWrapper(4, AccountEventHandler(this, 1))
        val subscriber = ObservableSubscriber(onNext, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION)
        observable.subscribe(subscriber)
        // Held by the bag, so clearing the bag ends the subscription.
        disposables.add(subscriber)
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.add_account_footer_layer -> {
                    MailHelper.getTaskManager().trackEvent(baseActivity, "메뉴_계정추가", null)
                    val accountCount = AccountHelper.getAccountManager().accountCount
                    // Below 10 accounts the add flow opens. At 10 or more, FragmentAction 14 runs
                    // instead.
                    if (accountCount < 10) {
                        FragmentRunner.run(fragment, AddAccountLauncher.INSTANCE)
                    } else {
                        FragmentRunner.run(fragment, FragmentAction(fragment, 14))
                    }
                }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions index adapter.accounts directly; the footer has its own listener and goes
        // through onClick.
        val account: Account = adapter.accounts[position]
        // The folder list is shown even for the current account; only a different account triggers
        // AccountAction.
        viewModel.setState(ListMode.FOLDER_LIST, true)
        if (!viewModel.isCurrentAccount(account)) {
            FragmentRunner.run(fragment, AccountAction(2, account, viewModel))
        }
    }

    override fun run() {
    }
}
