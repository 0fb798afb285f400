package app.testlog;

/**
 * Push counters of the test screen's log scan (SyncLogAnalyzer counts one log line at a time,
 * PushReportTask prints them).
 */
public final class PushStats {
    /** Received pushes ("onMessageReceived"). */
    public int gcmCount;
    /** Pushes whose delay was logged ("timeFromPushed = "). */
    public int pushedCount;
    public int ignoreKeywordCount;
    public int ignoreFolderCount;
    /** Notified send-confirm pushes. */
    public int confirmPushCount;
    /** Notified new-mail pushes. */
    public int newMailCount;
    public int duplicationCount;
    public int badUserCount;
    public int newTokenCount;
}
