/*
 * Worker thread that repeatedly takes the next d_2 task under d_2's shared lock and runs it, and
 * stops when the task taken is the one held in d_2.l.
 */
package nn;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

public final class a_2 extends Thread {

    public a_2(String str) {
        super(str);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                d_2 task2 = null;
                ReentrantLock lock = d_2.h;
                lock.lock();
                try {
                    task2 = sk.f_2.c();
                    // The field is cleared while the lock is still held, and the return still
                    // releases the lock through finally.
                    if (task2 == d_2.l) {
                        d_2.l = null;
                        return;
                    }
                    Unit unit = Unit.INSTANCE;
                } finally {
                    lock.unlock();
                }
                // The task runs after unlock, so other threads can take tasks meanwhile; a null
                // task just loops again, and an InterruptedException is swallowed so the loop
                // continues.
                if (task2 != null) {
                    task2.k();
                }
            } catch (InterruptedException unused) {
            }
        }
    }
}
