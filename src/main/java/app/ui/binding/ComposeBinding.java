package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import net.daum.android.mail.legacy.widget.ListenableScrollView;
import net.daum.android.mail.legacy.widget.SubjectEditText;
import net.daum.android.sticker.view.StickerView;

/**
 * Views of the compose screen. All fields are final and assigned only in the constructor, so a
 * binding never changes which view it points at.
 */
public final class ComposeBinding implements ViewBinding {
   @NonNull
   public final LinearLayout rootView;

   @NonNull
   public final ImageButton backButton;

   @NonNull
   public final StickerView stickerView;

   /**
    * stickerPanel and footerSignatureLayer are wrapper bindings, not views. Reach their views
    * through getRoot.
    */
   @NonNull
   public final ViewWrapperBinding stickerPanel;

   @NonNull
   public final ImageButton contentCameraButton;

   @NonNull
   public final TextView editAttachmentCounter;

   @NonNull
   public final LinearLayout bottomBar;

   @NonNull
   public final LinearLayout bottomLayout;

   @NonNull
   public final RecyclerView contentAttachmentList;

   @NonNull
   public final TextView contentAttachmentListTitle;

   /**
    * The To, Cc and Bcc rows each have a button, an AutoCompleteTextView input and a
    * RelativeLayout layer. Only Cc and Bcc also have a layer icon.
    */
   @NonNull
   public final ImageButton contentBccButton;

   @NonNull
   public final AutoCompleteTextView contentBccInput;

   @NonNull
   public final RelativeLayout contentBccLayer;

   @NonNull
   public final ImageView contentBccLayerIcon;

   @NonNull
   public final ImageButton contentCcButton;

   @NonNull
   public final AutoCompleteTextView contentCcInput;

   @NonNull
   public final RelativeLayout contentCcLayer;

   @NonNull
   public final ImageView contentCcLayerIcon;

   @NonNull
   public final LinearLayout contentToolbox;

   /**
    * contentSubjectInput is a plain EditText. It is separate from headerSubjectInput, which is a
    * SubjectEditText.
    */
   @NonNull
   public final EditText contentSubjectInput;

   @NonNull
   public final EditText contentTextBodyInput;

   @NonNull
   public final ImageButton editAttachmentButton;

   @NonNull
   public final LinearLayout footerLayer;

   @NonNull
   public final RelativeLayout editAttachLayer;

   @NonNull
   public final RelativeLayout footerDiscardLayer;

   @NonNull
   public final RelativeLayout footerPriorityLayer;

   @NonNull
   public final RelativeLayout footerReadReceiptLayer;

   @NonNull
   public final ViewWrapperBinding footerSignatureLayer;

   @NonNull
   public final RelativeLayout footerSaveLayer;

   @NonNull
   public final RelativeLayout footerSendLayer;

   @NonNull
   public final CheckBox footerReadReceiptLayerCheck;

   @NonNull
   public final WebView editorWebView;

   /**
    * Only contentScrollView has the ListenableScrollView type. scrollLayer is a plain ScrollView.
    */
   @NonNull
   public final ListenableScrollView contentScrollView;

   @NonNull
   public final ImageButton optionButton;

   @NonNull
   public final ImageView searchCancel;

   @NonNull
   public final ScrollView scrollLayer;

   @NonNull
   public final LinearLayout headerContentLayer;

   @NonNull
   public final ImageButton sendButton;

   @NonNull
   public final SubjectEditText headerSubjectInput;

   @NonNull
   public final TextView headerSignature;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final LinearLayout stickerContainer;

   @NonNull
   public final TextView headerInfoText;

   @NonNull
   public final ImageButton contentToButton;

   @NonNull
   public final AutoCompleteTextView contentToInput;

   @NonNull
   public final RelativeLayout contentToLayer;

   @NonNull
   public final TextView footerInfoText;

   @NonNull
   public final TextView footerCountText;

   @NonNull
   public final LinearLayout bottomToolLayer;

   @NonNull
   public final LinearLayout inputToolLayer;

    /** Same view as backButton, under the name its id gives. */
    public final ImageButton reserveButton;

    /** Same view as stickerView, under the name its id gives. */
    public final StickerView sticker;

    /** Same view as stickerPanel, under the name its id gives. */
    public final ViewWrapperBinding writeAttachBottomDivider;

    /** Same view as contentCameraButton, under the name its id gives. */
    public final ImageButton writeAttachBtn;

