package content;

/**
 * A notification that belongs to one mail account (the mail and send notifications implement it;
 * no members are read through it).
 */
public interface AccountNotification {
}
