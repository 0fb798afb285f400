/*
 * Wraps another provider so the first result of its get is cached and returned to every later
 * caller. The volatile instance is read outside the lock to keep later calls cheap. The owner must
 * set instance to UNINITIALIZED and set delegate before the first get; left at its default null,
 * get returns null without asking the delegate.
 */
package di.scope;

import provider.InstanceProvider;

public final class ScopedProvider implements InstanceProvider {
  public static final Object UNINITIALIZED = new Object();

  public volatile InstanceProvider delegate;
  public volatile Object instance;

  // Double-checked lazy initialization of the delegate's single instance.
  @Override public final Object get() {
    Object result = instance;

    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();

          // A recursive get through the delegate on the same thread can re-enter this lock and
          // store a value first. The re-read catches that case, fails if the results are different
          // references, and accepts the same reference.
          Object currentInstance = instance;
          if (currentInstance != UNINITIALIZED && currentInstance != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                + "different results: " + currentInstance + " & " + result + ". This is likely "
                + "due to a circular dependency.");
          }

          instance = result;
          // Once instance is no longer UNINITIALIZED the delegate is never reached, so the
          // reference is dropped.
          delegate = null;
        }
      }
    }

    return result;
  }
}
