/*
 * Inflates the fragment_message_list_row layout for a RecyclerView row and checks that twelve
 * child views exist, in a fixed order, before wrapping the root MessageLinearLayout. Only the
 * cancel-sent text, the state text and the second line are kept in the binding, each also
 * reachable under a second name; the other nine lookups act only as presence checks. Any absent
 * child ends in a NullPointerException that names it, so the binding is never built with a null
 * field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.widget.MessageLinearLayout;
import net.daum.android.mail.legacy.widget.Star;
import net.daum.android.mail.list.view.MailListAddressView;
import androidx.viewbinding.ViewBindings;

public final class MessageRowBinding implements ViewBinding {

    public final MessageLinearLayout rootView;

    public final TextView cancelSentText;

    public final TextView stateText;

    public final RelativeLayout secondLine;

    /** Same view as cancelSentText, under the name its id gives. */
    public final TextView messageListRowCancelSent;

    /** Same view as stateText, under the name its id gives. */
    public final TextView messageListRowState;

    /** Same view as secondLine, under the name its id gives. */
    public final RelativeLayout messageListSecondLine;


    /**
     * Stores the arguments without checks; the aliases are assigned from the primary fields, so
     * both names point to the same view.
     */
    public MessageRowBinding(MessageLinearLayout rootView, TextView cancelSentText, TextView stateText, RelativeLayout secondLine) {
        this.rootView = rootView;
        this.cancelSentText = cancelSentText;
        this.stateText = stateText;
        this.secondLine = secondLine;
        this.messageListRowCancelSent = this.cancelSentText;
        this.messageListRowState = this.stateText;
        this.messageListSecondLine = this.secondLine;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    /**
     * The RecyclerView is passed so the inflater can create fitting LayoutParams, but attach is
     * false, leaving the RecyclerView to add the row itself.
     */
    public static MessageRowBinding inflate(LayoutInflater inflater, RecyclerView root) {
        View view = inflater.inflate(R.layout.fragment_message_list_row, root, false);
        // id starts at the first lookup's id and is overwritten before each later lookup, so it
        // always names the child being searched for.
        int id = R.id.message_list_address_view;
        MailListAddressView addressView = (MailListAddressView)ViewBindings.findChildViewById(view, R.id.message_list_address_view);
        if(addressView != null) {
            id = R.id.message_list_info_layer;
            RelativeLayout infoLayer = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.message_list_info_layer);
            if(infoLayer != null) {
                id = R.id.message_list_preview_text;
                // The preview text id is looked up as a RelativeLayout; a view of another class
                // under that id throws ClassCastException here.
                RelativeLayout previewText = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.message_list_preview_text);
                if(previewText != null) {
                    id = R.id.message_list_row_cancel_sent;
                    TextView cancelSentText = (TextView)ViewBindings.findChildViewById(view, R.id.message_list_row_cancel_sent);
                    if(cancelSentText != null) {
                        id = R.id.message_list_row_content;
                        TextView contentText = (TextView)ViewBindings.findChildViewById(view, R.id.message_list_row_content);
                        if(contentText != null) {
                            id = R.id.message_list_row_folder;
                            TextView folderText = (TextView)ViewBindings.findChildViewById(view, R.id.message_list_row_folder);
                            if(folderText != null) {
                                id = R.id.message_list_row_profile_divider;
                                // The divider and the tag are fetched as plain Views, so any view
                                // class under these ids passes.
                                View profileDivider = ViewBindings.findChildViewById(view, R.id.message_list_row_profile_divider);
                                if(profileDivider != null) {
                                    id = R.id.message_list_row_profile_tag;
                                    View profileTag = ViewBindings.findChildViewById(view, R.id.message_list_row_profile_tag);
                                    if(profileTag != null) {
                                        id = R.id.message_list_row_star;
                                        // Example: if every earlier child exists but the star does
                                        // not, id is R.id.message_list_row_star when control
                                        // reaches the throw, and the message ends with that id's
                                        // resource name.
                                        Star star = (Star)ViewBindings.findChildViewById(view, R.id.message_list_row_star);
                                        if(star != null) {
                                            id = R.id.message_list_row_state;
                                            TextView stateText = (TextView)ViewBindings.findChildViewById(view, R.id.message_list_row_state);
                                            if(stateText != null) {
                                                id = R.id.message_list_row_subject;
                                                TextView subjectText = (TextView)ViewBindings.findChildViewById(view, R.id.message_list_row_subject);
                                                if(subjectText != null) {
                                                    id = R.id.message_list_second_line;
                                                    RelativeLayout secondLine = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.message_list_second_line);
                                                    if(secondLine != null) {
                                                        // The inflated root is cast to MessageLinearLayout;
                                                        // any other root class throws ClassCastException
                                                        // instead of the missing-view error.
                                                        return new MessageRowBinding((MessageLinearLayout)view, cancelSentText, stateText, secondLine);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package-qualified name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
