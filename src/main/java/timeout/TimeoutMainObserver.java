/*
 * Races a source against a scheduled timer. The observer's own reference holds the upstream
 * subscription, and whichever of success, error or timer first swaps it to DISPOSED wins. A
 * winning success or error cancels the timer and forwards the result. A winning timer cancels the
 * upstream and then either reports a TimeoutException or subscribes the fallback Single through
 * fallbackObserver. Errors that lose the race go to f9.b_2.L, and other late signals are dropped.
 */
package timeout;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import nd.d_2;
import io.reactivex.SingleObserver;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class TimeoutMainObserver extends AtomicReference<Disposable> implements SingleObserver, Runnable, Disposable {
  private static final long serialVersionUID = 37497744973048446L;
  public final SingleObserver downstream;
  public Single fallback;
  /**
   * Created only when a fallback is given, so it is null exactly when fallback starts out null.
   */
  public final TimeoutOtherObserver fallbackObserver;
  public final AtomicReference timer;
  public final long timeout;
  public final TimeUnit unit;

  @Override
  public boolean f() {
    return DisposableHelper.isDisposed((Disposable) get());
  }

  @Override
  public void b(Throwable th) {
    Disposable d = (Disposable) get();
    // compareAndSet makes the terminal transition happen once, even when the timer fires
    // concurrently.
    if (d == DisposableHelper.DISPOSED || !compareAndSet(d, DisposableHelper.DISPOSED)) {
      f9.b_2.L(th);
      return;
    }
    DisposableHelper.dispose(this.timer);
    this.downstream.b(th);
  }

  @Override
  public void c(Disposable d) {
    DisposableHelper.setOnce(this, d);
  }

  public TimeoutMainObserver(SingleObserver actual, Single other, long timeout, TimeUnit unit) {
    this.downstream = actual;
    this.fallback = other;
    this.timeout = timeout;
    this.unit = unit;
    this.timer = new AtomicReference();
    this.fallbackObserver = other != null ? new TimeoutOtherObserver(actual) : null;
  }

  @Override
  public void onSuccess(Object t) {
    Disposable d = (Disposable) get();
    if (d == DisposableHelper.DISPOSED || !compareAndSet(d, DisposableHelper.DISPOSED)) {
      return;
    }
    DisposableHelper.dispose(this.timer);
    this.downstream.onSuccess(t);
  }

  @Override
  public void run() {
    Disposable d = (Disposable) get();
    if (d != DisposableHelper.DISPOSED && compareAndSet(d, DisposableHelper.DISPOSED)) {
      if (d != null) {
        d.d();
      }
      Single f = this.fallback;
      if (f == null) {
        this.downstream.b(new TimeoutException(d_2.a(this.timeout, this.unit)));
        return;
      }
      // Clearing fallback before subscribing means the fallback is subscribed at most once.
      this.fallback = null;
      f.g(this.fallbackObserver);
    }
  }

  @Override
  public void d() {
    DisposableHelper.dispose(this);
    DisposableHelper.dispose(this.timer);
    TimeoutOtherObserver o = this.fallbackObserver;
    if (o != null) {
      DisposableHelper.dispose(o);
    }
  }
}
