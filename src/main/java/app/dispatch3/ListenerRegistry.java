/*
 * A single static list of ActionCallback shared process-wide; copy-on-write, so iteration
 * tolerates concurrent adds and removes.
 */
package app.dispatch3;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry
{
	public static final CopyOnWriteArrayList<ActionCallback> listeners = new CopyOnWriteArrayList<>();
}
