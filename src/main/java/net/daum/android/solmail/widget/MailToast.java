/*
 * Builds app-styled toasts and defers showing them. Every makeText overload ends in the
 * Context/String variant. Where an argument is left out, that variant gets the application
 * context, LENGTH_SHORT and TOAST_TYPE_CONFIRM, and resource ids are resolved through
 * context.getString. It returns a plain platform toast when touch exploration is on. Otherwise it
 * returns a Toast whose view is inflated from R.layout.mail_toast, and it falls back to a plain
 * toast if building that view throws. Results come wrapped in a ToastWrapper, whose show() goes
 * through MailApplication.runWithUIThread.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SafeToastContext;

public class MailToast {

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    public static final int TOAST_TYPE_CONFIRM = 0;
    public static final int TOAST_TYPE_WARN = 1;
    public static final int TOAST_TYPE_CONFIRM_TOP = 2;
    public static final int TOAST_TYPE_WARN_TOP = 3;

    
    /**
     * The overloads without a Context use MailApplication's application context, so they can be
     * called without an Activity at hand.
     */
    public static ToastWrapper makeText(int resId) {
        return makeText(MailApplication.getInstance().getApplicationContext(), resId, LENGTH_SHORT, TOAST_TYPE_CONFIRM);
    }

    public static ToastWrapper makeText(String text) {
        return makeText(MailApplication.getInstance().getApplicationContext(), text, LENGTH_SHORT, TOAST_TYPE_CONFIRM);
    }

    public static ToastWrapper makeText(int resId, int duration) {
        return makeText(MailApplication.getInstance().getApplicationContext(), resId, duration, TOAST_TYPE_CONFIRM);
    }

    public static ToastWrapper makeText(String text, int duration) {
        return makeText(MailApplication.getInstance().getApplicationContext(), text, duration, TOAST_TYPE_CONFIRM);
    }

    public static ToastWrapper makeText(int resId, int duration, int type) {
        return makeText(MailApplication.getInstance().getApplicationContext(), resId, duration, type);
    }

    public static ToastWrapper makeText(String text, int duration, int type) {
        return makeText(MailApplication.getInstance().getApplicationContext(), text, duration, type);
    }

    public static ToastWrapper makeText(Context context, int resId, int duration) {
        return makeText(context, resId, duration, TOAST_TYPE_CONFIRM);
    }

    public static ToastWrapper makeText(Context context, String text, int duration) {
        return makeText(context, text, duration, TOAST_TYPE_CONFIRM);
    }

    public static ToastWrapper makeText(Context context, int resId, int duration, int type) {
        return makeText(context, context.getString(resId), duration, type);
    }

    public static ToastWrapper makeText(Context context, String text, int duration, int type) {

        // With touch exploration on, the stock toast layout is used instead of the custom
        // mail_toast view.
        if(AccessibilityUtil.isTouchExploreEnable(context)) {
            // Every Toast here is built on a SafeToastContext wrapped around the given context
            // rather than on the context itself.
            return new ToastWrapper(Toast.makeText(new SafeToastContext(context), text, duration));
        }

        if (context != null) {
            try {
                View toastView = MailLayoutInflater.inflate(context, R.layout.mail_toast, null, false);
                TextView title = (TextView) toastView.findViewById(R.id.title);
                title.setText(text);
              
                // When EnvManager reports font type 1, the title gets ProfileManager's top
                // padding.
                if (title != null && EnvManager.getInstance().getFontType() == 1) {
                    ProfileManager.applyTopPadding(title);
                }

                Toast toast = new Toast(new SafeToastContext(context));
                toast.setDuration(duration);
                toast.setView(toastView);
                return new ToastWrapper(toast);
            } catch (Exception e) {
                LogUtils.makeCrashReport("toast fail", e);
                return new ToastWrapper(Toast.makeText(new SafeToastContext(context), text, duration));
            }
        }
        // Reached only for a null context, so callers that chain show() on the result must check
        // for null first.
        return null;
    }

    /**
     * Toast subclass whose show() does nothing, usable wherever a Toast is expected while nothing
     * appears on screen.
     */
    public static class DummyToast extends Toast {
        public DummyToast(Context context) {
            super(context);
        }

        @Override
        public void show() {
            // empty impl
        }
    }

    /**
     * Holds one Toast and shows it through MailApplication.runWithUIThread instead of calling
     * Toast.show() directly on the caller's thread.
     */
    public static class ToastWrapper {
        Toast toast;

        ToastWrapper(Toast toast) {
            this.toast = toast;
        }

        public void show() {
            MailApplication.getInstance().runWithUIThread(new Runnable() {
                @Override
                public void run() {
                    showOnUiThread();
                }
            });
        }

        private void showOnUiThread() {
            toast.show();
        }
    }
}
