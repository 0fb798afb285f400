/*
 * Declares a metric whose value is fetched asynchronously through a Kotlin Continuation, with a
 * timeout, ratio and active flag.
 */
package app.timing;

import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

public interface MetricSource {
   Object fetchValue(Continuation continuation);

   Duration getTimeout();

   Double getRatio();

   Boolean isActive();
}
