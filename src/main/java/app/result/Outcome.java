/*
 * Pairs a TiaraPageInfo source with a flag for each implementing outcome.
 */
package app.result;

public interface Outcome {
    TiaraPageInfo getSource();

    boolean isFlagged();
}
