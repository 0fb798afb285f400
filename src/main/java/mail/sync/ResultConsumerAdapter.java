/*
 * Adapts an RxJava Consumer to a ResultSink. Mode 0 delivers each value as a Message through
 * onMessage, and any other mode delivers it as a Throwable through onError.
 */
package mail.sync;

import android.os.Message;

import io.reactivex.functions.Consumer;
import reactive.sink.ResultSink;

public final class ResultConsumerAdapter implements Consumer<Object> {
    public final int what;
    public final ResultSink target;

    public ResultConsumerAdapter(ResultSink resultSink, int what) {
        this.what = what;
        target = resultSink;
    }

    @Override
    public final void accept(Object obj) {
        // A value of the wrong type for the mode throws ClassCastException.
        switch (what) {
            case 0:
                this.target.onMessage((Message) obj);
                return;
            default:
                this.target.onError((Throwable) obj);
                return;
        }
    }
}
