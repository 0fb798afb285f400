package app.download3

/**
 * Which notifications a download shows: none at all, or its progress and then its completion.
 */
enum class DownloadPolicy {
    NONE,
    PROGRESS_COMPLETE
}
