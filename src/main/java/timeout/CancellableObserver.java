package timeout;

import vc.a0_2;
import zc.c_2;

public final class CancellableObserver extends md.b_2 implements a0_2 {
  private static final long serialVersionUID = 187782011903685568L;
  public xc.b_2 upstream;

  /**
   * upstream is set only in c, so cancel must not run before c has accepted one.
   */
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
  public final void c(xc.b_2 d) {
    if (c_2.h(this.upstream, d)) {
      this.upstream = d;
      this.b.h(this);
    }
  }
}
