/*
 * Outcome that returns the TiaraPageInfo it was built with and always reports isFlagged as false.
 */
package app.result;

public final class PlainOutcome implements Outcome {
    public final TiaraPageInfo source;

    public PlainOutcome(TiaraPageInfo tiaraPageInfo) {
        this.source = tiaraPageInfo;
    }

    @Override
    public final TiaraPageInfo getSource() {
        return this.source;
    }

    @Override
    public final boolean isFlagged() {
        return false;
    }
}
