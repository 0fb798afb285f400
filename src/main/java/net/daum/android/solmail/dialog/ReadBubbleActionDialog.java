/*
 * Shows a dimmed action dialog for a mail address tapped in a read mail. It offers writing a mail
 * to the address and adding it to device contacts, plus adding it to the Daum address book and
 * blocking or unblocking it for Daum accounts only. For Daum accounts, onCreate loads the block
 * list off the main thread, and updateBlockState sets isBlocked and the block label. The deny
 * action later reads isBlocked to decide whether to block or unblock and which message to show.
 * The owning activity is held through a weak reference and read again each time it is needed.
 */
package net.daum.android.solmail.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.ReadActivity;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.response.CinnamonBlockAdrressRspType;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIAddAddressCommand;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.FontProcessDialog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadBubbleActionDialog extends FontProcessDialog implements View.OnClickListener {

    /**
     * Weak so the dialog does not by itself keep the activity reachable; each use calls get()
     * again.
     */
    WeakReference<FragmentActivity> activityRef;

    Unbinder unbinder;

    /**
     * Holds only the block-list load started in onCreate, which onStop cancels.
     */
    Subscription subscription;

    Account account;

    AddressItem addressItem;

    /**
     * Defaults to false, so the deny action blocks rather than unblocks until the block list
     * arrives, and also when the list is empty or fails to load.
     */
    boolean isBlocked = false;

    @BindView(R.id.addr_popup_profile) TextView mProfile;
    @BindView(R.id.addr_popup_name) TextView mNameTitle;
    @BindView(R.id.addr_popup_addrress) TextView mAddressTitle;
    @BindView(R.id.dialog_blockaddress_text) TextView mBlockAddressText;
    @BindView(R.id.layer_bottom) ViewGroup mBottom;

    public ReadBubbleActionDialog(FragmentActivity activity, Account account, AddressItem addressItem) {
        super(activity);
        init(activity, account, addressItem);
    }

    /**
     * Called by the constructor; it only stores the account, address and activity and leaves all
     * view work to onCreate.
     */
    public void init(FragmentActivity activity, Account account, AddressItem addressItem) {
        this.account = account;
        this.activityRef = new WeakReference<>(activity);
        this.addressItem = addressItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.dialog_address_action);

        unbinder = ButterKnife.bind(this);

        mAddressTitle.setText(addressItem.getEmail());
        mNameTitle.setText(addressItem.getName());

        String name = null;

        // Only a BubbleAddressItem carries the SPF result; other address types pass false to the
        // profile model.
        boolean isSPFPassed = false;
        if(addressItem instanceof BubbleAddressItem) {
            BubbleAddressItem bubbleAddressItem = (BubbleAddressItem) addressItem;
            isSPFPassed = bubbleAddressItem.isSPFPassed();
        }
        name = ProfileManager.getProfileName(addressItem.getName(), addressItem.getEmail());

        ProfileManager.setProfile(name, new EmailProfileModel(addressItem.getEmail(), null, isSPFPassed), mProfile, activityRef.get().getResources());

        // For a non-Daum account the bottom layer is hidden and no block list is requested.
        if (!account.isDaum()) {
            mBottom.setVisibility(View.GONE);
        } else {
            Account currentAccount = AccountManager.getInstance().getAccount();
            if (currentAccount != null && currentAccount.getEmail().equalsIgnoreCase(addressItem.getEmail())) {
                findViewById(R.id.divider_3).setVisibility(View.GONE);
                findViewById(R.id.dialog_deny_receive_daum).setVisibility(View.GONE);
            }

            // The load runs on the mail thread pool and its result arrives on the main thread,
            // where updateBlockState may touch views. Any error goes to ignoreError and leaves the
            // label as the layout sets it.
            subscription = Observable.create(subscriber -> loadBlockAddresses(subscriber))
                    .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(blockAddrresses -> updateBlockState((List) blockAddrresses)
                            , throwable -> ignoreError(throwable));
            mBottom.setVisibility(View.VISIBLE);
        }

        setCanceledOnTouchOutside(true);
    }

    /**
     * Emits the list only when it is non-null and non-empty, so an empty list causes no update and
     * isBlocked stays false. An exception is passed to onError.
     */
    private void loadBlockAddresses(Subscriber subscriber) {
        try {
            CinnamonBlockAdrressRspType blockAddrress = CinnamonAPIManager.getInstance().getBlockAddress(account);
            if (blockAddrress.getAddresses() != null && blockAddrress.getAddresses().size() > 0) {
                subscriber.onNext(blockAddrress.getAddresses());
            }
        } catch (Exception e) {
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }
    }

    private static void ignoreError(Throwable throwable) {
    }

    private void updateBlockState(List blockAddrresses) {
        boolean isBlockAddress = false;
        for (Iterator iterator = blockAddrresses.iterator(); iterator.hasNext(); ) {
            String blockAddress = (String) iterator.next();
            if (blockAddress.equals(addressItem.getEmail())) {
                isBlockAddress = true;
                break;
            }
        }

        if (isBlockAddress) {
            isBlocked = true;
            mBlockAddressText.setText(R.string.bubble_item_remove_deny);
        } else {
            isBlocked = false;
            mBlockAddressText.setText(R.string.bubble_item_deny);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unbinder != null) {
            unbinder.unbind();
        }

        // Stops the block-list load if it is still running, so its result is not delivered after
        // the dialog has stopped.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    @OnClick({R.id.dialog_write_mail, R.id.dialog_add_address, R.id.dialog_add_address_daum, R.id.dialog_deny_receive_daum})
    public void onClick(View view) {
        // Without an address item, every tap is ignored.
        if (addressItem != null) {
            switch (view.getId()) {
                case R.id.dialog_write_mail:
                    TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "bubble writemail");
                    ActivityUtils.write(activityRef.get(), addressItem.getName(), addressItem.getEmail());
                    break;
                case R.id.dialog_add_address:
                    TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "bubble addAddress");
                    // Opens the system insert-or-edit contact screen prefilled with the name and
                    // email, where the user can create a contact or add to an existing one.
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, addressItem.getName());
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, addressItem.getEmail());
                    activityRef.get().startActivity(intent);
                    break;
                case R.id.dialog_add_address_daum:
                    TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "bubble addDaumAddress");
                    new DaumAPIAddAddressCommand(activityRef.get(), account)
                            .setParams(addressItem)
                            .setCallback(new CommandCallback<Integer>() {
                                @Override
                                public boolean failure(Exception ex) {
                                    ((BaseFragmentActivity)activityRef.get()).snackbar(SStringUtils.getTemplateMessage(activityRef.get(), R.string.read_address_contact_failure, addressItem.toShortString()), null, null);
                                    return true;
                                }

                                @Override
                                public void success(Integer response) {
                                    // A null or zero count is reported as a duplicate, and any
                                    // other value as success; both messages show the address in
                                    // short form.
                                    if (response == null || response == 0) {
                                        ((BaseFragmentActivity)activityRef.get()).snackbar(activityRef.get().getString(R.string.read_address_contact_duplication), null, null);
                                        return;
                                    }
                                    ((BaseFragmentActivity)activityRef.get()).snackbar(SStringUtils.getTemplateMessage(activityRef.get(), R.string.read_address_contact_success, addressItem.toShortString()), null, null);
                                }
                            }).execute(activityRef.get());
                    break;
                case R.id.dialog_deny_receive_daum:
                    // Runs the block or unblock call off the main thread. This subscription is not
                    // stored, so onStop does not cancel it.
                    Observable.create(subscriber -> toggleBlockAddress(subscriber))
                            .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Object>() {
                                @Override
                                public void onCompleted() {
                                    // The dialog closes once the call finishes; the result
                                    // snackbar has already been shown by onNext.
                                    dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // isBlocked still holds the state from before the toggle, so
                                    // the unblock failure text is chosen when an unblock was
                                    // attempted.
                                    dismiss();
                                    LogUtils.exception(e);
                                    ((BaseFragmentActivity) activityRef.get()).snackbar(SStringUtils.getTemplateMessage(activityRef.get(), isBlocked ? R.string.read_address_remove_deny_failure : R.string.read_address_deny_failure, addressItem.toShortString()), null, null);
                                }

                                @Override
                                public void onNext(Object result) {
                                    // The API's boolean result: true picks the success text and
                                    // false the failure text, each chosen by isBlocked. For
                                    // example, isBlocked true with a true result shows the
                                    // remove-deny success message.
                                    boolean operationSuccess = (boolean) result;
                                    if (operationSuccess) {
                                        ((BaseFragmentActivity) activityRef.get()).snackbar(SStringUtils.getTemplateMessage(activityRef.get(), isBlocked ? R.string.read_address_remove_deny_success : R.string.read_address_deny_success, addressItem.toShortString()), null, null);
                                    } else {
                                        ((BaseFragmentActivity) activityRef.get()).snackbar(SStringUtils.getTemplateMessage(activityRef.get(), isBlocked ?  R.string.read_address_remove_deny_failure : R.string.read_address_deny_failure, addressItem.toShortString()), null, null);
                                    }
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * isBlocked decides the direction: true calls removeBlockAddress and false calls blockAddress,
     * both with the address email. Each path logs its own click event and emits the boolean
     * result.
     */
    private void toggleBlockAddress(Subscriber subscriber) {
        try {
            if (isBlocked) {
                TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "bubble removeBlockAddress");
                boolean removeBlockAddress = CinnamonAPIManager.getInstance().removeBlockAddress(account, addressItem.getEmail());
                subscriber.onNext(removeBlockAddress);
            } else {
                TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "bubble blockAddress");
                boolean success = CinnamonAPIManager.getInstance().blockAddress(account, addressItem.getEmail());
                subscriber.onNext(success);
            }
        } catch (Exception e) {
            // Errors reach the subscriber's onError, which dismisses the dialog and shows the
            // failure text.
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }
    }
}
