/*
 * Runs one of two follow-ups on a read page, chosen by the mode given at construction: mode 0
 * defers a task for pages that are not the one on screen, and any other mode zooms the visible
 * page by toolbar or defers a different task. In both modes a page that is no longer added to its
 * host is not touched. Its state is written to a verbose log instead, including the position and
 * message mail id read back from its arguments. The pager fragment supplies the current adapter,
 * whose visible fragment decides which branch runs.
 */
package read.pager

import android.util.Log
import android.os.Build
import app.folder.AppExecutor
import app.mail.ArgumentAccessor
import app.ui.Logger2
import net.daum.android.mail.legacy.model.SMessage
import mail.read.ReadFragment
import mail.read.ReadFragmentTask

class FragmentStateLogger(private val fragment: ReadPagerFragment, private val mode: Int) :
    (ReadFragment) -> Unit {
    /**
     * Both branches call logState, which switches on mode again to choose the real work.
     */
    override fun invoke(readFragment: ReadFragment) {
        when (mode) {
            0 -> logState(readFragment)
            else -> logState(readFragment)
        }
    }

    private fun logState(readFragment: ReadFragment) {

        when (mode) {
            // Only a page still added to its host is acted on; detached pages fall through to the
            // log below.
            0 -> if (readFragment.isAdded) {
                val current = fragment.getCurrentAdapter()?.getVisibleFragment()
                // The page on screen is left alone in this mode; any other page gets task 6,
                // posted to the main thread after 100 ms.
                if (readFragment != current) {
                    AppExecutor.runMainDelayed(100L, ReadFragmentTask(readFragment, 6))
                }
            } else {
                // The mail id comes from the argument bundle: on API 33 and later through
                // ArgumentAccessor, before that as a Serializable cast to SMessage. It logs as
                // null when there are no arguments or the cast fails.
                Logger2.printLog(
                    Log.VERBOSE,
                    "ReadPagerFragment", "[read|pager] changeHeightWithReloadingByAttachLayerChange info " +
                            "isDetached=" + readFragment.isDetached +
                            " isAdded=" + readFragment.isAdded +
                            " isRemoving=" + readFragment.isRemoving +
                            " isVisible=" + readFragment.isVisible +
                            " position=" + readFragment.arguments?.getInt("f_arg_position") +
                            " message=" + readFragment.arguments?.let { args ->
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            ArgumentAccessor.getMessageArg(args)
                        else args.getSerializable("f_arg_message") as? SMessage) as SMessage?
                    }?.mailId
                )
            }

            else -> if (readFragment.isAdded) {
                val current = fragment.getCurrentAdapter()?.getVisibleFragment()
                // The visible page zooms at once; an off-screen page instead gets task 7, posted
                // to the main thread after 100 ms.
                if (readFragment == current) {
                    readFragment.zoomByToolbar()
                } else {
                    AppExecutor.runMainDelayed(100L, ReadFragmentTask(readFragment, 7))
                }
            } else {
                // Same state dump as for mode 0, under a different log label.
                Logger2.printLog(
                    Log.VERBOSE,
                    "ReadPagerFragment", "[read|pager] zoomFragment info " +
                            "isDetached=" + readFragment.isDetached +
                            " isAdded=" + readFragment.isAdded +
                            " isRemoving=" + readFragment.isRemoving +
                            " isVisible=" + readFragment.isVisible +
                            " position=" + readFragment.arguments?.getInt("f_arg_position") +
                            " message=" + readFragment.arguments?.let { args ->
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            ArgumentAccessor.getMessageArg(args)
                        else args.getSerializable("f_arg_message") as? SMessage) as SMessage?
                    }?.mailId
                )
            }
        }
    }
}
