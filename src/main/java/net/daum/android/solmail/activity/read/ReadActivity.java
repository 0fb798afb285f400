/*
 * Hosts the mail read screen in one fragment container. Every launch and every new intent goes
 * through applyIntentExtras. It reads the folder, either a message or its server identifiers, the
 * parceled id list and the display flags, then either reuses the ReadBaseFragment already in the
 * container or creates one and commits it at once. It also makes the window background
 * transparent, turns off the transition in landscape when threads are off, and cancels the
 * account's notification. When the activity finishes, the fragment is removed by its tag; back and
 * finish use a shared-element exit when a transition name was passed on Lollipop or later.
 */
package net.daum.android.solmail.activity.read;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.Arrays;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.notification.MessageNotifier;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.LoadingDialog;

/**
 * 메일 본문 보기
 */
public class ReadActivity extends BaseSyncFragmentActivity implements ReadBaseFragmentContainer {
    private final static String logTag4 = ReadActivity.class.getSimpleName();

    public static final String KEY_FOLDER = "folder";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGE_IDS = "messageIds";
    public static final String KEY_UID = "uid";
    public static final String KEY_MID = "mid";
    public static final String KEY_TOADDR = "toAddr";
    public static final String KEY_MSGID = "msgId";
    public static final String KEY_CHECKCODE = "checkCode";
    public static final String KEY_DAUMMAIL = "daumMail";
    public static final String KEY_ENABLED_THREAD = "enabledThread";
    public static final String KEY_TOP_VISIBLE = "topVisible";
    /**
     * A non-empty value makes back and finish(boolean, boolean) call finishAfterTransition on
     * Lollipop and later.
     */
    public static final String KEY_TRANSITION_ANIMATION_NAME = "transition_anim_name";
    /**
     * Returned through getReadBaseFragment; it stays null until applyIntentExtras has run.
     */
    private ReadBaseFragment readFragment;
    /**
     * Defaults to true when the extra is absent; updateSystemUi reads it.
     */
    private boolean threadEnabled;
    private String transitionAnimName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // applyIntentExtras dereferences the bundle, so the launching intent must carry extras.
        applyIntentExtras(getIntent().getExtras());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a ReadBaseFragment already exists it is kept, and the new message extras are not
        // passed to it; only the flags and the transition name are refreshed, and the notification
        // is cancelled.
        applyIntentExtras(intent.getExtras());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal happens only while finishing, so a stop caused by going to the background keeps
        // the fragment.
        if (this.isFinishing()) {
            reverseTransition();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called again here; if onStop already removed the fragment, the tag lookup finds nothing
        // and no transaction is committed.
        reverseTransition();
        LoadingDialog.hideLoading();
    }

