/*
 * Lists the kinds of failure that an account operation can report.
 */
package app.login;

public enum AccountError {

    FAILED,
    INCORRECT_ACCOUNT,
    NETWORK_ERROR,
    NOT_MATCHED_ACCOUNT_ID,
    INVALID_COOKIE
}
