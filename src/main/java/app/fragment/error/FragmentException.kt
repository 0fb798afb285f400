/*
 * Abstract unchecked exception that carries the fragment involved along with its message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentException (
    val fragment: Fragment,
    message: String?
) : RuntimeException(message)
