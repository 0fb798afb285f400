/*
 * Builds the app's AlertDialogs from public fields that a caller fills in before calling one of
 * the create methods. Each create method inflates its own layout and copies the title, message,
 * list and button texts into its views. Most of them then pass the button layouts to
 * processInternal or setupTwoButtons, which choose one, two or three buttons from the texts that
 * are set and wire them all to the shared buttonClickListener. Every create method stores its
 * result in the dialog field, and most also dim it and attach the caller's cancel and dismiss
 * listeners through applyListeners. Fields must be set before the create call, because texts
 * changed afterwards are not copied into a dialog that is already built.
 */
package dialog;

import android.view.Gravity;
import app.folder.AppUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.BaseAppCompatActivity;
import app.search.ui.ServiceLocator;
import app.settings.ThemeResolver;
import app.setting.DismissListener;
import app.ui.DisplayUtils;
import app.ui3.ClickDispatcher;
import app.util3.MailUtils;

import kotlin.Lazy;

import listener.ButtonClickListener;

import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeLayerInfo;

import unnamed.CommonUtils;

public final class CustomDialogBuilder {
    public String title;
    public String message;
    public Spanned htmlMessage;
    public String subMessage;
    public View.OnClickListener subMessageClickListener;
    public String rightButtonText;
    public String centerButtonText;
    public String leftButtonText;
    public String contentButtonText;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener onListClickListener;
    public DialogInterface.OnClickListener cancelClickListener;
    public DialogInterface.OnDismissListener dialogTypeCustomDismissListener;
    public DialogInterface.OnCancelListener dialogTypeCustomCancelListener;
    public DialogInterface.OnClickListener closeClickListener;
    /**
     * Only createRecipientDialog reads name and email, and each is shown only when non-null.
     */
    public String name;
    public String email;
    /**
     * Read as {x, y} by createRecipientDialog, so it needs at least two elements.
     */
    public int[] dialogPosition;
    /**
     * Used only by createFolderDialog, which adds the watcher before it sets the initial text, so
     * the watcher also sees that initial text.
     */
    public TextWatcher textWatcher;
    /** Set where the buttons' listener closes the dialog itself (see listener.ButtonClickListener). */
    public boolean checked;
    /** Set by the passcode screen's reset confirmation; none of this builder's layouts has a checkbox to show. */
    public boolean checkboxEnable;
    /**
     * Each create method overwrites this field, so it always holds the most recent dialog this
     * builder made.
     */
    public AlertDialog dialog;
    /**
     * Read by createAndShowSelectAccountDialog and createListDialog, where it turns off the
     * short-list shrinking; in createListDialog it also selects the sync-list layout instead of
     * the long-list one.
     */
    public boolean fullHeightList = false;
    /**
     * Only createDefaultDialog reads this; it hides the main message and removes the sub message's
     * margins.
     */
    public boolean hideMessage = false;
    /**
     * Only takes effect in createDefaultDialog when message is non-null, and then shrinks the
     * message view to 8sp.
     */
    public boolean smallMessageText = false;
    /**
     * One instance serves every button that processInternal and setupTwoButtons wire, so these
     * buttons are told apart only by the view ids those methods assign.
     */
    public final ButtonClickListener buttonClickListener = new ButtonClickListener(this, 8);
    public final Context context;

