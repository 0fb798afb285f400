/*
 * Two lifecycle points, activity creation or start, at which something runs.
 */
package app.lifecycle;

public enum RunTiming {
  WHEN_ON_ACTIVITY_CREATED,
  WHEN_ON_START
}
