package app.base2;

/**
 * The screen a BaseComponent presenter reports to (kept in BaseComponent.listener). It carries no
 * members of its own; each screen contract extends it with its callbacks.
 */
public interface ComponentListener {
}