    /**
     * Building the object has a side effect: when the context is a BaseAppCompatActivity, its
     * dismissDialog() is called here, even if no dialog is created afterwards.
     */
    public CustomDialogBuilder(Context context) {
        this.context = context;
        if (context instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) context).dismissDialog();
        }
    }

    /**
     * Sets a 0.4 dim behind the dialog, and does nothing when the dialog has no window.
     */
    public static void dimDialog(AlertDialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(0.4f);
        }
    }

    /**
     * Example: a theme color 0xFF336699 arrives as "#ff336699", which is nine characters long, so
     * the opaque "ff" alpha is dropped to give "#336699"; any other key is used unchanged.
     */
    public static String wrapWithColor(String text, String colorKey) {
        String colorValue = colorKey;
        if (colorKey.length() == 9 && colorKey.startsWith("#ff")) {
            colorValue = colorKey.replace("#ff", "#");
        }
        // The pieces form an HTML font tag around the text, which AppUtils.fromHtml later parses
        // in setColoredMessage.
        return CommonUtils.concatFive("<font color=", colorValue, ">", text, "</font>");
    }

    // Adds an empty 20dp footer row below the list.
    public final void addFooterSpace(ListView listView) {
        Context context = this.context;
        View footer = new View(context);
        int height = DisplayUtils.dpToPxInt(context, 20);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // The spacer gets its own click listener, so taps on it are handled by ActionClickListener
        // and are not passed on as list item clicks.
        footer.setOnClickListener(new ActionClickListener(0));
        listView.addFooterView(footer);
    }

    public final AlertDialog createDefaultDialog() {
        Lazy lazy = ThemeResolver.lazyInstance;
        ServiceLocator.getThemeResolver();
        // Only this create method uses the theme from ThemeResolver; the others build with the
        // context's default dialog theme.
        int dialogTheme = ThemeResolver.getDialogThemeRes();
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, dialogTheme);
        View view = View.inflate(context, R.layout.mail_dialog_new, null);
        builder.setView(view);
        View titleLayer = (ViewGroup) view.findViewById(R.id.mail_dialog_title_layer);
        TextView titleView = (TextView) view.findViewById(R.id.mail_dialog_title);
        View contentScroll = (ScrollView) view.findViewById(R.id.mail_dialog_content_scroll);
        TextView messageView = (TextView) view.findViewById(R.id.mail_dialog_message);
        TextView subMessageView = (TextView) view.findViewById(R.id.mail_dialog_sub_message);
        ListView listView = (ListView) view.findViewById(R.id.mail_dialog_list);
        LinearLayout threeButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_three_button);
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_two_button);
        LinearLayout oneButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_one_button);
        TextView contentButton = (TextView) view.findViewById(R.id.content_button);
        // A null title hides the whole title area, not just the text.
        if (title != null) {
            titleLayer.setVisibility(View.VISIBLE);
            app.mail.util2.MailUtils.setTextViewBold(titleView, false);
            titleView.setText(title);
            // The spoken description is the title followed by an accessibility string from
            // resources, separated by a space.
            titleView.setContentDescription(title + " " + context.getString(R.string.accessibility_write_subject_edit_text));
        } else {
            titleLayer.setVisibility(View.GONE);
        }
        if (this.message != null) {
            contentScroll.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
            if (smallMessageText) {
                messageView.setTextSize(8.0f);
            }
        }
        // This runs after the plain message, so when both are set the HTML text replaces the plain
        // text in the same view.
        if (htmlMessage != null) {
            contentScroll.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(htmlMessage);
        }
        if (this.subMessage != null) {
            contentScroll.setVisibility(View.VISIBLE);
            subMessageView.setVisibility(View.VISIBLE);
            subMessageView.setText(this.subMessage);
            View.OnClickListener subMessageClickListener = this.subMessageClickListener;
            if (subMessageClickListener != null) {
                subMessageView.setOnClickListener(subMessageClickListener);
            }
        }
        // Runs after the sub message is set up, so it hides the main message even when one was
        // given and pulls the sub message up to the top.
        if (hideMessage) {
            messageView.setVisibility(View.GONE);
            // The cast needs the sub message's parent in the layout to be a LinearLayout, or this
            // line throws.
            ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) subMessageView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            subMessageView.setLayoutParams(layoutParams);
        }
        // A list takes precedence: the scroll area is hidden, so any message or sub message set
        // together with an adapter is not visible.
        if (adapter != null) {
            listView.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            if (adapter != null) {
                listView.setItemsCanFocus(true);
                listView.setDivider(null);
                if (onListClickListener != null) {
                    // Each create method passes its own number, 0 to 3, to ItemClickListener
                    // together with this builder.
                    listView.setOnItemClickListener(new ItemClickListener(this, 0));
                }
            }
        } else {
            listView.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
        }
        // Buttons are set up only after the content, and use whatever button texts are set at this
        // point.
        processInternal(threeButtonLayout, twoButtonLayout, oneButtonLayout);
        // The content button is optional in the layout, so both branches check for null before
        // touching it.
        if (!TextUtils.isEmpty(contentButtonText) && contentButton != null) {
            contentButton.setVisibility(View.VISIBLE);
            contentButton.setOnClickListener(new dialog.ButtonClickListener(this, 0));
            contentButton.setText(contentButtonText);
        } else if (contentButton != null) {
            contentButton.setVisibility(View.GONE);
        }
        // With no message, HTML message, sub message or list, the scroll area is kept as a 30dp
        // blank spacer so the dialog does not collapse to only its title and buttons.
        if (this.message == null && htmlMessage == null && this.subMessage == null && adapter == null) {
            contentScroll.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = contentScroll.getLayoutParams();
            layoutParams.height = DisplayUtils.dpToPxInt(context, 30);
            contentScroll.setLayoutParams(layoutParams);
        }
        dialog = builder.create();
        dimDialog(dialog);
        applyListeners(dialog);
        return dialog;
    }

    public final AlertDialog createAndShowSelectAccountDialog() {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.mail_dialog_sync_list, null);
        builder.setView(view);
        TextView titleView = (TextView) view.findViewById(R.id.mail_dialog_title);
        ListView listView = (ListView) view.findViewById(R.id.mail_dialog_list);
        LinearLayout threeButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_three_button);
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_two_button);
        LinearLayout oneButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_one_button);
        String title = this.title;
        if (title != null) {
            titleView.setText(title);
            // The cast needs the title's parent to be a RelativeLayout. The list margin dimension,
            // in pixels, is added to the existing bottom margin; for example, 8px plus 16px gives
            // 24px.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            float bottomMargin = layoutParams.bottomMargin;
            layoutParams.bottomMargin = (int) (context.getResources().getDimension(R.dimen.dialog_content_list_margin_top) + bottomMargin);
        }
        Adapter listAdapter = this.adapter;
        if (listAdapter != null) {
            // Seven or fewer rows shrink the list to WRAP_CONTENT height; longer lists or
            // fullHeightList keep the layout's own height.
            if (!fullHeightList && listAdapter.getCount() <= 7) {
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(this.adapter);
            if (this.adapter != null) {
                listView.setItemsCanFocus(true);
                listView.setDivider(null);
                if (onListClickListener != null) {
                    listView.setOnItemClickListener(new ItemClickListener(this, 1));
                }
            }
            // The footer spacer is added only when a list is present.
            addFooterSpace(listView);
        }
        processInternal(threeButtonLayout, twoButtonLayout, oneButtonLayout);
        dialog = builder.create();
        dimDialog(dialog);
        applyListeners(dialog);
        return dialog;
    }

    public final AlertDialog createRecipientDialog() {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.mail_dialog_recipient, null);
        builder.setView(view);
        TextView nameView = (TextView) view.findViewById(R.id.address_dialog_name);
        TextView emailView = (TextView) view.findViewById(R.id.address_dialog_email);
        View closeButton = (ImageView) view.findViewById(R.id.address_dialog_close_button);
        String name = this.name;
        if (name != null) {
            nameView.setText(name);
        }
        String email = this.email;
        if (email != null) {
            emailView.setText(email);
        }
        if (closeClickListener != null) {
            // The close button is wired only when closeClickListener is set; otherwise tapping it
            // does nothing here.
            closeButton.setOnClickListener(new dialog.ButtonClickListener(this, 1));
        }
        // This is the only create method that does not call dimDialog, so the dialog is dimmed
        // only in the positioned branch below.
        AlertDialog created = this.dialog = builder.create();
        // x and y are offsets from the top-start corner
        // of the screen.
        if (this.dialogPosition != null && created.getWindow() != null) {
            WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            attributes.gravity = Gravity.START | Gravity.TOP;
            int[] position = this.dialogPosition;
            attributes.x = position[0];
            attributes.y = position[1];
            this.dialog.getWindow().setDimAmount(0.4f);
        }
        applyListeners(this.dialog);
        return this.dialog;
    }

    public final AlertDialog createListDialog() {
        Context context = this.context;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view;
        // fullHeightList selects the layout here in addition to turning off the short-list
        // shrinking below.
        if (fullHeightList) {
            view = View.inflate(context, R.layout.mail_dialog_sync_list, null);
        } else {
            view = View.inflate(context, R.layout.mail_dialog_long_list, null);
        }
        builder.setView(view);
        TextView titleView = (TextView) view.findViewById(R.id.mail_dialog_title);
        ListView listView = (ListView) view.findViewById(R.id.mail_dialog_list);
        LinearLayout threeButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_three_button);
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_two_button);
        LinearLayout oneButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_one_button);
        // Unlike the null checks in the other create methods, an empty title is also skipped,
        // which leaves the layout's own title text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        Adapter listAdapter = this.adapter;
        if (listAdapter != null) {
            if (!fullHeightList && listAdapter.getCount() <= 7) {
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(this.adapter);
            if (this.adapter != null) {
                listView.setItemsCanFocus(true);
                listView.setDivider(null);
                if (onListClickListener != null) {
                    listView.setOnItemClickListener(new ItemClickListener(this, 2));
                }
            }
            addFooterSpace(listView);
        }
        processInternal(threeButtonLayout, twoButtonLayout, oneButtonLayout);
        dialog = builder.create();
        dimDialog(dialog);
        applyListeners(dialog);
        return dialog;
    }

    /**
     * Unlike createListDialog, there is no row-count check, so the list always keeps the long-list
     * layout's own height.
     */
    public final AlertDialog createLongListDialog() {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.mail_dialog_long_list, null);
        builder.setView(view);
        TextView titleView = (TextView) view.findViewById(R.id.mail_dialog_title);
        ListView listView = (ListView) view.findViewById(R.id.mail_dialog_list);
        LinearLayout threeButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_three_button);
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_two_button);
        LinearLayout oneButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_one_button);
        String title = this.title;
        if (title != null) {
            titleView.setText(title);
        }
        if (adapter != null) {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            if (adapter != null) {
                listView.setItemsCanFocus(true);
                listView.setDivider(null);
                if (onListClickListener != null) {
                    listView.setOnItemClickListener(new ItemClickListener(this, 3));
                }
            }
            addFooterSpace(listView);
        }
        processInternal(threeButtonLayout, twoButtonLayout, oneButtonLayout);
        dialog = builder.create();
        dimDialog(dialog);
        applyListeners(dialog);
        return dialog;
    }

    /**
     * The title comes from the parameter, not the field. The buttons skip processInternal and
     * always use the two-button layout, so a left button appears even when only rightButtonText is
     * set.
     */
    public final AlertDialog createFolderDialog(FormatCharFilter filter, String title, String text) {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.mail_dialog_create_folder, null);
        builder.setView(view);
        TextView editText = (EditText) view.findViewById(R.id.create_folder_edit);
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_two_button);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) view.findViewById(R.id.mail_dialog_title);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
        TextWatcher textWatcher = this.textWatcher;
        if (textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }
        if (filter != null) {
            // setFilters replaces every filter already on the field, including a length limit set
            // in the layout, with this single filter.
            editText.setFilters(new InputFilter[]{filter});
        }
        if (text != null) {
            // The filter does not apply to setText, so an initial text containing format
            // characters is still shown.
            editText.setText(text);
        }
        setupTwoButtons(twoButtonLayout);
        dialog = builder.create();
        dimDialog(dialog);
        // applyListeners is not used here: the cancel listener is copied directly, and
        // dialogTypeCustomDismissListener is never attached because the DismissListener below
        // takes the dismiss slot.
        DialogInterface.OnCancelListener cancelListener = this.dialogTypeCustomCancelListener;
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setOnDismissListener(new DismissListener(2, this, editText));
        return dialog;
    }

    public final AlertDialog createAndShowVersionInfoDialog(NoticeLayerInfo noticeLayerInfo, ClickDispatcher clickDispatcher) {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.mail_dialog_version_info, null);
        TextView titleView = (TextView) view.findViewById(R.id.mail_dialog_title);
        ListView listView = (ListView) view.findViewById(R.id.mail_dialog_list);
        TextView updateButton = (TextView) view.findViewById(R.id.update_button);
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_two_button);
        noticeLayerInfo.getTitle();
        titleView.setText(noticeLayerInfo.getTitle());
        noticeLayerInfo.getContent();
        // Each line of the notice content becomes one list row, so "a\nb" gives two rows; an empty
        // content still gives one empty row.
        String[] lines = noticeLayerInfo.getContent().split("\n");
        listView.setAdapter(new ArrayAdapter(context, R.layout.mail_dialog_notice_version_list_row, R.id.row_text, lines));
        listView.setDivider(null);
        // This overwrites any left text set by the caller, so the left button here always shows
        // the "dontshow" string; the right button keeps rightButtonText.
        leftButtonText = context.getString(R.string.dontshow);
        setupTwoButtons(twoButtonLayout);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(clickDispatcher);
        // The button label comes from the notice when the notice gives one; otherwise the generic
        // detail string is used.
        if (!TextUtils.isEmpty(noticeLayerInfo.getNoticeUrlButtonTitle())) {
            updateButton.setText(noticeLayerInfo.getNoticeUrlButtonTitle());
        } else {
            updateButton.setText(context.getResources().getString(R.string.dialog_button_detail));
        }
        // The view is attached only here, after it has been filled, which is still before
        // create().
        builder.setView(view);
        dialog = builder.create();
        dimDialog(dialog);
        applyListeners(dialog);
        return dialog;
    }

    /**
     * Only a title and buttons; message, sub message and adapter fields are ignored here.
     */
    public final AlertDialog createAndShowTitleOnlyDialog() {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.mail_dialog_title_only, null);
        builder.setView(view);
        TextView titleView = (TextView) view.findViewById(R.id.mail_dialog_title);
        LinearLayout threeButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_three_button);
        LinearLayout twoButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_two_button);
        LinearLayout oneButtonLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_one_button);
        String title = this.title;
        if (title != null) {
            titleView.setText(title);
        }
        processInternal(threeButtonLayout, twoButtonLayout, oneButtonLayout);
        dialog = builder.create();
        dimDialog(dialog);
        applyListeners(dialog);
        return dialog;
    }

    /**
     * This also forces the left button to the cancel text with DialogClickHandler(0). A later
     * setLeftButtonText call changes the label, but an earlier one is lost.
     */
    public final void setList(ListAdapter adapter, DialogInterface.OnClickListener onListClickListener) {
        this.adapter = adapter;
        this.onListClickListener = onListClickListener;
        leftButtonText = context.getString(R.string.cancel);
        cancelClickListener = new DialogClickHandler(0);
    }

    // Button mode: 3 = left, center and right; 2 = left and right; 1 = right only; 0 = left only.
    public final void processInternal(LinearLayout threeButtonLayout, LinearLayout twoButtonLayout, LinearLayout oneButtonLayout) {
        // Examples: left "Cancel" with right "OK" gives 2; left and center without right gives 0,
        // and the center text is then ignored; center alone gives -1.
        int buttonMode;
        if (!TextUtils.isEmpty(leftButtonText) && !TextUtils.isEmpty(centerButtonText) && !TextUtils.isEmpty(rightButtonText)) {
            buttonMode = 3;
        } else if (!TextUtils.isEmpty(leftButtonText) && !TextUtils.isEmpty(rightButtonText)) {
            buttonMode = 2;
        } else if (!TextUtils.isEmpty(rightButtonText)) {
            buttonMode = 1;
        } else if (!TextUtils.isEmpty(leftButtonText)) {
            buttonMode = 0;
        } else {
            buttonMode = -1;
        }
        // With no left or right text, no button layout is made visible, so each keeps the
        // visibility it has in the layout.
        if (buttonMode < 0) {
            return;
        }
        ButtonClickListener buttonClickListener = this.buttonClickListener;
        Context context = this.context;
        if (buttonMode == 1) {
            oneButtonLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) oneButtonLayout.findViewById(R.id.oneButton);
            textView.setText(rightButtonText);
            // The single view's id changes from oneButton to rightButton (leftButton below), so a
            // second call on the same layout would no longer find it by R.id.oneButton.
            textView.setId(R.id.rightButton);
            textView.setOnClickListener(buttonClickListener);
            MailUtils.setAccessibilityDescription(textView, context.getString(R.string.accessibility_button));
        } else if (buttonMode == 0) {
            oneButtonLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) oneButtonLayout.findViewById(R.id.oneButton);
            textView.setText(leftButtonText);
            textView.setId(R.id.leftButton);
            textView.setOnClickListener(buttonClickListener);
            MailUtils.setAccessibilityDescription(textView, context.getString(R.string.accessibility_button));
        } else if (buttonMode == 2) {
            // Mode 2 reuses the same code that createFolderDialog and the version dialog call
            // directly.
            setupTwoButtons(twoButtonLayout);
        } else if (buttonMode == 3) {
            threeButtonLayout.setVisibility(View.VISIBLE);
            TextView leftButton = (TextView) threeButtonLayout.findViewById(R.id.leftButton);
            TextView centerButton = (TextView) threeButtonLayout.findViewById(R.id.centerButton);
            TextView rightButton = (TextView) threeButtonLayout.findViewById(R.id.rightButton);
            if (TextUtils.isEmpty(this.leftButtonText)) {
                this.leftButtonText = context.getResources().getString(R.string.cancel);
            }
            if (TextUtils.isEmpty(this.centerButtonText)) {
                this.centerButtonText = context.getResources().getString(R.string.dontshow);
            }
            String leftText = this.leftButtonText;
            if (leftText != null) {
                leftButton.setText(leftText);
            }
            String centerText = this.centerButtonText;
            if (centerText != null) {
                centerButton.setText(centerText);
            }
            String rightText = this.rightButtonText;
            if (rightText != null) {
                rightButton.setText(rightText);
            }
            leftButton.setId(R.id.leftButton);
            leftButton.setOnClickListener(buttonClickListener);
            MailUtils.setAccessibilityDescription(leftButton, context.getString(R.string.accessibility_button));
            centerButton.setId(R.id.centerButton);
            centerButton.setOnClickListener(buttonClickListener);
            MailUtils.setAccessibilityDescription(centerButton, context.getString(R.string.accessibility_button));
            rightButton.setId(R.id.rightButton);
            rightButton.setOnClickListener(buttonClickListener);
            MailUtils.setAccessibilityDescription(rightButton, context.getString(R.string.accessibility_button));
        }
    }

    /**
     * Only non-null listeners are set, so a null field leaves any listener the dialog already has
     * in place.
     */
    public final void applyListeners(AlertDialog dialog) {
        DialogInterface.OnCancelListener cancelListener = this.dialogTypeCustomCancelListener;
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        DialogInterface.OnDismissListener dismissListener = this.dialogTypeCustomDismissListener;
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    /**
     * This and the setters below it resolve a string resource id immediately, using this builder's
     * context.
     */
    public final void setMessage(int resId) {
        message = context.getString(resId);
    }

    /**
     * Newlines, either \n or \r\n, become <br> because the text is parsed as HTML, where plain
     * line breaks would collapse; a null part becomes an empty string.
     */
    public final void setColoredMessage(String first, String second) {
        if (first != null) {
            first = first.replaceAll("(?:\n|\r\n)", "<br>");
        } else {
            first = "";
        }
        Lazy lazy = ThemeResolver.lazyInstance;
        // Integer.toHexString of an opaque ARGB color gives eight digits such as "ff336699", which
        // wrapWithColor then shortens to six.
        String colorKey = "#" + Integer.toHexString(ServiceLocator.getThemeResolver().getColor(context, R.color.mail_text_dialog_ok));
        String coloredFirst = wrapWithColor(first, colorKey);
        if (second != null) {
            second = second.replaceAll("(?:\n|\r\n)", "<br>");
        } else {
            second = "";
        }
        colorKey = "#" + Integer.toHexString(ServiceLocator.getThemeResolver().getColor(context, R.color.mail_text_normal));
        String coloredSecond = wrapWithColor(second, colorKey);
        // The two colored parts are joined with a space and parsed into htmlMessage, which
        // createDefaultDialog shows in place of message.
        coloredFirst = coloredFirst + " " + coloredSecond;
        htmlMessage = AppUtils.fromHtml(coloredFirst);
    }

    public final void setLeftButtonText(int resId) {
        leftButtonText = context.getString(resId);
    }

    public final void setRightButtonText(int resId) {
        rightButtonText = context.getString(resId);
    }

    public final void setSubMessage(int resId) {
        subMessage = context.getString(resId);
    }

    public final void setTitle(int resId) {
        title = context.getString(resId);
    }

    /**
     * An empty left text is replaced by the cancel string and saved back to the field. A null
     * right text leaves the layout's own label on the right button.
     */
    public final void setupTwoButtons(LinearLayout linearLayout) {
        linearLayout.setVisibility(View.VISIBLE);
        TextView leftButton = (TextView) linearLayout.findViewById(R.id.leftButton);
        TextView rightButton = (TextView) linearLayout.findViewById(R.id.rightButton);
        boolean empty = TextUtils.isEmpty(this.leftButtonText);
        Context context = this.context;
        if (empty) {
            this.leftButtonText = context.getResources().getString(R.string.cancel);
        }
        String leftText = this.leftButtonText;
        if (leftText != null) {
            leftButton.setText(leftText);
        }
        String rightText = this.rightButtonText;
        if (rightText != null) {
            rightButton.setText(rightText);
        }
        leftButton.setId(R.id.leftButton);
        ButtonClickListener buttonClickListener = this.buttonClickListener;
        leftButton.setOnClickListener(buttonClickListener);
        MailUtils.setAccessibilityDescription(leftButton, context.getString(R.string.accessibility_button));
        rightButton.setId(R.id.rightButton);
        rightButton.setOnClickListener(buttonClickListener);
        MailUtils.setAccessibilityDescription(rightButton, context.getString(R.string.accessibility_button));
    }
}
