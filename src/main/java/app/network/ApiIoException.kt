/*
 * IOException that carries an underlying throwable in its origin field.
 */
package app.network

import java.io.IOException

class ApiIoException(val origin: Throwable) : IOException()
