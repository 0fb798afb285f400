/*
 * Runs one fingerprint authentication session on API 23 and later, and reports each outcome as
 * text in the host activity's errorText view and as an integer code to an optional listener.
 * startListening starts authentication with a new CancellationSignal, and stopListening cancels
 * it. The stopped flag hides the error callback that follows a cancel. Codes are 701 for success,
 * 702 for a failed match, 703 for an error and 704 for help.
 */
package net.daum.android.solmail.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import net.daum.android.solmail.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler
        extends FingerprintManager.AuthenticationCallback {
    private Context context;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    /**
     * Set by stopListening so that the error reported for the cancel is not shown.
     */
    private boolean stopped;
    private FingerResultListener listener;

    public FingerprintHandler(Context context, FingerprintManager fingerprintManager) {
        this.context = context;
        this.fingerprintManager = fingerprintManager;
    }

    public boolean isFingerprintAuthAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without hardware or enrolled fingerprints, nothing starts and no callback will arrive.
        if (!isFingerprintAuthAvailable()) {return;}
        // A new signal for each session, because a cancelled signal is not reused.
        cancellationSignal = new CancellationSignal();
        stopped = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            stopped = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Errors are shown only while listening was not stopped on purpose.
        if (!stopped) {
            update("Fingerprint Authentication error\n" + errString, 703);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
        update("Fingerprint Authentication help\n" + helpString, 704);
    }

    @Override
    public void onAuthenticationFailed() {
        update("Fingerprint Authentication failed.", 702);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        update("Fingerprint Authentication succeeded.", 701);
    }

    public void update(String message, int code) {
        // The context must be an Activity whose layout has a TextView with id errorText; otherwise
        // the cast or setText fails.
        TextView view = (TextView) ((Activity)context).findViewById(R.id.errorText);
        view.setText(message);
        LogUtils.d("FINGER", "-------   listener : " + listener);
        // Only success (701) uses the normal text color; every other code uses the reminder color.
        if (code == 701) {
            view.setTextColor(ContextCompat.getColor(context, R.color.mail_text_normal));
        } else {
            view.setTextColor(ContextCompat.getColor(context, R.color.mail_text_reminder_past));
        }
        // The listener is optional; without it, only the text view is updated.
        if (listener != null) {
            listener.fingerResult(code);
        }
    }

    public void setListener(FingerResultListener listener) {
        this.listener = listener;
    }

    public interface FingerResultListener {
        void fingerResult(int codeMsg);
    }
}
