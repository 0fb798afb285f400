/*
 * Holds a suspending job together with a delay value, unchanged.
 */
package app.folder

class TimedJob<T>(val job: suspend () -> T, val delay: Long)
