/*
 * Counts log lines that contain "Violation(". Each such line is keyed by its text from the first
 * "Violation(" to the end, and that key's count in the shared map is incremented.
 */
package app.testlog

import android.util.Log

import net.daum.android.mail.logger.test.TestActivity

class ViolationCounter(val counts: HashMap<TextKey, Int>) :
    Function3<String, String, Boolean, Unit> {
    override fun invoke(tag: String, line: String, flag: Boolean) {
        TestActivity.DEFAULT_INDEX
        Log.v("TestActivity", "line=$line")
        val arrayList = ArrayList<String>()
        arrayList.add("Violation(")
        for (token in arrayList) {
            if (line.contains(token)) {
                val t = line.substring(line.indexOf(token))
                val key = TextKey().also { it.key = t }
                // A new key starts at 0, so its first sighting stores 1.
                val orDefault = this.counts.getOrDefault(key, 0)
                this.counts.put(key, orDefault + 1)
            }
        }
    }
}
