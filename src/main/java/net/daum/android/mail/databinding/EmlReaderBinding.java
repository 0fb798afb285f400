/*
 * Holds typed references to the eml_reader layout: the LinearLayout root, four plain views, the
 * read_wrap container, and four included sections bound through their own bindings (the attachment
 * section, the subject header, the top header and the action bar). inflate inflates the layout
 * without attaching it, optionally adds it to parent, then binds it. bind checks nine children in
 * a fixed order and binds each included section as soon as its root view is found.
 */
package net.daum.android.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.ui.binding.ActionBarBinding;
import app.ui.binding.AttachmentSectionBinding;
import app.ui.binding.ReadHeaderBinding;
import app.ui.binding.ReadHeaderTopBinding;
import net.daum.android.mail.R;

/**
 * View binding for layout eml_reader.
 */
public final class EmlReaderBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    /**
     * This and the next three fields are typed only as View, so any view class under these ids is
     * accepted.
     */
    @NonNull
    public final View actionSpaceView;

    @NonNull
    public final View detailView;

    @NonNull
    public final View extraInfoView;

    @NonNull
    public final View labelView;

    /**
     * This and the next two fields, and titleHeaderLayer, are bindings of included sections rather
     * than views; each one wraps the view found under its id.
     */
    @NonNull
    public final AttachmentSectionBinding readAttachmentGroup;

    @NonNull
    public final ReadHeaderBinding readHeaderSubjectGroup;

    @NonNull
    public final ReadHeaderTopBinding readHeaderTopGroup;

    /**
     * This is the only container looked up with a concrete type besides the root.
     */
    @NonNull
    public final LinearLayout readWrap;

    @NonNull
    public final ActionBarBinding titleHeaderLayer;

    /**
     * Stores the nine children as given, without checks; bind is the path that guarantees none of
     * them is null.
     */
    public EmlReaderBinding(@NonNull LinearLayout rootView, @NonNull View actionSpaceView, @NonNull View detailView, @NonNull View extraInfoView, @NonNull View labelView, @NonNull AttachmentSectionBinding readAttachmentGroup, @NonNull ReadHeaderBinding readHeaderSubjectGroup, @NonNull ReadHeaderTopBinding readHeaderTopGroup, @NonNull LinearLayout readWrap, @NonNull ActionBarBinding titleHeaderLayer) {
        this.rootView = rootView;
        this.actionSpaceView = actionSpaceView;
        this.detailView = detailView;
        this.extraInfoView = extraInfoView;
        this.labelView = labelView;
        this.readAttachmentGroup = readAttachmentGroup;
        this.readHeaderSubjectGroup = readHeaderSubjectGroup;
        this.readHeaderTopGroup = readHeaderTopGroup;
        this.readWrap = readWrap;
        this.titleHeaderLayer = titleHeaderLayer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmlReaderBinding inflate(@NonNull LayoutInflater inflater) {
        // This form passes no parent, so the root gets no layout params from a parent and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmlReaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and then calling addView keeps the returned root as
        // the inflated view itself, while a given parent still supplies layout params.
        View root = inflater.inflate(R.layout.eml_reader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static EmlReaderBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block is left at the first missing view. id then still holds that view's id
        // for the exception message below.
        missingId: {
            // The lookup order is action_space_view, detail_view, extra_info_view, label_view,
            // read_attachment_group, read_header_subject_group, read_header_top_group, read_wrap,
            // title_header_layer.
            id = R.id.action_space_view;
            View actionSpaceView = ViewBindings.findChildViewById(rootView, id);
            if (actionSpaceView == null) {
                break missingId;
            }
            id = R.id.detail_view;
            View detailView = ViewBindings.findChildViewById(rootView, id);
            if (detailView == null) {
                break missingId;
            }
            id = R.id.extra_info_view;
            View extraInfoView = ViewBindings.findChildViewById(rootView, id);
            if (extraInfoView == null) {
                break missingId;
            }
            id = R.id.label_view;
            View labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }
            id = R.id.read_attachment_group;
            View readAttachmentGroupView = ViewBindings.findChildViewById(rootView, id);
            if (readAttachmentGroupView == null) {
                break missingId;
            }
            // The section is bound right after its root is found, so anything thrown by
            // AttachmentSectionBinding.bind surfaces before read_header_subject_group is checked.
            AttachmentSectionBinding readAttachmentGroup = AttachmentSectionBinding.bind(readAttachmentGroupView);
            id = R.id.read_header_subject_group;
            View readHeaderSubjectGroupView = ViewBindings.findChildViewById(rootView, id);
            if (readHeaderSubjectGroupView == null) {
                break missingId;
            }
            // Bound as soon as it is found; anything thrown by ReadHeaderBinding.bind comes before
            // the top header is looked up.
            ReadHeaderBinding readHeaderSubjectGroup = ReadHeaderBinding.bind(readHeaderSubjectGroupView);
            id = R.id.read_header_top_group;
            View readHeaderTopGroupView = ViewBindings.findChildViewById(rootView, id);
            if (readHeaderTopGroupView == null) {
                break missingId;
            }
            // Bound as soon as it is found; anything thrown by ReadHeaderTopBinding.bind comes
            // before read_wrap is looked up.
            ReadHeaderTopBinding readHeaderTopGroup = ReadHeaderTopBinding.bind(readHeaderTopGroupView);
            id = R.id.read_wrap;
            // The result's type is taken from the variable, so a view of another class under
            // read_wrap fails with ClassCastException.
            LinearLayout readWrap = ViewBindings.findChildViewById(rootView, id);
            if (readWrap == null) {
                break missingId;
            }
            id = R.id.title_header_layer;
            View titleHeaderLayerView = ViewBindings.findChildViewById(rootView, id);
            if (titleHeaderLayerView == null) {
                break missingId;
            }
            // The action bar is bound last, only after every other child has been found.
            ActionBarBinding titleHeaderLayer = ActionBarBinding.bind(titleHeaderLayerView);
            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new EmlReaderBinding((LinearLayout) rootView, actionSpaceView, detailView, extraInfoView, labelView, readAttachmentGroup, readHeaderSubjectGroup, readHeaderTopGroup, readWrap, titleHeaderLayer);
        }
        // For example, with label_view absent the message reads "Missing required view with ID:
        // net.daum.android.mail:id/label_view".
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
