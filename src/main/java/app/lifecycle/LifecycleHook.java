package app.lifecycle;

import app.common.DisposableBag;

/**
 * A hook with a plain run step and an event step that receives a DisposableBag.
 */
public interface LifecycleHook {
  void run();
  void onEvent(final DisposableBag disposableBag);
}
