/*
 * Four content display levels, declared in order from NONE to BODY.
 */
package app.mail.display;

public enum ContentDisplayLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
