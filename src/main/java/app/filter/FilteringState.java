/*
 * Two filtering stages; FILTERING_PRE_DONE has the lower ordinal and sorts first.
 */
package app.filter;

public enum FilteringState {
    FILTERING_PRE_DONE,
    FILTERING_DONE
}
