package phase

/**
 * The service phase (server environment) the app talks to. CinnamonAPI maps it by declaration
 * order to its index in the phase URL tables: the alpha (dev), sandbox and beta hosts, and the
 * production host for REAL.
 */
enum class ServicePhase {
    ALPHA,
    SANDBOX,
    BETA,
    REAL
}
