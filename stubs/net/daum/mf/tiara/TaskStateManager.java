// Stand-in for the Tiara analytics SDK's TaskStateManager (the SDK is not served): it takes the lifecycle events that
// TiaraAppCompatBaseActivity reports and keeps only how many of those activities are alive; it sends nothing.
package net.daum.mf.tiara;

import android.app.Activity;
import android.content.Context;

public class TaskStateManager {
    private static final TaskStateManager INSTANCE = new TaskStateManager();

    private int liveActivities;

    public static TaskStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onCreate(Activity activity) {
        liveActivities++;
    }

    public void onNewIntent(Activity activity) {
    }

    public void onResume(Context context) {
    }

    public void onStop(Context context) {
    }

    public synchronized void onDestroy(Activity activity) {
        if (liveActivities > 0) {
            liveActivities--;
        }
    }

    public synchronized int getActivityCount() {
        return liveActivities;
    }
}
