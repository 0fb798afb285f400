/*
 * Enum of attachment error kinds, currently holding a single constant.
 */
package app.mail.compose;

public enum AttachmentError {
    OVER_MAX_ATTACHMENT,
}
