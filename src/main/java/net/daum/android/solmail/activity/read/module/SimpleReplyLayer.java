/*
 * Inline reply panel at the bottom of the read screen. When collapsed, the whole panel is one
 * click target. expand reveals the text box and the send and cancel buttons, focuses the text,
 * opens the keyboard and listens for keyboard layout changes, and collapse reverses these steps.
 * The text watcher mirrors typed text into replyText. sendReply checks that text and hands an
 * Intent to ActivityUtils.writeSimpleReply, and it also saves each sent text as a recent
 * suggestion.
 */
package net.daum.android.solmail.activity.read.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.activity.GlobalLayoutChangeListenerImpl;
import net.daum.android.solmail.activity.read.ReadActivity;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.LoadingDialog;

public class SimpleReplyLayer implements TextWatcher, View.OnClickListener,
        GlobalLayoutChangeListenerImpl.KeyboardLayoutChangeListener {
    ReadFragment fragment;
    SMessage message;
    /**
     * Guards expand and collapse so each acts only on a real state change.
     */
    boolean expanded = false;
    View rootView; 
    TextView titleView;
    
    EditText replyEdit;
    View replyButtonLayer;
    View sendButton;

    View cancelButton;
    /**
     * Copy of the text box kept by afterTextChanged. sendReply validates this copy.
     */
    String replyText;
    SearchRecentSuggestions suggestions;
    /**
     * Sized to the keyboard's content height while the keyboard is open. Otherwise it is set to 1
     * px and hidden.
     */
    View keyboardPadding; 
    
    public SimpleReplyLayer(ReadFragment fragment, View rootView, SMessage message) {
        this.rootView = rootView;
        this.fragment = fragment;
        this.message = message;

        this.titleView = (TextView) rootView.findViewById(R.id.simple_reply_title);
        this.replyEdit = (EditText) rootView.findViewById(R.id.simple_reply_edittext);
        this.replyButtonLayer = rootView.findViewById(R.id.simple_reply_btn_layer);
        this.sendButton = rootView.findViewById(R.id.send);
        this.cancelButton = rootView.findViewById(R.id.cancel);
        this.keyboardPadding = rootView.findViewById(R.id.simple_bottom_keyboard_padding);

        rootView.setOnClickListener(this);
        UIUtils.setRippleEfect(fragment.getActivity(), rootView, false);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        expanded = false;

        replyEdit.addTextChangedListener(this);
        replyEdit.setOnEditorActionListener((view, actionId, event) -> {
            return SimpleReplyLayer.this.onEditorAction(view, actionId, event);
        });
        // Stores the hint on focus and restores it when focus leaves, so the box shows no hint
        // while typing.
        replyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            String savedHint = "";
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    savedHint = replyEdit.getHint().toString();
                    replyEdit.setHint("");
                    replyEdit.setGravity(Gravity.TOP);
                } else {
                    replyEdit.setHint(savedHint);
                    replyEdit.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
            
        });

        this.suggestions = new SearchRecentSuggestions(fragment.getContext(), SimpleReplySuggestionProvider.AUTHORITY,
                SimpleReplySuggestionProvider.MODE);
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The keyboard's send action works like the send button, but without that button's click
        // log.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendReply();
            collapse();
            return true;
        }
        return false;
    }

    public void hide() {
        this.rootView.setVisibility(View.GONE);
    }
    
    public void show() {
        if(this.rootView.getVisibility() != View.VISIBLE) {
            this.rootView.setVisibility(View.VISIBLE);
            // Returns a newly shown panel to its collapsed form. collapse does nothing if the
            // panel was not expanded.
            collapse();
            ProfileManager.setProfile(fragment.getAccount(), (TextView)this.rootView.findViewById(R.id.simple_reply_icon), false, fragment.getResources());
        }
    }

    public void expand() {
        if (!expanded) {
            TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "shoSimpleReply");

            this.replyButtonLayer.setVisibility(View.VISIBLE);
            this.replyEdit.setVisibility(View.VISIBLE);
            // The root listener is dropped while expanded so taps inside the open panel do not
            // call expand again. collapse restores it.
            this.rootView.setOnClickListener(null);
            this.rootView.setBackgroundColor(0);

            expanded = true;
            String name = SStringUtils.getEmailName(message.getFrom());
            String title = SStringUtils.getTemplateMessage(fragment.getContext(), R.string.simple_reply_to_format, name).toString();
            this.titleView.setText(title);

            // Passes 300 and the pixel size of 300 dp, so the read view scrolls toward the bottom
            // where the panel opened.
            fragment.scrollToBottom(300, UIUtils.convertDipToPx(fragment.getContext(), 300));
            ((BaseSyncFragmentActivity) fragment.getActivity()).registerKeyboardLayoutChangeListener(this.fragment.getActivity()
                    .findViewById(R.id.read_wrap), this);

            replyEdit.requestFocus();
            if (this.replyEdit != null) {
                InputMethodManager manager = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(this.replyEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void collapse() {
        if(expanded) {
            this.replyButtonLayer.setVisibility(View.GONE);
            this.replyEdit.setVisibility(View.GONE);
            this.replyEdit.clearComposingText();
            this.replyEdit.setText("");

            // Padding goes back to 1 px and hidden, matching the closed-keyboard branch of
            // onKeyboardLayoutChange.
            this.keyboardPadding.getLayoutParams().height = 1;
            this.keyboardPadding.setVisibility(View.GONE);
            
            rootView.setOnClickListener(this);
            UIUtils.setRippleEfect(fragment.getActivity(), rootView, false);
            
            expanded = false;
            this.titleView.setText(R.string.simple_reply_desc);
            
            ((BaseSyncFragmentActivity) fragment.getActivity()).unregisterKeyboardLayoutChangeListener(this);

            if (this.replyEdit != null) {
                InputMethodManager manager = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(this.replyEdit.getWindowToken(), 0);
            }
            this.replyEdit.clearFocus();
            
            // Lets the read fragment recompute its size after the panel shrinks.
            fragment.requestResize();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.equals(this.rootView)) {
            if(!expanded) {
                expand();
            }
        } else if(v.equals(this.sendButton)) {
            TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "simpleReply custom");
            // sendReply must run before collapse. collapse sets the text to empty, which fires
            // afterTextChanged and empties replyText.
            sendReply();
            collapse();
        } else if(v.equals(this.cancelButton)) {
            TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "simpleReply cancel");
            this.replyEdit.clearComposingText();
            this.replyEdit.setText("");
            collapse();
        }
    }
    
    private void sendReply() {
        // Stops with a snackbar on an empty reply or a message without a sender address. The
        // caller's collapse still runs afterwards.
        if(TextUtils.isEmpty(replyText)) {
            fragment.snackbarConfirm(R.string.simple_reply_no_message);
            return;
        } else if(TextUtils.isEmpty(message.getAddressFrom())) {
            fragment.snackbarConfirm(R.string.simple_reply_no_address);
            return;
        }
        
        this.replyEdit.clearComposingText();
        
        // TO: SMessage.from
        // Subject: SMessage.subject (개별 or 공통)
        // body: replyText;
        Intent reply = new Intent();
        reply.putExtra("simple_reply_to_address", message.getAddressFrom());
        reply.putExtra(Intent.EXTRA_SUBJECT, message.getSubject());
        // The body comes straight from the text box. The subject is the message's own subject,
        // unchanged.
        reply.putExtra(Intent.EXTRA_TEXT, replyEdit.getText());
        
        TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "simpleReply send");
        
        LoadingDialog.showLoading(fragment.getActivity());

        ActivityUtils.writeSimpleReply(fragment.getActivity(), reply, message.getId(), (activity, success) -> {
            SimpleReplyLayer.this.onReplyWritten(activity, success);
        });
        
        // This runs right after the write call starts, not in its callback, so the text is saved
        // whether or not the send succeeds.
        suggestions.saveRecentQuery(replyText, null);
    }

    private void onReplyWritten(final Activity activity, final boolean isSendMail) {
        // Only a successful send closes the read screen. The loading dialog is hidden either way.
        if (isSendMail && fragment.getReadBaseFragment() != null) {
            fragment.getReadBaseFragment().finishRead();
        }
        LoadingDialog.hideLoading();
    }

    @Override
    public void onKeyboardLayoutChange(View view, boolean isOpen, int keyboardSize, int contentsHeight) {
        // Skipped on API 15 and older, where the padding is never resized.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { 
            return;
        }

        if (this.keyboardPadding != null) {

            if (isOpen) {
                this.keyboardPadding.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = this.keyboardPadding.getLayoutParams();
                params.height = contentsHeight;
                this.keyboardPadding.setLayoutParams(params);
                
                // Scrolls by one and a half times the content height, so 400 px gives 600.
                fragment.scrollToBottom(300, (int) (contentsHeight*1.5f));

            } else {
                this.keyboardPadding.getLayoutParams().height = 1;
                this.keyboardPadding.setVisibility(View.GONE);
                fragment.requestResize();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        fragment.scrollToBottom();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on an insertion when the whole text is longer than one character and ends in a
        // newline. With 4 lines of 50 px, the offset is 3 × 50 = 150.
        if(before == 0 && s.length() > 1 && s.charAt(s.length()-1) == '\n') {
            int offset = (this.replyEdit.getLineCount()-1) * this.replyEdit.getLineHeight();
            fragment.scrollToBottom(0, offset);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        replyText = editable.toString();
    }

    public void clear() {
        // Only detaches the text watcher. The click, focus and editor listeners stay on their
        // views.
        replyEdit.removeTextChangedListener(this);
    }
}
