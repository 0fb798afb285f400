/*
 * Each invoke() builds a new BodyCache with 10 * 1024 * 1024 = 10,485,760.
 */
package app.filter2

object CacheLimitProvider : Function0<BodyCache> by ({ BodyCache(10 * 1024 * 1024) })
