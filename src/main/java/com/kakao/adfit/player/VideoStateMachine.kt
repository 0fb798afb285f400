/*
 * Tracks a video player's state and turns a media player's completion into a COMPLETED transition
 * that is reported to a listener supplied by the subclass. The static onCompletion forwards to
 * onCompleted. onCompleted raises maxProgressChecked to the duration and posts a message on a
 * main-looper handler when a progress listener exists. It then calls changeState, which drops
 * repeated states, removes pending messages of one kind when leaving PREPARING, and passes the
 * state to onStateChanged.
 */
package com.kakao.adfit.player

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.kakao.adfit.common.media.AdFitVideoAdPlayer

internal abstract class VideoStateMachine {

   /**
    * Starts as null, so the first changeState call always passes the equality check.
    */
   private var currentState: AdFitVideoAdPlayer.State? = null

   /**
    * Bound to the main looper, so messages sent here are queued on the main thread.
    */
   private val handler = Handler(Looper.getMainLooper())

   /**
    * Only ever raised, so completion posts the progress message only when the duration exceeds the
    * last recorded value.
    */
   private var maxProgressChecked: Int = 0

   private var prepared = 0

   abstract fun getOnProgressChanged(): ((Any, Int) -> Unit)?

   private fun changeState(newState: AdFitVideoAdPlayer.State) {
      if (currentState == newState) return
      // Messages with what 4 are removed only on the transition out of PREPARING.
      if (currentState === AdFitVideoAdPlayer.State.PREPARING) {
         handler.removeMessages(4)
      }
      currentState = newState
      onStateChanged(newState)
   }

   private val statesReceived = ArrayList<AdFitVideoAdPlayer.State>()

   // States changed from inside the callback are queued and delivered in order
   private fun onStateChanged(state: AdFitVideoAdPlayer.State) {
      // Without a listener the state is not queued at all.
      getOnStateChanged()?.let { callback ->
         statesReceived.add(state)
         // Example: the callback for STARTED calls changeState(COMPLETED), so the queue holds
         // [STARTED, COMPLETED] and the nested call returns here; the outer loop then removes
         // STARTED and delivers COMPLETED.
         if (statesReceived.size > 1) return
         var pending = state
         while (true) {
            callback(this, pending)
            // If the callback replaced the listener, every queued state is discarded and none is
            // delivered to either listener.
            if (getOnStateChanged() != callback) {
               statesReceived.clear()
               return
            }
            statesReceived.removeAt(0)
            pending = statesReceived.firstOrNull() ?: return
         }
      }
   }

   abstract fun getOnStateChanged(): ((Any, AdFitVideoAdPlayer.State) -> Unit)?

   abstract fun getState(): AdFitVideoAdPlayer.State

   private fun onCompleted() {
      // Reads getState(), not currentState; a repeated completion while already COMPLETED does
      // nothing.
      when (getState()) {
         AdFitVideoAdPlayer.State.STARTED     -> {
            // Example: with duration 30000 and max 12000, max becomes 30000 and message 1 is sent;
            // a second pass at 30000 sends nothing.
            if (maxProgressChecked < getDuration()) {
               maxProgressChecked = getDuration()
               if (getOnProgressChanged() != null) {
                  handler.sendEmptyMessage(1)
               }
            }
            if (prepared == 1) {
               prepared = 0
            }
            changeState(AdFitVideoAdPlayer.State.COMPLETED)
         }
         AdFitVideoAdPlayer.State.COMPLETED   -> Unit
         else        -> logStep("onCompleted()")
      }
   }

   abstract fun getDuration(): Int

   private fun logStep(msg: String) {
   }

   internal companion object {

      /**
       * Lets Java call VideoStateMachine.onCompletion directly; the MediaPlayer argument is not
       * read.
       */
      @JvmStatic
      fun onCompletion(
         vm: VideoStateMachine,
         mp: MediaPlayer
      ) = vm.onCompleted()

   }

}
