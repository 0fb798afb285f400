/*
 * d_2 subclass whose k override cancels the InitCollector passed in.
 */
package net.jalvovia;

import o.d_2;

public final class CancelableTask extends d_2 {

    public final InitCollector call;

    public CancelableTask(InitCollector call) {
        this.call = call;
    }

    @Override
    public void k() {
        call.cancel();
    }
}
