/*
 * Abstract base holding a Context and a ComponentListener for subclasses.
 */
package app.base2;

import android.content.Context;

public abstract class BaseComponent {

    public Context context;
    public ComponentListener listener;
}
