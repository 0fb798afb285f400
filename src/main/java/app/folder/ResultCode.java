/*
 * Enum of three result outcomes: SUCCESS, CANCEL and NO_NETWORK.
 */
package app.folder;

public enum ResultCode { SUCCESS, CANCEL, NO_NETWORK }
