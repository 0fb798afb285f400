/*
 * Exception for setting a target fragment with a request code. Its message names the target, the
 * code and the fragment, and it passes id 1.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class SetTargetFragmentException (fragment: Fragment, targetFragment: Fragment, requestCode: Int) : 
    FragmentStateException(
    1,
    fragment, 
    "Attempting to set target fragment " + targetFragment + " with request code " +
                requestCode + " for fragment " + fragment
) {
    private val targetFragment = targetFragment
    private val requestCode = requestCode
}
