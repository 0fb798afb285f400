/*
 * Updates one account's checkPendingCount entry: mode 0 sets it to 0, and any other mode adds 1,
 * counting a missing entry as 0.
 */
package app.base

/**
 * 更新账户检查计数。
 *
 * @param mode 0 = 计数置零，其他 = 计数自增
 */
class PendingCountUpdater(private val activity: BaseSyncActivity, private val accountId: Long, private val mode: Int) : () -> Unit{
    override fun invoke() {
        when (mode) {
            0 -> activity.checkPendingCount[accountId] = 0
            else -> {
                val count = (activity.checkPendingCount[accountId] ?: 0) + 1
                activity.checkPendingCount[accountId] = count
            }
        }
    }
}
