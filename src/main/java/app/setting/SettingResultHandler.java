/*
 * RxJava Consumer that applies an asynchronous result to the UI, with the mode choosing which
 * kind. Mode 0 receives a ConnectionTestResult and rewrites an account row's subtitle, visibility
 * and click handler, then notifies the adapter. Any other mode receives a sticker Bitmap and
 * inserts it into an EditText as an image tag drawn through an ImageSpan. The three constructor
 * arguments are untyped and cast per mode, so callers must pass them in the order each branch
 * expects.
 */
package app.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.mail.legacy.model.Account;
import app.account.command.ConnectionTestResult;
import app.account.command.ResultCode;
import app.accounts.ClickActionHandler;
import app.mail.task.ParseMessageTask;
import app.setting.ui.ItemConfig;
import app.sticker.UiHelper;
import app.ui.DisplayUtils;
import app.ui.Logger2;
import app.ui3.ClickDispatcher;
import app.util.MailUtils;
import app.util2.ViewUtils;

public final class SettingResultHandler implements Consumer {

    public final int mode;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public SettingResultHandler(Object arg1, Object arg2, Object arg3, int mode) {
        this.mode = mode;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void accept(Object arg0) {
        switch(this.mode) {
            case 0: {
                AccountSettingAdapter adapter = (AccountSettingAdapter) this.arg1;
                Account account = (Account) this.arg2;
                ItemConfig item = (ItemConfig) this.arg3;
                ConnectionTestResult result = (ConnectionTestResult) arg0;
                if (result.isSuccess()) {
                    if (account.isIncomingCinnamon()) {
                        item.subtitle = account.getIncomingUserid();
                    } else {
                        item.subtitle = account.getEmail();
                    }

                    // The cancelled notification's id is the account id cast to int plus 3000, so
                    // account 7 clears notification 3007.
                    MailUtils.cancelNotification((int)account.getId() + 3000);
                    adapter.notifyDataSetChanged();
                    // A successful check makes the row visible and clickable with ClickDispatcher
                    // mode 8 only for accounts where isIncomingCinnamon() holds.
                    if (account.isIncomingCinnamon()) {
                        item.visible = true;
                        item.clickable = true;
                        item.clickListener = new ClickDispatcher(8, adapter, account);
                    }
                } else {
                    ResultCode type = result.type;
                    String typeName = String.valueOf(type);
                    String message = result.message;
                    Logger2.error("AccountSettingAdapter", "login check fail " + typeName + " message:" + message);
                    item.visible = true;
                    item.clickable = true;
                    String suffix;
                    // A suffix built from the result message is appended only when debugForceLog
                    // is set; otherwise the suffix is empty.
                    if (MailApplication.debugForceLog) {
                        suffix = ViewUtils.concat2(" ", message);
                    } else {
                        suffix = "";
                    }

                    Context context = adapter.context;
                    // Matches on the ResultCode's ordinal, so reordering that enum's constants
                    // changes which codes reach the strings for ordinals 3 and 6.
                    switch(type.ordinal()) {
                        case 3:
                            item.subtitle = context.getResources().getString(R.string.need_login) + suffix;
                            break;
                        case 6:
                            item.subtitle = context.getResources().getString(R.string.need_token_refresh) + suffix;
                            break;
                        default:
                            item.subtitle = result.getResultMessage() + suffix;
                    }

                    item.clickListener = new ClickActionHandler(adapter, result, account, 1);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            default: {
                Context context = (Context) this.arg1;
                StickerItem sticker = (StickerItem) this.arg2;
                ParseMessageTask task = (ParseMessageTask) this.arg3;
                // Other modes expect arg1 to be a Context, arg2 the StickerItem and arg3 the
                // ParseMessageTask that carries the target EditText, the caret position and a
                // sticker.
                Bitmap bitmap = (Bitmap) arg0;
                // The preview is scaled to a square of dpToPxInt(60) pixels, or dpToPxInt(30) for
                // face or object packs.
                int size = DisplayUtils.dpToPxInt(context, 60);
                if (UiHelper.isFaceOrObjectType(sticker.getPack())) {
                    size = DisplayUtils.dpToPxInt(context, 30);
                }

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), scaledBitmap);
                bitmapDrawable.setBounds(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
                ImageSpan imageSpan = new ImageSpan(bitmapDrawable, sticker.getImageUrl(), 0);
                // From here on, the sticker is the one held by task.owner, and its pack and URL
                // decide the HTML tag; the span above used arg2's URL.
                sticker = (StickerItem) task.owner;
                EditText editText = (EditText) task.argument;
                String width;
                if (UiHelper.isFaceOrObjectType(sticker.getPack())) {
                    width = " width='60' height='60'";
                } else {
                    width = " width='120' height='120'";
                }

                String tag = "<img src=\"" + sticker.getImageUrl() + "\"" + width + "/>";
                SpannableStringBuilder builder = new SpannableStringBuilder(editText.getText());
                // task.mode is the caret index; it must lie between 0 and the text length, or
                // insert throws.
                int caretIndex = task.mode;
                builder.insert(caretIndex, tag);
                // The span covers exactly the inserted markup, so the field draws the image in its
                // place, and EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
                // With caret 5 and a 40-character tag, the span runs from 5 to 45 and the cursor
                // lands at 45.
                builder.setSpan(imageSpan, caretIndex, tag.length() + caretIndex, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setText(builder, TextView.BufferType.SPANNABLE);
                editText.setSelection(tag.length() + caretIndex);
            }
        }
    }
}
