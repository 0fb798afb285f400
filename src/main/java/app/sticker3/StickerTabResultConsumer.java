/*
 * Rx consumer used for both the success and the error path of a sticker pack load, with the path
 * fixed by the mode given at construction. Mode 0 passes the received list to the tab layout. Any
 * other mode treats the value as a Throwable and shows the layout's empty view together with an
 * error message.
 */
package app.sticker3;

import android.widget.Toast;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.daum.android.mail.R;
import net.daum.android.mail.sticker.view.NewStickerTabLayout;

import app.error2.UnknownException;
import app.sticker.StickerConfig;
import app.sticker.StickerManager;
import mail.sync4.MailHelper;

import io.reactivex.functions.Consumer;

public final class StickerTabResultConsumer implements Consumer {

    public final NewStickerTabLayout layout;

    public final int mode;

    public StickerTabResultConsumer(NewStickerTabLayout newStickerTabLayout, int mode) {
        this.mode = mode;
        this.layout = newStickerTabLayout;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                NewStickerTabLayout.applyPacks(this.layout, (List) obj);
                break;
            default:
                // Every mode other than 0 casts the value to Throwable, so such an instance must
                // only receive errors.
                Throwable th = (Throwable) obj;
                int defaultTabIndex = NewStickerTabLayout.DEFAULT_TAB_INDEX;
                View emptyView = this.layout.getEmptyView();
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // An UnknownException writes the network error string into the empty view's child
                // whose id is errorTextId; an id of 0 or less, or a missing empty view, leaves
                // that text unchanged, whereas any other error shows a long toast with the
                // configured errorMessage.
                if (th instanceof UnknownException) {
                    int i = ((StickerConfig) StickerManager.getInstance().target).errorTextId;
                    if (i > 0 && emptyView != null) {
                        ((TextView) emptyView.findViewById(i)).setText(this.layout.getContext().getString(R.string.error_network));
                    }
                } else {
                    MailHelper.createToast(this.layout.getContext(), Toast.LENGTH_LONG, 0, ((StickerConfig) StickerManager.getInstance().target).errorMessage).show();
                }
                break;
        }
    }
}
