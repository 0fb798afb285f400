package exception

/** A mail API call that ended without a result, reported to a Single instead of a null value. */
class NullResultException : RuntimeException("null result")
