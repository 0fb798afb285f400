/*
 * Outcome carrying the TiaraPageInfo given at construction. isFlagged returns the final flag
 * field, which is initialised to false.
 */
package app.result;

public final class FlaggedOutcome implements Outcome {
    public final boolean flag = false;
    public final TiaraPageInfo source;

    public FlaggedOutcome(TiaraPageInfo tiaraPageInfo) {
        this.source = tiaraPageInfo;
    }

    @Override
    public final TiaraPageInfo getSource() {
        return this.source;
    }

    @Override
    public final boolean isFlagged() {
        return this.flag;
    }
}
