/*
 * Counts refused connections and keeps the count in shared preferences under
 * ConnectionRefuseCount, so it outlives the process. One instance, built when its holder class is
 * first used, loads the stored count. addRefuseCount and resetRefuseCount update the memory and
 * the stored value together, and isConnectionRefused classifies an exception by its direct cause
 * alone.
 */
package net.daum.android.solmail.uiSync;

import java.net.ConnectException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.PreferenceUtils;

public class DetectRestrictedBackgroundData {
    /**
     * The count is read once when the instance is built and is 0 if nothing is stored yet.
     */
    int refuseCount = PreferenceUtils.getIntegerSharedPreference(MailApplication.getInstance().getApplicationContext(), "ConnectionRefuseCount", 0);

    public static DetectRestrictedBackgroundData getInstance() {
        return Holder.instance;
    }

    private DetectRestrictedBackgroundData() {
    }

    /**
     * Only the immediate cause is checked, so a ConnectException wrapped one level deeper, or a
     * null cause or message, gives false.
     */
    public static boolean isConnectionRefused(Throwable e) {
        // a refused connection shows up as a ConnectException cause whose message contains ECONNREFUSED
        return e.getCause() != null && e.getCause() instanceof ConnectException && e.getCause().getMessage() != null && e.getCause().getMessage().contains("ECONNREFUSED");
    }

    public void addRefuseCount() {
        // For example, a stored 2 becomes 3 in memory and is then written back as 3.
        refuseCount += 1;
        PreferenceUtils.putSharedPreference(MailApplication.getInstance().getApplicationContext(), "ConnectionRefuseCount", refuseCount);
    }

    public void resetRefuseCount() {
        refuseCount = 0;
        PreferenceUtils.putSharedPreference(MailApplication.getInstance().getApplicationContext(), "ConnectionRefuseCount", refuseCount);
    }
    
    public int getRefusedCount() {
        return refuseCount;
    }

    /**
     * The holder's static initializer runs once, on the first getInstance call, and the JVM
     * serializes class initialization.
     */
    static final class Holder {
        static volatile DetectRestrictedBackgroundData instance;

        static {
            DetectRestrictedBackgroundData tinstance = new DetectRestrictedBackgroundData();
            instance = tinstance;
        }
    }

}
