/*
 * Names three kinds of mail notification: two new-mail variants and a confirmation.
 */
package mail.message;

public enum NotificationType {

    NEW_MAIL_DAUM,
    CONFIRM,
    NEW_MAIL
}
