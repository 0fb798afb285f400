/*
 * Extends SMessage with five counters and two strings that are only stored and returned. No method
 * derives one value from another or checks their ranges.
 */
package net.daum.android.mail.legacy.model;

public class ThreadMessage extends SMessage {
    private int threadCount;

    private String threadFrom;

    private String threadTo;

    private int flagCount;

    private int seenCount;

    private int totalThreadCount;

    private int totalSeenCount;

    public int getFlagCount() {
        return flagCount;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getThreadFrom() {
        return threadFrom;
    }

    public String getThreadTo() {
        return threadTo;
    }

    public int getTotalSeenCount() {
        return totalSeenCount;
    }

    public int getTotalThreadCount() {
        return totalThreadCount;
    }

    public void setFlagCount(int flagCount) {
        this.flagCount = flagCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setThreadFrom(String threadFrom) {
        this.threadFrom = threadFrom;
    }

    public void setThreadTo(String threadTo) {
        this.threadTo = threadTo;
    }

    public void setTotalSeenCount(int totalSeenCount) {
        this.totalSeenCount = totalSeenCount;
    }

    public void setTotalThreadCount(int totalThreadCount) {
        this.totalThreadCount = totalThreadCount;
    }

    @Override
    public String toString() {
        // Appends threadCount, flagCount and seenCount, in that order and without labels, after
        // the parent's text; the two strings and the two total counts are left out.
        return super.toString() + ", " + threadCount + ", " + flagCount + ", " + seenCount;
    }
}
