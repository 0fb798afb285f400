/*
 * Shows a placeholder read screen by inflating the empty-read layout as the fragment's view.
 */
package mail.read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fragment.BaseFragment
import net.daum.android.mail.R

class EmptyReadFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching to the fragment manager, which adds the returned view
        // itself.
        return LayoutInflater.from(activity).inflate(R.layout.read_empty_fragment, container, false)
    }
}
