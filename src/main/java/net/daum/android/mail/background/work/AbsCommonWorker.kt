package net.daum.android.mail.background.work

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.log.LogFileWriter

abstract class AbsCommonWorker(
    context: Context,
    param: WorkerParameters
) :
    Worker(context, param) {

    val isOneTimeWork: Boolean = inputData.getString("key_work_type") == "key_work_type_onetime"

    /**
     * Final, so subclasses cannot skip flushing the log file writer when work stops.
     */
    final override fun onStopped() {
        (LogFileWriter.instanceHolder.value as LogFileWriter).flush()
    }
}
