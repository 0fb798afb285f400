/*
 * Single-method factory that builds a DrawCallback from an InteractionRoot and a CompositionHost.
 */
package app.callbacks2;

import app.interaction.InteractionRoot;
import app.mail.sync3.CompositionHost;

public interface CompositionFactory {
    DrawCallback create(InteractionRoot gridRenderer, CompositionHost playbackEnvironment);
}
