/*
 * Exception for setting a fragment's user-visible hint; the message holds the requested value and
 * the fragment.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class UserVisibleHintException (fragment: Fragment, isVisibleToUser: Boolean) : FragmentException(
    fragment, 
    "Attempting to set user visible hint to " + isVisibleToUser + " for fragment " + fragment
) {
    private val isVisibleToUser = isVisibleToUser
}
