/*
 * Writes a replacement work spec built from newWorkSpec and the old spec, then replaces the stored
 * tags for workSpecId with tags. The update and the tag delete run in two separate transactions,
 * so a failure between them leaves the new spec with the old tags. When shouldReschedule is false,
 * two further calls receive the id after the tags are written.
 */
package app.work

import a6.q_2
import androidx.work.impl.WorkDatabase
import popup.d_2
import w4.x_2

// WorkSpec 갱신 후 태그 교체
class WorkSpecUpdater(val workDatabase: WorkDatabase, val newWorkSpec: q_2, val oldWorkSpec: q_2, val schedulers: List<*>, val workSpecId: String, val tags: Set<String>, val shouldReschedule: Boolean) : Runnable {

    override fun run() {
        val wSpec = newWorkSpec
        val db = workDatabase
        val oldSpec = oldWorkSpec
        val workSpecId = workSpecId
        val tags = tags

        val workSpecDao = db.v()
        val workTagDao = db.w()

        // 기존버전 -> 신버전 변환, 버전업
        val updateSpec = q_2.b(wSpec, null, oldSpec.b, null, null, oldSpec.k, oldSpec.n, oldSpec.t + 1, 515069)
        workSpecDao.a.b()
        workSpecDao.a.c()
        try {
            val updateStatement = workSpecDao.c.c()
            try {
                workSpecDao.c.n(updateStatement, updateSpec)
                // The statement is handed back through j in finally even if binding or executing
                // it throws.
                updateStatement.r()
            } finally {
                workSpecDao.c.j(updateStatement)
            }
            workSpecDao.a.n()
        } finally {
            workSpecDao.a.j()
        }

        // 기존 태그 삭제
        (workTagDao.c as x_2).b()
        val deleteStatement = (workTagDao.e as d_2).c()
        if (workSpecId == null) {
            deleteStatement.R(1)
        } else {
            deleteStatement.o(1, workSpecId)
        }
        (workTagDao.c as x_2).c()
        try {
            deleteStatement.r()
            (workTagDao.c as x_2).n()
        } finally {
            (workTagDao.c as x_2).j()
            (workTagDao.e as d_2).j(deleteStatement)
        }

        workTagDao.K(workSpecId, tags)
        if (!shouldReschedule) {
            workSpecDao.l(-1L, workSpecId)
            db.u().c(workSpecId)
        }
    }
}
