/*
 * Enum of four request states, declared in order CREATED, POSTED, START, COMPLETED.
 */
package app.folder;

public enum RequestState { CREATED, POSTED, START, COMPLETED }
