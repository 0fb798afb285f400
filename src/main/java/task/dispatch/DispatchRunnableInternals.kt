package task.dispatch

import com.kakao.adfit.image.x0_2
import emitter.EmitterImpl
import reactive.Emitter
import subject.AsyncSubscriber

/**
 * The kinds of [DispatchRunnable] that nothing in the program creates (0: the ad SDK's image
 * loader callback, 2: a subscriber's onNext, 5: an emitter's collected errors), moved here
 * unchanged.
 */
class DispatchRunnableInternals(
  @JvmField val kind: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?
) : Runnable {
  override fun run() {
    when (kind) {
      0 -> x0_2.b(first as x0_2.c_2, second as String)

      2 -> {
        val subscriber = first as AsyncSubscriber
        // A null value throws here before onNext is called.
        val value = second!!
        subscriber.onNext(value)
      }

      5 -> {
        val emitter = first as Emitter
        val exceptions = second as List<*>
        (emitter as EmitterImpl).onErrors(exceptions)
      }
    }
  }
}
