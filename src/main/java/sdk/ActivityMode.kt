package sdk

/**
 * Which screen the login activity opens with; the "activity_mode" extra holds the ordinal. LOGIN
 * (0, the default) shows the sign-in bridge, SIMPLE_LOGIN the list of saved accounts.
 */
enum class ActivityMode {
    LOGIN,
    SIMPLE_LOGIN,
}
