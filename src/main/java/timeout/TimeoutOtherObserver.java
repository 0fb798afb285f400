package timeout;

import java.util.concurrent.atomic.AtomicReference;

import vc.a0_2;
import xc.b_2;
import zc.c_2;

/**
 * Forwards the fallback's success or error straight to the original downstream; its own reference
 * holds whatever c receives.
 */
public final class TimeoutOtherObserver extends AtomicReference<b_2> implements a0_2 {
  private static final long serialVersionUID = 2071387740092105509L;
  public final a0_2 downstream;

  public TimeoutOtherObserver(a0_2 actual) {
    this.downstream = actual;
  }

  @Override
  public final void b(Throwable e) {
    this.downstream.b(e);
  }

  @Override
  public final void c(b_2 next) {
    c_2.g(this, next);
  }

  @Override
  public final void onSuccess(Object t) {
    this.downstream.onSuccess(t);
  }
}
