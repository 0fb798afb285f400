/*
 * UI node that holds an interaction emitter and a session connection, and sends interaction
 * requests to an emitter.
 */
package app.callbacks2;

import app.interaction.InteractionEmitter;
import app.interaction.InteractionRequest;
import app.interaction.SessionConnection;
import app.modifier.UiNode;
import app.util.MailUtils;

public final class SyncSessionNode extends UiNode {
    public InteractionEmitter sessionHolder;
    public SessionConnection connection;

    // Emits from a coroutine while attached, otherwise directly.
    public final void dispatchRequest(InteractionEmitter sessionHolder, InteractionRequest request) {
        // The emitter used is the parameter, which need not be the sessionHolder field. When not
        // attached, the request goes straight to tryEmit on the calling thread.
        if (isAttached) {
            MailUtils.launchInScope(getCoroutineScope(), null, 0, new DispatchRequestLambda(sessionHolder, request, null), 3);
            return;
        }
        sessionHolder.tryEmit(request);
    }
}
