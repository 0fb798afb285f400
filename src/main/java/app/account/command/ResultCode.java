/*
 * Outcome codes: success, or an incoming, outgoing, timeout or token failure.
 */
package app.account.command;

public enum ResultCode {
    SUCCESS,
    FAIL_INCOMING_CONNECT,
    FAIL_CONNECT_TIMEOUT,
    FAIL_INCOMING_AUTH,
    FAIL_OUTGOING_CONNECT,
    FAIL_OUTGOING_AUTH,
    FAIL_TOKEN;

    ResultCode() {
    }
}
