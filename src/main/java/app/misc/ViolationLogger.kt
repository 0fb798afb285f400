/*
 * Logs each StrictMode VM violation through Logger2 with the violation's class name, its message
 * and a caller description.
 */
package app.misc

import android.os.StrictMode
import android.os.strictmode.Violation
import app.ui.Logger2
import net.daum.android.mail.MailApplication

class ViolationLogger : StrictMode.OnVmViolationListener {
    override fun onVmViolation(violation: Violation) {
        var caller = ""
        // With debugForceLog on, the whole stack trace is logged instead of a single frame.
        if (!MailApplication.debugForceLog) {
            // Prefer the first frame from the app's own packages, else the top frame.
            var stackElement: StackTraceElement? = violation.stackTrace.firstOrNull { it.className.contains("net.daum.android", false) }
            if (stackElement == null) {
                stackElement = violation.stackTrace.firstOrNull()
            }
            if (stackElement != null) {
                val stackElementClassName = stackElement.className
                caller = stackElement.fileName + "[" + stackElementClassName.substringAfterLast(".", stackElementClassName) + "#" + stackElement.methodName + "(" + stackElement.lineNumber + ")]"
            } else {
                // An empty stack trace yields nil.
                caller = "nil"
            }
        } else {
            caller = violation.stackTraceToString()
        }
        Logger2.error("MailApplication", "Violation(" + violation.javaClass.simpleName + ")=" + violation.localizedMessage + " caller=" + caller)
    }
}
