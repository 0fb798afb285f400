/*
 * An OnSubscribe that keeps the latest subscriber and lets callers push items or completion to it
 * by hand. Anything pushed before a subscription arrives is silently dropped.
 */
package net.daum.android.solmail.uiSync.Observable.test;

import rx.Observable;
import rx.Subscriber;

public class SendableOBservable<T> implements Observable.OnSubscribe<T> {

 Subscriber<? super T> subscriber;

    public void produceEvent(T event) {
      if (subscriber != null) {
        subscriber.onNext(event);
      }
    }

    public void complete() {
      if (subscriber != null) {
        subscriber.onCompleted();
      }
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
      // Each new subscription replaces the previous one, so only the newest subscriber receives
      // events.
      this.subscriber = subscriber;
    }

}
