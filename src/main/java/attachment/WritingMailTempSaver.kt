/*
 * Saves an in-progress draft's recipients, subject and content into one SharedPreferences file per
 * draft id, and clears those keys again. saveDraft skips two mode cases outright. Otherwise it
 * writes the mode and, for each field, stores non-blank text or removes the key, so the file
 * reflects only the latest call.
 */
package attachment

import android.content.Context
import android.util.Log
import app.ui.Logger2

class WritingMailTempSaver {
    companion object {
        /**
         * Created on first access; Kotlin's default lazy initialisation is synchronised, so only
         * one instance is built.
         */
        val instance: WritingMailTempSaver by lazy {
            WritingMailTempSaver()
        }

        fun saveDraft(context: Context, id: Long, mode: Int, saveTo: String?, saveCc: String?, saveBcc: String?, saveSubject: String?, saveContent: String?) {
            val TAG = "WritingMailTempSaver"

            // Mode 11 returns before touching preferences, so any draft already saved for this id
            // stays as it was.
            if (mode == 11) {
                Logger2.printLog(Log.VERBOSE, TAG, "[$id] ignore memo")
                return
            }

            if (mode == 9) {
                // Recipients alone do not count: for example, mode 9 with saveTo set but an empty
                // subject and null content writes nothing.
                if (saveSubject.isNullOrBlank() && saveContent.isNullOrBlank()) {
                    Logger2.printLog(Log.VERBOSE, TAG, "[$id] ignore write to me")
                    return
                }
            }

            // The id is part of the file name, so id 42 uses the file WritingMailTempSaver_42 and
            // different drafts never share keys.
            val preferences = context.getSharedPreferences("WritingMailTempSaver_$id", Context.MODE_PRIVATE)
            if (preferences != null) {
                preferences.edit().apply {
                    putInt("mode", mode)
                    // Blank text such as spaces is treated like null and removes the key, so a
                    // reader sees a missing key rather than whitespace.
                    if (saveTo.isNullOrBlank()) {
                        Logger2.verbose(TAG, "[$id] delete to")
                        remove("saveTo")
                    } else {
                        Logger2.verbose(TAG, "[$id] save to")
                        putString("saveTo", saveTo)
                    }
                    if (saveCc.isNullOrBlank()) {
                        Logger2.verbose(TAG, "[$id] delete cc")
                        remove("saveCc")
                    } else {
                        Logger2.verbose(TAG, "[$id] save cc")
                        putString("saveCc", saveCc)
                    }
                    if (saveBcc.isNullOrBlank()) {
                        Logger2.verbose(TAG, "[$id] delete bcc")
                        remove("saveBcc")
                    } else {
                        Logger2.verbose(TAG, "[$id] save bcc")
                        putString("saveBcc", saveBcc)
                    }
                    if (saveSubject.isNullOrBlank()) {
                        Logger2.verbose(TAG, "[$id] delete subject")
                        remove("saveSubject")
                    } else {
                        Logger2.verbose(TAG, "[$id] save subject")
                        putString("saveSubject", saveSubject)
                    }
                    if (saveContent.isNullOrBlank()) {
                        Logger2.verbose(TAG, "delete content")
                        remove("saveContent")
                    } else {
                        Logger2.verbose(TAG, "save content")
                        putString("saveContent", saveContent)
                    }
                    apply()
                }
            }
        }

        fun clearDraft(context: Context, id: Long) {
            context.getSharedPreferences("WritingMailTempSaver_$id", Context.MODE_PRIVATE)?.also {
                // The six keys saveDraft can write are removed and committed by the Editor.apply()
                // call that closes this chain; the preference file itself remains.
                it.edit().also {
                    it.remove("mode")
                    it.remove("saveTo")
                    it.remove("saveCc")
                    it.remove("saveBcc")
                    it.remove("saveSubject")
                    it.remove("saveContent")
                    Logger2.verbose("WritingMailTempSaver", "[$id] remove all")
                }.apply()
            }
        }
    }
}
