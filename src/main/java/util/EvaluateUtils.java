package util;

/**
 * State of the app-evaluation counter that is kept in memory only.
 */
public final class EvaluateUtils {
    /**
     * Time (ms) of the last launch counted toward the evaluation prompt; 0 until one is counted.
     */
    public static long lastEvaluateTime = 0L;

    private EvaluateUtils() {
    }
}