    private void applyIntentExtras(Bundle bundle) {
        SFolder folder = (SFolder) bundle.getSerializable(KEY_FOLDER);
        SMessage message = (SMessage) bundle.getSerializable(KEY_MESSAGE);
        Parcelable[] parces = bundle.getParcelableArray(KEY_MESSAGE_IDS);
        MessageSimpleInfo[] messageInfos = null;
        if (parces != null) {
            // Arrays.copyOf with a target array class turns the Parcelable[] into a
            // MessageSimpleInfo[], and throws ArrayStoreException if any element is another type.
            messageInfos = Arrays.copyOf(parces, parces.length, MessageSimpleInfo[].class);
        }
        long uid = bundle.getLong(KEY_UID, 0);
        String mid = bundle.getString(KEY_MID);
        String toAddr = bundle.getString(KEY_TOADDR);
        String msgId = bundle.getString(KEY_MSGID);
        // getChar returns the char 0 when the extra is missing.
        char checkCode = bundle.getChar(KEY_CHECKCODE);
        boolean isDaumMail = bundle.getBoolean(KEY_DAUMMAIL);
        threadEnabled = bundle.getBoolean(KEY_ENABLED_THREAD, true);
        boolean topVisible = bundle.getBoolean(KEY_TOP_VISIBLE, true);
        transitionAnimName = bundle.getString(KEY_TRANSITION_ANIMATION_NAME);

        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.read_container);
        if (fragment != null && fragment instanceof ReadBaseFragment) {
            this.readFragment = (ReadBaseFragment) fragment;
        } else {
            // Sent only when a new fragment is created, not when an existing one is reused.
            sendClick("flippingStart");

            // With a full message the fragment is built from it and the id list; without one, the
            // uid, mid, address, msgId and check code identify the message to load.
            if (message != null) {
                this.readFragment = ReadBaseFragment.newInstance(folder, message, messageInfos, threadEnabled, topVisible);
            } else {
                this.readFragment = ReadBaseFragment.newInstance(folder, uid, mid,
                        toAddr, msgId, checkCode, isDaumMail, threadEnabled, topVisible);
            }

            // An empty container gets add; a container holding some other fragment gets replace.
            // Both use the tag that reverseTransition looks up.
            if (fragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.read_container, this.readFragment, "ReadBaseFragment").commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.read_container, this.readFragment, "ReadBaseFragment").commit();
            }

            // Runs the commit now, so the fragment is attached before this method continues.
            getSupportFragmentManager().executePendingTransactions();

        }

        // activity의 background는 투명
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 스레드가 꺼진 가로 화면에서는 전환 애니메이션 없음
        if (updateSystemUi()) {
            // Both animations are set to R.anim.none, so no entry animation plays.
            this.overridePendingTransition(R.anim.none, R.anim.none);
        }

        //노티피케이션 제거
        cancelMessageNotification(folder);

    }

    /**
     * commitAllowingStateLoss is used because this runs from onStop and onDestroy, possibly after
     * state was saved; an IllegalStateException is logged instead of crashing.
     */
    private void reverseTransition() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ReadBaseFragment");
        if (fragment != null) {
            try {
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
            catch (IllegalStateException error) {
                LogUtils.exception(error);
            }
        }
    }

    private void cancelMessageNotification(SFolder folder){
    	if (folder != null) {
    		MessageNotifier.cancel(this, AccountManager.getInstance().getAccount(folder.getAccountId()));
    	}
    }

    // 스레드가 꺼져 있고 가로 화면인지 여부
    private boolean updateSystemUi() {
    	// True only when threads are off and the orientation is landscape or reverse landscape;
    	// for example, threadEnabled false in landscape gives true, and threadEnabled true in
    	// landscape gives false.
    	final int orientation = getScreenOrientation();
        return !threadEnabled
                && (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // The inherited checkBack gets the first chance to consume the key; next an open dialog is
        // dismissed; only after that does the activity finish.
        if (checkBack()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        sendClick("backPressed");
        if (!TextUtils.isEmpty(transitionAnimName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }
        else {
            finish();
        }
    }

    @Override
    public int[] getOptionsMenu() {
        return new int[] { R.id.popup_menu_write, R.id.popup_menu_config };
    }

    /**
     * Returns RESULT_OK with the useToast and readDeleted extras and sets the inherited
     * isSetResult flag before finishing.
     */
    public void finish(boolean useToast, boolean readDeleted) {
        Intent intent = new Intent();
        intent.putExtra("useToast", useToast);
        intent.putExtra("readDeleted", readDeleted);
        this.setResult(Activity.RESULT_OK, intent);
        isSetResult = true;

        if (!TextUtils.isEmpty(transitionAnimName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }
        else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation under the same condition as the entry animation.
        if (updateSystemUi()) {
            this.overridePendingTransition(R.anim.none, R.anim.none);
        }
    }

    @Override
    public ReadBaseFragment getReadBaseFragment() {
        return this.readFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.i(logTag4, "ReadActivity onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Every request code except 132104 goes to super. 132104 is handled here instead: it marks
        // the password as released and checking as finished in MailApplication, and does not reach
        // super.
        if(994 == requestCode){
            super.onActivityResult(requestCode, resultCode, intent);
        }else if(132104 == requestCode){
            MailApplication.getInstance().setIsReleasePassword(true);
            MailApplication.getInstance().setIsCheckingPassword(false);
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Requires applyIntentExtras to have set readFragment; before that the call throws
     * NullPointerException.
     */
    public void refreshContent() {
        readFragment.refreshContent();
    }
}
