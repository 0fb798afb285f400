package ph;

/**
 * String shortening for labels with little room (the notification sound name in the push settings).
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Keeps the first {@code limit} characters of {@code text} and appends {@code tail} when
     * something was cut; shorter text (and null) comes back as it is.
     */
    public static String truncate(int limit, String text, String tail) {
        if (text == null || text.length() <= limit) {
            return text;
        }
        return text.substring(0, limit) + tail;
    }
}
