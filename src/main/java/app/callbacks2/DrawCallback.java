/*
 * Single-method callback that draws with a given ConnectionState.
 */
package app.callbacks2;

import app.graphics.ConnectionState;

public interface DrawCallback {
    void draw(ConnectionState drawScope);
}
