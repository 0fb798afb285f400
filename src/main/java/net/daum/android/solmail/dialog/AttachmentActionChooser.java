/*
 * Shows a small dimmed dialog with no title that offers save and open choices for an attachment.
 * Each tap is handed to the caller's listener along with the tapped view, so the caller can tell
 * the choice by its id. View bindings follow the show cycle: they are made in onCreate, dropped in
 * onStop and made again in onStart.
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

public class AttachmentActionChooser extends FontProcessDialog {

    View.OnClickListener clickListener;

    Unbinder unbinder;

    public AttachmentActionChooser(@NonNull Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.dialog_attachment_action_chooser);
        unbinder = ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dialog runs onCreate only on the first show, so a later show needs this rebind after
        // onStop has cleared the bindings. On the first show onCreate has already bound, and the
        // null check prevents a second binding.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick({R.id.attach_chooser_click_save, R.id.attach_chooser_click_open})
    public void attachmentAction(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

}
