/*
 * Wraps an attachment section. Its LinearLayout root holds an expand button with image and text, a
 * toggle button with divider, a download-all text, a header text, a horizontal
 * InterceptDisallowRecyclerView and three list layers. bind takes an already inflated view, looks
 * up twelve children in a fixed order and stops at the first absent one with a
 * NullPointerException that names it. The constructor stores each view and then copies it into a
 * second field named after its id. The recycler view gets two such extra names, and the root
 * doubles as contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import net.daum.android.mail.R;
import net.daum.android.mail.common.view.InterceptDisallowRecyclerView;
import androidx.viewbinding.ViewBindings;

public final class AttachmentSectionBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final RelativeLayout attachExpandLayout;

    public final ImageView attachExpandImage;

    public final TextView attachExpandText;

    public final TextView attachToggleButton;

    public final TextView attachToggleDivider;

    public final View paddingDivider;

    public final TextView downloadAllText;

    public final InterceptDisallowRecyclerView hListView;

    public final TextView headerText;

    public final LinearLayout hListLayer;

    public final LinearLayout listItemLayer;

    public final LinearLayout listLayer;

    public final LinearLayout contentLayout;

    /** Same view as attachExpandLayout, under the name its id gives. */
    public final RelativeLayout attachExpandBtn;

    /** Same view as attachExpandImage, under the name its id gives. */
    public final ImageView attachExpandImg;

    /** Same view as attachExpandText, under the name its id gives. */
    public final TextView attachExpandTxt;

    /** Same view as attachToggleButton, under the name its id gives. */
    public final TextView attachToggleBtn;

    /** Same view as attachToggleDivider, under the name its id gives. */
    public final TextView attachToggleBtnDivider;

    /** Same view as paddingDivider, under the name its id gives. */
    public final View hlistPaddingDivider;

    /** Same view as downloadAllText, under the name its id gives. */
    public final TextView readAttachmentDownloadAll;

    /** Same view as hListView, under the name its id gives. */
    public final InterceptDisallowRecyclerView readAttachmentHListview;

    /** Same view as hListView, under the name its id gives. */
    public final InterceptDisallowRecyclerView attachmentGrid;

    /** Same view as headerText, under the name its id gives. */
    public final TextView readAttachmentHeaderText;

    /** Same view as hListLayer, under the name its id gives. */
    public final LinearLayout readAttachmentHlistLayer;

    /** Same view as listItemLayer, under the name its id gives. */
    public final LinearLayout readAttachmentListItemLayer;

    /** Same view as listLayer, under the name its id gives. */
    public final LinearLayout readAttachmentListLayer;

    /** Same view as contentLayout, under the name its id gives. */
    public final LinearLayout readAttachmentWrap;


    /**
     * No argument is checked; bind supplies non-null children and passes the same LinearLayout as
     * rootView and as contentLayout.
     */
    public AttachmentSectionBinding(LinearLayout rootView, RelativeLayout attachExpandLayout, ImageView attachExpandImage, TextView attachExpandText, TextView attachToggleButton, TextView attachToggleDivider, View paddingDivider, TextView downloadAllText, InterceptDisallowRecyclerView hListView, TextView headerText, LinearLayout hListLayer, LinearLayout listItemLayer, LinearLayout listLayer, LinearLayout contentLayout) {
        this.rootView = rootView;
        this.attachExpandLayout = attachExpandLayout;
        this.attachExpandImage = attachExpandImage;
        this.attachExpandText = attachExpandText;
        this.attachToggleButton = attachToggleButton;
        this.attachToggleDivider = attachToggleDivider;
        this.paddingDivider = paddingDivider;
        this.downloadAllText = downloadAllText;
        this.hListView = hListView;
        this.headerText = headerText;
        this.hListLayer = hListLayer;
        this.listItemLayer = listItemLayer;
        this.listLayer = listLayer;
        this.contentLayout = contentLayout;
        // Aliases are set after the primaries and read from the fields, so each pair refers to one
        // view object.
        this.attachExpandBtn = this.attachExpandLayout;
        this.attachExpandImg = this.attachExpandImage;
        this.attachExpandTxt = this.attachExpandText;
        this.attachToggleBtn = this.attachToggleButton;
        this.attachToggleBtnDivider = this.attachToggleDivider;
        this.hlistPaddingDivider = this.paddingDivider;
        this.readAttachmentDownloadAll = this.downloadAllText;
        this.readAttachmentHListview = this.hListView;
        // hListView is thus reachable as hListView, readAttachmentHListview and attachmentGrid,
        // and all three hold the same recycler view.
        this.attachmentGrid = this.hListView;
        this.readAttachmentHeaderText = this.headerText;
        this.readAttachmentHlistLayer = this.hListLayer;
        this.readAttachmentListItemLayer = this.listItemLayer;
        this.readAttachmentListLayer = this.listLayer;
        // readAttachmentWrap aliases contentLayout, which bind sets to the root, so when built by
        // bind it is the same object that getRoot returns.
        this.readAttachmentWrap = this.contentLayout;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    /**
     * Takes a view that is already inflated, so the caller owns inflating and attaching it; the
     * view must be a LinearLayout whose tree holds all twelve children.
     */
    public static AttachmentSectionBinding bind(View view) {
        // id is set before every lookup so that, when the nesting is left early, it holds the id
        // that was not found.
        int id = R.id.attach_expand_btn;
        RelativeLayout attachExpandLayout = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.attach_expand_btn);
        // Each child is checked before the next is searched, so only the first missing one is
        // reported even if several are absent.
        if(attachExpandLayout != null) {
            id = R.id.attach_expand_img;
            ImageView attachExpandImage = (ImageView)ViewBindings.findChildViewById(view, R.id.attach_expand_img);
            if(attachExpandImage != null) {
                id = R.id.attach_expand_txt;
                TextView attachExpandText = (TextView)ViewBindings.findChildViewById(view, R.id.attach_expand_txt);
                if(attachExpandText != null) {
                    id = R.id.attach_toggle_btn;
                    // Example: with the expand button, image and text present but
                    // attach_toggle_btn absent, control skips to the throw with id still equal to
                    // R.id.attach_toggle_btn.
                    TextView attachToggleButton = (TextView)ViewBindings.findChildViewById(view, R.id.attach_toggle_btn);
                    if(attachToggleButton != null) {
                        id = R.id.attach_toggle_btn_divider;
                        TextView attachToggleDivider = (TextView)ViewBindings.findChildViewById(view, R.id.attach_toggle_btn_divider);
                        if(attachToggleDivider != null) {
                            id = R.id.hlist_padding_divider;
                            // The padding divider is taken as a plain View, so any view class
                            // under that id is accepted.
                            View paddingDivider = ViewBindings.findChildViewById(view, R.id.hlist_padding_divider);
                            if(paddingDivider != null) {
                                id = R.id.read_attachment_download_all;
                                TextView downloadAllText = (TextView)ViewBindings.findChildViewById(view, R.id.read_attachment_download_all);
                                if(downloadAllText != null) {
                                    id = R.id.read_attachment_h_listview;
                                    // The horizontal list must be an
                                    // InterceptDisallowRecyclerView, or this cast throws
                                    // ClassCastException instead of the missing-view error.
                                    InterceptDisallowRecyclerView hListView = (InterceptDisallowRecyclerView)ViewBindings.findChildViewById(view, R.id.read_attachment_h_listview);
                                    if(hListView != null) {
                                        id = R.id.read_attachment_header_text;
                                        TextView headerText = (TextView)ViewBindings.findChildViewById(view, R.id.read_attachment_header_text);
                                        if(headerText != null) {
                                            id = R.id.read_attachment_hlist_layer;
                                            LinearLayout hListLayer = (LinearLayout)ViewBindings.findChildViewById(view, R.id.read_attachment_hlist_layer);
                                            if(hListLayer != null) {
                                                id = R.id.read_attachment_list_item_layer;
                                                LinearLayout listItemLayer = (LinearLayout)ViewBindings.findChildViewById(view, R.id.read_attachment_list_item_layer);
                                                if(listItemLayer != null) {
                                                    id = R.id.read_attachment_list_layer;
                                                    LinearLayout listLayer = (LinearLayout)ViewBindings.findChildViewById(view, R.id.read_attachment_list_layer);
                                                    if(listLayer != null) {
                                                        // The root is cast rather than searched, so it needs
                                                        // no id; a root of another class throws
                                                        // ClassCastException.
                                                        LinearLayout contentLayout = (LinearLayout)view;
                                                        // contentLayout is passed twice, as rootView and as
                                                        // contentLayout.
                                                        return new AttachmentSectionBinding(contentLayout, attachExpandLayout, attachExpandImage, attachExpandText, attachToggleButton, attachToggleDivider, paddingDivider, downloadAllText, hListView, headerText, hListLayer, listItemLayer, listLayer, contentLayout);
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
        // getResourceName converts the stored numeric id into its full resource name for the
        // message.
        String missingId = view.getResources().getResourceName(id);
        // Throwing here means callers never receive a binding with a null view field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
