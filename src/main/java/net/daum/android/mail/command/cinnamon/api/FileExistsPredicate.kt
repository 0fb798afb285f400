package net.daum.android.mail.command.cinnamon.api

import java.io.File

internal  object FileExistsPredicate : (File) -> Boolean {
    /**
     * The loader uses this to keep the cached profile only when it exists on disk.
     */
    override fun invoke(file: File): Boolean = file.exists()
}
