/*
 * Shows a dimmed chooser with no title for a large attachment, with copy-to-clipboard and save
 * entries and, when asked, a play entry. Each tap goes to the caller's listener together with the
 * tapped view, and bindings are dropped when the dialog stops.
 */
package net.daum.android.solmail.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.FontProcessDialog;

public class BigAttachmentActionChooser extends FontProcessDialog {

    View.OnClickListener clickListener;

    Unbinder unbinder;

    /**
     * Set at construction and read only in onCreate, so it must hold its final value before the
     * first show.
     */
    boolean showPlay;

    public BigAttachmentActionChooser(@NonNull Context context, boolean showPlay, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        this.showPlay = showPlay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.dialog_bigattachment_action_chooser);
        unbinder = ButterKnife.bind(this);

        // This only switches the play entry and its divider to VISIBLE. When showPlay is false
        // they keep whatever visibility the layout gives them, and they stay bound to the click
        // handler either way.
        if (this.showPlay) {
            findViewById(R.id.attach_chooser_click_play).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_chooser_click_play_divider).setVisibility(View.VISIBLE);
        }

        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick({R.id.attach_chooser_click_copy_clipboard, R.id.attach_chooser_click_save, R.id.attach_chooser_click_play})
    public void attachmentAction(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
