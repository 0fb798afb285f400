/*
 * Each kind does one of three things: it logs the value as a Throwable through Logger2.error under
 * a fixed tag and message, it writes a fixed verbose line, or it casts the value and drops it. A
 * kind that logs errors must be given a Throwable, or the cast throws ClassCastException before
 * anything is logged.
 */
package colorspace;

import android.util.Log;
import java.util.List;

import app.move.MoveResult;
import app.ui.Logger2;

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

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Logger2.error("BubbleHandler", "BubbleHandler#onItemClick", (Throwable) obj);
                return;
            case 1:
                Logger2.error("ReadBubbleActionDialog", "updateUI", (Throwable) obj);
                return;
            case 2:
                Logger2.error("AccountSyncFolderActivity", "loadData", (Throwable) obj);
                return;
            case 3:
                Logger2.error("QuotaActivity", "delete", (Throwable) obj);
                return;
            case 4:
                Logger2.error("AccountSettingAdapter", "login check fail", (Throwable) obj);
                return;
            case 5:
                Logger2.error("AccountSettingAdapter", "testAccount", (Throwable) obj);
                return;
            case 6:
                Logger2.error("AccountSettingAdapter", "trashUnreadFolder", (Throwable) obj);
                return;
            case 7:
                Logger2.error("AccountSettingAdapter", "unreadSelectedFolder", (Throwable) obj);
                return;
            case 8:
                Logger2.error("MailNotiSettingAdapter", "syncPushSetting", (Throwable) obj);
                return;
            case 9:
                Logger2.error("TestActivity", "initUI", (Throwable) obj);
                return;
            case 10:
                // Kinds 10 and 12 only cast the value, to MoveResult and to List, and then discard
                // it. A non-null value of any other type still fails the cast.
                MoveResult moveResult = (MoveResult) obj;
                return;
            case 11:
                Logger2.error("NotificationReceiver", "doActionDelete", (Throwable) obj);
                return;
            case 12:
                List list = (List) obj;
                return;
            case 13:
                // Kind 13 logs exactly the same tag and message as kind 11, so their log lines
                // cannot be told apart.
                Logger2.error("NotificationReceiver", "doActionDelete", (Throwable) obj);
                return;
            case 14:
                // Kind 14 ignores the value and records a fixed success message at verbose level.
                Logger2.printLog(Log.VERBOSE, "AccountManager", "deleteAccounts success");
                return;
            case 15:
                Logger2.error("ReminderManager", "initReminder", (Throwable) obj);
                return;
            // Every kind above 15 or below 0 ends up here.
            default:
                Logger2.error("StickerUtils", "getImageSpan", (Throwable) obj);
                return;
        }
    }
}
