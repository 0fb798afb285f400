/*
 * Abstract FragmentException whose constructor also takes an integer id before the fragment and
 * message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentStateException (
    id: Int,
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
