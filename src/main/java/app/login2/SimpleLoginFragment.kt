package app.login2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import app.notify2.MailRepository
import sdk.R

/**
 * The saved simple-login accounts (the system accounts MailRepository keeps for the sign-in), for
 * LoginActivity's SIMPLE_LOGIN mode. Tapping one opens the sign-in bridge for that login id; the
 * footer's other-login button opens it with no id (the host's showLoginFragment). Both go on the
 * back stack, so back returns to this list.
 */
class SimpleLoginFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val listView = ListView(context)
        val loginIds = MailRepository.getAccounts(context).map { it.name }
        val footer = inflater.inflate(R.layout.daum_login_sdk_simple_login_account_footer_item_view, listView, false)
        footer.findViewById<View>(R.id.other_login).setOnClickListener {
            (activity as? LoginBridgeListener)?.showLoginFragment(true)
        }
        listView.addFooterView(footer, null, false)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, loginIds)
        listView.setOnItemClickListener { _, _, position, _ -> openBridge(loginIds[position]) }
        return listView
    }

    private fun openBridge(loginId: String) {
        parentFragmentManager.commit {
            addToBackStack(LoginBridgeFragment::class.simpleName)
            replace(R.id.fragment_container, LoginBridgeFragment().apply {
                arguments = Bundle().apply {
                    putString("kakao_login_id", loginId)
                }
            })
        }
    }
}
