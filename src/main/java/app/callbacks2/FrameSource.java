/*
 * Contract for a loader with a ColorSource buffer and a loaded flag. It offers a plain load
 * returning a long and a suspending awaitLoad, which takes a Continuation.
 */
package app.callbacks2;

import kotlin.coroutines.Continuation;
import callbacks.FlingOperation;
import callbacks.ScrollOperation;
import app.modifier.ColorSource;

public interface FrameSource {
    Object awaitLoad(long mode, FlingOperation operation, Continuation continuation);

    ColorSource getBuffer();

    boolean getLoaded();

    long load(long fileOperations, int path, ScrollOperation operation);
}
