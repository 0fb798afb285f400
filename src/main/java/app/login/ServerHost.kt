package app.login

/**
 * The hosts of one server phase; the login SDK keeps the current phase's hosts under this name.
 */
typealias ServerHost = ServerHosts2
