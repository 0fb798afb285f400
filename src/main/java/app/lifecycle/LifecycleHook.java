package app.lifecycle;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A hook with a plain run step and an event step that receives the view's CompositeDisposable.
 */
public interface LifecycleHook {
  void run();
  void onEvent(final CompositeDisposable disposableBag);
}
