package mail.network;

/**
 * Told when the connection monitor sees the device change to or from a metered (cellular)
 * connection.
 */
public interface NetworkChangeListener {
    void onConnected(boolean metered);
}
