/*
 * Collects dialog settings in a Builder and turns them into AlertDialogs through a family of
 * create methods. Each create method inflates its own layout, fills the title, messages, list and
 * button bars from the builder's fields, dims the window behind to 0.4, and stores the result in
 * the shared dialog field before returning it. The setters only record values, so they must run
 * before the create call that reads them. Button taps go through one shared handler that maps view
 * ids to positive or negative clicks, and list taps pass the row position to the item listener.
 * NewMailDialog itself is a thin FontProcessDialog that shows a caller-supplied view at its
 * natural size.
 */
package net.daum.android.solmail.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.model.appinfo.NoticeVersionInfo;
import net.daum.android.solmail.model.appinfo.VersionInfo;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.UIUtils;

/**
 * Dialog whose whole body is the view passed to the constructor; that view is kept in a protected
 * field so subclasses can reach it after construction.
 */
public class NewMailDialog extends FontProcessDialog {
    protected final View contentView;

    public NewMailDialog(Context context, int themResId, View contentView) {
        super(context, themResId);
        this.contentView = contentView;
        // Both dimensions are wrap_content, so the content view is laid out at its own measured
        // size.
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fluent builder in which every setter returns this so calls can be chained, and nothing is
     * inflated until a create method runs. One builder can produce several dialogs, but the dialog
     * field, syncMode and negativeButtonText are written by some create methods and carry over to
     * later calls on the same builder.
     */
    static public class Builder {
        public static final int BUTTON_TYPE_ONE = 1001;
        public static final int BUTTON_TYPE_TWO = 1002;

        /**
         * No-op body for the blank list footer's click listener; see addListFooter.
         */
        private static void ignoreClick(View v) {
        }

        private Context context;
        /**
         * Values returned by resolveButtonMode: modeNone is the negative-only case, modeOneButton
         * is positive only, and modeTwoButtons is both; -1, which has no field, means neither text
         * is set.
         */
        private int modeNone = 0;
        private int modeOneButton = 1;
        private int modeTwoButtons = 2;

        private String title;
        private String message;
        private String subMessage;
        private String positiveButtonText;
        private String negativeButtonText;

        private ListAdapter adapter;
        private DialogInterface.OnClickListener itemClickListener;
        private DialogInterface.OnClickListener buttonClickListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private String recipientName;
        private String recipientEmail;
        private DialogInterface.OnClickListener closeButtonListener;
        private int[] location;
        /**
         * Set only by createSyncPopup and never cleared, so it also affects later
         * createLongListPopup and createAccountChooseDialog calls on the same builder.
         */
        private boolean syncMode = false;
        private boolean messageViewHidden = false;
        private boolean smallFont = false;

        /**
         * Opaque ARGB text colors. The primary one goes to the positive (right or single) button
         * and has the same RGB as the first color in setMessageWithTwoColors; the secondary one
         * goes to the negative button.
         */
        int buttonColorPrimary = 0xff3e82e8;
        int buttonColorSecondary = 0xff666666;

        /**
         * Shared by every button wired in setupButtons and setupTwoButtonBar. With no listener a
         * tap only dismisses; otherwise the listener runs first and the dialog is then dismissed
         * unless doNotAutoDismiss(true) was requested.
         */
        private View.OnClickListener buttonClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener == null) {
                    dialog.dismiss();
                    return;
                }
                // The view id, not the button text, decides which choice is reported. setupButtons
                // renames the single button's id to rightButton or leftButton, which is what lets
                // this check work in the one-button layout. A view with neither id calls no
                // listener but is still dismissed.
                if (view.getId() == R.id.rightButton) {
                    buttonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else if (view.getId() == R.id.leftButton) {
                    buttonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (!dismissDisabled) {
                    dialog.dismiss();
                }
            }
        };

        private int gravity;

        private TextWatcher textWatcher;

        /**
         * Only the button handler reads this; list row taps in create, createLongListPopup and
         * createAccountChooseDialog dismiss whatever it holds.
         */
        private boolean dismissDisabled;

        /**
         * Most recent dialog built by any create method. Button, row, close and folder-dismiss
         * callbacks read this field when the event fires, so after a second create call on the
         * same builder, callbacks from the first dialog receive the newer instance.
         */
        AlertDialog dialog;

        private Spannable styledSubMessage;

        private Spanned styledMessage;

        InputMethodManager inputMethodManager;

        /**
         * Builder class for this dialog.
         */
        public Builder(Context context) {
            this.context = context;
            gravity = Gravity.NO_GRAVITY;
            // Calls the activity's dismissDialog at construction time, so merely creating a
            // builder from a BaseFragmentActivity has that effect even if no create method is ever
            // called.
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).dismissDialog();
            }
        }

        /**
         * 주어진 문자열을 HTML 태그를 사용해 두가지 색으로 채색해서 메시지를 구성한다. 첫번째 문자열은 파란색, 두번째 문자열은 검정색으로 표현한다.
         * 
         * @param param
         *            첫번째 문자열
         * @param param2
         *            두번째 문자열
         * @return
         */
        public Builder setMessageWithTwoColors(String param, String param2) {
            // Each part has its line breaks turned into <br> before it is wrapped in a font tag,
            // and a null part becomes an empty string. Example: param "3 new\nmails" and param2
            // "Inbox" give <font color=#3e82e8>3 new<br>mails</font> <font
            // color=#111111>Inbox</font>.
            String firstString = wrapWithColor(replaceNewlinesWithBreaks(param), "#3e82e8");
            String secondString = wrapWithColor(replaceNewlinesWithBreaks(param2), "#111111");
            // The parsed Spanned is kept apart from message; create applies it after the plain
            // message, so it replaces any setMessage text in the same view.
            styledMessage = Html.fromHtml(firstString + " " + secondString);
            return this;
        }

        /**
         * Public helper; a null argument gives an empty string, so callers can concatenate the
         * result without a check.
         */
        public static String replaceNewlinesWithBreaks(String param) {
            if (param != null) {
                // Both Unix and Windows line ends become one tag each: "a\r\nb" becomes "a<br>b"
                // because at the carriage return the \n branch fails and \r\n matches. A lone "\r"
                // is left unchanged.
                String replaceAll = param.replaceAll("(?:\n|\r\n)", "<br>");
                return replaceAll;
            } else {
                return "";
            }
        }

        /**
         * The color is placed unquoted, e.g. wrapWithColor("x", "#111111") gives <font
         * color=#111111>x</font>; the text is inserted as given, so any markup it contains is also
         * parsed by Html.fromHtml.
         */
        private static String wrapWithColor(String param, String color) {
            return "<font color=" + color + ">" + param + "</font>";
        }

        /*
         * 다이얼로그 제목 설정 메소드
         */
        public Builder setTitle(int titleId) {
            // Resource overloads resolve the string at once through the builder's context and
            // store only the resulting text.
            this.title = (String) context.getString(titleId);
            return this;
        }

        /*
         * 다이얼로그 제목 설정 메소드
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /*
         * 다이얼로그 메시지 설정 메소드
         */
        public Builder setMessage(int messageId) {
            this.message = (String) context.getString(messageId);
            return this;
        }

        /*
         * 다이얼로그 메시지 설정 메소드
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSubMessage(int subMessageId) {
            this.subMessage = (String) context.getString(subMessageId);
            return this;
        }

        public Builder setSubMessage(String subMessage) {
            this.subMessage = subMessage;
            return this;
        }

        /**
         * 보조 메시지를 설정한다.
         * 
         * @param param
         *            스타일이 적용된 문자열
         * @return
         */
        public Builder setSubMessage(Spannable param) {
            // Kept apart from subMessage; create applies it after the plain sub message, so when
            // both are set this styled text is what shows.
            this.styledSubMessage = param;
            return this;
        }

        /**
         * Sets both texts, which makes resolveButtonMode pick the two-button bar with OK on the
         * right and cancel on the left.
         */
        public Builder setDefaultButton() {
            return setPositiveButton(R.string.dialog_button_ok).setNegativeButton(R.string.cancel);
        }

        public Builder setPositiveButton() {
            return setPositiveButton(R.string.dialog_button_ok);
        }

        public Builder setPositiveButton(int titleId) {
            return setPositiveButton((String) context.getString(titleId));
        }

        /**
         * Positive text alone gives a single right button in the primary color; together with a
         * negative text it gives the two-button bar.
         */
        public Builder setPositiveButton(String title) {
            this.positiveButtonText = title;
            return this;
        }

        public Builder setNegativeButton() {
            return setNegativeButton(R.string.cancel);
        }

        public Builder setNegativeButton(int titleId) {
            return setNegativeButton((String) context.getString(titleId));
        }

        public Builder setNegativeButton(String title) {
            this.negativeButtonText = title;
            return this;
        }

        /**
         * Same two-button result as setDefaultButton, with the login string on the right button.
         */
        public Builder setLoginButton() {
            return setPositiveButton(R.string.dialog_button_login).setNegativeButton(R.string.cancel);
        }

        /*
         * 버튼 이벤트 처리 메소드
         */
        public Builder setOnButtonClickListener(DialogInterface.OnClickListener listener) {
            this.buttonClickListener = listener;
            return this;
        }

        /**
         * Wraps the strings in an ArrayAdapter whose rows use mail_dialog_list_row with the text
         * in its mail_dialog_list_row_text view, then takes the same cancel-button path as a
         * caller-built adapter.
         */
        public Builder setItems(String[] items, DialogInterface.OnClickListener itemClickListener) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.mail_dialog_list_row,
                    R.id.mail_dialog_list_row_text, items);
            return setAdapterWithCancelButton(adapter, itemClickListener);
        }

        /**
         * 외부에서 어댑터를 만들어 넣어주는 함수
         * 
         * @param adapter
         * @param itemClickListener
         * @return
         */
        public Builder setAdapterWithCancelButton(ListAdapter adapter,
                DialogInterface.OnClickListener itemClickListener) {
            // Besides storing the adapter, this overwrites the negative text and the button
            // listener, so setOnButtonClickListener only takes effect when called after this
            // method; a listener set before is replaced.
            this.adapter = adapter;
            this.itemClickListener = itemClickListener;
            setNegativeButton(context.getString(R.string.cancel));

            // This listener dismisses only on the negative button; the shared button handler then
            // dismisses as well unless auto dismiss is disabled, so the cancel button closes the
            // dialog either way.
            this.buttonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            };
            return this;
        }

        /**
         * 다이얼로그를 닫은 뒤에 이벤트 처리를 위해 불린다.
         * 
         * @param listener
         * @return
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            // Applied by create, the long-list, multi-choice, account, bubble and title-only
            // popups, and forwarded by createNewFolderPopup; the progress, permission and version
            // popups do not use it.
            this.dismissListener = listener;
            return this;
        }

        /**
         * 다른 곳을 터치했을 경우에 대한 행동을 결정하는 리스너를 넣어준다.
         * 
         * @param cancelListener
         * @return
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            // Applied only by create and createVersionInfoPopup.
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Read only by createDeleteBubblePopup; a null value leaves the layout's own text in
         * place.
         */
        public Builder setRecipient(String recipientName, String recipientEmail) {
            this.recipientName = recipientName;
            this.recipientEmail = recipientEmail;
            return this;
        }

        /**
         * Read only by createDeleteBubblePopup's close icon, which reports BUTTON_NEGATIVE and
         * leaves dismissing to this listener.
         */
        public Builder setOnCloseButtonListener(DialogInterface.OnClickListener closeButtonListener) {
            this.closeButtonListener = closeButtonListener;
            return this;
        }

        /**
         * Read only by createDeleteBubblePopup, which uses element 0 as the window x and element 1
         * as y, so the array needs at least two entries.
         */
        public Builder setLocation(int[] location) {
            this.location = location;
            return this;
        }

        /**
         * 다이얼로그의 글자들의 정렬을 설정하기 위한 메소드
         * 
         * @param gravity
         * @return
         */
        public Builder setMessageGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 다이얼로그의 텍스트가 변경될 때 불려지는 리스너를 설정한다.
         * 
         * 다이얼로그 내부에 포함된 EditText 에 해당되는 리스너다.
         * 
         * 해당 리스너는 다이얼로그가 Dismiss 되었을 때 같이 없어진다. 따라서 별도의 해제 처리가 필요하지 않다.
         * 
         * @param textWatcher
         * @return
         */
        public Builder setTextListener(TextWatcher textWatcher) {
            // Read only by createNewFolderPopup; the other create methods do not attach it.
            this.textWatcher = textWatcher;
            return this;
        }

        /**
         * 버튼을 눌렀을 때 다이얼로그가 자동적으로 Dismiss 처리되지 않도록 요청한다.
         * 
         * @param dismissDisabled
         * @return
         */
        public Builder doNotAutoDismiss(boolean dismissDisabled) {
            // Affects the button bars only; list row taps in create and the long-list popups still
            // dismiss.
            this.dismissDisabled = dismissDisabled;
            return this;
        }

        /**
         * 메시지 글자를 표시하지 않도록 요청한다.
         * 
         * @return
         */
        public Builder doNotDrawMessageView(boolean b) {
            // Honored only by create, which hides the message view and zeroes the sub message's
            // margins.
            this.messageViewHidden = b;
            return this;
        }

        /**
         * 메시지를 작은 글자 크기로 그리도록 요청한다.
         * 
         * @param smallSize
         * @return
         */
        public Builder setSmallFont(boolean smallSize) {
            // Read only in create's plain-message branch, which sets the text size to 8 sp; with
            // only a styled message set, the size is left unchanged.
            this.smallFont = smallSize;
            return this;
        }

        /**
         * Create the custom dialog
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public AlertDialog create() {
            // Builds the general dialog from mail_dialog_new. Each section stays at its layout
            // default unless one of the fields below makes it visible.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_new, null);
            builder.setView(layout);

            TextView titleTextView = (TextView) layout.findViewById(R.id.mail_dialog_title);
            ScrollView contentScroll = (ScrollView) layout.findViewById(R.id.mail_dialog_content_scroll);
            TextView messageView = (TextView) layout.findViewById(R.id.mail_dialog_message);
            TextView subMessageView = (TextView) layout.findViewById(R.id.mail_dialog_sub_message);
            ListView longList = (ListView) layout.findViewById(R.id.mail_dialog_list);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);
            LinearLayout oneButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_one_button);

            if (title != null) {
                FontUtils.applyBold(titleTextView, false);
                titleTextView.setText(title);
            }

            // Message, styled message, sub message and styled sub message are applied in that
            // order, so for each view the styled variant, checked later, wins when both are set.
            if (message != null) {
                contentScroll.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
                // 8 is in sp, the unit TextView.setTextSize(float) uses.
                if (smallFont) {
                    messageView.setTextSize(8);
                }
            }
            if (styledMessage != null) {
                contentScroll.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(styledMessage);
            }
            if (subMessage != null) {
                contentScroll.setVisibility(View.VISIBLE);
                subMessageView.setVisibility(View.VISIBLE);
                subMessageView.setText(subMessage);
            }

            if (styledSubMessage != null) {
                contentScroll.setVisibility(View.VISIBLE);
                subMessageView.setVisibility(View.VISIBLE);
                subMessageView.setText(styledSubMessage);
            }

            // 메시지 글자를 보여주지 않도록 요청받은 경우에는 아예 Gone 처리한다.
            if (messageViewHidden) {
                // GONE removes the message view from layout, and the sub message's margins are
                // reset to zero so it takes the message's place; the cast requires the sub message
                // to sit in a LinearLayout.
                messageView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subMessageView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                subMessageView.setLayoutParams(layoutParams);
            }

            // A list replaces the scrolling message area, so with an adapter set, any message or
            // sub message text stays hidden.
            if (adapter != null) {
                longList.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
                longList.setAdapter(adapter);
                if (adapter != null) {
                    longList.setItemsCanFocus(true);
                    longList.setDivider(null);
                    if (itemClickListener != null) {
                        // A row tap reports its position and then dismisses; doNotAutoDismiss does
                        // not apply here.
                        longList.setOnItemClickListener((parent, view, position, id) -> {
                            onPopupItemClick(parent, view, position, id);
                        });
                    }
                }
            } else {
                longList.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
            }

            setupButtons(twoButtonBar, oneButtonBar);

            // True only when nothing fills the content area; the scroll view is then kept visible
            // at a fixed 30 dp height, which leaves a blank gap between the title and the buttons.
            boolean isTitleOnly = (message == null && styledMessage == null && subMessage == null && styledSubMessage == null && adapter == null);
            if (isTitleOnly) {
                contentScroll.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams l = contentScroll.getLayoutParams();
                l.height = UIUtils.convertDipToPx(context, 30);
                contentScroll.setLayoutParams(l);
            }

            // The dialog has to exist before its window can be dimmed and listeners attached; the
            // field is set here so button and row callbacks can pass it to the caller's listeners.
            // A dim amount of 0.4 lies between 0 (no dimming) and 1 (fully dark).
            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            return dialog;
        }

        private void onPopupItemClick(AdapterView parent, View view, int position, long id) {
            itemClickListener.onClick(dialog, position);
            dialog.dismiss();
        }

        /**
         * Shows at most one bar: mode -1 leaves both at their layout defaults, modes 1 and 0 use
         * the one-button bar, and mode 2 uses the two-button bar.
         */
        private void setupButtons(LinearLayout twoButtonBar, LinearLayout oneButtonBar) {
            int buttonMode = resolveButtonMode();
            if (buttonMode < 0) {
                return;
            }

            if (buttonMode == modeOneButton) {
                oneButtonBar.setVisibility(View.VISIBLE);
                TextView singleRightButton = (TextView) oneButtonBar.findViewById(R.id.oneButton);
                singleRightButton.setTextColor(buttonColorPrimary);
                singleRightButton.setText(positiveButtonText);
                // Renaming the single button's id makes buttonClickHandler report it as the
                // positive button; in the negative-only branch below, the same view becomes
                // leftButton.
                singleRightButton.setId(R.id.rightButton);
                singleRightButton.setOnClickListener(buttonClickHandler);
            } else if (buttonMode == modeNone) {
                oneButtonBar.setVisibility(View.VISIBLE);
                TextView singleLeftButton = (TextView) oneButtonBar.findViewById(R.id.oneButton);
                singleLeftButton.setTextColor(buttonColorSecondary);
                singleLeftButton.setText(negativeButtonText);
                singleLeftButton.setId(R.id.leftButton);
                singleLeftButton.setOnClickListener(buttonClickHandler);
            } else if (buttonMode == modeTwoButtons) {
                setupTwoButtonBar(twoButtonBar);
            }
        }

        /**
         * Example: positive "OK" with negative null gives 1; both set gives 2; positive null with
         * negative "Cancel" gives 0; neither set gives -1.
         */
        private int resolveButtonMode() {
            int buttonMode = -1;
            if (positiveButtonText != null) {
                buttonMode = modeOneButton;
                if (negativeButtonText != null) {
                    buttonMode = modeTwoButtons;
                }
            } else if (negativeButtonText != null) {
                buttonMode = modeNone;
            }
            return buttonMode;
        }

        /**
         * Called by setupButtons and directly by create methods that always show two buttons. The
         * left button starts with the cancel string and takes negativeButtonText when set; the
         * right button keeps its layout text unless positiveButtonText is set.
         */
        private void setupTwoButtonBar(LinearLayout twoButtonBar) {
            twoButtonBar.setVisibility(View.VISIBLE);
            TextView leftButton = (TextView) twoButtonBar.findViewById(R.id.leftButton);
            TextView rightButton = (TextView) twoButtonBar.findViewById(R.id.rightButton);
            leftButton.setTextColor(buttonColorSecondary);
            leftButton.setText(context.getResources().getString(R.string.cancel));
            rightButton.setTextColor(buttonColorPrimary);
            if (negativeButtonText != null) {
                leftButton.setText(negativeButtonText);
            }
            if (positiveButtonText != null) {
                rightButton.setText(positiveButtonText);
            }
            leftButton.setId(R.id.leftButton);
            leftButton.setOnClickListener(buttonClickHandler);
            rightButton.setId(R.id.rightButton);
            rightButton.setOnClickListener(buttonClickHandler);
        }

        /**
         * Shows the provider_checking string.
         */
        public AlertDialog createProgressPopup() {
            return createProgressPopup(context.getResources().getString(R.string.provider_checking));
        }

        /**
         * Uses no builder field except the context and wires no buttons or listeners; a null text
         * falls back to error_please_wait.
         */
        public AlertDialog createProgressPopup(String text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_server_progress, null);

            TextView messageView = (TextView) layout.findViewById(R.id.dialog_progress_message);
            if (text != null) {
                messageView.setText(text);
            } else {
                messageView.setText(R.string.error_please_wait);
            }

            builder.setView(layout);
            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);

            return dialog;
        }

        /**
         * Builds the recipient bubble from setRecipient, setOnCloseButtonListener, setLocation and
         * setOnDismissListener; no button bar is involved.
         */
        public AlertDialog createDeleteBubblePopup() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_recipient, null);
            builder.setView(layout);

            TextView nameTextView = (TextView) layout.findViewById(R.id.address_dialog_name);
            TextView emailTextView = (TextView) layout.findViewById(R.id.address_dialog_email);
            ImageView closeButton = (ImageView) layout.findViewById(R.id.address_dialog_close_button);

            if (recipientName != null) {
                nameTextView.setText(recipientName);
            }
            if (recipientEmail != null) {
                emailTextView.setText(recipientEmail);
            }
            if (closeButtonListener != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon only reports BUTTON_NEGATIVE; closing is up to the listener.
                        // With no listener, the icon gets no click handler here.
                        closeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog = builder.create();
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            if (location != null) {
                // The window's attribute object is changed in place; with LEFT and TOP gravity, x
                // and y are offsets from the top-left edges.
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.gravity = Gravity.LEFT | Gravity.TOP;
                attributes.x = location[0];
                attributes.y = location[1];
            }

            dialog.getWindow().setDimAmount(0.4f);
            return dialog;
        }

        /**
         * 동기화 리스트 표시
         * 
         * createLongListPopup과 표시상 차이가 있다.
         * 
         * @return
         */
        public AlertDialog createSyncPopup() {
            // syncMode stays true on this builder afterwards, so the sync layout and the
            // full-height list apply to every later long-list or account dialog it creates.
            syncMode = true;
            return createLongListPopup();
        }

        /**
         * 여러개의 항목을 출력할 수 있는 긴 리스트 처리를 표시한다.
         * 
         * 해당 메소드는 다른 메소드에 비해 비교적 긴 리스트 처리에 사용하도록 따로 분리되어 있다.
         * 
         * @return
         */
        public AlertDialog createLongListPopup() {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = null;
            // Both layouts must provide the title, list and button bar ids looked up below.
            if (syncMode) {
                layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_sync_list, null);
            } else {
                layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_long_list, null);
            }
            builder.setView(layout);

            TextView titleTextView = (TextView) layout.findViewById(R.id.mail_dialog_title);
            ListView longList = (ListView) layout.findViewById(R.id.mail_dialog_list);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);
            LinearLayout oneButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_one_button);

            if (title != null) {
                titleTextView.setText(title);
            }

            if (adapter != null) {
                // sync 다이얼로그가 아니고 7개 이하 아이템일때는 높이를 wrap_content로 처리함
                if (!syncMode && adapter.getCount() <= 7) {
                    // Example: a non-sync popup with 5 rows gets a wrap_content list height so the
                    // dialog fits the rows, while 8 rows, or any sync popup, keeps the height from
                    // the layout. These params require the list's parent to be a LinearLayout.
                    android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    longList.setLayoutParams(param);
                }
                longList.setVisibility(View.VISIBLE);
                longList.setAdapter(adapter);
                if (adapter != null) {
                    longList.setItemsCanFocus(true);
                    longList.setDivider(null);
                    if (itemClickListener != null) {
                        // As in create, a row tap reports its position and then closes the dialog.
                        longList.setOnItemClickListener((parent, view, position, id) -> {
                            onLongListItemClick(parent, view, position, id);
                        });
                    }
                }
                // The footer comes after the rows, and no header is added, so the positions passed
                // to the item listener run from 0 to count minus 1.
                addListFooter(longList);
            }

            setupButtons(twoButtonBar, oneButtonBar);

            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            return dialog;
        }

        private void onLongListItemClick(AdapterView parent, View view, int position, long id) {
            itemClickListener.onClick(dialog, position);
            dialog.dismiss();
        }

        /**
         * Adds 20 dp of blank space below the last row; the footer has its own click listener that
         * does nothing, which makes it clickable.
         */
        private void addListFooter(ListView longList) {
            View footerView = new View(context);
            int footerHight = UIUtils.convertDipToPx(context, 20);
            footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHight));
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ignoreClick(view);
                }
            });
            longList.addFooterView(footerView);
        }

        /**
         * Like createLongListPopup, but always with the long-list layout, without the seven-row
         * height rule, and with row taps that leave the dialog open, so the listener can receive
         * several taps in one dialog.
         */
        public AlertDialog createMultiChoiceListPopup() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_long_list, null);
            builder.setView(layout);

            TextView titleTextView = (TextView) layout.findViewById(R.id.mail_dialog_title);
            ListView longList = (ListView) layout.findViewById(R.id.mail_dialog_list);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);
            LinearLayout oneButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_one_button);

            if (title != null) {
                titleTextView.setText(title);
            }

            if (adapter != null) {
                longList.setVisibility(View.VISIBLE);
                longList.setAdapter(adapter);
                if (adapter != null) {
                    longList.setItemsCanFocus(true);
                    longList.setDivider(null);
                    if (itemClickListener != null) {
                        longList.setOnItemClickListener((parent, view, position, id) -> {
                            onMultiChoiceItemClick(parent, view, position, id);
                        });
                    }
                }
                addListFooter(longList);
            }

            setupButtons(twoButtonBar, oneButtonBar);

            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            return dialog;
        }

        /**
         * 멀티 체크 선택 리스트 처리 다이얼로그에서 특정항목을 클릭했을 경우에 대한 처리를 담당한다.
         * 
         * @param parent
         * @param view
         * @param itemIndex
         * @param id
         */
        private void onMultiChoiceItemClick(AdapterView parent, View view, int itemIndex, long id) {
            // Unlike the other list popups, this does not dismiss; the dialog closes through its
            // buttons or a cancel.
            itemClickListener.onClick(dialog, itemIndex);
        }

        /**
         * Always shows the two-button bar, whatever button texts are set, with the left button
         * defaulting to the cancel string; unlike create, no cancel or dismiss listener is
         * attached.
         */
        public AlertDialog createPermissionPopup(String text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_permission, null);

            TextView subMessageView = (TextView) layout.findViewById(R.id.mail_dialog_sub_message);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);

            if (text != null) {
                subMessageView.setText(text);
            }
            builder.setView(layout);

            setupTwoButtonBar(twoButtonBar);

            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            return dialog;
        }

        /**
         * The title, rows and update button come from versionInfo, which must not be null; the
         * builder's title, message and adapter fields are not used.
         */
        public AlertDialog createVersionInfoPopup(VersionInfo versionInfo,
                android.view.View.OnClickListener updateButtonClickListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_version_info, null);
            TextView title = (TextView) layout.findViewById(R.id.mail_dialog_title);
            ListView longList = (ListView) layout.findViewById(R.id.mail_dialog_list);
            TextView updateButton = (TextView) layout.findViewById(R.id.update_button);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);

            if (versionInfo.getUpdateTitle() != null) {
                title.setText(versionInfo.getUpdateTitle());
            } else {
                title.setText(context.getResources().getString(R.string.update));
            }

            // Example: an update list "Faster sync\nBug fixes" becomes two rows in
            // mail_dialog_checkbox_list_row.
            if (versionInfo.getUpdateList() != null) {
                String[] contents = versionInfo.getUpdateList().split("\n");
                longList.setAdapter(new NewPopupListAdapter(context, contents, R.layout.mail_dialog_checkbox_list_row));
                longList.setDivider(null);
            }

            // The same isCurrentVersion result decides both whether the update button shows here
            // and whether the button bar is built below.
            if (!CommonUtils.isCurrentVersion(versionInfo)) {
                updateButton.setVisibility(View.VISIBLE);
                if (updateButtonClickListener != null) {
                    updateButton.setOnClickListener(updateButtonClickListener);
                }
            } else {
                updateButton.setVisibility(View.GONE);
            }

            // The bar is skipped only for a critical update on a non-current version, which leaves
            // the update button as the only button this method wires.
            if (CommonUtils.isCurrentVersion(versionInfo) || !versionInfo.isCriticalUpdate()) {
                // This writes the builder's own negativeButtonText, so later dialogs from the same
                // builder also show the dontshow text on their negative button.
                negativeButtonText = context.getString(R.string.dontshow);
                setupTwoButtonBar(twoButtonBar);
            }

            builder.setView(layout);
            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            return dialog;
        }

        /**
         * Unlike the version popup, the dontshow button bar is always added, and the update button
         * depends only on whether a listener was passed.
         */
        public AlertDialog createNoticeVersionInfoPopup(NoticeVersionInfo noticeVersionInfo,
                View.OnClickListener updateButtonClickListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_version_info, null);
            TextView title = (TextView) layout.findViewById(R.id.mail_dialog_title);
            ListView longList = (ListView) layout.findViewById(R.id.mail_dialog_list);
            TextView updateButton = (TextView) layout.findViewById(R.id.update_button);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);

            if (noticeVersionInfo.getNoticeTitle() != null) {
                title.setText(noticeVersionInfo.getNoticeTitle());
            } else {
                title.setText(context.getResources().getString(R.string.setting_notice_title));
            }

            if (noticeVersionInfo.getNoticeList() != null) {
                String[] contents = noticeVersionInfo.getNoticeList().split("\n");
                longList.setAdapter(new ArrayAdapter<String>(context, R.layout.mail_dialog_notice_version_list_row,
                        R.id.row_text, contents));
                longList.setDivider(null);
            }
            negativeButtonText = context.getString(R.string.dontshow);
            setupTwoButtonBar(twoButtonBar);

            if (updateButtonClickListener != null) {
                updateButton.setVisibility(View.VISIBLE);
                updateButton.setOnClickListener(updateButtonClickListener);
                // The button label falls back to dialog_button_detail when the notice gives no
                // title for it.
                if (noticeVersionInfo.getNoticeUpdateUrlButtonTitle() != null) {
                    updateButton.setText(noticeVersionInfo.getNoticeUpdateUrlButtonTitle());
                } else {
                    updateButton.setText(context.getResources().getString(R.string.dialog_button_detail));
                }
            } else {
                updateButton.setVisibility(View.GONE);
            }

            builder.setView(layout);
            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            return dialog;
        }

        /**
         * Uses only the title and button fields; with no button text set, setupButtons leaves both
         * bars at their layout defaults.
         */
        public AlertDialog createTitleOnlyPopup() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_title_only, null);
            builder.setView(layout);

            TextView titleTextView = (TextView) layout.findViewById(R.id.mail_dialog_title);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);
            LinearLayout oneButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_one_button);

            if (title != null) {
                titleTextView.setText(title);
            }

            setupButtons(twoButtonBar, oneButtonBar);

            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            return dialog;
        }

        /**
         * 새로운 폴더 생성 팝업을 만들어낸다.
         * 
         * @return
         */
        public AlertDialog createNewFolderPopup(InputFilter inputFilter) {
            // Only the two-button bar is used here, so the buttons take setupTwoButtonBar's
            // defaults even when no button text was set.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_create_folder, null);
            builder.setView(layout);

            EditText textEdit = (EditText) layout.findViewById(R.id.create_folder_edit);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);

            if (textWatcher != null) {
                textEdit.addTextChangedListener(textWatcher);
            }

            if (inputFilter != null) {
                // setFilters replaces the field's whole filter array, so the given filter is the
                // only one applied.
                textEdit.setFilters(new InputFilter[] { inputFilter });
            }
            setupTwoButtonBar(twoButtonBar);

            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            // The dismiss listener is always set here; it wraps the caller's dismissListener so
            // the watcher is removed first.
            dialog.setOnDismissListener(dialogInterface -> onNewFolderDismissed(textEdit, dialogInterface));
            return dialog;
        }

        private void onNewFolderDismissed(EditText textEdit, DialogInterface dialogInterface) {
            if (textWatcher != null) {
                // 문자열 리스너를 떼어낸다.
                textEdit.removeTextChangedListener(textWatcher);
            }
            // Forwards the shared dialog field rather than the interface passed in.
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        /**
         * Uses the sync list layout but still checks syncMode for the seven-row rule, so that rule
         * applies unless createSyncPopup ran earlier on this builder.
         */
        public AlertDialog createAccountChooseDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View layout = MailLayoutInflater.inflate(context, R.layout.mail_dialog_sync_list, null);
            builder.setView(layout);

            TextView titleTextView = (TextView) layout.findViewById(R.id.mail_dialog_title);
            ListView longList = (ListView) layout.findViewById(R.id.mail_dialog_list);
            LinearLayout twoButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_two_button);
            LinearLayout oneButtonBar = (LinearLayout) layout.findViewById(R.id.layout_dialog_one_button);

            if (title != null) {
                titleTextView.setText(title);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
                // The float dimension is added through a compound assignment, which narrows the
                // sum back to int: a margin of 8 plus 4.5 gives 12.
                p.bottomMargin += context.getResources().getDimension(R.dimen.dialog_content_list_margin_top);
            }

            if (adapter != null) {
                // sync 다이얼로그가 아니고 7개 이하 아이템일때는 높이를 wrap_content로 처리함
                if (!syncMode && adapter.getCount() <= 7) {
                    android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    longList.setLayoutParams(param);
                }
                longList.setVisibility(View.VISIBLE);
                longList.setAdapter(adapter);
                if (adapter != null) {
                    longList.setItemsCanFocus(true);
                    longList.setDivider(null);
                    if (itemClickListener != null) {
                        longList.setOnItemClickListener((parent, view, position, id) -> {
                            onAccountItemClick(parent, view, position, id);
                        });
                    }
                }
                addListFooter(longList);
            }

            setupButtons(twoButtonBar, oneButtonBar);

            dialog = builder.create();
            dialog.getWindow().setDimAmount(0.4f);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            return dialog;
        }

        /**
         * Same as the other list popups: report the position, then dismiss.
         */
        private void onAccountItemClick(AdapterView parent, View view, int position, long id) {
            itemClickListener.onClick(dialog, position);
            dialog.dismiss();
        }
    }
}
