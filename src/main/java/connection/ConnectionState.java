/*
 * Three-state lifecycle value for a connection: idle, connected or released.
 */
package connection;

public enum ConnectionState {

    IDLE,

    CONNECTED,

    RELEASED,
}
