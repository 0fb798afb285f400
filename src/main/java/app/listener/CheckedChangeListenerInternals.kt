package app.listener

import android.widget.CompoundButton
import b6.m_2
import com.google.android.material.chip.Chip
import m8.a_2

/**
 * The kind of CheckedChangeListener that nothing in the program creates and that only reaches
 * decompiled Material Chip / ChipGroup internals (kind 0), kept unchanged under the same
 * constructor shape.
 */
class CheckedChangeListenerInternals(private val listener: Any, private val id: Int): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (id) {
            // kind 0
            else -> {
                val chip = listener as Chip
                val tag = chip.k
                if (tag != null) {
                    val tagHolder = tag as m_2
                    val group = tagHolder.c as a_2
                    // Checking calls group.a(chip) and unchecking calls group.e(chip, group.e).
                    // d() runs only when that call returns true.
                    if (if (isChecked) group.a(chip) else group.e(chip, group.e)
                    ) {
                        (tagHolder.c as a_2).d()
                    }
                }
                // The chip's own listener is forwarded the change after group handling, whether or
                // not a tag is set.
                val listener = chip.j
                listener?.onCheckedChanged(buttonView, isChecked)
            }
        }
    }
}
