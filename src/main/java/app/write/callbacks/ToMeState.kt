package app.write.callbacks

/**
 * Whether a mail is written to the sender alone: not yet chosen, chosen, or turned off.
 */
enum class ToMeState {
    NONE,
    SELECTED,
    DESELECTED
}
