/*
 * Exception describing an attempt to add a fragment through a <fragment> tag; its message names
 * the fragment and the container.
 */
package app.fragment.error

import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FragmentContainerException (fragment: Fragment, parentContainer: ViewGroup?) : FragmentException(
    fragment, 
    "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + parentContainer
) {
    private val parentContainer = parentContainer
}
