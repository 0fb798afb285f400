/*
 * Keeps the first upstream it receives through c, because DisposableHelper.validate rejects a
 * second one, and then passes itself to field b's h. Errors go straight to b. cancel runs the base
 * cancel and then calls d on the stored upstream.
 */
package timeout;

import io.reactivex.SingleObserver;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.Single;

public final class CancellableObserver extends md.b_2 implements SingleObserver {
  private static final long serialVersionUID = 187782011903685568L;
  public io.reactivex.disposables.Disposable upstream;

  @Override
  public final void cancel() {
    super.cancel();
    this.upstream.d();
  }

  public CancellableObserver(ho.b_2 downstream) {
    super(downstream);
  }

  @Override
  public final void b(Throwable t) {
    this.b.b(t);
  }

  @Override
  public final void c(io.reactivex.disposables.Disposable d) {
    if (DisposableHelper.validate(this.upstream, d)) {
      this.upstream = d;
      this.b.h(this);
    }
  }
}
