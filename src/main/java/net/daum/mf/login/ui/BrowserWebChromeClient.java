/*
 * Shows WebView JavaScript alert, confirm, prompt and beforeunload requests as custom-layout
 * AlertDialogs on Lollipop and newer, and leaves older platforms to the WebChromeClient defaults.
 * Each dialog routes its buttons through listeners that settle the page's JsResult. A shared
 * cancel listener settles it when the dialog is dismissed without a button. File-chooser requests
 * go to a helper that is created lazily on the first chooser call and kept in a field. The host
 * activity's result callbacks reach that same helper, so a chooser method must run before
 * callbackFileUpload, callbackFileUploadCancled or open.
 */
package net.daum.mf.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import net.daum.mf.file.chooser.FileChooserHelper;
import net.daum.mf.file.chooser.FileChooserHelperV21;
import net.daum.mf.login.R;

public class BrowserWebChromeClient extends WebChromeClient {
    /**
     * Held only for creating file chooser helpers; the callback methods receive their own Activity
     * arguments instead.
     */
    private final Activity activity;
    /**
     * Null until openFileChooser or onShowFileChooser runs; after that every file callback goes to
     * this one instance.
     */
    private FileChooserHelper fileChooserHelper;

    /*package*/ BrowserWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult promptResult) {
        // Below Lollipop the superclass handles the request, which lets WebView show its own
        // default dialog.
        if (isBelowLollipop()) {
            return super.onJsPrompt(view, url, message, defaultValue, promptResult);
        }

        Context context = view.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because AlertDialog.setView attaches it; the layout must
        // contain the message and description ids looked up below.
        View customView = inflater.inflate(R.layout.view_webview_js_prompt, null);
        TextView messageText = (TextView) customView.findViewById(R.id.message);
        messageText.setText(message);
        final EditText descriptionEdit = (EditText) customView.findViewById(R.id.description);
        // Pre-fills the input with the page's default, so confirming without edits returns that
        // value.
        descriptionEdit.setText(defaultValue);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The typed text becomes the return value of the page's prompt() call.
                        promptResult.confirm(descriptionEdit.getText().toString());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        promptResult.cancel();
                        break;
                }
            }
        };

        new AlertDialog.Builder(view.getContext())
                .setView(customView)
                .setTitle(buildDialogTitle(context, url))
                .setPositiveButton(R.string.dialog_ok, listener)
                .setNegativeButton(R.string.dialog_cancel, listener)
                .setOnCancelListener(createCancelListener(promptResult))
                .show();
        // Returning true tells WebView that this client owns the prompt and will call confirm or
        // cancel on promptResult; the script stays blocked until one of them runs.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (isBelowLollipop()) {
            return super.onJsAlert(view, url, message, result);
        }

        Context context = view.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.view_webview_js_alert_confirm, null);
        TextView messageText = (TextView) customView.findViewById(R.id.message);
        messageText.setText(message);

        // Builds the title inline with the same authority-or-url rule that buildDialogTitle
        // applies.
        final String destination;
        Uri parseBuffer = Uri.parse(url);
        if (parseBuffer != null && !TextUtils.isEmpty(parseBuffer.getAuthority())) {
            destination = context.getString(R.string.dialog_js_title, parseBuffer.getAuthority());
        } else {
            destination = url;
        }

        new AlertDialog.Builder(view.getContext())
                .setView(customView)
                .setTitle(destination)
                .setPositiveButton(R.string.dialog_ok, createResultListener(result))
                .setOnCancelListener(createCancelListener(result))
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (isBelowLollipop()) {
            return super.onJsConfirm(view, url, message, result);
        }

        Context context = view.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.view_webview_js_alert_confirm, null);
        TextView messageText = (TextView) customView.findViewById(R.id.message);
        messageText.setText(message);
        // One listener serves both buttons: OK maps to confirm, so confirm() returns true in the
        // page, and Cancel maps to cancel, so it returns false.
        DialogInterface.OnClickListener listener = createResultListener(result);

        new AlertDialog.Builder(view.getContext())
                .setView(customView)
                .setTitle(buildDialogTitle(context, url))
                .setPositiveButton(R.string.dialog_ok, listener)
                .setNegativeButton(R.string.dialog_cancel, listener)
                .setOnCancelListener(createCancelListener(result))
                .show();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (isBelowLollipop()) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        Context context = view.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.view_webview_js_before_unload, null);
        TextView messageText = (TextView) customView.findViewById(R.id.message);
        messageText.setText(message);
        DialogInterface.OnClickListener listener = createResultListener(result);

        // Leave is the positive button and maps to confirm, which lets navigation continue; Stay
        // maps to cancel, which keeps the page.
        new AlertDialog.Builder(context)
                .setView(customView)
                .setTitle(R.string.beforeunload_js_alert_leave_title)
                .setPositiveButton(R.string.beforeunload_leave_this_page, listener)
                .setNegativeButton(R.string.beforeunload_stay_this_page, listener)
                .setOnCancelListener(createCancelListener(result))
                .show();
        return true;
    }

    /**
     * Shared gate for the four JavaScript dialog handlers.
     */
    private static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Builds a listener that turns the positive button into result.confirm() and the negative
     * button into result.cancel(). The same instance can be set on both buttons because the switch
     * tells them apart by the button constant.
     */
    private DialogInterface.OnClickListener createResultListener(final JsResult result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        result.confirm();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        result.cancel();
                        break;
                }
            }
        };
    }

    /**
     * Returns an empty title for a null or empty url. Otherwise, when the parsed URL has a
     * non-empty authority (host plus optional port and user info), that authority is formatted
     * into dialog_js_title. A string with no authority, such as about:blank or a data: URI, is
     * shown as is.
     */
    private static String buildDialogTitle(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri parseBuffer = Uri.parse(url);
        return parseBuffer != null && !TextUtils.isEmpty(parseBuffer.getAuthority()) ? context.getString(R.string.dialog_js_title, parseBuffer.getAuthority()) : url;
    }

    /**
     * Settles the result when the dialog is cancelled by back or by an outside touch; without it,
     * the JavaScript call that raised the dialog would never get an answer.
     */
    private DialogInterface.OnCancelListener createCancelListener(final JsResult result) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                result.cancel();
            }
        };
    }

    /**
     * Defaults the accept type to all files; these two overloads fill in missing arguments and end
     * in the three-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        openFileChooser(filePathCallback, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        openFileChooser(filePathCallback, acceptType, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
        // Creates the plain helper only when none exists yet; an existing helper of either kind is
        // reused.
        if (fileChooserHelper == null) {
            fileChooserHelper = new FileChooserHelper(this.activity);
        }

        fileChooserHelper.openFileChooser(uploadMsgs, acceptType, capture);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        FileChooserHelperV21 fileChooserHelperV21;
        // The first chooser call picks the helper type. When a helper exists already it is cast to
        // FileChooserHelperV21, so on this path the field is expected to hold that type.
        if (fileChooserHelper == null) {
            fileChooserHelperV21 = new FileChooserHelperV21(this.activity);
            fileChooserHelper = fileChooserHelperV21;
        } else {
            fileChooserHelperV21 = (FileChooserHelperV21) fileChooserHelper;
        }

        fileChooserHelperV21.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        // True tells WebView that the helper now holds filePathCallback and will answer it.
        return true;
    }

    /**
     * Forwards the picked-file result from the hosting activity; a chooser method must have
     * created fileChooserHelper before this is called.
     */
    public void callbackFileUpload(Activity activity, Intent intent) {
        fileChooserHelper.callbackFileUpload(activity, intent);
    }

    /**
     * Forwards a cancelled pick to the same helper, with the same precondition as
     * callbackFileUpload.
     */
    public void callbackFileUploadCancled() {
        fileChooserHelper.callbackFileUploadCancled();
    }

    /**
     * Delegates opening url with the given activity to the helper, which must also already exist.
     */
    public void open(Activity activity, String url) {
        fileChooserHelper.open(activity, url);
    }
}
