/*
 * Fills the side menu's account header with the profile image, the name and domain, and a
 * merge-account layer shown only for cookie-type accounts. bindViewModel and onRestart both run
 * updateProfile and then updateMergeAccount. Every non-null eventSubject value reruns
 * bindViewModel on the main thread, so the header is rewritten as a whole each time.
 */
package net.daum.android.mail.sidemenu.view

import app.sidemenu.ClickActionListener
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import auth.token.TokenType
import app.mail.util2.MailUtils.setTextBoldStyle
import app.mail.util2.MailUtils.setTextViewBold
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.settings.MainSettingActivity
import avatar.ProfileImageBinder
import profile.extract.ProfileExtractRequestModel
import app.mail.SideMenuFragment
import app.mail.SideMenuViewModel
import app.view.animation.OneTimeClickListener
import app.view.animation.startActivityFrom
import util.MailUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable

class ProfileView(override val fragment: SideMenuFragment, val viewModel: SideMenuViewModel) : BaseView(fragment) {
    private val profileText = fragment.requireView().findViewById<TextView>(R.id.side_menu_profile_text)
    private val profileName = fragment.requireView().findViewById<TextView>(R.id.side_menu_profile_name)
    private val profileDomain = fragment.requireView().findViewById<TextView>(R.id.side_menu_profile_domain)
    /**
     * These lookups may return null, so every use below goes through safe calls.
     */
    private val accountLayer: ViewGroup? = fragment.requireView().findViewById(R.id.merge_account_layer)
    private val accountButton: View? = fragment.requireView().findViewById(R.id.merge_account_button)
    private val accountDivider: View? = fragment.requireView().findViewById(R.id.merge_account_divider)

    override fun onRestart() {
        super.onRestart()
        updateProfile()
        updateMergeAccount()
    }

    override fun bindViewModel() {
        updateProfile()
        updateMergeAccount()
    }

    /**
     * The click listener is set again on each call for cookie accounts. It is not removed when the
     * layer is hidden.
     */
    fun updateMergeAccount() {
        if (viewModel.account.accountType == TokenType.DAUM_COOKIE) {
            accountLayer?.visibility = View.VISIBLE
            accountDivider?.visibility = View.VISIBLE
            // The merge button starts the account integration login for this account.
            accountButton?.setOnClickListener(OneTimeClickListener(accountButton, ClickActionListener(this, 0)))
        } else {
            accountLayer?.visibility = View.GONE
            accountDivider?.visibility = View.GONE
        }
    }

    fun updateProfile() {
            // The avatar is bound into profileText from the email, with an empty string when the
            // email is null, and the account name.
            ProfileExtractRequestModel(viewModel.account.email ?: "", viewModel.account.name, null, false, false).let {
                ProfileImageBinder.bind(baseActivity, it, profileText)
            }

            if (viewModel.account.isCombined) {
                profileDomain.visibility = View.GONE

                profileName.text = viewModel.account.displayName
                setTextBoldStyle(profileName, true)

            } else {
                profileDomain.visibility = View.VISIBLE

                (viewModel.account.email.split("@").let { Pair(it[0], it[1]) }).let {

                    profileName.text = it.first
                    profileDomain.text = "@" + it.second

                    setTextBoldStyle(profileName, false)
                    setTextViewBold(profileName, true)
                }
            }
        // Keeps the folder list's content description in step with the account shown here, using
        // the same text as FolderMenuListView.refreshList.
        fragment.folderListView.contentDescription = viewModel.account.displayName + fragment.getString(R.string.accessibility_sidemenu_folder)
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // Any non-null event rebinds the whole header, whatever the event's value.
        val observable = viewModel.eventSubject.filter { it != null }.map { viewModel.account }
                .observeOn(AndroidSchedulers.mainThread())
        val observer = LambdaObserver({ _: Account -> bindViewModel() }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        observable.subscribe(observer)
        disposables.add(observer)
    }

    override fun onRelease() {
    }
}
