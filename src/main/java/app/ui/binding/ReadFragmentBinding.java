/*
 * Groups the views of the mail read screen: the content web view, the scroll view, progress
 * indicators, and the header, attachment, status and reply groups, with nested groups held as
 * their own binding objects. Unlike the password bindings it has no bind method; the caller
 * supplies every view to the constructor, and only bottomLayer is looked up in the root. Several
 * fields are aliases set from the same argument, so two names reach one object. All fields are
 * final and fixed at construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.daum.android.mail.R;
import net.daum.android.mail.common.view.ReadScrollView;
import net.daum.android.mail.read.view.webview.MailContentWebView;

/**
 * Binding for the read_fragment layout, built by ReadFragment from views it has already checked.
 * The nested groups come as their own bindings.
 */
public final class ReadFragmentBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final View endDivider;

    @NonNull
    public final AttachmentSectionBinding readAttachmentGroup;

    /** Same binding as readAttachmentGroup. */
    @NonNull
    public final AttachmentSectionBinding readAttachment;

    @NonNull
    public final MailContentWebView readContent;

    @NonNull
    public final RelativeLayout readContentLayer;

    @NonNull
    public final CircularProgressView readContentLoading;

    /** Same view as readContentLoading. */
    @NonNull
    public final CircularProgressView loadingView;

    @NonNull
    public final ReadHeaderBinding readHeaderSubjectGroup;

    @NonNull
    public final ReadHeaderTopBinding readHeaderTopGroup;

    @NonNull
    public final LinearLayout readInformViewLayer;

    /**
     * readLoadingFailGroup and readToggleImageGroup share the type ReadStatusBinding but come from
     * separate arguments, so they can be different instances.
     */
    @NonNull
    public final ReadStatusBinding readLoadingFailGroup;

    @NonNull
    public final MoreDownloadBinding readMoreDownloadLayout;

    @NonNull
    public final FrameLayout readPagerWrap;

    /**
     * Top and bottom related wraps are both ContainerBinding; the constructor takes bottom before
     * top, so swapping the two arguments swaps the fields with no type error.
     */
    @NonNull
    public final ContainerBinding readRelatedWrapBottom;

    @NonNull
    public final ContainerBinding readRelatedWrapTop;

    @NonNull
    public final ReadScrollView readScroll;

    @NonNull
    public final ReadStatusBinding readToggleImageGroup;

    /**
     * Typed as WalkthroughBinding, whose two constructors leave different fields null; which ones
     * are set here depends on the constructor the caller used.
     */
    @NonNull
    public final WalkthroughBinding simpleReplyGroup;

    @NonNull
    public final ProgressBar webviewProgress;

    /** Same view as webviewProgress. */
    @NonNull
    public final ProgressBar readProgressBar;

    // The bar at the bottom of the page (id bottom_layer), looked up in the root here; ReadFragment hands in the rest.
    @NonNull
    public final View bottomLayer;

    /**
     * Takes 18 arguments and sets 22 fields: three are aliases of arguments and bottomLayer is
     * looked up in the tree.
     */
    public ReadFragmentBinding(@NonNull FrameLayout rootView, @NonNull View endDivider,
            @NonNull AttachmentSectionBinding readAttachmentGroup, @NonNull MailContentWebView readContent,
            @NonNull RelativeLayout readContentLayer, @NonNull CircularProgressView readContentLoading,
            @NonNull ReadHeaderBinding readHeaderSubjectGroup, @NonNull ReadHeaderTopBinding readHeaderTopGroup,
            @NonNull LinearLayout readInformViewLayer, @NonNull ReadStatusBinding readLoadingFailGroup,
            @NonNull MoreDownloadBinding readMoreDownloadLayout, @NonNull FrameLayout readPagerWrap,
            @NonNull ContainerBinding readRelatedWrapBottom, @NonNull ContainerBinding readRelatedWrapTop,
            @NonNull ReadScrollView readScroll, @NonNull ReadStatusBinding readToggleImageGroup,
            @NonNull WalkthroughBinding simpleReplyGroup, @NonNull ProgressBar webviewProgress) {
        this.rootView = rootView;
        this.endDivider = endDivider;
        this.readAttachmentGroup = readAttachmentGroup;
        this.readAttachment = readAttachmentGroup;
        this.readContent = readContent;
        this.readContentLayer = readContentLayer;
        this.readContentLoading = readContentLoading;
        this.loadingView = readContentLoading;
        this.readHeaderSubjectGroup = readHeaderSubjectGroup;
        this.readHeaderTopGroup = readHeaderTopGroup;
        this.readInformViewLayer = readInformViewLayer;
        this.readLoadingFailGroup = readLoadingFailGroup;
        this.readMoreDownloadLayout = readMoreDownloadLayout;
        this.readPagerWrap = readPagerWrap;
        this.readRelatedWrapBottom = readRelatedWrapBottom;
        this.readRelatedWrapTop = readRelatedWrapTop;
        this.readScroll = readScroll;
        this.readToggleImageGroup = readToggleImageGroup;
        this.simpleReplyGroup = simpleReplyGroup;
        this.webviewProgress = webviewProgress;
        this.readProgressBar = webviewProgress;
        // findViewById checks rootView itself and then its descendants, returning the first match,
        // or null if no view has bottom_layer.
        this.bottomLayer = rootView.findViewById(R.id.bottom_layer);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
