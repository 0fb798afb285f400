/*
 * Shows an update notice as a dialog built from the update_dialog layout. The constructors chain
 * down to one that takes a ready view and sets it as content at wrap-content size, with MailDialog
 * as the default theme. Builder collects an optional title, HTML message, listeners,
 * recommendation view and current-version flag. create inflates a fresh layout, wires each set
 * option into it, always hooks the close button to dismiss, and dims what lies behind the dialog.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.SStringUtils;

public class UpdateDialog extends FontProcessDialog {

    protected final View contentView;

    public UpdateDialog(Context context) {
        this(context, R.style.MailDialog);
    }

    public UpdateDialog(Context context, int theme) {
        this(context, theme, R.layout.update_dialog);
    }

    public UpdateDialog(Context context, int theme, int resId) {
        this(context, theme, MailLayoutInflater.inflate(context, resId, null));
    }

    public UpdateDialog(Context context, int theme, View dialogView) {
        super(context, theme);

        this.contentView = dialogView;

        this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static class Builder {

        private Context context;
        private String message;
        private ViewGroup recommendView;
        private View.OnClickListener updateOnClickListener;
        /**
         * Boxed flag that create reads as a primitive, so setCurrentVersion has to be called
         * before create.
         */
        private Boolean currentVersion;
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        private String title;

        public Builder(Context context) {
            this.context = context;

            // On a BaseFragmentActivity host, dismissDialog is called before any option is set.
            if(context instanceof BaseFragmentActivity){
                ((BaseFragmentActivity)context).dismissDialog();
            }
        }

        public Builder setMessage(int messageResId) {
            return setMessage(context.getString(messageResId));
        }

        public Builder setMessage(String message) {
            this.message = message;

            return this;
        }

        /**
         * A null argument is ignored and keeps any view set earlier.
         */
        public Builder setRecommendView(ViewGroup recommendView) {
            if(recommendView != null) {
                this.recommendView = recommendView;
            }

            return this;
        }

        public Builder setUpdateOnClickListener(View.OnClickListener listener) {
            this.updateOnClickListener = listener;

            return this;
        }

        public Builder setCurrentVersion(boolean currentVersion) {
            this.currentVersion = currentVersion;

            return this;
        }

        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.onCheckedChangeListener = listener;

            return this;
        }



        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public UpdateDialog create() {
            // create always uses the update_dialog layout and the MailDialog theme, whatever the
            // constructors would otherwise allow.
            View dialogView = MailLayoutInflater.inflate(context, R.layout.update_dialog, null);

            final UpdateDialog dialog = new UpdateDialog(context, R.style.MailDialog, dialogView);

            if(updateOnClickListener != null){
                View btn_update = dialogView.findViewById(R.id.update_dialog_btn_playstore);
                btn_update.setOnClickListener(updateOnClickListener);
            }

            if(onCheckedChangeListener != null) {
                CheckBox checkbox = (CheckBox)dialogView.findViewById(R.id.update_dialog_check);
                checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
            }

            // For an up-to-date install, hides the checkbox wrapper and the store button, leaving
            // the text and the close button.
            if(currentVersion) {
                View checkbox = dialogView.findViewById(R.id.update_dialog_check_wrap);
                checkbox.setVisibility(View.GONE);

                View btnUpdate =  dialogView.findViewById(R.id.update_dialog_btn_playstore);
                btnUpdate.setVisibility(View.GONE);
            }

            View close = dialogView.findViewById(R.id.update_dialog_close_btn);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            if(recommendView != null) {
                if(recommendView instanceof ViewGroup) {
                    ViewGroup recommendWrap = (ViewGroup)dialogView.findViewById(R.id.update_dialog_recommend_wrap);
                    // addView requires that recommendView has no parent yet, so a view already
                    // attached elsewhere cannot be passed.
                    recommendWrap.addView(recommendView);
                }
            }

            // When isEmpty reports the title or message empty, the text defined in the layout
            // stays.
            if(!SStringUtils.isEmpty(title)){
                TextView titleText = (TextView)dialogView.findViewById(R.id.update_dialog_title);
                titleText.setText(title);
            }

            if(!SStringUtils.isEmpty(message)) {
                TextView messageText = (TextView)dialogView.findViewById(R.id.update_dialog_message);
                // LinkMovementMethod makes the anchor tags produced by Html.fromHtml tappable
                // inside the message.
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setText(Html.fromHtml(message));
            }

            WindowManager.LayoutParams loperations = dialog.getWindow().getAttributes();
            // 0.75 darkens the content behind the dialog to three quarters of full dimming.
            loperations.dimAmount = 0.75f;
            dialog.getWindow().setAttributes(loperations);

            return dialog;
        }
    }
}
