/*
 * A cyclic barrier whose parties report completion through setEnd, which does its waiting on a
 * pool thread so the caller is not blocked. When every party has arrived, the barrier action runs.
 * It also counts failures, so callers can tell whether every party failed.
 */
package net.daum.android.solmail.uiSync.manager.util;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

public class CombinedSyncBarrier extends CyclicBarrier {
    int errorCount = 0;

    public CombinedSyncBarrier(int parties, final Runnable barrierAction) {
        super(parties, barrierAction);
    }

    /**
     * Each call is one arrival. Once the barrier trips it resets, so calls beyond the party count
     * start waiting on a new cycle.
     */
    public void setEnd(){
        MailThreadPool.getPool().execute(this::awaitBarrier);
    }

    private void awaitBarrier(){
        try {
            LogUtils.v("CombinedSyncBarrier", "CombinedSyncBarrier:" + getNumberWaiting());
            await();
        }catch (InterruptedException e) {
            e.printStackTrace();
        } catch (BrokenBarrierException e) {
            LogUtils.exception(e);
        }
    }

    public void incErrorCount(){
        errorCount++;
    }

    public int getErrorCount(){
        return errorCount;
    }

    public boolean isError(){
        // True only when the error count equals the number of parties: 3 failures out of 3 gives
        // true, 2 out of 3 gives false.
        return getParties() == errorCount;
    }
}
