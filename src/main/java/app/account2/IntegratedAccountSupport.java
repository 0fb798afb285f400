/*
 * Enum with two values, NOT_AVAILABLE at ordinal 0 and SUPPORT_INTEGRATED_ACCOUNT at ordinal 1.
 */
package app.account2;

public enum IntegratedAccountSupport {
    NOT_AVAILABLE,
    SUPPORT_INTEGRATED_ACCOUNT
}
