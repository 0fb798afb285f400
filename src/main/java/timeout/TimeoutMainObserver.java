package timeout;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import nd.d_2;
import vc.a0_2;
import vc.y_2;
import xc.b_2;
import zc.c_2;

/**
 * Whichever of success, error or timer first swaps the reference to DISPOSED wins; later signals
 * find DISPOSED or lose the swap and are dropped.
 */
public final class TimeoutMainObserver extends AtomicReference<b_2> implements a0_2, Runnable, b_2 {
  private static final long serialVersionUID = 37497744973048446L;
  public final a0_2 downstream;
  public y_2 fallback;
  public final TimeoutOtherObserver fallbackObserver;
  public final AtomicReference timer;
  public final long timeout;
  public final TimeUnit unit;

  @Override
  public boolean f() {
    return c_2.b((b_2) get());
  }

  @Override
  public void b(Throwable th) {
    b_2 d = (b_2) get();
    // An error arriving after another signal has won goes to f9.b_2.L, never downstream.
    if (d == c_2.DISPOSED || !compareAndSet(d, c_2.DISPOSED)) {
      f9.b_2.L(th);
      return;
    }
    c_2.a(this.timer);
    this.downstream.b(th);
  }

  @Override
  public void c(b_2 d) {
    c_2.g(this, d);
  }

  public TimeoutMainObserver(a0_2 actual, y_2 other, long timeout, TimeUnit unit) {
    this.downstream = actual;
    this.fallback = other;
    this.timeout = timeout;
    this.unit = unit;
    this.timer = new AtomicReference();
    // Built only when a fallback exists; it reports to the same downstream.
    this.fallbackObserver = other != null ? new TimeoutOtherObserver(actual) : null;
  }

  @Override
  public void onSuccess(Object t) {
    b_2 d = (b_2) get();
    if (d == c_2.DISPOSED || !compareAndSet(d, c_2.DISPOSED)) {
      return;
    }
    c_2.a(this.timer);
    this.downstream.onSuccess(t);
  }

  @Override
  public void run() {
    b_2 d = (b_2) get();
    if (d != c_2.DISPOSED && compareAndSet(d, c_2.DISPOSED)) {
      if (d != null) {
        d.d();
      }
      y_2 f = this.fallback;
      if (f == null) {
        this.downstream.b(new TimeoutException(d_2.a(this.timeout, this.unit)));
        return;
      }
      // Cleared before subscribing, so the fallback is subscribed at most once.
      this.fallback = null;
      f.g(this.fallbackObserver);
    }
  }

  @Override
  public void d() {
    c_2.a(this);
    c_2.a(this.timer);
    TimeoutOtherObserver o = this.fallbackObserver;
    if (o != null) {
      c_2.a(o);
    }
  }
}
