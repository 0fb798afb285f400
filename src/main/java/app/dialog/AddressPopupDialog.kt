/*
 * Shows a dialog for one mail address: the address, the name, a profile image, and buttons to
 * write a mail, add the address to the device contacts or the server address book, and block or
 * unblock it. onCreate binds the views, routes the four buttons to onClick, and starts
 * loadBlockStatus only when isIncomingCinnamon is true; otherwise the bottom layer is hidden. The
 * work for the status load and for the add, block and unblock actions runs through Rx Singles
 * whose results go to ReadAddressResultConsumer instances tagged 0 to 4. The blocked flag chooses
 * between block and unblock, and onStop disposes only the status load.
 */
package app.dialog

import app.notify2.MailNotifier
import account.AccountManager2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.base.BaseAppCompatActivity
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import app.folder.AppUtils
import app.folder.RxHelper
import app.notify2.MailRepository
import app.result.TiaraAnalytics
import colorspace.MultiTypeHandler
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import mail.widget.ThemedDialog
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.BubbleAddressItem
import net.daum.android.mail.legacy.model.Account
import avatar.ProfileImageBinder
import profile.extract.ProfileExtractRequestModel
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import java.util.regex.Pattern

class AddressPopupDialog(activity: BaseAppCompatActivity, account: Account, addressItem: AddressItem) : ThemedDialog(activity), View.OnClickListener {
    /**
     * The host activity is held weakly, so this dialog alone does not keep it reachable. onClick
     * and showConfirmSnackbar dereference get() with !!, so they throw if the activity is already
     * gone.
     */
    @JvmField
    val contextRef: WeakReference<BaseAppCompatActivity> = WeakReference(activity)
    val account: Account
    @JvmField
    val addressItem: AddressItem
    lateinit var addressText: TextView
    lateinit var nameText: TextView
    lateinit var profileText: TextView
    lateinit var bottomLayer: ViewGroup
    lateinit var blockAddressText: TextView
    @JvmField
    var blocked: Boolean = false
    /**
     * Holds only the status load from loadBlockStatus. The subscriptions started in onClick are
     * not stored here, so onStop does not cancel them.
     */
    var blockSubscription: Disposable? = null

    init {
        this.account = account
        this.addressItem = addressItem
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setDimAmount(0.4f)
        setContentView(R.layout.dialog_address_action)
        addressText = findViewById<TextView>(R.id.addr_popup_addrress)
        nameText = findViewById<TextView>(R.id.addr_popup_name)
        profileText = findViewById<TextView>(R.id.addr_popup_profile)
        bottomLayer = findViewById<ViewGroup>(R.id.layer_bottom)
        blockAddressText = findViewById<TextView>(R.id.dialog_blockaddress_text)
        // Each of these buttons calls onClick, which branches on the view id.
        val ids = intArrayOf(R.id.dialog_write_mail, R.id.dialog_add_address, R.id.dialog_add_address_daum, R.id.dialog_deny_receive_daum)
        for (i in ids.indices) {
            val btn = findViewById<View>(ids[i])
            btn.setOnClickListener(this)
        }
        addressText.setText(addressItem.getEmail())
        nameText.setText(addressItem.getName())
        // Only a BubbleAddressItem carries an SPF result. Any other AddressItem builds the profile
        // request with isSPFPassed false.
        var isSPFPassed: Boolean = false
        if (addressItem is BubbleAddressItem) {
            isSPFPassed = addressItem.isSPFPassed
        }
        // If the activity has been collected, get() returns null and this cast throws.
        val con: Context = contextRef.get() as Context
        val req: ProfileExtractRequestModel = ProfileExtractRequestModel(addressItem.getEmail(), addressItem.getName(), null, isSPFPassed, false, false)
        ProfileImageBinder.bind(con, req, profileText)
        // The block section applies only to accounts where isIncomingCinnamon is true, and the
        // status load starts before the layer becomes visible.
        if (!account.isIncomingCinnamon()) {
            bottomLayer.setVisibility(View.GONE)
        } else {
            loadBlockStatus()
            bottomLayer.setVisibility(View.VISIBLE)
        }
        setCanceledOnTouchOutside(true)
    }