    /** Same view as editAttachmentCounter, under the name its id gives. */
    public final TextView writeAttachFileNumber;

    /** Same view as bottomBar, under the name its id gives. */
    public final LinearLayout writeAttachListviewList;

    /** Same view as bottomLayout, under the name its id gives. */
    public final LinearLayout writeAttachListviewListLayout;

    /** Same view as contentAttachmentList, under the name its id gives. */
    public final RecyclerView writeAttachListviewThumbnail;

    /** Same view as contentAttachmentListTitle, under the name its id gives. */
    public final TextView writeAttachSelect;

    /** Same view as contentBccButton, under the name its id gives. */
    public final ImageButton writeBccAddBtn;

    /** Same view as contentBccInput, under the name its id gives. */
    public final AutoCompleteTextView writeBccEdit2;

    /** Same view as contentBccLayer, under the name its id gives. */
    public final RelativeLayout writeBccEditLayout;

    /** Same view as contentBccLayerIcon, under the name its id gives. */
    public final ImageView writeCancelBtn;

    /** Same view as contentCcButton, under the name its id gives. */
    public final ImageButton writeCcAddBtn;

    /** Same view as contentCcInput, under the name its id gives. */
    public final AutoCompleteTextView writeCcEdit2;

    /** Same view as contentCcLayer, under the name its id gives. */
    public final RelativeLayout writeCcEditLayout;

    /** Same view as contentCcLayerIcon, under the name its id gives. */
    public final ImageView writeCcMenuToggleBtn;

    /** Same view as contentToolbox, under the name its id gives. */
    public final LinearLayout writeContainer;

    /** Same view as contentSubjectInput, under the name its id gives. */
    public final EditText writeContentBuffer;

    /** Same view as contentTextBodyInput, under the name its id gives. */
    public final EditText writeContentEdit;

    /** Same view as editAttachmentButton, under the name its id gives. */
    public final ImageButton writeImageBtn;

    /** Same view as footerLayer, under the name its id gives. */
    public final LinearLayout writeMenuAttach;

    /** Same view as editAttachLayer, under the name its id gives. */
    public final RelativeLayout writeMenuBcc;

    /** Same view as footerDiscardLayer, under the name its id gives. */
    public final RelativeLayout writeMenuCc;

    /** Same view as footerPriorityLayer, under the name its id gives. */
    public final RelativeLayout writeMenuCcAll;

    /** Same view as footerReadReceiptLayer, under the name its id gives. */
    public final RelativeLayout writeMenuCcLayout;

    /** Same view as footerSignatureLayer, under the name its id gives. */
    public final ViewWrapperBinding writeMenuSubjectDivider;

    /** Same view as footerSaveLayer, under the name its id gives. */
    public final RelativeLayout writeMenuTo;

    /** Same view as footerSendLayer, under the name its id gives. */
    public final RelativeLayout writeReply;

    /** Same view as footerReadReceiptLayerCheck, under the name its id gives. */
    public final CheckBox writeReplyAddReceivedMail;

    /** Same view as contentScrollView, under the name its id gives. */
    public final ListenableScrollView writeScroll;

    /** Same view as optionButton, under the name its id gives. */
    public final ImageButton writeSendBtn;

    /** Same view as searchCancel, under the name its id gives. */
    public final ImageView writeSenderArraw;

    /** Same view as scrollLayer, under the name its id gives. */
    public final ScrollView writeSenderChangeLayout;

    /** Same view as headerContentLayer, under the name its id gives. */
    public final LinearLayout writeSenderChangeList;

    /** Same view as sendButton, under the name its id gives. */
    public final ImageButton writeStickerBtn;

    /** Same view as headerSubjectInput, under the name its id gives. */
    public final SubjectEditText writeSubjectEdit;

    /** Same view as headerSignature, under the name its id gives. */
    public final TextView writeSubjectHint;

    /** Same view as titleText, under the name its id gives. */
    public final TextView writeTitleTextDomain;

    /** Same view as stickerContainer, under the name its id gives. */
    public final LinearLayout writeTitleTextLayout;

    /** Same view as headerInfoText, under the name its id gives. */
    public final TextView writeTitleTextName;

    /** Same view as contentToButton, under the name its id gives. */
    public final ImageButton writeToAddBtn;

    /** Same view as contentToInput, under the name its id gives. */
    public final AutoCompleteTextView writeToEdit2;

    /** Same view as contentToLayer, under the name its id gives. */
    public final RelativeLayout writeToEditLayout;

