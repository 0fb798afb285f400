package timeout;

import java.util.concurrent.TimeUnit;

import timeout.b_2;
import vc.a0_2;
import vc.x_2;
import vc.y_2;
import zc.c_2;

public final class TimeoutSingle extends y_2 {
  public final y_2 other;
  public final x_2 scheduler;
  public final y_2 source;
  public final long timeout;
  public final TimeUnit unit;

  public TimeoutSingle(y_2 source, long timeout, TimeUnit unit, x_2 scheduler, b_2 other) {
    this.source = source;
    this.timeout = timeout;
    this.unit = unit;
    this.scheduler = scheduler;
    this.other = other;
  }

  @Override
  public final void h(a0_2 observer) {
    TimeoutMainObserver parent = new TimeoutMainObserver(observer, this.other, this.timeout, this.unit);
    observer.c(parent);
    // The timer is scheduled after observer.c(parent) and before the source is subscribed. Its
    // handle is kept in parent.timer for the later c_2.a calls.
    c_2.c(parent.timer, this.scheduler.c(parent, this.timeout, this.unit));
    this.source.g(parent);
  }
}
