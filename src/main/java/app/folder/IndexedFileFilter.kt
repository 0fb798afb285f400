/*
 * Accepts files by variant: 0 takes regular files whose names start with sentnoti, 1 takes
 * directories, and any other value takes everything that is not a directory; a null file throws.
 */
package app.folder

import java.io.File
import java.io.FileFilter

class IndexedFileFilter(@JvmField val variant: Int) :
    FileFilter {
    override fun accept(file: File?): Boolean {
        when (this.variant) {
            0 -> {
                return file!!.isFile() && file.getName().startsWith("sentnoti")
            }

            1 -> {
                return file!!.isDirectory()
            }

            else -> {
                return !file!!.isDirectory()
            }
        }
    }
}
