package timeout;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.disposables.DisposableHelper;

public final class TimeoutSingle extends Single {
  public final Single other;
  public final Scheduler scheduler;
  public final Single source;
  public final long timeout;
  public final TimeUnit unit;

  public TimeoutSingle(Single source, long timeout, TimeUnit unit, Scheduler scheduler, Single other) {
    this.source = source;
    this.timeout = timeout;
    this.unit = unit;
    this.scheduler = scheduler;
    this.other = other;
  }

  @Override
  public final void h(SingleObserver observer) {
    TimeoutMainObserver parent = new TimeoutMainObserver(observer, this.other, this.timeout, this.unit);
    observer.c(parent);
    // The timer is scheduled after observer.c(parent) and before the source is subscribed. Its
    // handle is kept in parent.timer for the later DisposableHelper.dispose calls.
    DisposableHelper.replace(parent.timer, this.scheduler.c(parent, this.timeout, this.unit));
    this.source.g(parent);
  }
}