    // Hides the block option for the user's own address, then loads the block state in the background.
    fun loadBlockStatus() {
        val emailPattern: Pattern = AccountManager2.EMAIL_PLUS_PATTERN
        val eAccount: Account?
        val accountManager = AccountManager2.instance
        eAccount = accountManager.getDefaultAccount()
        if (eAccount != null && eAccount.getEmail().equals(addressItem.getEmail(), true)) {
            findViewById<View>(R.id.divider_3).setVisibility(View.GONE)
            findViewById<View>(R.id.dialog_deny_receive_daum).setVisibility(View.GONE)
        }
        // The status call (the account's deny list, which ReadAddressResultConsumer 4 searches
        // for this address) runs on the mail pool scheduler, and its result is observed on the
        // main thread.
        val statusSingle = Single.fromCallable { CinnamonAPI.Address.blockList(account) }.compose(RxHelper.fromMailPoolScheduler())
        val mainScheduler = AndroidSchedulers.mainThread()
        // In subscribe, the second argument, MultiTypeHandler(1), receives errors. The disposable
        // is kept so that onStop can cancel the request.
        blockSubscription = statusSingle.observeOn(mainScheduler).subscribe(ReadAddressResultConsumer(this, 4), MultiTypeHandler(1))
    }

    override fun onStop() {
        super.onStop()
        // A null or already disposed subscription is skipped. Otherwise the pending status load is
        // cancelled, and its result is not delivered after the dialog stops.
        val subscription: Disposable? = blockSubscription
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose()
        }
    }

    override fun onClick(v: View) {
        if (addressItem == null) {
            return
        }
        // Each branch records an analytics event through the task manager before it acts.
        if (v.id == R.id.dialog_write_mail) {
            val analyticsInstance: Lazy<*> = TiaraAnalytics.shared
            MailHelper.getTaskManager().trackContextEvent(getContext(), "버블_읽기_쓰기")
            AppUtils.writeToContact(contextRef.get(), addressItem.getName(), addressItem.getEmail())
        } else if (v.id == R.id.dialog_add_address) {
            val analyticsInstance: Lazy<*> = TiaraAnalytics.shared
            MailHelper.getTaskManager().trackContextEvent(getContext(), "버블_읽기_로컬주소_추가")
            // ACTION_INSERT_OR_EDIT with the contact item type opens the system contacts app,
            // which lets the user add the name and email to an existing contact or create a new
            // one.
            val addressIntent: Intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            addressIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
            addressIntent.putExtra(ContactsContract.Intents.Insert.NAME, addressItem.getName())
            addressIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, addressItem.getEmail())
            contextRef.get()!!.startActivity(addressIntent)
        } else if (v.id == R.id.dialog_add_address_daum) {
            val analyticsInstance: Lazy<*> = TiaraAnalytics.shared
            MailHelper.getTaskManager().trackContextEvent(getContext(), "버블_읽기_다음주소_추가")
            val addressSingle = MailRepository.addAddress(account, addressItem.getName(), addressItem.getEmail())
            // RxHelper.subscribeSingle gets separate consumers for the two outcomes, tagged 0 and
            // 1.
            RxHelper.subscribeSingle(addressSingle, ReadAddressResultConsumer(this, 0), ReadAddressResultConsumer(this, 1))
        } else if (v.id == R.id.dialog_deny_receive_daum) {
            var blockSingle: Single<Boolean>
            // If blocked is true, the address is unblocked; if it is false, the address is
            // blocked.
            if (blocked) {
                val analyticsInstance: Lazy<*> = TiaraAnalytics.shared
                MailHelper.getTaskManager().trackContextEvent(getContext(), "버블_읽기_주소_차단해제")
                blockSingle = MailRepository.unblockAddress(account, addressItem.getEmail())
            } else {
                val analyticsInstance: Lazy<*> = TiaraAnalytics.shared
                MailHelper.getTaskManager().trackContextEvent(getContext(), "버블_읽기_주소_차단")
                blockSingle = MailRepository.blockAddress(account, addressItem.getEmail())
            }
            // This Single is subscribed directly, without RxHelper or observeOn, so the consumers
            // run on the threads the repository Single uses. Tag 2 handles success and tag 3
            // handles error.
            blockSingle.subscribe(ReadAddressResultConsumer(this, 2), ReadAddressResultConsumer(this, 3))
        }
    }

    fun showConfirmSnackbar(content: Spanned) {
        // Spanned.toString drops any styling, so the snackbar shows plain text. The activity must
        // still exist because of the !!.
        ActionDispatchHolder.dispatcher.snackbar(contextRef.get()!!, content.toString(), null, MailNotifier.TYPE_CONFIRM, null)
    }

    companion object {
        const val INITIAL_STATE: Int = 0
    }
}
