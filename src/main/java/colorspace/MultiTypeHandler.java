package colorspace;

import android.util.Log;
import java.util.List;

import app.move.MoveResult;
import app.passcode.BasePasswordActivity;
import app.setting.AccountSettingAdapter;
import app.setting.PushSettingAdapter;
import app.ui.Logger2;

import net.daum.android.mail.legacy.setting.activity.AccountSyncFolderActivity;
import net.daum.android.mail.logger.test.TestActivity;
import net.daum.android.mail.notification.receiver.NotificationReceiver;

/**
 * One Rx consumer serves many subscriptions, and kind picks the behaviour. A kind that accept does
 * not list falls to its default branch. (The library roles of the same kinds are in
 * MultiTypeHandlerInternals.)
 */
public final class MultiTypeHandler implements io.reactivex.functions.Consumer {
    public final int kind;

    public MultiTypeHandler(int i) {
        this.kind = i;
    }

    /**
     * Most kinds expect a Throwable and log it under a fixed tag and method name, so any other
     * argument fails the cast. Kinds 10 and 12 drop their value, and kind 14 logs a success and
     * ignores it. Kinds above 15 fall to the StickerUtils entry.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Logger2.error("BubbleHandler", "BubbleHandler#onItemClick", (Throwable) obj);
                return;
            case 1:
                Throwable th = (Throwable) obj;
                Logger2.error("ReadBubbleActionDialog", "updateUI", th);
                return;
            case 2:
                Throwable th2 = (Throwable) obj;
                int i3 = AccountSyncFolderActivity.defaultIndex;
                Logger2.error("AccountSyncFolderActivity", "loadData", th2);
                return;
            case 3:
                Throwable th3 = (Throwable) obj;
                Logger2.error("QuotaActivity", "delete", th3);
                return;
            case 4:
                Throwable th4 = (Throwable) obj;
                int i5 = AccountSettingAdapter.DEFAULT_INDEX;
                Logger2.error("AccountSettingAdapter", "login check fail", th4);
                return;
            case 5:
                Throwable th5 = (Throwable) obj;
                int i6 = AccountSettingAdapter.DEFAULT_INDEX;
                Logger2.error("AccountSettingAdapter", "testAccount", th5);
                return;
            case 6:
                Throwable th6 = (Throwable) obj;
                int i7 = AccountSettingAdapter.DEFAULT_INDEX;
                Logger2.error("AccountSettingAdapter", "trashUnreadFolder", th6);
                return;
            case 7:
                Throwable th7 = (Throwable) obj;
                int i8 = AccountSettingAdapter.DEFAULT_INDEX;
                Logger2.error("AccountSettingAdapter", "unreadSelectedFolder", th7);
                return;
            case 8:
                Throwable th8 = (Throwable) obj;
                int i9 = PushSettingAdapter.DEFAULT_INDEX;
                Logger2.error("MailNotiSettingAdapter", "syncPushSetting", th8);
                return;
            case 9:
                Throwable th9 = (Throwable) obj;
                int i10 = TestActivity.DEFAULT_INDEX;
                Logger2.error("TestActivity", "initUI", th9);
                return;
            case 10:
                MoveResult moveResult = (MoveResult) obj;
                int i11 = NotificationReceiver.defaultNotiId;
                return;
            case 11:
                Throwable th10 = (Throwable) obj;
                int i12 = NotificationReceiver.defaultNotiId;
                Logger2.error("NotificationReceiver", "doActionDelete", th10);
                return;
            case 12:
                List list = (List) obj;
                int i13 = NotificationReceiver.defaultNotiId;
                return;
            case 13:
                Throwable th11 = (Throwable) obj;
                int i14 = NotificationReceiver.defaultNotiId;
                Logger2.error("NotificationReceiver", "doActionDelete", th11);
                return;
            case 14:
                int i15 = BasePasswordActivity.defaultCode;
                Logger2.printLog(Log.VERBOSE, "AccountManager", "deleteAccounts success");
                return;
            case 15:
                Logger2.error("ReminderManager", "initReminder", (Throwable) obj);
                return;
            default:
                Logger2.error("StickerUtils", "getImageSpan", (Throwable) obj);
                return;
        }
    }
}