    /** Same view as footerInfoText, under the name its id gives. */
    public final TextView writeToMeBtn;

    /** Same view as footerCountText, under the name its id gives. */
    public final TextView writeToMeBtnOn;

    /** Same view as bottomToolLayer, under the name its id gives. */
    public final LinearLayout writeToTouchLayout;

    /** Same view as rootView, under the name its id gives. */
    public final LinearLayout writeWrap;

    /** Same view as editorWebView, under the name its id gives. */
    public final WebView writeReplyWebView;



   /**
    * There are fifty parameters, in field order. Same-typed runs sit side by side, such as
    * footerDiscardLayer through footerReadReceiptLayer and footerSaveLayer with footerSendLayer.
    * Swapping two of them still compiles but binds the wrong views.
    */
   public ComposeBinding(@NonNull LinearLayout rootView,
       @NonNull ImageButton backButton,
       @NonNull StickerView stickerView,
       @NonNull ViewWrapperBinding stickerPanel,
       @NonNull ImageButton contentCameraButton,
       @NonNull TextView editAttachmentCounter,
       @NonNull LinearLayout bottomBar,
       @NonNull LinearLayout bottomLayout,
       @NonNull RecyclerView contentAttachmentList,
       @NonNull TextView contentAttachmentListTitle,
       @NonNull ImageButton contentBccButton,
       @NonNull AutoCompleteTextView contentBccInput,
       @NonNull RelativeLayout contentBccLayer,
       @NonNull ImageView contentBccLayerIcon,
       @NonNull ImageButton contentCcButton,
       @NonNull AutoCompleteTextView contentCcInput,
       @NonNull RelativeLayout contentCcLayer,
       @NonNull ImageView contentCcLayerIcon,
       @NonNull LinearLayout contentToolbox,
       @NonNull EditText contentSubjectInput,
       @NonNull EditText contentTextBodyInput,
       @NonNull ImageButton editAttachmentButton,
       @NonNull LinearLayout footerLayer,
       @NonNull RelativeLayout editAttachLayer,
       @NonNull RelativeLayout footerDiscardLayer,
       @NonNull RelativeLayout footerPriorityLayer,
       @NonNull RelativeLayout footerReadReceiptLayer,
       @NonNull ViewWrapperBinding footerSignatureLayer,
       @NonNull RelativeLayout footerSaveLayer,
       @NonNull RelativeLayout footerSendLayer,
       @NonNull CheckBox footerReadReceiptLayerCheck,
       @NonNull WebView editorWebView,
       @NonNull ListenableScrollView contentScrollView,
       @NonNull ImageButton optionButton,
       @NonNull ImageView searchCancel,
       @NonNull ScrollView scrollLayer,
       @NonNull LinearLayout headerContentLayer,
       @NonNull ImageButton sendButton,
       @NonNull SubjectEditText headerSubjectInput,
       @NonNull TextView headerSignature,
       @NonNull TextView titleText,
       @NonNull LinearLayout stickerContainer,
       @NonNull TextView headerInfoText,
       @NonNull ImageButton contentToButton,
       @NonNull AutoCompleteTextView contentToInput,
       @NonNull RelativeLayout contentToLayer,
       @NonNull TextView footerInfoText,
       @NonNull TextView footerCountText,
       @NonNull LinearLayout bottomToolLayer,
       @NonNull LinearLayout inputToolLayer) {
     // No null checks are made here. The @NonNull annotations only inform tooling.
     this.rootView = rootView;
     this.backButton = backButton;
     this.stickerView = stickerView;
     this.stickerPanel = stickerPanel;
     this.contentCameraButton = contentCameraButton;
     this.editAttachmentCounter = editAttachmentCounter;
     this.bottomBar = bottomBar;
     this.bottomLayout = bottomLayout;
     this.contentAttachmentList = contentAttachmentList;
     this.contentAttachmentListTitle = contentAttachmentListTitle;
     this.contentBccButton = contentBccButton;
     this.contentBccInput = contentBccInput;
     this.contentBccLayer = contentBccLayer;
     this.contentBccLayerIcon = contentBccLayerIcon;
     this.contentCcButton = contentCcButton;
     this.contentCcInput = contentCcInput;
     this.contentCcLayer = contentCcLayer;
     this.contentCcLayerIcon = contentCcLayerIcon;
     this.contentToolbox = contentToolbox;
     this.contentSubjectInput = contentSubjectInput;
     this.contentTextBodyInput = contentTextBodyInput;
     this.editAttachmentButton = editAttachmentButton;
     this.footerLayer = footerLayer;
     this.editAttachLayer = editAttachLayer;
     this.footerDiscardLayer = footerDiscardLayer;
     this.footerPriorityLayer = footerPriorityLayer;
     this.footerReadReceiptLayer = footerReadReceiptLayer;
     this.footerSignatureLayer = footerSignatureLayer;
     this.footerSaveLayer = footerSaveLayer;
     this.footerSendLayer = footerSendLayer;
     this.footerReadReceiptLayerCheck = footerReadReceiptLayerCheck;
     this.editorWebView = editorWebView;
     this.contentScrollView = contentScrollView;
     this.optionButton = optionButton;
     this.searchCancel = searchCancel;
     this.scrollLayer = scrollLayer;
     this.headerContentLayer = headerContentLayer;
     this.sendButton = sendButton;
     this.headerSubjectInput = headerSubjectInput;
     this.headerSignature = headerSignature;
     this.titleText = titleText;
     this.stickerContainer = stickerContainer;
     this.headerInfoText = headerInfoText;
     this.contentToButton = contentToButton;
     this.contentToInput = contentToInput;
     this.contentToLayer = contentToLayer;
     this.footerInfoText = footerInfoText;
     this.footerCountText = footerCountText;
     this.bottomToolLayer = bottomToolLayer;
     this.inputToolLayer = inputToolLayer;
       this.reserveButton = this.backButton;
        this.sticker = this.stickerView;
        this.writeAttachBottomDivider = this.stickerPanel;
        this.writeAttachBtn = this.contentCameraButton;
        this.writeAttachFileNumber = this.editAttachmentCounter;
        this.writeAttachListviewList = this.bottomBar;
        this.writeAttachListviewListLayout = this.bottomLayout;
        this.writeAttachListviewThumbnail = this.contentAttachmentList;
        this.writeAttachSelect = this.contentAttachmentListTitle;
        this.writeBccAddBtn = this.contentBccButton;
        this.writeBccEdit2 = this.contentBccInput;
        this.writeBccEditLayout = this.contentBccLayer;
        this.writeCancelBtn = this.contentBccLayerIcon;
        this.writeCcAddBtn = this.contentCcButton;
        this.writeCcEdit2 = this.contentCcInput;
        this.writeCcEditLayout = this.contentCcLayer;
        this.writeCcMenuToggleBtn = this.contentCcLayerIcon;
        this.writeContainer = this.contentToolbox;
        this.writeContentBuffer = this.contentSubjectInput;
        this.writeContentEdit = this.contentTextBodyInput;
        this.writeImageBtn = this.editAttachmentButton;
        this.writeMenuAttach = this.footerLayer;
        this.writeMenuBcc = this.editAttachLayer;
        this.writeMenuCc = this.footerDiscardLayer;
        this.writeMenuCcAll = this.footerPriorityLayer;
        this.writeMenuCcLayout = this.footerReadReceiptLayer;
        this.writeMenuSubjectDivider = this.footerSignatureLayer;
        this.writeMenuTo = this.footerSaveLayer;
        this.writeReply = this.footerSendLayer;
        this.writeReplyAddReceivedMail = this.footerReadReceiptLayerCheck;
        this.writeScroll = this.contentScrollView;
        this.writeSendBtn = this.optionButton;
        this.writeSenderArraw = this.searchCancel;
        this.writeSenderChangeLayout = this.scrollLayer;
        this.writeSenderChangeList = this.headerContentLayer;
        this.writeStickerBtn = this.sendButton;
        this.writeSubjectEdit = this.headerSubjectInput;
        this.writeSubjectHint = this.headerSignature;
        this.writeTitleTextDomain = this.titleText;
        this.writeTitleTextLayout = this.stickerContainer;
        this.writeTitleTextName = this.headerInfoText;
        this.writeToAddBtn = this.contentToButton;
        this.writeToEdit2 = this.contentToInput;
        this.writeToEditLayout = this.contentToLayer;
        this.writeToMeBtn = this.footerInfoText;
        this.writeToMeBtnOn = this.footerCountText;
        this.writeToTouchLayout = this.bottomToolLayer;
        this.writeWrap = this.rootView;
        this.writeReplyWebView = this.editorWebView;
    }

   @Override
   @NonNull
   public View getRoot() {
     // Returns the LinearLayout passed first, which is the outermost view of the screen.
     return rootView;
   }
}
