/*
 * Receives the fallback Single's signals and forwards success and errors unchanged to the original
 * observer. It keeps at most one subscription in itself through setOnce, so TimeoutMainObserver
 * can dispose it.
 */
package timeout;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class TimeoutOtherObserver extends AtomicReference<Disposable> implements SingleObserver {
  private static final long serialVersionUID = 2071387740092105509L;
  public final SingleObserver downstream;

  public TimeoutOtherObserver(SingleObserver actual) {
    this.downstream = actual;
  }

  @Override
  public final void b(Throwable e) {
    this.downstream.b(e);
  }

  @Override
  public final void c(Disposable next) {
    DisposableHelper.setOnce(this, next);
  }

  @Override
  public final void onSuccess(Object t) {
    this.downstream.onSuccess(t);
  }
}
