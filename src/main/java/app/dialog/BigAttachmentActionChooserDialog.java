/*
 * Shows a titleless, dimmed chooser with copy-to-clipboard, save and optional play actions for a
 * large attachment. Each button gets a DialogClickListener, which closes the dialog and then
 * passes the view to clickListener. Callers set clickListener and showPlay on the instance rather
 * than through the constructor.
 */
package app.dialog;

import android.view.Window;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import mail.widget.ThemedDialog;

import net.daum.android.mail.R;

public final class BigAttachmentActionChooserDialog extends ThemedDialog {
    // When set, the play action and its divider are shown.
    public boolean showPlay;
    /**
     * May stay null, in which case a tap only dismisses the dialog.
     */
    public View.OnClickListener clickListener;

    public BigAttachmentActionChooserDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.dialog_bigattachment_action_chooser);
        findViewById(R.id.attach_chooser_click_copy_clipboard).setOnClickListener(new DialogClickListener(this, 0));
        findViewById(R.id.attach_chooser_click_save).setOnClickListener(new DialogClickListener(this, 1));
        findViewById(R.id.attach_chooser_click_play).setOnClickListener(new DialogClickListener(this, 2));
        // Read only here, and onCreate runs on first show, so showPlay must be set before then;
        // when false the play row and divider keep the visibility the layout gives them.
        if (this.showPlay) {
            findViewById(R.id.attach_chooser_click_play).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_chooser_click_play_divider).setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
