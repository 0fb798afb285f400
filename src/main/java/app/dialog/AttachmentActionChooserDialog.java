/*
 * Shows a titleless, dimmed chooser with open and save actions that a touch outside dismisses.
 * Both buttons route through ActionClickForwarder to the listener given at construction, which
 * receives the clicked view.
 */
package app.dialog;

import android.view.Window;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import mail.widget.ThemedDialog;

import net.daum.android.mail.R;

public final class AttachmentActionChooserDialog extends ThemedDialog {
    public final View.OnClickListener clickListener;

    public AttachmentActionChooserDialog(FragmentActivity e0Var, View.OnClickListener onClickListener) {
        super(e0Var);
        this.clickListener = onClickListener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView, or the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 0.4 leaves the screen behind visible but darkened; 0 would mean no dimming and 1 fully
        // dark.
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.dialog_attachment_action_chooser);
        findViewById(R.id.attach_chooser_click_open).setOnClickListener(new ActionClickForwarder(this, 0));
        findViewById(R.id.attach_chooser_click_save).setOnClickListener(new ActionClickForwarder(this, 1));
        // Cancelling by an outside touch closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
